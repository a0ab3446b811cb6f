/*
 * Wraps the item_folder_list layout, a list row showing name, parent path, owner and date/size
 * text with file-type, permission and menu images plus a drop-menu container. inflate creates the
 * row and passes it to bind. bind resolves the eight children in a fixed order and fixes them in
 * public final fields. The first child that cannot be found aborts binding with a
 * NullPointerException carrying its resource name.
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

public final class ItemFolderListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iBtnMenu;

  @NonNull
  public final ImageView ivFileType;

  @NonNull
  public final ImageView ivPermission;

  @NonNull
  public final LinearLayout llDropMenu;

  @NonNull
  public final TextView tvDateAndSize;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOwnerName;

  @NonNull
  public final TextView tvParentPath;

  private ItemFolderListBinding(@NonNull LinearLayout rootView, @NonNull ImageView iBtnMenu,
      @NonNull ImageView ivFileType, @NonNull ImageView ivPermission,
      @NonNull LinearLayout llDropMenu, @NonNull TextView tvDateAndSize, @NonNull TextView tvName,
      @NonNull TextView tvOwnerName, @NonNull TextView tvParentPath) {
    this.rootView = rootView;
    this.iBtnMenu = iBtnMenu;
    this.ivFileType = ivFileType;
    this.ivPermission = ivPermission;
    this.llDropMenu = llDropMenu;
    this.tvDateAndSize = tvDateAndSize;
    this.tvName = tvName;
    this.tvOwnerName = tvOwnerName;
    this.tvParentPath = tvParentPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching lets the inflater apply the parent's layout params
    // yet return the row itself. The conditional addView below then attaches it, so attaching
    // requires a parent.
    View root = inflater.inflate(R.layout.item_folder_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id is overwritten before every search, so after a break it holds the id of the failing view
    // and not the last one that succeeded.
    missingId: {
      id = R.id.iBtnMenu;
      ImageView iBtnMenu = rootView.findViewById(id);
      if (iBtnMenu == null) {
        break missingId;
      }

      id = R.id.ivFileType;
      ImageView ivFileType = rootView.findViewById(id);
      if (ivFileType == null) {
        break missingId;
      }

      id = R.id.ivPermission;
      ImageView ivPermission = rootView.findViewById(id);
      if (ivPermission == null) {
        break missingId;
      }

      id = R.id.llDropMenu;
      LinearLayout llDropMenu = rootView.findViewById(id);
      if (llDropMenu == null) {
        break missingId;
      }

      id = R.id.tvDateAndSize;
      TextView tvDateAndSize = rootView.findViewById(id);
      if (tvDateAndSize == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvOwnerName;
      TextView tvOwnerName = rootView.findViewById(id);
      if (tvOwnerName == null) {
        break missingId;
      }

      id = R.id.tvParentPath;
      TextView tvParentPath = rootView.findViewById(id);
      if (tvParentPath == null) {
        break missingId;
      }

      // Every lookup succeeded here. The cast fails with ClassCastException if the row's root is
      // not a LinearLayout.
      return new ItemFolderListBinding((LinearLayout) rootView, iBtnMenu, ivFileType, ivPermission,
          llDropMenu, tvDateAndSize, tvName, tvOwnerName, tvParentPath);
    }
    // The resource name, not the raw integer, goes into the message, which ties the failure to a
    // view declared in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
