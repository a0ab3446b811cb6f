/*
 * Keeps typed references to the include_server_info layout: nine input controls for server,
 * authentication server and proxy settings, plus the llConnectInfo TableLayout, under a
 * LinearLayout root. FragmentSettingInfoBinding.bind calls bind on the view it finds as
 * inclServerInfo, so a failure here surfaces while the settings screen is bound. inflate offers
 * the same path for standalone use: build the tree, then bind it.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class IncludeServerInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the view reference is held. bind never reads the checkbox state, so the proxy fields
   * below are required whether or not it is checked.
   */
  @NonNull
  public final CheckBox cbUseProxy;

  @NonNull
  public final EditText etAuthServerName;

  @NonNull
  public final EditText etAuthServerPort;

  @NonNull
  public final EditText etProxyPassword;

  @NonNull
  public final EditText etProxyServerName;

  @NonNull
  public final EditText etProxyServerPort;

  @NonNull
  public final EditText etProxyUserId;

  @NonNull
  public final EditText etServerName;

  @NonNull
  public final EditText etServerPort;

  /**
   * llConnectInfo is declared as a TableLayout, so the view under R.id.llConnectInfo must be one.
   * The typed assignment in bind fails with ClassCastException otherwise.
   */
  @NonNull
  public final TableLayout llConnectInfo;

  private IncludeServerInfoBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbUseProxy,
      @NonNull EditText etAuthServerName, @NonNull EditText etAuthServerPort,
      @NonNull EditText etProxyPassword, @NonNull EditText etProxyServerName,
      @NonNull EditText etProxyServerPort, @NonNull EditText etProxyUserId,
      @NonNull EditText etServerName, @NonNull EditText etServerPort,
      @NonNull TableLayout llConnectInfo) {
    this.rootView = rootView;
    this.cbUseProxy = cbUseProxy;
    this.etAuthServerName = etAuthServerName;
    this.etAuthServerPort = etAuthServerPort;
    this.etProxyPassword = etProxyPassword;
    this.etProxyServerName = etProxyServerName;
    this.etProxyServerPort = etProxyServerPort;
    this.etProxyUserId = etProxyUserId;
    this.etServerName = etServerName;
    this.etServerPort = etServerPort;
    this.llConnectInfo = llConnectInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeServerInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root, so parent only shapes layout params. The root is
   * attached by addView below, which requires a non-null parent when attachToParent is true.
   */
  @NonNull
  public static IncludeServerInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_server_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All ten lookups are required and checked in the order shown, and the first null ends the
   * block. For example, a missing etProxyUserId stops the search there, so etServerName,
   * etServerPort and llConnectInfo are never searched.
   */
  @NonNull
  public static IncludeServerInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.cbUseProxy;
      CheckBox cbUseProxy = rootView.findViewById(id);
      if (cbUseProxy == null) {
        break missingId;
      }

      id = R.id.etAuthServerName;
      EditText etAuthServerName = rootView.findViewById(id);
      if (etAuthServerName == null) {
        break missingId;
      }

      id = R.id.etAuthServerPort;
      EditText etAuthServerPort = rootView.findViewById(id);
      if (etAuthServerPort == null) {
        break missingId;
      }

      id = R.id.etProxyPassword;
      EditText etProxyPassword = rootView.findViewById(id);
      if (etProxyPassword == null) {
        break missingId;
      }

      id = R.id.etProxyServerName;
      EditText etProxyServerName = rootView.findViewById(id);
      if (etProxyServerName == null) {
        break missingId;
      }

      id = R.id.etProxyServerPort;
      EditText etProxyServerPort = rootView.findViewById(id);
      if (etProxyServerPort == null) {
        break missingId;
      }

      id = R.id.etProxyUserId;
      EditText etProxyUserId = rootView.findViewById(id);
      if (etProxyUserId == null) {
        break missingId;
      }

      id = R.id.etServerName;
      EditText etServerName = rootView.findViewById(id);
      if (etServerName == null) {
        break missingId;
      }

      id = R.id.etServerPort;
      EditText etServerPort = rootView.findViewById(id);
      if (etServerPort == null) {
        break missingId;
      }

      id = R.id.llConnectInfo;
      // findViewById returns the view already typed as TableLayout, so a view of another type
      // under this id throws ClassCastException here instead of returning null.
      TableLayout llConnectInfo = rootView.findViewById(id);
      if (llConnectInfo == null) {
        break missingId;
      }

      // When this binding is reached through FragmentSettingInfoBinding, rootView is the included
      // view. That view must be a LinearLayout, or this cast throws ClassCastException after every
      // lookup has passed.
      return new IncludeServerInfoBinding((LinearLayout) rootView, cbUseProxy, etAuthServerName,
          etAuthServerPort, etProxyPassword, etProxyServerName, etProxyServerPort, etProxyUserId,
          etServerName, etServerPort, llConnectInfo);
    }
    // getResourceName turns the saved id into its package:type/entry name, so a missing
    // etServerPort is reported by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
