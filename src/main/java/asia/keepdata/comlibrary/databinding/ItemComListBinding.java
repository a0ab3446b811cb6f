/*
 * Wraps the item_com_list layout. It is a row with three text lines, file-type, permission and
 * menu images, a drop-menu container and a radio button. Both inflate overloads end in bind, which
 * looks up all eight child views in a fixed order and stores them in final public fields. The
 * first id that cannot be found stops the lookup and is reported by name. Once built, the object
 * never changes which views it refers to, so holding it saves searching the tree again.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemComListBinding implements ViewBinding {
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
  public final RadioButton selectButton;

  @NonNull
  public final TextView tvBottom;

  @NonNull
  public final TextView tvMiddle;

  @NonNull
  public final TextView tvTop;

  private ItemComListBinding(@NonNull LinearLayout rootView, @NonNull ImageView iBtnMenu,
      @NonNull ImageView ivFileType, @NonNull ImageView ivPermission,
      @NonNull LinearLayout llDropMenu, @NonNull RadioButton selectButton,
      @NonNull TextView tvBottom, @NonNull TextView tvMiddle, @NonNull TextView tvTop) {
    this.rootView = rootView;
    this.iBtnMenu = iBtnMenu;
    this.ivFileType = ivFileType;
    this.ivPermission = ivPermission;
    this.llDropMenu = llDropMenu;
    this.selectButton = selectButton;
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
  public static ItemComListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by hand below, so bind receives
    // the inflated row and not the parent.
    View root = inflater.inflate(R.layout.item_com_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each step assigns id before searching, so after a break the variable names the view that
    // failed. For example, a tree that has the first four views but lacks selectButton leaves id
    // equal to R.id.selectButton.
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

      id = R.id.selectButton;
      RadioButton selectButton = rootView.findViewById(id);
      if (selectButton == null) {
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

      // Succeeds only if every lookup returned a view. The cast then requires the root itself to
      // be a LinearLayout, or ClassCastException is thrown.
      return new ItemComListBinding((LinearLayout) rootView, iBtnMenu, ivFileType, ivPermission,
          llDropMenu, selectButton, tvBottom, tvMiddle, tvTop);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows which view is missing rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
