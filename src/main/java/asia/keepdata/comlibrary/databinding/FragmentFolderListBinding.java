/*
 * Binds the fragment_folder_list layout, exposing its views as typed final fields. The
 * right-bottom section is exposed as a nested binding object rather than a view. inflate builds
 * the layout and hands its root to bind. bind checks the required ids in order, wraps the
 * llRightBottom view with IncludeRightBottomBinding.bind, and constructs this object only after
 * every step succeeds. A missing id leads to an exception naming it.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentFolderListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnCreate;

  @NonNull
  public final ImageButton btnCreateVideo;

  @NonNull
  public final SwipeRefreshLayout lSwipeRefresh;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final LinearLayout llPathAndButtons;

  /**
   * Holds the object returned by IncludeRightBottomBinding.bind, not the View found under
   * llRightBottom, so that section's children are reached through this nested binding.
   */
  @NonNull
  public final IncludeRightBottomBinding llRightBottom;

  /**
   * rvFolderList must be an androidx RecyclerView in the layout, or the lookup in bind throws
   * ClassCastException.
   */
  @NonNull
  public final RecyclerView rvFolderList;

  @NonNull
  public final TextView txtFolderPath;

  @NonNull
  public final TextView txtSearchResult;

  @NonNull
  public final View viewLine;

  /**
   * Private, so the only instances are those bind builds after checking every view.
   */
  private FragmentFolderListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnCreate, @NonNull ImageButton btnCreateVideo,
      @NonNull SwipeRefreshLayout lSwipeRefresh, @NonNull LinearLayout llButtons,
      @NonNull LinearLayout llPathAndButtons, @NonNull IncludeRightBottomBinding llRightBottom,
      @NonNull RecyclerView rvFolderList, @NonNull TextView txtFolderPath,
      @NonNull TextView txtSearchResult, @NonNull View viewLine) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.btnCreateVideo = btnCreateVideo;
    this.lSwipeRefresh = lSwipeRefresh;
    this.llButtons = llButtons;
    this.llPathAndButtons = llPathAndButtons;
    this.llRightBottom = llRightBottom;
    this.rvFolderList = rvFolderList;
    this.txtFolderPath = txtFolderPath;
    this.txtSearchResult = txtSearchResult;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFolderListBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout detached and without a parent for layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFolderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so inflate returns the layout root itself, which bind expects. Attaching,
    // if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_folder_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFolderListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its id before searching; a break leaves id set to the first absent view
    // for the error message.
    missingId: {
      id = R.id.btnCreate;
      ImageButton btnCreate = rootView.findViewById(id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.btnCreateVideo;
      ImageButton btnCreateVideo = rootView.findViewById(id);
      if (btnCreateVideo == null) {
        break missingId;
      }

      id = R.id.lSwipeRefresh;
      SwipeRefreshLayout lSwipeRefresh = rootView.findViewById(id);
      if (lSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = rootView.findViewById(id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.llPathAndButtons;
      LinearLayout llPathAndButtons = rootView.findViewById(id);
      if (llPathAndButtons == null) {
        break missingId;
      }

      id = R.id.llRightBottom;
      // Looked up as a plain View because only its presence is checked here; the nested binding
      // handles the children.
      View llRightBottom = rootView.findViewById(id);
      if (llRightBottom == null) {
        break missingId;
      }
      // Runs before rvFolderList and the later views are checked. Any exception from the nested
      // bind therefore propagates from this call, not through this method's missing-id message.
      IncludeRightBottomBinding binding_llRightBottom = IncludeRightBottomBinding.bind(llRightBottom);

      id = R.id.rvFolderList;
      RecyclerView rvFolderList = rootView.findViewById(id);
      if (rvFolderList == null) {
        break missingId;
      }

      id = R.id.txtFolderPath;
      TextView txtFolderPath = rootView.findViewById(id);
      if (txtFolderPath == null) {
        break missingId;
      }

      id = R.id.txtSearchResult;
      TextView txtSearchResult = rootView.findViewById(id);
      if (txtSearchResult == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new FragmentFolderListBinding((LinearLayout) rootView, btnCreate, btnCreateVideo,
          lSwipeRefresh, llButtons, llPathAndButtons, binding_llRightBottom, rvFolderList,
          txtFolderPath, txtSearchResult, viewLine);
    }
    // Converts the failing numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a binding with null fields, so every public field is non-null
    // whenever a binding exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
