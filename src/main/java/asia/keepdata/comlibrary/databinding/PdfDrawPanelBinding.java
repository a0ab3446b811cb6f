/*
 * Holds typed references to the pdf_draw_panel layout's root LinearLayout and its twelve required
 * child views: eleven ImageButtons and one ColorButton. Both inflate overloads create the layout
 * and pass it to bind. bind looks up each child by id in a fixed order and builds an instance only
 * after every lookup succeeds. A missing child stops construction with a NullPointerException
 * naming that id, so no instance holds a null field; the private constructor means callers obtain
 * one only through inflate or bind.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;
import asia.keepdata.comlibrary.pdfview.ColorButton;

public final class PdfDrawPanelBinding implements ViewBinding {
  /**
   * The panel's outermost view, returned by getRoot; bind casts the passed view to LinearLayout,
   * so a root of another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCurveline;

  @NonNull
  public final ColorButton btncolor;

  @NonNull
  public final ImageButton btndelete;

  @NonNull
  public final ImageButton btndrag;

  @NonNull
  public final ImageButton btnline;

  @NonNull
  public final ImageButton btnmoji;

  @NonNull
  public final ImageButton btnrect;

  @NonNull
  public final ImageButton btnredo;

  @NonNull
  public final ImageButton btnsave;

  @NonNull
  public final ImageButton btnselect;

  @NonNull
  public final ImageButton btnstraight;

  @NonNull
  public final ImageButton btnundo;

  /**
   * Called only from bind, after all twelve lookups have returned non-null views.
   */
  private PdfDrawPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnCurveline,
      @NonNull ColorButton btncolor, @NonNull ImageButton btndelete, @NonNull ImageButton btndrag,
      @NonNull ImageButton btnline, @NonNull ImageButton btnmoji, @NonNull ImageButton btnrect,
      @NonNull ImageButton btnredo, @NonNull ImageButton btnsave, @NonNull ImageButton btnselect,
      @NonNull ImageButton btnstraight, @NonNull ImageButton btnundo) {
    this.rootView = rootView;
    this.btnCurveline = btnCurveline;
    this.btncolor = btncolor;
    this.btndelete = btndelete;
    this.btndrag = btndrag;
    this.btnline = btnline;
    this.btnmoji = btnmoji;
    this.btnrect = btnrect;
    this.btnredo = btnredo;
    this.btnsave = btnsave;
    this.btnselect = btnselect;
    this.btnstraight = btnstraight;
    this.btnundo = btnundo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfDrawPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfDrawPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // while leaving the view detached. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.pdf_draw_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Running bind on the freshly inflated root applies the same missing-view check to inflated
    // and existing layouts.
    return bind(root);
  }

  @NonNull
  public static PdfDrawPanelBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Lookups run in declaration order and id is overwritten before each one, so after a break
      // it still holds the id that failed. Example: if btnCurveline and btncolor are found but
      // btndelete is not, id equals R.id.btndelete when the block is left.
      id = R.id.btnCurveline;
      ImageButton btnCurveline = (ImageButton) rootView.findViewById(id);
      if (btnCurveline == null) {
        break missingId;
      }

      id = R.id.btncolor;
      ColorButton btncolor = (ColorButton) rootView.findViewById(id);
      if (btncolor == null) {
        break missingId;
      }

      id = R.id.btndelete;
      ImageButton btndelete = (ImageButton) rootView.findViewById(id);
      if (btndelete == null) {
        break missingId;
      }

      id = R.id.btndrag;
      ImageButton btndrag = (ImageButton) rootView.findViewById(id);
      if (btndrag == null) {
        break missingId;
      }

      id = R.id.btnline;
      ImageButton btnline = (ImageButton) rootView.findViewById(id);
      if (btnline == null) {
        break missingId;
      }

      id = R.id.btnmoji;
      ImageButton btnmoji = (ImageButton) rootView.findViewById(id);
      if (btnmoji == null) {
        break missingId;
      }

      id = R.id.btnrect;
      ImageButton btnrect = (ImageButton) rootView.findViewById(id);
      if (btnrect == null) {
        break missingId;
      }

      id = R.id.btnredo;
      ImageButton btnredo = (ImageButton) rootView.findViewById(id);
      if (btnredo == null) {
        break missingId;
      }

      id = R.id.btnsave;
      ImageButton btnsave = (ImageButton) rootView.findViewById(id);
      if (btnsave == null) {
        break missingId;
      }

      id = R.id.btnselect;
      ImageButton btnselect = (ImageButton) rootView.findViewById(id);
      if (btnselect == null) {
        break missingId;
      }

      id = R.id.btnstraight;
      ImageButton btnstraight = (ImageButton) rootView.findViewById(id);
      if (btnstraight == null) {
        break missingId;
      }

      id = R.id.btnundo;
      ImageButton btnundo = (ImageButton) rootView.findViewById(id);
      if (btnundo == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root cast comes last, so a missing
      // child is reported before a wrong root type.
      return new PdfDrawPanelBinding((LinearLayout) rootView, btnCurveline, btncolor, btndelete,
          btndrag, btnline, btnmoji, btnrect, btnredo, btnsave, btnselect, btnstraight, btnundo);
    }
    // getResourceName gives the package-qualified name, so in the example above the text ends in
    // id/btndelete.
    String missingId = rootView.getResources().getResourceName(id);
    // The resolved name is appended to the message, so the stack trace shows which view the layout
    // lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
