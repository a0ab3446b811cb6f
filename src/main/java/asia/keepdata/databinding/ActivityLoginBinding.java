/*
 * Holds typed references to the views of the activity_login layout so callers can reach its two
 * buttons, checkbox, three text fields, guideline, image button and text view without repeated
 * lookups. Either inflate overload builds the view tree and passes its root to bind. bind looks up
 * each view by its R.id in a fixed order and hands them all to the private constructor. bind fails
 * fast: the first ID that returns no view stops the search and is reported by its resource name in
 * a NullPointerException, so no instance with a null field is ever created.
 */
package asia.keepdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root returned by getRoot; it is the view passed to bind, cast to ConstraintLayout, so bind
   * needs a root of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSettingServer;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final CheckBox cbSaveAccount;

  @NonNull
  public final EditText etKigyoCode;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUserId;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageButton iBtnPassReset;

  @NonNull
  public final TextView tvKigyoCode;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSettingServer, @NonNull Button btnSignIn,
      @NonNull CheckBox cbSaveAccount, @NonNull EditText etKigyoCode,
      @NonNull EditText etPassword, @NonNull EditText etUserId, @NonNull Guideline guideline,
      @NonNull ImageButton iBtnPassReset, @NonNull TextView tvKigyoCode) {
    this.rootView = rootView;
    this.btnSettingServer = btnSettingServer;
    this.btnSignIn = btnSignIn;
    this.cbSaveAccount = cbSaveAccount;
    this.etKigyoCode = etKigyoCode;
    this.etPassword = etPassword;
    this.etUserId = etUserId;
    this.guideline = guideline;
    this.iBtnPassReset = iBtnPassReset;
    this.tvKigyoCode = tvKigyoCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // left false here and done by addView below, so when attachToParent is true the parent must be
    // non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be reported by name.
    int id;
    // Labelled block: every failed lookup breaks out to the error path below with id still holding
    // the ID that failed, while success returns from inside the block.
    missingId: {
      id = R.id.btnSettingServer;
      Button btnSettingServer = rootView.findViewById(id);
      if (btnSettingServer == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      Button btnSignIn = rootView.findViewById(id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.cbSaveAccount;
      CheckBox cbSaveAccount = rootView.findViewById(id);
      if (cbSaveAccount == null) {
        break missingId;
      }

      id = R.id.etKigyoCode;
      EditText etKigyoCode = rootView.findViewById(id);
      if (etKigyoCode == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUserId;
      EditText etUserId = rootView.findViewById(id);
      if (etUserId == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iBtnPassReset;
      ImageButton iBtnPassReset = rootView.findViewById(id);
      if (iBtnPassReset == null) {
        break missingId;
      }

      id = R.id.tvKigyoCode;
      TextView tvKigyoCode = rootView.findViewById(id);
      if (tvKigyoCode == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, btnSettingServer, btnSignIn,
          cbSaveAccount, etKigyoCode, etPassword, etUserId, guideline, iBtnPassReset, tvKigyoCode);
    }
    // Example: if etPassword is absent, id still equals R.id.etPassword, and its full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
