/*
 * Wraps the item_offline_setting layout, a row with three text lines, a folder icon, a sync image
 * button and a download checkbox. inflate creates the row and passes its root to bind. bind looks
 * up the six children in a fixed order and stores them in final fields, so callers wire listeners
 * and text through those fields. A missing child ends binding with a NullPointerException naming
 * it.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemOfflineSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnItemSync;

  @NonNull
  public final CheckBox cbIsDownload;

  @NonNull
  public final ImageView ivFolderIcon;

  @NonNull
  public final TextView tvBottom;

  @NonNull
  public final TextView tvMiddle;

  @NonNull
  public final TextView tvTop;

  private ItemOfflineSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnItemSync, @NonNull CheckBox cbIsDownload,
      @NonNull ImageView ivFolderIcon, @NonNull TextView tvBottom, @NonNull TextView tvMiddle,
      @NonNull TextView tvTop) {
    this.rootView = rootView;
    this.btnItemSync = btnItemSync;
    this.cbIsDownload = cbIsDownload;
    this.ivFolderIcon = ivFolderIcon;
    this.tvBottom = tvBottom;
    this.tvMiddle = tvMiddle;
    this.tvTop = tvTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfflineSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfflineSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params but returns
    // the row. attachToParent true then adds it by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_offline_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfflineSettingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Checks run in the order btnItemSync, cbIsDownload, ivFolderIcon, tvBottom, tvMiddle, tvTop.
    // With cbIsDownload missing, id is R.id.cbIsDownload at the break, and the later views are
    // never searched.
    missingId: {
      id = R.id.btnItemSync;
      ImageButton btnItemSync = rootView.findViewById(id);
      if (btnItemSync == null) {
        break missingId;
      }

      id = R.id.cbIsDownload;
      CheckBox cbIsDownload = rootView.findViewById(id);
      if (cbIsDownload == null) {
        break missingId;
      }

      id = R.id.ivFolderIcon;
      ImageView ivFolderIcon = rootView.findViewById(id);
      if (ivFolderIcon == null) {
        break missingId;
      }

      id = R.id.tvBottom;
      TextView tvBottom = rootView.findViewById(id);
      if (tvBottom == null) {
        break missingId;
      }

      id = R.id.tvMiddle;
      TextView tvMiddle = rootView.findViewById(id);
      if (tvMiddle == null) {
        break missingId;
      }

      id = R.id.tvTop;
      TextView tvTop = rootView.findViewById(id);
      if (tvTop == null) {
        break missingId;
      }

      // Reached only when all six lookups return a view. The root must be a LinearLayout, or the
      // cast throws.
      return new ItemOfflineSettingBinding((LinearLayout) rootView, btnItemSync, cbIsDownload,
          ivFolderIcon, tvBottom, tvMiddle, tvTop);
    }
    // Converting the id to its resource name makes the exception message identify the missing view
    // in the layout's own terms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
