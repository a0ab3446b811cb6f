/*
 * Binds the activity_main_for_tab layout, which pairs a left TabHost with a right-hand area built
 * from two included sections. bind resolves the two include roots first and hands each to its own
 * binding's bind, IncludeRightTabItemBinding and IncludeRightTopbarBinding. It then looks up the
 * TabHost, a right content FrameLayout and the framework tab container views. Lookups stop at the
 * first missing view and throw a NullPointerException naming it, so the returned binding holds
 * only non-null references, nested bindings included.
 */
package asia.keepdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.R;

public final class ActivityMainForTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeRightTabItemBinding inclRightTab;

  @NonNull
  public final IncludeRightTopbarBinding inclRightTop;

  @NonNull
  public final TabHost leftTabHost;

  @NonNull
  public final FrameLayout rightTabContent;

  /**
   * Found under android.R.id.tabcontent rather than an app ID, the framework ID a TabHost uses for
   * its content frame.
   */
  @NonNull
  public final FrameLayout tabcontent;

  @NonNull
  public final TabWidget tabs;

  private ActivityMainForTabBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeRightTabItemBinding inclRightTab,
      @NonNull IncludeRightTopbarBinding inclRightTop, @NonNull TabHost leftTabHost,
      @NonNull FrameLayout rightTabContent, @NonNull FrameLayout tabcontent,
      @NonNull TabWidget tabs) {
    this.rootView = rootView;
    this.inclRightTab = inclRightTab;
    this.inclRightTop = inclRightTop;
    this.leftTabHost = leftTabHost;
    this.rightTabContent = rightTabContent;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainForTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainForTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false gives the root matching layout params; the addView
    // below then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_for_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainForTabBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.inclRightTab;
      View inclRightTab = rootView.findViewById(id);
      if (inclRightTab == null) {
        break missingId;
      }
      // If the included layout lacks one of its views, the nested bind throws before the remaining
      // lookups here run.
      IncludeRightTabItemBinding binding_inclRightTab = IncludeRightTabItemBinding.bind(inclRightTab);

      id = R.id.inclRightTop;
      View inclRightTop = rootView.findViewById(id);
      if (inclRightTop == null) {
        break missingId;
      }
      IncludeRightTopbarBinding binding_inclRightTop = IncludeRightTopbarBinding.bind(inclRightTop);

      id = R.id.leftTabHost;
      TabHost leftTabHost = rootView.findViewById(id);
      if (leftTabHost == null) {
        break missingId;
      }

      id = R.id.rightTabContent;
      FrameLayout rightTabContent = rootView.findViewById(id);
      if (rightTabContent == null) {
        break missingId;
      }

      // TabHost.setup looks up these same two framework IDs, and when one is missing its resource
      // name is reported under the android package rather than the app's.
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

      // The root must be a LinearLayout for this cast to succeed.
      return new ActivityMainForTabBinding((LinearLayout) rootView, binding_inclRightTab,
          binding_inclRightTop, leftTabHost, rightTabContent, tabcontent, tabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
