/*
 * Binds the fragment_pdfview layout, rooted in a FrameLayout, to final fields for thirteen views,
 * among them a PdfDrawPanel and a RecyclerView. Both inflate overloads inflate the layout
 * unattached, optionally add it to the parent, then pass it to bind. bind looks the views up by id
 * one after another and builds the binding only when none is missing. The first absent id stops
 * the lookup and is reported by resource name in a NullPointerException, so no partly bound
 * instance can exist.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;
import asia.keepdata.comlibrary.pdfview.PdfDrawPanel;

public final class FragmentPdfviewBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, and so is layerPanel; getRoot returns this one, not layerPanel.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final ImageButton btnLeft;

  @NonNull
  public final ImageButton btnRight;

  @NonNull
  public final Button btnSelectPage;

  @NonNull
  public final PdfDrawPanel drawPanel;

  @NonNull
  public final ImageButton iBtnFlick;

  @NonNull
  public final ImageButton iBtnNote;

  @NonNull
  public final ImageView ivDisplayImage;

  @NonNull
  public final FrameLayout layerPanel;

  @NonNull
  public final LinearLayout titlePanel;

  @NonNull
  public final RecyclerView tmbGallery;

  @NonNull
  public final TextView tvErrorDisp;

  @NonNull
  public final TextView txtFileName;

  /**
   * Private and reached only from bind. Four ImageButton parameters and two LinearLayout
   * parameters share types, so their order in bind's call has to match this list or fields would
   * silently hold the wrong views.
   */
  private FragmentPdfviewBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomPanel,
      @NonNull ImageButton btnLeft, @NonNull ImageButton btnRight, @NonNull Button btnSelectPage,
      @NonNull PdfDrawPanel drawPanel, @NonNull ImageButton iBtnFlick,
      @NonNull ImageButton iBtnNote, @NonNull ImageView ivDisplayImage,
      @NonNull FrameLayout layerPanel, @NonNull LinearLayout titlePanel,
      @NonNull RecyclerView tmbGallery, @NonNull TextView tvErrorDisp,
      @NonNull TextView txtFileName) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.btnSelectPage = btnSelectPage;
    this.drawPanel = drawPanel;
    this.iBtnFlick = iBtnFlick;
    this.iBtnNote = iBtnNote;
    this.ivDisplayImage = ivDisplayImage;
    this.layerPanel = layerPanel;
    this.titlePanel = titlePanel;
    this.tmbGallery = tmbGallery;
    this.tvErrorDisp = tvErrorDisp;
    this.txtFileName = txtFileName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the returned root free to be added to a
    // container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the layout root itself, which bind requires; the parent,
    // when given, only supplies layout params. Setting attachToParent to true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_pdfview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfviewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.bottomPanel;
      LinearLayout bottomPanel = rootView.findViewById(id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      ImageButton btnLeft = rootView.findViewById(id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnRight;
      ImageButton btnRight = rootView.findViewById(id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btnSelectPage;
      Button btnSelectPage = rootView.findViewById(id);
      if (btnSelectPage == null) {
        break missingId;
      }

      id = R.id.drawPanel;
      // findViewById's generic return is cast to the declared PdfDrawPanel type, so a view with
      // this id but another class throws ClassCastException rather than reaching the null check.
      PdfDrawPanel drawPanel = rootView.findViewById(id);
      if (drawPanel == null) {
        break missingId;
      }

      id = R.id.iBtnFlick;
      ImageButton iBtnFlick = rootView.findViewById(id);
      if (iBtnFlick == null) {
        break missingId;
      }

      id = R.id.iBtnNote;
      ImageButton iBtnNote = rootView.findViewById(id);
      if (iBtnNote == null) {
        break missingId;
      }

      id = R.id.ivDisplayImage;
      ImageView ivDisplayImage = rootView.findViewById(id);
      if (ivDisplayImage == null) {
        break missingId;
      }

      id = R.id.layerPanel;
      FrameLayout layerPanel = rootView.findViewById(id);
      if (layerPanel == null) {
        break missingId;
      }

      id = R.id.titlePanel;
      LinearLayout titlePanel = rootView.findViewById(id);
      if (titlePanel == null) {
        break missingId;
      }

      id = R.id.tmbGallery;
      RecyclerView tmbGallery = rootView.findViewById(id);
      if (tmbGallery == null) {
        break missingId;
      }

      id = R.id.tvErrorDisp;
      TextView tvErrorDisp = rootView.findViewById(id);
      if (tvErrorDisp == null) {
        break missingId;
      }

      id = R.id.txtFileName;
      TextView txtFileName = rootView.findViewById(id);
      if (txtFileName == null) {
        break missingId;
      }

      // All thirteen views are non-null at this point. The cast to FrameLayout fails with
      // ClassCastException if the layout's root is of another class.
      return new FragmentPdfviewBinding((FrameLayout) rootView, bottomPanel, btnLeft, btnRight,
          btnSelectPage, drawPanel, iBtnFlick, iBtnNote, ivDisplayImage, layerPanel, titlePanel,
          tmbGallery, tvErrorDisp, txtFileName);
    }
    // Example: if the first five views exist but R.id.iBtnFlick is absent, id still holds
    // R.id.iBtnFlick when the break lands here, so the message names it; the seven ids after it
    // are not looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
