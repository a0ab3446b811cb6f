/*
 * Holds typed references to the views of the dialog_update_password layout: two buttons, three
 * text fields and two text views under a LinearLayout root. Callers get an instance from inflate,
 * which inflates the layout and hands its root to bind, or from bind on a view inflated elsewhere.
 * bind looks up each child by ID and throws if any is absent, so every public field is non-null
 * once an instance exists.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class DialogUpdatePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOK;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etNewPass;

  @NonNull
  public final EditText etNowPass;

  @NonNull
  public final TextView tvGuideMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this constructor, after it has checked every view, so callers never see a
   * partly filled binding.
   */
  private DialogUpdatePasswordBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOK, @NonNull EditText etConfirmPassword, @NonNull EditText etNewPass,
      @NonNull EditText etNowPass, @NonNull TextView tvGuideMessage, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOK = btnOK;
    this.etConfirmPassword = etConfirmPassword;
    this.etNewPass = etNewPass;
    this.etNowPass = etNowPass;
    this.tvGuideMessage = tvGuideMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdatePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdatePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. Attaching is done by
    // hand below, so attachToParent true needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_update_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdatePasswordBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the latest lookup, so breaking out of this block leaves it naming
    // the first missing view. For example, if btnOK is absent, the message ends in id/btnOK.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOK;
      Button btnOK = rootView.findViewById(id);
      if (btnOK == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      EditText etConfirmPassword = rootView.findViewById(id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etNewPass;
      EditText etNewPass = rootView.findViewById(id);
      if (etNewPass == null) {
        break missingId;
      }

      id = R.id.etNowPass;
      EditText etNowPass = rootView.findViewById(id);
      if (etNowPass == null) {
        break missingId;
      }

      id = R.id.tvGuideMessage;
      TextView tvGuideMessage = rootView.findViewById(id);
      if (tvGuideMessage == null) {
        break missingId;
      }

      // The field tvTitle is found under the ID tv_title.
      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new DialogUpdatePasswordBinding((LinearLayout) rootView, btnCancel, btnOK,
          etConfirmPassword, etNewPass, etNowPass, tvGuideMessage, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
