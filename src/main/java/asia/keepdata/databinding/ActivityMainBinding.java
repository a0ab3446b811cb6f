/*
 * Binds the activity_main layout: a Toolbar plus an included section whose own views are wrapped
 * by IncludeMainBinding. bind first finds the include's root by R.id.inclMain and delegates to
 * IncludeMainBinding.bind, then looks up the toolbar. A failure inside the include therefore
 * surfaces from that nested call before the toolbar is checked.
 */
package asia.keepdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeMainBinding inclMain;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull IncludeMainBinding inclMain,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.inclMain = inclMain;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.inclMain;
      View inclMain = rootView.findViewById(id);
      if (inclMain == null) {
        break missingId;
      }
      // The nested bind throws with its own missing ID if the included layout lacks one of its
      // views, so this method only reports IDs it looks up itself.
      IncludeMainBinding binding_inclMain = IncludeMainBinding.bind(inclMain);

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws.
      return new ActivityMainBinding((LinearLayout) rootView, binding_inclMain, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
