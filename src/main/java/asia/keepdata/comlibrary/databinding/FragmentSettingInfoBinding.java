/*
 * Holds typed references to the views of the fragment_setting_info layout, so callers can read and
 * set them without repeated lookups. Either inflate variant builds the view tree and passes it to
 * bind, which is also the entry point when the tree already exists. bind looks up each required
 * view and binds the nested server-info block through IncludeServerInfoBinding. It then hands
 * everything to the private constructor, so every field is set once and never null. The root must
 * be a ScrollView, and a missing view ends binding with a NullPointerException.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentSettingInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final CheckBox cbAutoSignOut;

  @NonNull
  public final CheckBox cbUseCache;

  @NonNull
  public final TextView copyright;

  @NonNull
  public final EditText etDeviceId;

  @NonNull
  public final EditText etKigyoCode;

  @NonNull
  public final EditText etStorageCapacity;

  @NonNull
  public final EditText etUserID;

  /**
   * This is the same object as rootView, because bind fills both from the one cast root, so this
   * field and getRoot() return the same ScrollView.
   */
  @NonNull
  public final ScrollView fragmentContainerScrollview;

  /**
   * This is a nested binding, not a view, so the server fields are reached through it, as in
   * inclServerInfo.etServerName.
   */
  @NonNull
  public final IncludeServerInfoBinding inclServerInfo;

  @NonNull
  public final TableRow trDeviceId;

  @NonNull
  public final TableRow trKigyoCode;

  @NonNull
  public final TextView tvKigyoCode;

  /**
   * The constructor is private, so bind is the only way to create a binding, and bind has already
   * checked every argument for null.
   */
  private FragmentSettingInfoBinding(@NonNull ScrollView rootView, @NonNull TextView appVersion,
      @NonNull CheckBox cbAutoSignOut, @NonNull CheckBox cbUseCache, @NonNull TextView copyright,
      @NonNull EditText etDeviceId, @NonNull EditText etKigyoCode,
      @NonNull EditText etStorageCapacity, @NonNull EditText etUserID,
      @NonNull ScrollView fragmentContainerScrollview,
      @NonNull IncludeServerInfoBinding inclServerInfo, @NonNull TableRow trDeviceId,
      @NonNull TableRow trKigyoCode, @NonNull TextView tvKigyoCode) {
    this.rootView = rootView;
    this.appVersion = appVersion;
    this.cbAutoSignOut = cbAutoSignOut;
    this.cbUseCache = cbUseCache;
    this.copyright = copyright;
    this.etDeviceId = etDeviceId;
    this.etKigyoCode = etKigyoCode;
    this.etStorageCapacity = etStorageCapacity;
    this.etUserID = etUserID;
    this.fragmentContainerScrollview = fragmentContainerScrollview;
    this.inclServerInfo = inclServerInfo;
    this.trDeviceId = trDeviceId;
    this.trKigyoCode = trKigyoCode;
    this.tvKigyoCode = tvKigyoCode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container, and the caller must add it to
   * one.
   */
  @NonNull
  public static FragmentSettingInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so parent only supplies layout params. Any
   * attaching is done by the addView below, which needs a non-null parent when attachToParent is
   * true.
   */
  @NonNull
  public static FragmentSettingInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_setting_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Views are looked up in a fixed order, and the first one not found stops the search. For
   * example, if appVersion and cbAutoSignOut exist but cbUseCache does not, id is left as
   * R.id.cbUseCache and the message ends with that resource name.
   */
  @NonNull
  public static FragmentSettingInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.appVersion;
      TextView appVersion = rootView.findViewById(id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.cbAutoSignOut;
      CheckBox cbAutoSignOut = rootView.findViewById(id);
      if (cbAutoSignOut == null) {
        break missingId;
      }

      id = R.id.cbUseCache;
      CheckBox cbUseCache = rootView.findViewById(id);
      if (cbUseCache == null) {
        break missingId;
      }

      id = R.id.copyright;
      TextView copyright = rootView.findViewById(id);
      if (copyright == null) {
        break missingId;
      }

      id = R.id.etDeviceId;
      EditText etDeviceId = rootView.findViewById(id);
      if (etDeviceId == null) {
        break missingId;
      }

      id = R.id.etKigyoCode;
      EditText etKigyoCode = rootView.findViewById(id);
      if (etKigyoCode == null) {
        break missingId;
      }

      id = R.id.etStorageCapacity;
      EditText etStorageCapacity = rootView.findViewById(id);
      if (etStorageCapacity == null) {
        break missingId;
      }

      id = R.id.etUserID;
      EditText etUserID = rootView.findViewById(id);
      if (etUserID == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so no id check applies here. A root of
      // another type throws ClassCastException at this point, after the first eight lookups have
      // passed.
      ScrollView fragmentContainerScrollview = (ScrollView) rootView;

      id = R.id.inclServerInfo;
      View inclServerInfo = rootView.findViewById(id);
      if (inclServerInfo == null) {
        break missingId;
      }
      // IncludeServerInfoBinding.bind runs its own lookups, so a view missing inside the include
      // throws there and names that inner view, not R.id.inclServerInfo.
      IncludeServerInfoBinding binding_inclServerInfo = IncludeServerInfoBinding.bind(inclServerInfo);

      id = R.id.trDeviceId;
      TableRow trDeviceId = rootView.findViewById(id);
      if (trDeviceId == null) {
        break missingId;
      }

      id = R.id.trKigyoCode;
      TableRow trKigyoCode = rootView.findViewById(id);
      if (trKigyoCode == null) {
        break missingId;
      }

      id = R.id.tvKigyoCode;
      TextView tvKigyoCode = rootView.findViewById(id);
      if (tvKigyoCode == null) {
        break missingId;
      }

      return new FragmentSettingInfoBinding((ScrollView) rootView, appVersion, cbAutoSignOut,
          cbUseCache, copyright, etDeviceId, etKigyoCode, etStorageCapacity, etUserID,
          fragmentContainerScrollview, binding_inclServerInfo, trDeviceId, trKigyoCode,
          tvKigyoCode);
    }
    // This line is reached only through a break, so id holds the failed lookup. getResourceName
    // turns it back into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
