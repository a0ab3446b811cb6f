package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * Holds the views of dialog_call_name_display: two radio groups and six radio buttons, all
 * non-null once bind returns.
 */
public final class DialogCallNameDisplayBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioButton rbCallDisp1;

  @NonNull
  public final RadioButton rbCallDisp2;

  @NonNull
  public final RadioButton rbCallDisp3;

  @NonNull
  public final RadioButton rbDispPosition1;

  @NonNull
  public final RadioButton rbDispPosition2;

  @NonNull
  public final RadioButton rbDispPosition3;

  @NonNull
  public final RadioGroup rgCallerNameDisp;

  @NonNull
  public final RadioGroup rgDispPosition;

  private DialogCallNameDisplayBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton rbCallDisp1, @NonNull RadioButton rbCallDisp2,
      @NonNull RadioButton rbCallDisp3, @NonNull RadioButton rbDispPosition1,
      @NonNull RadioButton rbDispPosition2, @NonNull RadioButton rbDispPosition3,
      @NonNull RadioGroup rgCallerNameDisp, @NonNull RadioGroup rgDispPosition) {
    this.rootView = rootView;
    this.rbCallDisp1 = rbCallDisp1;
    this.rbCallDisp2 = rbCallDisp2;
    this.rbCallDisp3 = rbCallDisp3;
    this.rbDispPosition1 = rbDispPosition1;
    this.rbDispPosition2 = rbDispPosition2;
    this.rbDispPosition3 = rbDispPosition3;
    this.rgCallerNameDisp = rgCallerNameDisp;
    this.rgDispPosition = rgDispPosition;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCallNameDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCallNameDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed without attaching, so the root's layout params are built from it while the
    // layout root stays the returned view.
    View root = inflater.inflate(R.layout.dialog_call_name_display, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCallNameDisplayBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rbCallDisp1;
      RadioButton rbCallDisp1 = rootView.findViewById(id);
      if (rbCallDisp1 == null) {
        break missingId;
      }

      id = R.id.rbCallDisp2;
      RadioButton rbCallDisp2 = rootView.findViewById(id);
      if (rbCallDisp2 == null) {
        break missingId;
      }

      id = R.id.rbCallDisp3;
      RadioButton rbCallDisp3 = rootView.findViewById(id);
      if (rbCallDisp3 == null) {
        break missingId;
      }

      id = R.id.rbDispPosition1;
      RadioButton rbDispPosition1 = rootView.findViewById(id);
      if (rbDispPosition1 == null) {
        break missingId;
      }

      id = R.id.rbDispPosition2;
      RadioButton rbDispPosition2 = rootView.findViewById(id);
      if (rbDispPosition2 == null) {
        break missingId;
      }

      id = R.id.rbDispPosition3;
      RadioButton rbDispPosition3 = rootView.findViewById(id);
      if (rbDispPosition3 == null) {
        break missingId;
      }

      // The groups are checked after all six buttons. A missing group is therefore reported only
      // when every button is present.
      id = R.id.rgCallerNameDisp;
      RadioGroup rgCallerNameDisp = rootView.findViewById(id);
      if (rgCallerNameDisp == null) {
        break missingId;
      }

      id = R.id.rgDispPosition;
      RadioGroup rgDispPosition = rootView.findViewById(id);
      if (rgDispPosition == null) {
        break missingId;
      }

      // rootView must be the ScrollView root of the layout, or this cast throws
      // ClassCastException.
      return new DialogCallNameDisplayBinding((ScrollView) rootView, rbCallDisp1, rbCallDisp2,
          rbCallDisp3, rbDispPosition1, rbDispPosition2, rbDispPosition3, rgCallerNameDisp,
          rgDispPosition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
