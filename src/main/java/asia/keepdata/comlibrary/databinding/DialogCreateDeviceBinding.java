package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * Holds the views of dialog_create_device. The three buttons and the text view are non-null once
 * bind returns.
 */
public final class DialogCreateDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnCreateDeviceId;

  @NonNull
  public final Button btnOK;

  @NonNull
  public final TextView tvDeviceId;

  private DialogCreateDeviceBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnCreateDeviceId, @NonNull Button btnOK, @NonNull TextView tvDeviceId) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCreateDeviceId = btnCreateDeviceId;
    this.btnOK = btnOK;
    this.tvDeviceId = tvDeviceId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the layout root whether or not
    // parent is given.
    View root = inflater.inflate(R.layout.dialog_create_device, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateDeviceBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCreateDeviceId;
      Button btnCreateDeviceId = rootView.findViewById(id);
      if (btnCreateDeviceId == null) {
        break missingId;
      }

      id = R.id.btnOK;
      Button btnOK = rootView.findViewById(id);
      if (btnOK == null) {
        break missingId;
      }

      id = R.id.tvDeviceId;
      TextView tvDeviceId = rootView.findViewById(id);
      if (tvDeviceId == null) {
        break missingId;
      }

      // rootView must be the LinearLayout root, or binding fails on this cast.
      return new DialogCreateDeviceBinding((LinearLayout) rootView, btnCancel, btnCreateDeviceId,
          btnOK, tvDeviceId);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
