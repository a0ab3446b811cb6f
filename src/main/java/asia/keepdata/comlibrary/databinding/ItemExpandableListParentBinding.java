/*
 * Wraps the item_expandable_list_parent layout, which holds an indicator image and a group label.
 * inflate creates the tree and hands its root to bind. bind resolves both children once and keeps
 * them in final fields for later use. A tree missing either id is rejected with a
 * NullPointerException naming that id.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemExpandableListParentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIndicator;

  @NonNull
  public final TextView txtGroup;

  private ItemExpandableListParentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivIndicator, @NonNull TextView txtGroup) {
    this.rootView = rootView;
    this.ivIndicator = ivIndicator;
    this.txtGroup = txtGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpandableListParentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpandableListParentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false but with the parent still given keeps the parent's layout params
    // on the root. The optional addView below then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_expandable_list_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpandableListParentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.ivIndicator;
      ImageView ivIndicator = rootView.findViewById(id);
      if (ivIndicator == null) {
        break missingId;
      }

      id = R.id.txtGroup;
      TextView txtGroup = rootView.findViewById(id);
      if (txtGroup == null) {
        break missingId;
      }

      // Reached only after both lookups succeed. The cast requires the root view to be a
      // LinearLayout.
      return new ItemExpandableListParentBinding((LinearLayout) rootView, ivIndicator, txtGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
