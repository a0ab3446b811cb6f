/*
 * Binds the fragment_offline_setting layout, whose root is a ScrollView, to final fields for two
 * Buttons, a CheckBox, three TextViews and two ListViews. inflate leads to bind, which checks the
 * eight ids in field order and constructs the binding only when all of them are found. The first
 * missing id ends in a NullPointerException carrying its resource name. Instances hold nothing
 * beyond these view references.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentOfflineSettingBinding implements ViewBinding {
  /**
   * Declared as ScrollView, so getRoot returns that type. bind casts the root to it, and a layout
   * with a different root class fails at that cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnMyFolderLoad;

  @NonNull
  public final Button btnShareFolderLoad;

  @NonNull
  public final CheckBox checkboxCheckIsOver;

  @NonNull
  public final TextView folderMyID;

  @NonNull
  public final TextView folderShareID;

  @NonNull
  public final ListView myfolderlist;

  @NonNull
  public final TextView offlineCheckOverID;

  @NonNull
  public final ListView sharefolderlist;

  /**
   * Private and called only from bind, after every lookup has passed. Three TextView parameters
   * and two ListView parameters share types, so their order in bind's call must match this list.
   */
  private FragmentOfflineSettingBinding(@NonNull ScrollView rootView,
      @NonNull Button btnMyFolderLoad, @NonNull Button btnShareFolderLoad,
      @NonNull CheckBox checkboxCheckIsOver, @NonNull TextView folderMyID,
      @NonNull TextView folderShareID, @NonNull ListView myfolderlist,
      @NonNull TextView offlineCheckOverID, @NonNull ListView sharefolderlist) {
    this.rootView = rootView;
    this.btnMyFolderLoad = btnMyFolderLoad;
    this.btnShareFolderLoad = btnShareFolderLoad;
    this.checkboxCheckIsOver = checkboxCheckIsOver;
    this.folderMyID = folderMyID;
    this.folderShareID = folderShareID;
    this.myfolderlist = myfolderlist;
    this.offlineCheckOverID = offlineCheckOverID;
    this.sharefolderlist = sharefolderlist;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfflineSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfflineSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_offline_setting, parent, false);
    // Setting attachToParent to true requires a non-null parent, because addView is called on it
    // directly. The root was inflated unattached, so inflate returned the root itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfflineSettingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.btnMyFolderLoad;
      Button btnMyFolderLoad = rootView.findViewById(id);
      if (btnMyFolderLoad == null) {
        break missingId;
      }

      id = R.id.btnShareFolderLoad;
      Button btnShareFolderLoad = rootView.findViewById(id);
      if (btnShareFolderLoad == null) {
        break missingId;
      }

      id = R.id.checkboxCheckIsOver;
      CheckBox checkboxCheckIsOver = rootView.findViewById(id);
      if (checkboxCheckIsOver == null) {
        break missingId;
      }

      // Resource ids here keep the layout's underscore names, such as folder_myID, while the
      // fields use camel case, such as folderMyID. Search the layout by the R.id name, not the
      // field name.
      id = R.id.folder_myID;
      TextView folderMyID = rootView.findViewById(id);
      if (folderMyID == null) {
        break missingId;
      }

      id = R.id.folder_shareID;
      TextView folderShareID = rootView.findViewById(id);
      if (folderShareID == null) {
        break missingId;
      }

      id = R.id.myfolderlist;
      ListView myfolderlist = rootView.findViewById(id);
      if (myfolderlist == null) {
        break missingId;
      }

      id = R.id.offline_check_overID;
      TextView offlineCheckOverID = rootView.findViewById(id);
      if (offlineCheckOverID == null) {
        break missingId;
      }

      id = R.id.sharefolderlist;
      ListView sharefolderlist = rootView.findViewById(id);
      if (sharefolderlist == null) {
        break missingId;
      }

      // A ScrollView accepts a single direct child, so at most one of the eight views is its
      // child. The rest are found deeper by findViewById's tree search.
      return new FragmentOfflineSettingBinding((ScrollView) rootView, btnMyFolderLoad,
          btnShareFolderLoad, checkboxCheckIsOver, folderMyID, folderShareID, myfolderlist,
          offlineCheckOverID, sharefolderlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
