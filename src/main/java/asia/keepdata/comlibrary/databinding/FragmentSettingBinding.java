/*
 * Holds direct references to the views of the fragment_setting layout, whose root is a ScrollView.
 * The inflate overloads build the tree and hand its root to bind. bind looks up eighteen required
 * views by id, takes one more field straight from the root, and passes all of them to the private
 * constructor. A missing id stops bind with a NullPointerException naming that id, so an instance
 * exists only when every view it refers to is present.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentSettingBinding implements ViewBinding {
  /**
   * Same object as fragmentContainerScrollview; both fields end up pointing at the view passed to
   * bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCallMethod;

  @NonNull
  public final Button btnCallNameDisp;

  @NonNull
  public final Button btnClearApp;

  @NonNull
  public final Button btnClearUpFolder;

  @NonNull
  public final Button btnCreateDeviceId;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnPDFNoteFont;

  @NonNull
  public final Button btnUpPassword;

  @NonNull
  public final CheckBox cbDownloadLog;

  @NonNull
  public final CheckBox cbFileAutoLock;

  /**
   * Not looked up by id. bind assigns the root view itself here, so this field and getRoot()
   * return the same ScrollView.
   */
  @NonNull
  public final ScrollView fragmentContainerScrollview;

  @NonNull
  public final LinearLayout llSetTopMenu;

  /**
   * bind checks these radio buttons and the groups rgCalStart and rgMenuType by id alone. It does
   * not verify which group contains which button.
   */
  @NonNull
  public final RadioButton rbFromMonday;

  @NonNull
  public final RadioButton rbFromSunday;

  @NonNull
  public final RadioButton rbMenuTypeList;

  @NonNull
  public final RadioButton rbMenuTypeTile;

  @NonNull
  public final RadioGroup rgCalStart;

  @NonNull
  public final RadioGroup rgMenuType;

  @NonNull
  public final TextView tvCalStart;

  /**
   * Only bind calls this, passing the root twice, once as rootView and once as
   * fragmentContainerScrollview. Eight Button parameters in a row mean an order mismatch with the
   * call in bind would still compile.
   */
  private FragmentSettingBinding(@NonNull ScrollView rootView, @NonNull Button btnCallMethod,
      @NonNull Button btnCallNameDisp, @NonNull Button btnClearApp, @NonNull Button btnClearUpFolder,
      @NonNull Button btnCreateDeviceId, @NonNull Button btnLogout,
      @NonNull Button btnPDFNoteFont, @NonNull Button btnUpPassword,
      @NonNull CheckBox cbDownloadLog, @NonNull CheckBox cbFileAutoLock,
      @NonNull ScrollView fragmentContainerScrollview, @NonNull LinearLayout llSetTopMenu,
      @NonNull RadioButton rbFromMonday, @NonNull RadioButton rbFromSunday,
      @NonNull RadioButton rbMenuTypeList, @NonNull RadioButton rbMenuTypeTile,
      @NonNull RadioGroup rgCalStart, @NonNull RadioGroup rgMenuType,
      @NonNull TextView tvCalStart) {
    this.rootView = rootView;
    this.btnCallMethod = btnCallMethod;
    this.btnCallNameDisp = btnCallNameDisp;
    this.btnClearApp = btnClearApp;
    this.btnClearUpFolder = btnClearUpFolder;
    this.btnCreateDeviceId = btnCreateDeviceId;
    this.btnLogout = btnLogout;
    this.btnPDFNoteFont = btnPDFNoteFont;
    this.btnUpPassword = btnUpPassword;
    this.cbDownloadLog = cbDownloadLog;
    this.cbFileAutoLock = cbFileAutoLock;
    this.fragmentContainerScrollview = fragmentContainerScrollview;
    this.llSetTopMenu = llSetTopMenu;
    this.rbFromMonday = rbFromMonday;
    this.rbFromSunday = rbFromSunday;
    this.rbMenuTypeList = rbMenuTypeList;
    this.rbMenuTypeTile = rbMenuTypeTile;
    this.rgCalStart = rgCalStart;
    this.rgMenuType = rgMenuType;
    this.tvCalStart = tvCalStart;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the root ScrollView, which is also the value held in fragmentContainerScrollview.
    return rootView;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root gets no
    // container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so it always returns the layout's own
    // ScrollView root.
    View root = inflater.inflate(R.layout.fragment_setting, parent, false);
    // Attaching happens only after inflation, and needs a non-null parent when attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Button lookups come first. The first null among them leaves the block with id set to that
      // button's id.
      id = R.id.btnCallMethod;
      Button btnCallMethod = rootView.findViewById(id);
      if (btnCallMethod == null) {
        break missingId;
      }

      id = R.id.btnCallNameDisp;
      Button btnCallNameDisp = rootView.findViewById(id);
      if (btnCallNameDisp == null) {
        break missingId;
      }

      id = R.id.btnClearApp;
      Button btnClearApp = rootView.findViewById(id);
      if (btnClearApp == null) {
        break missingId;
      }

      id = R.id.btnClearUpFolder;
      Button btnClearUpFolder = rootView.findViewById(id);
      if (btnClearUpFolder == null) {
        break missingId;
      }

      id = R.id.btnCreateDeviceId;
      Button btnCreateDeviceId = rootView.findViewById(id);
      if (btnCreateDeviceId == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = rootView.findViewById(id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnPDFNoteFont;
      Button btnPDFNoteFont = rootView.findViewById(id);
      if (btnPDFNoteFont == null) {
        break missingId;
      }

      id = R.id.btnUpPassword;
      Button btnUpPassword = rootView.findViewById(id);
      if (btnUpPassword == null) {
        break missingId;
      }

      id = R.id.cbDownloadLog;
      CheckBox cbDownloadLog = rootView.findViewById(id);
      if (cbDownloadLog == null) {
        break missingId;
      }

      id = R.id.cbFileAutoLock;
      CheckBox cbFileAutoLock = rootView.findViewById(id);
      if (cbFileAutoLock == null) {
        break missingId;
      }

      // This cast runs after the first ten lookups. A root that is not a ScrollView but holds
      // those ten views throws a ClassCastException here, before llSetTopMenu and the rest are
      // checked. It never changes id, so it cannot be the view reported as missing.
      ScrollView fragmentContainerScrollview = (ScrollView) rootView;

      id = R.id.llSetTopMenu;
      LinearLayout llSetTopMenu = rootView.findViewById(id);
      if (llSetTopMenu == null) {
        break missingId;
      }

      id = R.id.rbFromMonday;
      RadioButton rbFromMonday = rootView.findViewById(id);
      if (rbFromMonday == null) {
        break missingId;
      }

      id = R.id.rbFromSunday;
      RadioButton rbFromSunday = rootView.findViewById(id);
      if (rbFromSunday == null) {
        break missingId;
      }

      id = R.id.rbMenuTypeList;
      RadioButton rbMenuTypeList = rootView.findViewById(id);
      if (rbMenuTypeList == null) {
        break missingId;
      }

      id = R.id.rbMenuTypeTile;
      RadioButton rbMenuTypeTile = rootView.findViewById(id);
      if (rbMenuTypeTile == null) {
        break missingId;
      }

      id = R.id.rgCalStart;
      RadioGroup rgCalStart = rootView.findViewById(id);
      if (rgCalStart == null) {
        break missingId;
      }

      id = R.id.rgMenuType;
      RadioGroup rgMenuType = rootView.findViewById(id);
      if (rgMenuType == null) {
        break missingId;
      }

      id = R.id.tvCalStart;
      TextView tvCalStart = rootView.findViewById(id);
      if (tvCalStart == null) {
        break missingId;
      }

      // This second cast of the same root cannot fail once the cast above has succeeded.
      return new FragmentSettingBinding((ScrollView) rootView, btnCallMethod, btnCallNameDisp,
          btnClearApp, btnClearUpFolder, btnCreateDeviceId, btnLogout, btnPDFNoteFont,
          btnUpPassword, cbDownloadLog, cbFileAutoLock, fragmentContainerScrollview,
          llSetTopMenu, rbFromMonday, rbFromSunday, rbMenuTypeList, rbMenuTypeTile, rgCalStart,
          rgMenuType, tvCalStart);
    }
    // Converts the last id tried into its resource name, so the message tells which of the
    // eighteen ids was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after a break out of the labeled block; a successful bind has already returned
    // above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
