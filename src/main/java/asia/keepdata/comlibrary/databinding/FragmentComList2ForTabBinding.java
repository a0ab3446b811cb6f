/*
 * Binds the fragment_com_list2_for_tab layout, a LinearLayout holding a left and a right
 * FrameLayout, to typed fields. inflate inflates the layout and calls bind. bind looks up both
 * containers and throws NullPointerException naming the first missing one, so both fields are
 * non-null in any instance.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentComList2ForTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under the ID left_fragment_container; the field name is its camel-case form, and
   * rightFragmentContainer maps to right_fragment_container the same way.
   */
  @NonNull
  public final FrameLayout leftFragmentContainer;

  @NonNull
  public final FrameLayout rightFragmentContainer;

  private FragmentComList2ForTabBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout leftFragmentContainer, @NonNull FrameLayout rightFragmentContainer) {
    this.rootView = rootView;
    this.leftFragmentContainer = leftFragmentContainer;
    this.rightFragmentContainer = rightFragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentComList2ForTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentComList2ForTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the root is attached below by calling
    // addView on it.
    View root = inflater.inflate(R.layout.fragment_com_list2_for_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentComList2ForTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The left container is checked first, so if both are missing the message names
      // left_fragment_container only.
      id = R.id.left_fragment_container;
      FrameLayout leftFragmentContainer = rootView.findViewById(id);
      if (leftFragmentContainer == null) {
        break missingId;
      }

      id = R.id.right_fragment_container;
      FrameLayout rightFragmentContainer = rootView.findViewById(id);
      if (rightFragmentContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FragmentComList2ForTabBinding((LinearLayout) rootView, leftFragmentContainer,
          rightFragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
