/*
 * Turns the fragment_memo layout into an object whose final fields hold its root LinearLayout and
 * eighteen child views, so callers reach them without repeated lookups. Both inflate overloads end
 * in bind, which looks up the views by id in a fixed order. bind calls the private constructor
 * only after every lookup has succeeded. A missing view stops construction with a
 * NullPointerException naming the resource, so a caller either gets a binding with all fields set
 * or gets no binding.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentMemoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, as ViewBinding requires; it is the same object bind
   * received, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddDate;

  @NonNull
  public final Button btnAddFilePath;

  @NonNull
  public final Button btnAddTime;

  @NonNull
  public final Button btnBinderCopy;

  @NonNull
  public final Button btnBinderDelete;

  @NonNull
  public final Button btnBinderDuplicate;

  @NonNull
  public final Button btnBinderEdit;

  @NonNull
  public final Button btnSelectBinder;

  @NonNull
  public final EditText etTextMemo;

  @NonNull
  public final ImageButton iBtnAddImage;

  @NonNull
  public final ImageButton iBtnAddVideo;

  @NonNull
  public final ImageButton iBtnAttachFile;

  @NonNull
  public final ImageButton iBtnImport;

  @NonNull
  public final LinearLayout llBottomForBinder;

  @NonNull
  public final LinearLayout llBottomForBinderEdit;

  @NonNull
  public final LinearLayout llBottomForChat;

  @NonNull
  public final TextView tvAttachFile;

  @NonNull
  public final TextView tvTextMemo;

  /**
   * Private, so bind is the only way in. The parameters are positional and eight of them are
   * Buttons, so an argument swapped in bind's call still compiles but ties a field to the wrong
   * view.
   */
  private FragmentMemoBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddDate,
      @NonNull Button btnAddFilePath, @NonNull Button btnAddTime, @NonNull Button btnBinderCopy,
      @NonNull Button btnBinderDelete, @NonNull Button btnBinderDuplicate,
      @NonNull Button btnBinderEdit, @NonNull Button btnSelectBinder, @NonNull EditText etTextMemo,
      @NonNull ImageButton iBtnAddImage, @NonNull ImageButton iBtnAddVideo,
      @NonNull ImageButton iBtnAttachFile, @NonNull ImageButton iBtnImport,
      @NonNull LinearLayout llBottomForBinder, @NonNull LinearLayout llBottomForBinderEdit,
      @NonNull LinearLayout llBottomForChat, @NonNull TextView tvAttachFile,
      @NonNull TextView tvTextMemo) {
    this.rootView = rootView;
    this.btnAddDate = btnAddDate;
    this.btnAddFilePath = btnAddFilePath;
    this.btnAddTime = btnAddTime;
    this.btnBinderCopy = btnBinderCopy;
    this.btnBinderDelete = btnBinderDelete;
    this.btnBinderDuplicate = btnBinderDuplicate;
    this.btnBinderEdit = btnBinderEdit;
    this.btnSelectBinder = btnSelectBinder;
    this.etTextMemo = etTextMemo;
    this.iBtnAddImage = iBtnAddImage;
    this.iBtnAddVideo = iBtnAddVideo;
    this.iBtnAttachFile = iBtnAttachFile;
    this.iBtnImport = iBtnImport;
    this.llBottomForBinder = llBottomForBinder;
    this.llBottomForBinderEdit = llBottomForBinderEdit;
    this.llBottomForChat = llBottomForChat;
    this.tvAttachFile = tvAttachFile;
    this.tvTextMemo = tvTextMemo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMemoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the caller gets back a root that is not yet
    // in any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so inflate returns the layout's own root rather than the parent, which
    // is what bind needs; a given parent only lets LayoutInflater build layout params from the
    // root's XML attributes.
    View root = inflater.inflate(R.layout.fragment_memo, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemoBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.btnAddDate;
      // findViewById has a generic return type, so a view that has this id but a different class
      // fails here with ClassCastException instead of reaching the null check.
      Button btnAddDate = rootView.findViewById(id);
      if (btnAddDate == null) {
        break missingId;
      }

      // Example: if btnAddDate is found but no view has R.id.btnAddFilePath, the break leaves id
      // equal to R.id.btnAddFilePath, so the thrown message names that view; the sixteen later ids
      // are not looked up.
      id = R.id.btnAddFilePath;
      Button btnAddFilePath = rootView.findViewById(id);
      if (btnAddFilePath == null) {
        break missingId;
      }

      id = R.id.btnAddTime;
      Button btnAddTime = rootView.findViewById(id);
      if (btnAddTime == null) {
        break missingId;
      }

      id = R.id.btnBinderCopy;
      Button btnBinderCopy = rootView.findViewById(id);
      if (btnBinderCopy == null) {
        break missingId;
      }

      id = R.id.btnBinderDelete;
      Button btnBinderDelete = rootView.findViewById(id);
      if (btnBinderDelete == null) {
        break missingId;
      }

      id = R.id.btnBinderDuplicate;
      Button btnBinderDuplicate = rootView.findViewById(id);
      if (btnBinderDuplicate == null) {
        break missingId;
      }

      id = R.id.btnBinderEdit;
      Button btnBinderEdit = rootView.findViewById(id);
      if (btnBinderEdit == null) {
        break missingId;
      }

      id = R.id.btnSelectBinder;
      Button btnSelectBinder = rootView.findViewById(id);
      if (btnSelectBinder == null) {
        break missingId;
      }

      id = R.id.etTextMemo;
      EditText etTextMemo = rootView.findViewById(id);
      if (etTextMemo == null) {
        break missingId;
      }

      id = R.id.iBtnAddImage;
      ImageButton iBtnAddImage = rootView.findViewById(id);
      if (iBtnAddImage == null) {
        break missingId;
      }

      id = R.id.iBtnAddVideo;
      ImageButton iBtnAddVideo = rootView.findViewById(id);
      if (iBtnAddVideo == null) {
        break missingId;
      }

      id = R.id.iBtnAttachFile;
      ImageButton iBtnAttachFile = rootView.findViewById(id);
      if (iBtnAttachFile == null) {
        break missingId;
      }

      id = R.id.iBtnImport;
      ImageButton iBtnImport = rootView.findViewById(id);
      if (iBtnImport == null) {
        break missingId;
      }

      id = R.id.llBottomForBinder;
      LinearLayout llBottomForBinder = rootView.findViewById(id);
      if (llBottomForBinder == null) {
        break missingId;
      }

      id = R.id.llBottomForBinderEdit;
      LinearLayout llBottomForBinderEdit = rootView.findViewById(id);
      if (llBottomForBinderEdit == null) {
        break missingId;
      }

      id = R.id.llBottomForChat;
      LinearLayout llBottomForChat = rootView.findViewById(id);
      if (llBottomForChat == null) {
        break missingId;
      }

      id = R.id.tvAttachFile;
      TextView tvAttachFile = rootView.findViewById(id);
      if (tvAttachFile == null) {
        break missingId;
      }

      id = R.id.tvTextMemo;
      TextView tvTextMemo = rootView.findViewById(id);
      if (tvTextMemo == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root class throws
      // ClassCastException here. The arguments must follow the constructor's parameter order.
      return new FragmentMemoBinding((LinearLayout) rootView, btnAddDate, btnAddFilePath, btnAddTime,
          btnBinderCopy, btnBinderDelete, btnBinderDuplicate, btnBinderEdit, btnSelectBinder,
          etTextMemo, iBtnAddImage, iBtnAddVideo, iBtnAttachFile, iBtnImport, llBottomForBinder,
          llBottomForBinderEdit, llBottomForChat, tvAttachFile, tvTextMemo);
    }
    // This point is reached only through a break, because the block otherwise returns.
    // getResourceName turns the int id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
