/*
 * Wraps the item_check_list layout so its two child views can be used without repeated lookups.
 * inflate builds the view tree and passes its root to bind. bind finds the checked text view and
 * the detail text view once and keeps them in final fields. bind also accepts a tree inflated
 * elsewhere, provided its root is a LinearLayout that contains both ids.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemCheckListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatCheckedTextView ckItemView;

  @NonNull
  public final TextView tvDetail;

  private ItemCheckListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckedTextView ckItemView, @NonNull TextView tvDetail) {
    this.rootView = rootView;
    this.ckItemView = ckItemView;
    this.tvDetail = tvDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCheckListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCheckListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it, while still
    // returning the inflated row itself rather than the parent. Attaching happens separately
    // below, so a caller passing attachToParent true must also pass a non-null parent.
    View root = inflater.inflate(R.layout.item_check_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCheckListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.ckItemView;
      AppCompatCheckedTextView ckItemView = rootView.findViewById(id);
      if (ckItemView == null) {
        break missingId;
      }

      id = R.id.tvDetail;
      TextView tvDetail = rootView.findViewById(id);
      if (tvDetail == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; a root of another type throws
      // ClassCastException here, after both lookups have succeeded.
      return new ItemCheckListBinding((LinearLayout) rootView, ckItemView, tvDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
