/*
 * Binds the view_right_tab_item layout: a root LinearLayout holding two ImageViews and two
 * TextViews. inflate builds the layout and hands it to bind. bind looks up the four children in a
 * fixed order and returns an instance only when all are found; otherwise it throws a
 * NullPointerException naming the first missing id. Layout ids use underscores while fields use
 * camel case, so tab_item_icon maps to tabItemIcon.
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

public final class ViewRightTabItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tabItemEndSeparator;

  @NonNull
  public final ImageView tabItemIcon;

  @NonNull
  public final TextView tabItemTextEn;

  @NonNull
  public final TextView tabItemTextJp;

  private ViewRightTabItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView tabItemEndSeparator, @NonNull ImageView tabItemIcon,
      @NonNull TextView tabItemTextEn, @NonNull TextView tabItemTextJp) {
    this.rootView = rootView;
    this.tabItemEndSeparator = tabItemEndSeparator;
    this.tabItemIcon = tabItemIcon;
    this.tabItemTextEn = tabItemTextEn;
    this.tabItemTextJp = tabItemTextJp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRightTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRightTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. When attachToParent is true, parent must be non-null for
    // the addView call.
    View root = inflater.inflate(R.layout.view_right_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRightTabItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Lookups go end separator, icon, English text, Japanese text. Because the search stops at
      // the first failure, if the icon and the Japanese text are both missing the message names
      // tab_item_icon.
      id = R.id.tab_item_end_separator;
      ImageView tabItemEndSeparator = (ImageView) rootView.findViewById(id);
      if (tabItemEndSeparator == null) {
        break missingId;
      }

      id = R.id.tab_item_icon;
      ImageView tabItemIcon = (ImageView) rootView.findViewById(id);
      if (tabItemIcon == null) {
        break missingId;
      }

      id = R.id.tab_item_text_en;
      TextView tabItemTextEn = (TextView) rootView.findViewById(id);
      if (tabItemTextEn == null) {
        break missingId;
      }

      id = R.id.tab_item_text_jp;
      TextView tabItemTextJp = (TextView) rootView.findViewById(id);
      if (tabItemTextJp == null) {
        break missingId;
      }

      // All four children are non-null here; a root that is not a LinearLayout fails at this cast.
      return new ViewRightTabItemBinding((LinearLayout) rootView, tabItemEndSeparator, tabItemIcon,
          tabItemTextEn, tabItemTextJp);
    }
    // getResourceName reports the underscore id as declared in resources, such as one ending in
    // id/tab_item_text_en, not the camel-case field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
