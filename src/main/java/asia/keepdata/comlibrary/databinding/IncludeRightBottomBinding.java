/*
 * Keeps typed references to the include_right_bottom layout: a btnPaste Button, the ImageButtons
 * iBtnHeadPage, iBtnPrePage, iBtnNextPage and iBtnLastPage, the llPaging LinearLayout, and the
 * txtComment and txtPageInfo TextViews. inflate creates the tree and passes it to bind, which
 * looks up all eight views under a LinearLayout root. Once all eight are found, bind gives them to
 * the private constructor, so every public field is final and non-null once a binding exists.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class IncludeRightBottomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPaste;

  @NonNull
  public final ImageButton iBtnHeadPage;

  @NonNull
  public final ImageButton iBtnLastPage;

  @NonNull
  public final ImageButton iBtnNextPage;

  @NonNull
  public final ImageButton iBtnPrePage;

  /**
   * llPaging is a view inside the root, found by its own id, so it is a separate object from the
   * LinearLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout llPaging;

  @NonNull
  public final TextView txtComment;

  @NonNull
  public final TextView txtPageInfo;

  private IncludeRightBottomBinding(@NonNull LinearLayout rootView, @NonNull Button btnPaste,
      @NonNull ImageButton iBtnHeadPage, @NonNull ImageButton iBtnLastPage,
      @NonNull ImageButton iBtnNextPage, @NonNull ImageButton iBtnPrePage,
      @NonNull LinearLayout llPaging, @NonNull TextView txtComment,
      @NonNull TextView txtPageInfo) {
    this.rootView = rootView;
    this.btnPaste = btnPaste;
    this.iBtnHeadPage = iBtnHeadPage;
    this.iBtnLastPage = iBtnLastPage;
    this.iBtnNextPage = iBtnNextPage;
    this.iBtnPrePage = iBtnPrePage;
    this.llPaging = llPaging;
    this.txtComment = txtComment;
    this.txtPageInfo = txtPageInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeRightBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches through the inflater, so parent serves only for layout params. When
   * attachToParent is true, addView attaches the root and requires parent to be non-null.
   */
  @NonNull
  public static IncludeRightBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_right_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id before calling findViewById, so a break always leaves id on the view that
   * failed. For example, if btnPaste and iBtnHeadPage exist but iBtnLastPage does not, the error
   * names iBtnLastPage, and later views are never searched.
   */
  @NonNull
  public static IncludeRightBottomBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.btnPaste;
      Button btnPaste = rootView.findViewById(id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.iBtnHeadPage;
      ImageButton iBtnHeadPage = rootView.findViewById(id);
      if (iBtnHeadPage == null) {
        break missingId;
      }

      id = R.id.iBtnLastPage;
      ImageButton iBtnLastPage = rootView.findViewById(id);
      if (iBtnLastPage == null) {
        break missingId;
      }

      id = R.id.iBtnNextPage;
      ImageButton iBtnNextPage = rootView.findViewById(id);
      if (iBtnNextPage == null) {
        break missingId;
      }

      id = R.id.iBtnPrePage;
      ImageButton iBtnPrePage = rootView.findViewById(id);
      if (iBtnPrePage == null) {
        break missingId;
      }

      id = R.id.llPaging;
      LinearLayout llPaging = rootView.findViewById(id);
      if (llPaging == null) {
        break missingId;
      }

      id = R.id.txtComment;
      TextView txtComment = rootView.findViewById(id);
      if (txtComment == null) {
        break missingId;
      }

      id = R.id.txtPageInfo;
      TextView txtPageInfo = rootView.findViewById(id);
      if (txtPageInfo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every lookup succeeds. A root of another type
      // raises ClassCastException, not the missing-view error.
      return new IncludeRightBottomBinding((LinearLayout) rootView, btnPaste, iBtnHeadPage,
          iBtnLastPage, iBtnNextPage, iBtnPrePage, llPaging, txtComment, txtPageInfo);
    }
    // getResourceName maps the int id back to its package:type/entry text, so the message names
    // the layout id instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
