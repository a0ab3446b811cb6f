/*
 * Binds one row of the item_chat_list layout: the ImageButtons iBtnAttachOpen and iBtnMenu and the
 * TextViews tvChat, tvOther and tvReadContinue under a LinearLayout root. inflate creates the row
 * and passes it to bind. bind looks up and null-checks the five views, then passes them to the
 * private constructor. Every field is final and non-null, so a row's binding can be kept and
 * reused without any further lookups.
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
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemChatListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton iBtnAttachOpen;

  @NonNull
  public final ImageButton iBtnMenu;

  @NonNull
  public final TextView tvChat;

  @NonNull
  public final TextView tvOther;

  @NonNull
  public final TextView tvReadContinue;

  private ItemChatListBinding(@NonNull LinearLayout rootView, @NonNull ImageButton iBtnAttachOpen,
      @NonNull ImageButton iBtnMenu, @NonNull TextView tvChat, @NonNull TextView tvOther,
      @NonNull TextView tvReadContinue) {
    this.rootView = rootView;
    this.iBtnAttachOpen = iBtnAttachOpen;
    this.iBtnMenu = iBtnMenu;
    this.tvChat = tvChat;
    this.tvOther = tvOther;
    this.tvReadContinue = tvReadContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The row is always inflated unattached, so parent only supplies layout params. When
   * attachToParent is true, addView attaches it, and that requires a non-null parent.
   */
  @NonNull
  public static ItemChatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The search order is fixed, and each id is set before its lookup, so a break always names the
   * view that failed. For example, if iBtnMenu is missing, the remaining three are never searched
   * and the message ends with the id/iBtnMenu resource name.
   */
  @NonNull
  public static ItemChatListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.iBtnAttachOpen;
      ImageButton iBtnAttachOpen = rootView.findViewById(id);
      if (iBtnAttachOpen == null) {
        break missingId;
      }

      id = R.id.iBtnMenu;
      ImageButton iBtnMenu = rootView.findViewById(id);
      if (iBtnMenu == null) {
        break missingId;
      }

      id = R.id.tvChat;
      TextView tvChat = rootView.findViewById(id);
      if (tvChat == null) {
        break missingId;
      }

      id = R.id.tvOther;
      TextView tvOther = rootView.findViewById(id);
      if (tvOther == null) {
        break missingId;
      }

      id = R.id.tvReadContinue;
      TextView tvReadContinue = rootView.findViewById(id);
      if (tvReadContinue == null) {
        break missingId;
      }

      // The root cast follows every lookup, so a root that is not a LinearLayout throws
      // ClassCastException only when no view is missing.
      return new ItemChatListBinding((LinearLayout) rootView, iBtnAttachOpen, iBtnMenu, tvChat,
          tvOther, tvReadContinue);
    }
    // getResourceName converts the saved int id into its package:type/entry text for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
