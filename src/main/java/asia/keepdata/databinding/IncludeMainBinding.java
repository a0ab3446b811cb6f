/*
 * Binds the include_main layout, a LinearLayout holding a GridView and two TextViews, and is also
 * used by ActivityMainBinding to wrap the included copy of it. bind accepts any LinearLayout whose
 * subtree contains the three IDs. It looks them up in the order mainGrid, txtStorage, txtUserName,
 * and throws a NullPointerException naming the first one absent.
 */
package asia.keepdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.R;

public final class IncludeMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridView mainGrid;

  @NonNull
  public final TextView txtStorage;

  @NonNull
  public final TextView txtUserName;

  private IncludeMainBinding(@NonNull LinearLayout rootView, @NonNull GridView mainGrid,
      @NonNull TextView txtStorage, @NonNull TextView txtUserName) {
    this.rootView = rootView;
    this.mainGrid = mainGrid;
    this.txtStorage = txtStorage;
    this.txtUserName = txtUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; with attachToParent true it must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.include_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeMainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    missingId: {
      // Example: when bound from ActivityMainBinding, rootView is the view found by R.id.inclMain,
      // and the search runs within that view's subtree only.
      id = R.id.mainGrid;
      GridView mainGrid = rootView.findViewById(id);
      if (mainGrid == null) {
        break missingId;
      }

      id = R.id.txtStorage;
      TextView txtStorage = rootView.findViewById(id);
      if (txtStorage == null) {
        break missingId;
      }

      id = R.id.txtUserName;
      TextView txtUserName = rootView.findViewById(id);
      if (txtUserName == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new IncludeMainBinding((LinearLayout) rootView, mainGrid, txtStorage, txtUserName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
