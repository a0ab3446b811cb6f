/*
 * Binds the include_right_tab_item layout, which ActivityMainForTabBinding wraps through its
 * inclRightTab include: two ImageButtons, a LinearLayout container and nine LlTabItemView items.
 * bind looks up the buttons, then the container, then items 1 through 9, and passes all twelve
 * views plus the root to the private constructor. The first absent ID ends the search with a
 * NullPointerException carrying its resource name, so a caller gets either every reference or
 * none.
 */
package asia.keepdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.R;
import asia.keepdata.comlibrary.view.LlTabItemView;

public final class IncludeRightTabItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibIconLeft;

  @NonNull
  public final ImageButton ibIconRight;

  /**
   * Container found by its own ID; bind does not check that the nine items are its children, only
   * that each ID resolves somewhere under the root.
   */
  @NonNull
  public final LinearLayout llRightTabItems;

  /**
   * The nine item fields are numbered 1 to 9 and map one-to-one to R.id.rTabItem_1 through
   * R.id.rTabItem_9, so code that iterates them must list them explicitly.
   */
  @NonNull
  public final LlTabItemView rTabItem1;

  @NonNull
  public final LlTabItemView rTabItem2;

  @NonNull
  public final LlTabItemView rTabItem3;

  @NonNull
  public final LlTabItemView rTabItem4;

  @NonNull
  public final LlTabItemView rTabItem5;

  @NonNull
  public final LlTabItemView rTabItem6;

  @NonNull
  public final LlTabItemView rTabItem7;

  @NonNull
  public final LlTabItemView rTabItem8;

  @NonNull
  public final LlTabItemView rTabItem9;

  /**
   * Private, so instances come only from bind, which guarantees every argument is non-null.
   */
  private IncludeRightTabItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton ibIconLeft, @NonNull ImageButton ibIconRight,
      @NonNull LinearLayout llRightTabItems, @NonNull LlTabItemView rTabItem1,
      @NonNull LlTabItemView rTabItem2, @NonNull LlTabItemView rTabItem3,
      @NonNull LlTabItemView rTabItem4, @NonNull LlTabItemView rTabItem5,
      @NonNull LlTabItemView rTabItem6, @NonNull LlTabItemView rTabItem7,
      @NonNull LlTabItemView rTabItem8, @NonNull LlTabItemView rTabItem9) {
    this.rootView = rootView;
    this.ibIconLeft = ibIconLeft;
    this.ibIconRight = ibIconRight;
    this.llRightTabItems = llRightTabItems;
    this.rTabItem1 = rTabItem1;
    this.rTabItem2 = rTabItem2;
    this.rTabItem3 = rTabItem3;
    this.rTabItem4 = rTabItem4;
    this.rTabItem5 = rTabItem5;
    this.rTabItem6 = rTabItem6;
    this.rTabItem7 = rTabItem7;
    this.rTabItem8 = rTabItem8;
    this.rTabItem9 = rTabItem9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeRightTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeRightTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attachToParent true needs a non-null parent since
    // addView is called on it.
    View root = inflater.inflate(R.layout.include_right_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeRightTabItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id left at the failing ID; success returns from within
    // the block.
    missingId: {
      id = R.id.ibIconLeft;
      ImageButton ibIconLeft = rootView.findViewById(id);
      if (ibIconLeft == null) {
        break missingId;
      }

      id = R.id.ibIconRight;
      ImageButton ibIconRight = rootView.findViewById(id);
      if (ibIconRight == null) {
        break missingId;
      }

      id = R.id.llRightTabItems;
      LinearLayout llRightTabItems = rootView.findViewById(id);
      if (llRightTabItems == null) {
        break missingId;
      }

      // Field names drop the underscore used in these IDs, so R.id.rTabItem_1 is stored as
      // rTabItem1.
      id = R.id.rTabItem_1;
      LlTabItemView rTabItem1 = rootView.findViewById(id);
      if (rTabItem1 == null) {
        break missingId;
      }

      id = R.id.rTabItem_2;
      LlTabItemView rTabItem2 = rootView.findViewById(id);
      if (rTabItem2 == null) {
        break missingId;
      }

      id = R.id.rTabItem_3;
      LlTabItemView rTabItem3 = rootView.findViewById(id);
      if (rTabItem3 == null) {
        break missingId;
      }

      id = R.id.rTabItem_4;
      LlTabItemView rTabItem4 = rootView.findViewById(id);
      if (rTabItem4 == null) {
        break missingId;
      }

      id = R.id.rTabItem_5;
      LlTabItemView rTabItem5 = rootView.findViewById(id);
      if (rTabItem5 == null) {
        break missingId;
      }

      id = R.id.rTabItem_6;
      LlTabItemView rTabItem6 = rootView.findViewById(id);
      if (rTabItem6 == null) {
        break missingId;
      }

      id = R.id.rTabItem_7;
      LlTabItemView rTabItem7 = rootView.findViewById(id);
      if (rTabItem7 == null) {
        break missingId;
      }

      id = R.id.rTabItem_8;
      LlTabItemView rTabItem8 = rootView.findViewById(id);
      if (rTabItem8 == null) {
        break missingId;
      }

      // Example: a layout lacking only item 9 passes the first eleven checks and stops here,
      // reporting the rTabItem_9 resource name.
      id = R.id.rTabItem_9;
      LlTabItemView rTabItem9 = rootView.findViewById(id);
      if (rTabItem9 == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new IncludeRightTabItemBinding((LinearLayout) rootView, ibIconLeft, ibIconRight,
          llRightTabItems, rTabItem1, rTabItem2, rTabItem3, rTabItem4, rTabItem5, rTabItem6,
          rTabItem7, rTabItem8, rTabItem9);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
