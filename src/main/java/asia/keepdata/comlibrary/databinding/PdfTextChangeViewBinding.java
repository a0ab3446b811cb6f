/*
 * Binds the pdf_text_change_view layout, whose root LinearLayout holds two size ImageButtons, two
 * ColorButtons, a nested LinearLayout, two Spinners and an EditText. inflate creates the layout
 * and calls bind. bind fetches each child by id in order and throws a NullPointerException naming
 * the first absent one. The root is exposed twice, through getRoot and as layoutTextChange, so
 * both refer to one view object.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;
import asia.keepdata.comlibrary.pdfview.ColorButton;

public final class PdfTextChangeViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnSizeBig;

  @NonNull
  public final ImageButton btnSizeSmall;

  @NonNull
  public final ColorButton btnbkgcolor;

  @NonNull
  public final ColorButton btntextcolor;

  /**
   * A nested LinearLayout found by id under the root, whereas layoutTextChange is not looked up at
   * all.
   */
  @NonNull
  public final LinearLayout layoutFontSize;

  /**
   * bind assigns the root view here rather than searching by id, so this is the same object
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout layoutTextChange;

  @NonNull
  public final Spinner spinnerFontList;

  @NonNull
  public final Spinner spinnerSizeList;

  @NonNull
  public final EditText txtContent;

  private PdfTextChangeViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnSizeBig, @NonNull ImageButton btnSizeSmall,
      @NonNull ColorButton btnbkgcolor, @NonNull ColorButton btntextcolor,
      @NonNull LinearLayout layoutFontSize, @NonNull LinearLayout layoutTextChange,
      @NonNull Spinner spinnerFontList, @NonNull Spinner spinnerSizeList,
      @NonNull EditText txtContent) {
    this.rootView = rootView;
    this.btnSizeBig = btnSizeBig;
    this.btnSizeSmall = btnSizeSmall;
    this.btnbkgcolor = btnbkgcolor;
    this.btntextcolor = btntextcolor;
    this.layoutFontSize = layoutFontSize;
    this.layoutTextChange = layoutTextChange;
    this.spinnerFontList = spinnerFontList;
    this.spinnerSizeList = spinnerSizeList;
    this.txtContent = txtContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfTextChangeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfTextChangeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. When attachToParent is true, parent must be
    // non-null for the addView call.
    View root = inflater.inflate(R.layout.pdf_text_change_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfTextChangeViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Seven ids are checked, in field order, and id keeps the last one tried. Example: with
      // btnSizeBig and btnSizeSmall present but btnbkgcolor absent, the error names btnbkgcolor.
      id = R.id.btnSizeBig;
      ImageButton btnSizeBig = (ImageButton) rootView.findViewById(id);
      if (btnSizeBig == null) {
        break missingId;
      }

      id = R.id.btnSizeSmall;
      ImageButton btnSizeSmall = (ImageButton) rootView.findViewById(id);
      if (btnSizeSmall == null) {
        break missingId;
      }

      id = R.id.btnbkgcolor;
      ColorButton btnbkgcolor = (ColorButton) rootView.findViewById(id);
      if (btnbkgcolor == null) {
        break missingId;
      }

      id = R.id.btntextcolor;
      ColorButton btntextcolor = (ColorButton) rootView.findViewById(id);
      if (btntextcolor == null) {
        break missingId;
      }

      id = R.id.layoutFontSize;
      LinearLayout layoutFontSize = (LinearLayout) rootView.findViewById(id);
      if (layoutFontSize == null) {
        break missingId;
      }

      // The root is cast and reused instead of searched for, so id is not updated and no error can
      // name this view. A root that is not a LinearLayout throws a ClassCastException at this
      // step, before the spinner and text lookups run.
      LinearLayout layoutTextChange = (LinearLayout) rootView;

      id = R.id.spinnerFontList;
      Spinner spinnerFontList = (Spinner) rootView.findViewById(id);
      if (spinnerFontList == null) {
        break missingId;
      }

      id = R.id.spinnerSizeList;
      Spinner spinnerSizeList = (Spinner) rootView.findViewById(id);
      if (spinnerSizeList == null) {
        break missingId;
      }

      id = R.id.txtContent;
      EditText txtContent = (EditText) rootView.findViewById(id);
      if (txtContent == null) {
        break missingId;
      }

      // Every field is non-null here, with rootView and layoutTextChange both set from the same
      // cast view.
      return new PdfTextChangeViewBinding((LinearLayout) rootView, btnSizeBig, btnSizeSmall,
          btnbkgcolor, btntextcolor, layoutFontSize, layoutTextChange, spinnerFontList,
          spinnerSizeList, txtContent);
    }
    // id holds the failed lookup's id; getResourceName turns it into a package-qualified name such
    // as one ending in id/btnbkgcolor.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
