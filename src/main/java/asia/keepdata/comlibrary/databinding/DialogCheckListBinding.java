package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * Holds the views of dialog_check_list. All five public fields are non-null once bind returns.
 */
public final class DialogCheckListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkApp;

  @NonNull
  public final AppCompatCheckedTextView ckTvSelectAll;

  @NonNull
  public final ListView lvSetList;

  @NonNull
  public final TextView tvCheckDescription;

  @NonNull
  public final TextView tvTargetPath;

  private DialogCheckListBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkApp,
      @NonNull AppCompatCheckedTextView ckTvSelectAll, @NonNull ListView lvSetList,
      @NonNull TextView tvCheckDescription, @NonNull TextView tvTargetPath) {
    this.rootView = rootView;
    this.checkApp = checkApp;
    this.ckTvSelectAll = ckTvSelectAll;
    this.lvSetList = lvSetList;
    this.tvCheckDescription = tvCheckDescription;
    this.tvTargetPath = tvTargetPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCheckListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCheckListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_check_list, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCheckListBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.checkApp;
      CheckBox checkApp = rootView.findViewById(id);
      if (checkApp == null) {
        break missingId;
      }

      id = R.id.ckTvSelectAll;
      // The generic findViewById result is checked against AppCompatCheckedTextView on assignment.
      // A view with this id of another type throws ClassCastException here, not a missing-view
      // error.
      AppCompatCheckedTextView ckTvSelectAll = rootView.findViewById(id);
      if (ckTvSelectAll == null) {
        break missingId;
      }

      id = R.id.lvSetList;
      ListView lvSetList = rootView.findViewById(id);
      if (lvSetList == null) {
        break missingId;
      }

      id = R.id.tvCheckDescription;
      TextView tvCheckDescription = rootView.findViewById(id);
      if (tvCheckDescription == null) {
        break missingId;
      }

      id = R.id.tvTargetPath;
      TextView tvTargetPath = rootView.findViewById(id);
      if (tvTargetPath == null) {
        break missingId;
      }

      // The cast requires rootView to be the LinearLayout root itself, not a child of it.
      return new DialogCheckListBinding((LinearLayout) rootView, checkApp, ckTvSelectAll, lvSetList,
          tvCheckDescription, tvTargetPath);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
