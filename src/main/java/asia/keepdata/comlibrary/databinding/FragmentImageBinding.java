/*
 * Binds the fragment_image layout, whose root is a FrameLayout, exposing a PhotoView, a bottom
 * LinearLayout panel and its image buttons as final fields. inflate creates the layout and hands
 * its root to bind. bind finds each required id in order, constructs the object, or throws naming
 * the first missing id.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

import com.github.chrisbanes.photoview.PhotoView;

public final class FragmentImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final ImageButton btnAction1;

  @NonNull
  public final ImageButton btnAction2;

  @NonNull
  public final ImageButton btnAction3;

  @NonNull
  public final ImageButton btnDeleteImage;

  /**
   * Bound from the resource id photo_view, not photoView, so renaming the id in the layout means
   * changing the lookup in bind as well.
   */
  @NonNull
  public final PhotoView photoView;

  /**
   * Private; instances come only from bind, after every view has been found.
   */
  private FragmentImageBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bottomPanel,
      @NonNull ImageButton btnAction1, @NonNull ImageButton btnAction2,
      @NonNull ImageButton btnAction3, @NonNull ImageButton btnDeleteImage,
      @NonNull PhotoView photoView) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.btnAction1 = btnAction1;
    this.btnAction2 = btnAction2;
    this.btnAction3 = btnAction3;
    this.btnDeleteImage = btnDeleteImage;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent for layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so inflate returns the FrameLayout root bind casts; attaching happens on the
    // next lines when requested.
    View root = inflater.inflate(R.layout.fragment_image, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id of the current lookup, so a break reports exactly the first missing
    // view.
    missingId: {
      id = R.id.bottomPanel;
      LinearLayout bottomPanel = rootView.findViewById(id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.btnAction1;
      ImageButton btnAction1 = rootView.findViewById(id);
      if (btnAction1 == null) {
        break missingId;
      }

      id = R.id.btnAction2;
      ImageButton btnAction2 = rootView.findViewById(id);
      if (btnAction2 == null) {
        break missingId;
      }

      id = R.id.btnAction3;
      ImageButton btnAction3 = rootView.findViewById(id);
      if (btnAction3 == null) {
        break missingId;
      }

      id = R.id.btnDeleteImage;
      ImageButton btnDeleteImage = rootView.findViewById(id);
      if (btnDeleteImage == null) {
        break missingId;
      }

      id = R.id.photo_view;
      // The view found under photo_view must be a chrisbanes PhotoView or a subclass; a plain
      // ImageView there throws ClassCastException at this assignment.
      PhotoView photoView = rootView.findViewById(id);
      if (photoView == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type throws ClassCastException here.
      return new FragmentImageBinding((FrameLayout) rootView, bottomPanel, btnAction1, btnAction2,
          btnAction3, btnDeleteImage, photoView);
    }
    // Resolves the missing numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
