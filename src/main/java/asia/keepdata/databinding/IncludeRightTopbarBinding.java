/*
 * Binds the include_right_topbar layout, which ActivityMainForTabBinding wraps for its
 * inclRightTop include: three ImageButtons, an ImageView, a framework SearchView and three
 * TextViews. inflate produces the tree and defers to bind. bind resolves the eight IDs in
 * declaration order and either returns a binding holding all of them with the given root as a
 * LinearLayout, or throws a NullPointerException naming the first ID not found.
 */
package asia.keepdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.R;

public final class IncludeRightTopbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton iBtnIconList;

  @NonNull
  public final ImageButton iBtnList;

  @NonNull
  public final ImageButton iBtnMoreMenu;

  @NonNull
  public final ImageView ivAppTitleForTab;

  /**
   * This is android.widget.SearchView, not the AndroidX appcompat one, so the layout must declare
   * the framework class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SearchView searchViewForTab;

  @NonNull
  public final TextView txtAppTitleForTab;

  @NonNull
  public final TextView txtDirName;

  @NonNull
  public final TextView txtUserNameTab;

  /**
   * Reachable only from bind, after every lookup has succeeded.
   */
  private IncludeRightTopbarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton iBtnIconList, @NonNull ImageButton iBtnList,
      @NonNull ImageButton iBtnMoreMenu, @NonNull ImageView ivAppTitleForTab,
      @NonNull SearchView searchViewForTab, @NonNull TextView txtAppTitleForTab,
      @NonNull TextView txtDirName, @NonNull TextView txtUserNameTab) {
    this.rootView = rootView;
    this.iBtnIconList = iBtnIconList;
    this.iBtnList = iBtnList;
    this.iBtnMoreMenu = iBtnMoreMenu;
    this.ivAppTitleForTab = ivAppTitleForTab;
    this.searchViewForTab = searchViewForTab;
    this.txtAppTitleForTab = txtAppTitleForTab;
    this.txtDirName = txtDirName;
    this.txtUserNameTab = txtUserNameTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeRightTopbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeRightTopbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; when attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.include_right_topbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeRightTopbarBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // A break leaves id at the ID that failed so the code after the block can name it.
    missingId: {
      id = R.id.iBtnIconList;
      ImageButton iBtnIconList = rootView.findViewById(id);
      if (iBtnIconList == null) {
        break missingId;
      }

      id = R.id.iBtnList;
      ImageButton iBtnList = rootView.findViewById(id);
      if (iBtnList == null) {
        break missingId;
      }

      id = R.id.iBtnMoreMenu;
      ImageButton iBtnMoreMenu = rootView.findViewById(id);
      if (iBtnMoreMenu == null) {
        break missingId;
      }

      id = R.id.ivAppTitleForTab;
      ImageView ivAppTitleForTab = rootView.findViewById(id);
      if (ivAppTitleForTab == null) {
        break missingId;
      }

      // A mismatched widget type under this ID throws ClassCastException at the assignment rather
      // than the NullPointerException below, which covers only absent views.
      id = R.id.searchViewForTab;
      SearchView searchViewForTab = rootView.findViewById(id);
      if (searchViewForTab == null) {
        break missingId;
      }

      id = R.id.txtAppTitleForTab;
      TextView txtAppTitleForTab = rootView.findViewById(id);
      if (txtAppTitleForTab == null) {
        break missingId;
      }

      id = R.id.txtDirName;
      TextView txtDirName = rootView.findViewById(id);
      if (txtDirName == null) {
        break missingId;
      }

      id = R.id.txtUserNameTab;
      TextView txtUserNameTab = rootView.findViewById(id);
      if (txtUserNameTab == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new IncludeRightTopbarBinding((LinearLayout) rootView, iBtnIconList, iBtnList,
          iBtnMoreMenu, ivAppTitleForTab, searchViewForTab, txtAppTitleForTab, txtDirName,
          txtUserNameTab);
    }
    // getResourceName yields the package:type/entry form, such as the app package followed by
    // id/txtDirName when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
