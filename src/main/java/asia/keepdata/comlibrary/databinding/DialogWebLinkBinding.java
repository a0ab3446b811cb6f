/*
 * Holds final typed references to thirteen child views of the dialog_web_link layout, whose root
 * is a ScrollView. Both inflate overloads inflate the layout and pass its root to bind, and bind
 * can also wrap a view inflated elsewhere. bind resolves each child by ID in a fixed order and
 * throws at the first missing one, so an instance exists only when all thirteen are present.
 * Instances hold no state beyond these final fields.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class DialogWebLinkBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, typed as ScrollView to match the cast in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox ckLinkPass;

  @NonNull
  public final EditText etDownloadLimit;

  @NonNull
  public final EditText etValidDay;

  /**
   * Bound as a LinearLayout container, apart from the EditText etDownloadLimit, which is looked up
   * under its own ID; the same holds for llValidDay and etValidDay.
   */
  @NonNull
  public final LinearLayout llDownloadLimit;

  @NonNull
  public final LinearLayout llValidDay;

  @NonNull
  public final TextView tvDownloadLimit;

  @NonNull
  public final TextView tvDownloadUrl;

  @NonNull
  public final TextView tvErrMsg;

  @NonNull
  public final TextView tvLabel1;

  @NonNull
  public final TextView tvLabel2;

  @NonNull
  public final TextView tvLabel3;

  @NonNull
  public final TextView tvPassword;

  @NonNull
  public final TextView tvWebLinkLabel;

  /**
   * Private and reached only from bind once all thirteen lookups succeed, so callers never see a
   * partly filled binding.
   */
  private DialogWebLinkBinding(@NonNull ScrollView rootView, @NonNull CheckBox ckLinkPass,
      @NonNull EditText etDownloadLimit, @NonNull EditText etValidDay,
      @NonNull LinearLayout llDownloadLimit, @NonNull LinearLayout llValidDay,
      @NonNull TextView tvDownloadLimit, @NonNull TextView tvDownloadUrl,
      @NonNull TextView tvErrMsg, @NonNull TextView tvLabel1, @NonNull TextView tvLabel2,
      @NonNull TextView tvLabel3, @NonNull TextView tvPassword, @NonNull TextView tvWebLinkLabel) {
    this.rootView = rootView;
    this.ckLinkPass = ckLinkPass;
    this.etDownloadLimit = etDownloadLimit;
    this.etValidDay = etValidDay;
    this.llDownloadLimit = llDownloadLimit;
    this.llValidDay = llValidDay;
    this.tvDownloadLimit = tvDownloadLimit;
    this.tvDownloadUrl = tvDownloadUrl;
    this.tvErrMsg = tvErrMsg;
    this.tvLabel1 = tvLabel1;
    this.tvLabel2 = tvLabel2;
    this.tvLabel3 = tvLabel3;
    this.tvPassword = tvPassword;
    this.tvWebLinkLabel = tvWebLinkLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWebLinkBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false): the root is built without parent layout params
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWebLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on to the inflater. The root is added by addView afterwards,
    // so with attachToParent true a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_web_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWebLinkBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so the code after it can still read the ID of the
    // lookup that failed.
    int id;
    missingId: {
      // Views are checked in a fixed order and the first null ends the search. For example, if
      // both tvErrMsg and tvPassword are missing, only tvErrMsg is named in the message.
      id = R.id.ckLinkPass;
      // findViewById searches rootView and its descendants. A view found under this ID but of
      // another class throws ClassCastException at this assignment.
      CheckBox ckLinkPass = rootView.findViewById(id);
      if (ckLinkPass == null) {
        break missingId;
      }

      id = R.id.etDownloadLimit;
      EditText etDownloadLimit = rootView.findViewById(id);
      if (etDownloadLimit == null) {
        break missingId;
      }

      id = R.id.etValidDay;
      EditText etValidDay = rootView.findViewById(id);
      if (etValidDay == null) {
        break missingId;
      }

      id = R.id.llDownloadLimit;
      LinearLayout llDownloadLimit = rootView.findViewById(id);
      if (llDownloadLimit == null) {
        break missingId;
      }

      id = R.id.llValidDay;
      LinearLayout llValidDay = rootView.findViewById(id);
      if (llValidDay == null) {
        break missingId;
      }

      id = R.id.tvDownloadLimit;
      TextView tvDownloadLimit = rootView.findViewById(id);
      if (tvDownloadLimit == null) {
        break missingId;
      }

      id = R.id.tvDownloadUrl;
      TextView tvDownloadUrl = rootView.findViewById(id);
      if (tvDownloadUrl == null) {
        break missingId;
      }

      id = R.id.tvErrMsg;
      TextView tvErrMsg = rootView.findViewById(id);
      if (tvErrMsg == null) {
        break missingId;
      }

      id = R.id.tvLabel1;
      TextView tvLabel1 = rootView.findViewById(id);
      if (tvLabel1 == null) {
        break missingId;
      }

      id = R.id.tvLabel2;
      TextView tvLabel2 = rootView.findViewById(id);
      if (tvLabel2 == null) {
        break missingId;
      }

      id = R.id.tvLabel3;
      TextView tvLabel3 = rootView.findViewById(id);
      if (tvLabel3 == null) {
        break missingId;
      }

      id = R.id.tvPassword;
      TextView tvPassword = rootView.findViewById(id);
      if (tvPassword == null) {
        break missingId;
      }

      id = R.id.tvWebLinkLabel;
      TextView tvWebLinkLabel = rootView.findViewById(id);
      if (tvWebLinkLabel == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null.
      return new DialogWebLinkBinding((ScrollView) rootView, ckLinkPass, etDownloadLimit,
          etValidDay, llDownloadLimit, llValidDay, tvDownloadLimit, tvDownloadUrl, tvErrMsg,
          tvLabel1, tvLabel2, tvLabel3, tvPassword, tvWebLinkLabel);
    }
    // getResourceName gives the package:type/entry form of the failed ID, which names the missing
    // view in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
