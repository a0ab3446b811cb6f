/*
 * Holds direct references to the views of the fragment_phone_book_list layout, whose root is a
 * LinearLayout. The inflate overloads build that tree and pass its root to bind. bind finds
 * sixteen required views below the root in a fixed order and feeds them to the private
 * constructor; it may also be called on a tree inflated elsewhere. Two of those views are found by
 * platform ids rather than the library's own, which ties the layout to the ids a TabHost expects.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentPhoneBookListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Named exactly like R.id.HorizontalScrollViewHead, capital first letter included. Every field
   * here matches the id that bind looks it up by.
   */
  @NonNull
  public final HorizontalScrollView HorizontalScrollViewHead;

  @NonNull
  public final ImageButton btnCreate;

  @NonNull
  public final ImageButton btnMenuForTab;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageButton btnSearchCancel;

  @NonNull
  public final ImageButton btnSearchGo;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout llButtonsBar;

  @NonNull
  public final LinearLayout llSearchBar;

  /**
   * lvPbList is a plain ListView and lvPbgList is an ExpandableListView. Each is bound to its own
   * id, so both must be present in the tree at once.
   */
  @NonNull
  public final ListView lvPbList;

  @NonNull
  public final ExpandableListView lvPbgList;

  @NonNull
  public final TabHost pbTabHost;

  /**
   * tabcontent and tabs hold the platform ids android.R.id.tabcontent and android.R.id.tabs, which
   * TabHost.setup searches for under the host. Giving them other ids in the layout breaks the tab
   * host even if bind is changed to match.
   */
  @NonNull
  public final FrameLayout tabcontent;

  @NonNull
  public final TabWidget tabs;

  @NonNull
  public final TextView txtGroupName;

  /**
   * Typed as plain View, so a view of any class at this id binds without a cast failure.
   */
  @NonNull
  public final View viewLine;

  /**
   * Called only from bind, where every argument has passed a null check. ImageButton appears five
   * times in a row, so swapping two of them would compile yet bind the wrong buttons.
   */
  private FragmentPhoneBookListBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalScrollView HorizontalScrollViewHead, @NonNull ImageButton btnCreate,
      @NonNull ImageButton btnMenuForTab, @NonNull ImageButton btnSearch,
      @NonNull ImageButton btnSearchCancel, @NonNull ImageButton btnSearchGo,
      @NonNull EditText etSearch, @NonNull LinearLayout llButtonsBar,
      @NonNull LinearLayout llSearchBar, @NonNull ListView lvPbList,
      @NonNull ExpandableListView lvPbgList, @NonNull TabHost pbTabHost,
      @NonNull FrameLayout tabcontent, @NonNull TabWidget tabs, @NonNull TextView txtGroupName,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.HorizontalScrollViewHead = HorizontalScrollViewHead;
    this.btnCreate = btnCreate;
    this.btnMenuForTab = btnMenuForTab;
    this.btnSearch = btnSearch;
    this.btnSearchCancel = btnSearchCancel;
    this.btnSearchGo = btnSearchGo;
    this.etSearch = etSearch;
    this.llButtonsBar = llButtonsBar;
    this.llSearchBar = llSearchBar;
    this.lvPbList = lvPbList;
    this.lvPbgList = lvPbgList;
    this.pbTabHost = pbTabHost;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
    this.txtGroupName = txtGroupName;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout passed to bind, not a child found by id.
    return rootView;
  }

  @NonNull
  public static FragmentPhoneBookListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneBookListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent forced to false, so the returned root is the layout's
    // LinearLayout. The parent, when given, only supplies layout parameters at this step.
    View root = inflater.inflate(R.layout.fragment_phone_book_list, parent, false);
    // Adding the root afterwards needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneBookListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run top to bottom and stop at the first null. With both btnSearch and viewLine
      // missing, the exception names only btnSearch.
      id = R.id.HorizontalScrollViewHead;
      HorizontalScrollView HorizontalScrollViewHead = rootView.findViewById(id);
      if (HorizontalScrollViewHead == null) {
        break missingId;
      }

      id = R.id.btnCreate;
      ImageButton btnCreate = rootView.findViewById(id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btnMenuForTab;
      ImageButton btnMenuForTab = rootView.findViewById(id);
      if (btnMenuForTab == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageButton btnSearch = rootView.findViewById(id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSearchCancel;
      ImageButton btnSearchCancel = rootView.findViewById(id);
      if (btnSearchCancel == null) {
        break missingId;
      }

      id = R.id.btnSearchGo;
      ImageButton btnSearchGo = rootView.findViewById(id);
      if (btnSearchGo == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.llButtonsBar;
      LinearLayout llButtonsBar = rootView.findViewById(id);
      if (llButtonsBar == null) {
        break missingId;
      }

      id = R.id.llSearchBar;
      LinearLayout llSearchBar = rootView.findViewById(id);
      if (llSearchBar == null) {
        break missingId;
      }

      id = R.id.lvPbList;
      ListView lvPbList = rootView.findViewById(id);
      if (lvPbList == null) {
        break missingId;
      }

      id = R.id.lvPbgList;
      ExpandableListView lvPbgList = rootView.findViewById(id);
      if (lvPbgList == null) {
        break missingId;
      }

      id = R.id.pbTabHost;
      TabHost pbTabHost = rootView.findViewById(id);
      if (pbTabHost == null) {
        break missingId;
      }

      // Unlike the other ids, this one and the next come from android.R, so the missing-view
      // message shows them under the android package prefix that getResourceName returns.
      id = android.R.id.tabcontent;
      FrameLayout tabcontent = rootView.findViewById(id);
      if (tabcontent == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.txtGroupName;
      TextView txtGroupName = rootView.findViewById(id);
      if (txtGroupName == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all sixteen views are found. A root of another
      // class throws a ClassCastException here instead of the missing-view error.
      return new FragmentPhoneBookListBinding((LinearLayout) rootView, HorizontalScrollViewHead,
          btnCreate, btnMenuForTab, btnSearch, btnSearchCancel, btnSearchGo, etSearch,
          llButtonsBar, llSearchBar, lvPbList, lvPbgList, pbTabHost, tabcontent, tabs, txtGroupName,
          viewLine);
    }
    // id holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
