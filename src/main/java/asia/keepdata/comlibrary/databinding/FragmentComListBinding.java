/*
 * Wraps the fragment_com_list layout so callers get typed, non-null references to its views
 * instead of repeated findViewById calls. Both inflate overloads build the layout from resources
 * and pass its root to bind. bind checks each required child by id and then calls the private
 * constructor. A missing id ends the process with an exception naming that id. The fields are
 * final, so they keep pointing at the views found during binding even if the hierarchy changes
 * afterwards.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentComListBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, the ViewBinding method callers use to obtain
   * the inflated hierarchy.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReadOld;

  @NonNull
  public final ImageButton btnSearchCancel;

  @NonNull
  public final ImageButton btnSearchGo;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageButton iBtnTitleLeft;

  @NonNull
  public final ImageButton iBtnTitleRight;

  /**
   * Declared as the androidx SwipeRefreshLayout, so the view with this id must be that class; any
   * other type fails with ClassCastException at the lookup in bind.
   */
  @NonNull
  public final SwipeRefreshLayout lSwipeRefresh;

  @NonNull
  public final LinearLayout llSearchBar;

  @NonNull
  public final LinearLayout llTitleBar;

  @NonNull
  public final ListView lvComList;

  @NonNull
  public final TextView tvDefault;

  @NonNull
  public final TextView tvNew;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so a view of any widget class with this id satisfies binding.
   */
  @NonNull
  public final View vBottomLine;

  /**
   * Private, so instances come only from bind, which has already rejected every null argument.
   */
  private FragmentComListBinding(@NonNull LinearLayout rootView, @NonNull Button btnReadOld,
      @NonNull ImageButton btnSearchCancel, @NonNull ImageButton btnSearchGo,
      @NonNull EditText etSearch, @NonNull ImageButton iBtnTitleLeft,
      @NonNull ImageButton iBtnTitleRight, @NonNull SwipeRefreshLayout lSwipeRefresh,
      @NonNull LinearLayout llSearchBar, @NonNull LinearLayout llTitleBar,
      @NonNull ListView lvComList, @NonNull TextView tvDefault, @NonNull TextView tvNew,
      @NonNull TextView tvTitle, @NonNull View vBottomLine) {
    this.rootView = rootView;
    this.btnReadOld = btnReadOld;
    this.btnSearchCancel = btnSearchCancel;
    this.btnSearchGo = btnSearchGo;
    this.etSearch = etSearch;
    this.iBtnTitleLeft = iBtnTitleLeft;
    this.iBtnTitleRight = iBtnTitleRight;
    this.lSwipeRefresh = lSwipeRefresh;
    this.llSearchBar = llSearchBar;
    this.llTitleBar = llTitleBar;
    this.lvComList = lvComList;
    this.tvDefault = tvDefault;
    this.tvNew = tvNew;
    this.tvTitle = tvTitle;
    this.vBottomLine = vBottomLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root object handed to bind, not a copy.
    return rootView;
  }

  @NonNull
  public static FragmentComListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching, so the root is created without parent-derived
    // layout parameters and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentComListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attachToParent is true. The parent then
    // only supplies layout parameters, and inflate returns the layout's own root rather than the
    // parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.fragment_com_list, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because this call is made on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentComListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first missing
    // view's id. Reaching the return means every lookup succeeded.
    missingId: {
      // Lookups run in field order; if btnReadOld and tvTitle were both missing, only btnReadOld
      // would be reported.
      id = R.id.btnReadOld;
      Button btnReadOld = rootView.findViewById(id);
      if (btnReadOld == null) {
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

      id = R.id.iBtnTitleLeft;
      ImageButton iBtnTitleLeft = rootView.findViewById(id);
      if (iBtnTitleLeft == null) {
        break missingId;
      }

      id = R.id.iBtnTitleRight;
      ImageButton iBtnTitleRight = rootView.findViewById(id);
      if (iBtnTitleRight == null) {
        break missingId;
      }

      id = R.id.lSwipeRefresh;
      SwipeRefreshLayout lSwipeRefresh = rootView.findViewById(id);
      if (lSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.llSearchBar;
      LinearLayout llSearchBar = rootView.findViewById(id);
      if (llSearchBar == null) {
        break missingId;
      }

      id = R.id.llTitleBar;
      LinearLayout llTitleBar = rootView.findViewById(id);
      if (llTitleBar == null) {
        break missingId;
      }

      id = R.id.lvComList;
      ListView lvComList = rootView.findViewById(id);
      if (lvComList == null) {
        break missingId;
      }

      id = R.id.tvDefault;
      TextView tvDefault = rootView.findViewById(id);
      if (tvDefault == null) {
        break missingId;
      }

      id = R.id.tvNew;
      TextView tvNew = rootView.findViewById(id);
      if (tvNew == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vBottomLine;
      View vBottomLine = rootView.findViewById(id);
      if (vBottomLine == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentComListBinding((LinearLayout) rootView, btnReadOld, btnSearchCancel,
          btnSearchGo, etSearch, iBtnTitleLeft, iBtnTitleRight, lSwipeRefresh, llSearchBar,
          llTitleBar, lvComList, tvDefault, tvNew, tvTitle, vBottomLine);
    }
    // Turns the numeric id into its package:type/entry resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface here as NullPointerException instead of null fields, so callers can
    // use every public field without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
