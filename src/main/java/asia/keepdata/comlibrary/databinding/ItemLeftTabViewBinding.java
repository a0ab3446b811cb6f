/*
 * Wraps the item_left_tab_view layout, a tab entry made of an icon, a text label and a separator
 * frame. inflate builds the view tree and routes it through bind. bind locates the three children
 * and keeps them in final fields. bind throws a NullPointerException naming the first child it
 * cannot find.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemLeftTabViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tabItemIcon;

  @NonNull
  public final FrameLayout tabItemSeparator;

  @NonNull
  public final TextView tabItemText;

  private ItemLeftTabViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView tabItemIcon,
      @NonNull FrameLayout tabItemSeparator, @NonNull TextView tabItemText) {
    this.rootView = rootView;
    this.tabItemIcon = tabItemIcon;
    this.tabItemSeparator = tabItemSeparator;
    this.tabItemText = tabItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLeftTabViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLeftTabViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching is a separate, optional step, and it
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_left_tab_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLeftTabViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The layout ids use underscores while the fields use camel case, so tab_item_icon is stored
      // in tabItemIcon and likewise for the separator and text.
      id = R.id.tab_item_icon;
      ImageView tabItemIcon = rootView.findViewById(id);
      if (tabItemIcon == null) {
        break missingId;
      }

      id = R.id.tab_item_separator;
      FrameLayout tabItemSeparator = rootView.findViewById(id);
      if (tabItemSeparator == null) {
        break missingId;
      }

      id = R.id.tab_item_text;
      TextView tabItemText = rootView.findViewById(id);
      if (tabItemText == null) {
        break missingId;
      }

      // All three children were found; the cast then requires the root to be a LinearLayout.
      return new ItemLeftTabViewBinding((LinearLayout) rootView, tabItemIcon, tabItemSeparator,
          tabItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
