/*
 * Binds the fragment_event layout, whose root is a ScrollView, and exposes its text fields,
 * buttons, radio controls, spinners, switches and labels as typed final fields. Callers use
 * inflate, which builds the layout and forwards its root to bind, or call bind directly on an
 * existing hierarchy. bind searches for the required ids one by one and constructs the binding
 * only when all are present. Otherwise it throws, naming the first absent id. The constructor is
 * private, so bind is the only path to an instance.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentEventBinding implements ViewBinding {
  /**
   * The ScrollView root; getRoot returns this exact object to whoever attaches the layout.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnEndTime;

  @NonNull
  public final Button btnStartTime;

  @NonNull
  public final EditText etEvent;

  @NonNull
  public final EditText etPlace;

  @NonNull
  public final RadioButton rbBusyo;

  @NonNull
  public final RadioButton rbKigyo;

  @NonNull
  public final RadioButton rbPersonal;

  /**
   * rgShareRange is bound separately from rbBusyo, rbKigyo and rbPersonal, so each of these ids
   * must exist on its own for binding to succeed.
   */
  @NonNull
  public final RadioGroup rgShareRange;

  /**
   * spinnerBusyo1, spinnerBusyo2 and spinnerBusyo3 each need their own id in the layout, and each
   * is checked independently in bind.
   */
  @NonNull
  public final Spinner spinnerBusyo1;

  @NonNull
  public final Spinner spinnerBusyo2;

  @NonNull
  public final Spinner spinnerBusyo3;

  /**
   * Uses android.widget.Switch, so the layout must declare that widget or a subclass for this id;
   * a different class throws ClassCastException during lookup.
   */
  @NonNull
  public final Switch switchAllDay;

  @NonNull
  public final Switch switchEditPermission;

  @NonNull
  public final TextView tvBusyo1;

  @NonNull
  public final TextView tvBusyo2;

  @NonNull
  public final TextView tvBusyo3;

  /**
   * Receives only views that bind has already found, so every field is non-null from construction
   * onward.
   */
  private FragmentEventBinding(@NonNull ScrollView rootView, @NonNull Button btnEndTime,
      @NonNull Button btnStartTime, @NonNull EditText etEvent, @NonNull EditText etPlace,
      @NonNull RadioButton rbBusyo, @NonNull RadioButton rbKigyo, @NonNull RadioButton rbPersonal,
      @NonNull RadioGroup rgShareRange, @NonNull Spinner spinnerBusyo1,
      @NonNull Spinner spinnerBusyo2, @NonNull Spinner spinnerBusyo3, @NonNull Switch switchAllDay,
      @NonNull Switch switchEditPermission, @NonNull TextView tvBusyo1, @NonNull TextView tvBusyo2,
      @NonNull TextView tvBusyo3) {
    this.rootView = rootView;
    this.btnEndTime = btnEndTime;
    this.btnStartTime = btnStartTime;
    this.etEvent = etEvent;
    this.etPlace = etPlace;
    this.rbBusyo = rbBusyo;
    this.rbKigyo = rbKigyo;
    this.rbPersonal = rbPersonal;
    this.rgShareRange = rgShareRange;
    this.spinnerBusyo1 = spinnerBusyo1;
    this.spinnerBusyo2 = spinnerBusyo2;
    this.spinnerBusyo3 = spinnerBusyo3;
    this.switchAllDay = switchAllDay;
    this.switchEditPermission = switchEditPermission;
    this.tvBusyo1 = tvBusyo1;
    this.tvBusyo2 = tvBusyo2;
    this.tvBusyo3 = tvBusyo3;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so inflate returns the ScrollView itself, which bind casts below.
    // When attaching, inflate would return the parent instead, so attaching is done separately
    // afterward.
    View root = inflater.inflate(R.layout.fragment_event, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and it needs a non-null parent there; the
      // annotation alone does not guard this.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break out of this block skips the return and jumps to the error path, with id still set to
    // the lookup that failed.
    missingId: {
      // The lookup order here fixes which id is reported when several are missing; reordering the
      // steps changes the message but not whether binding fails.
      id = R.id.btnEndTime;
      Button btnEndTime = rootView.findViewById(id);
      if (btnEndTime == null) {
        break missingId;
      }

      id = R.id.btnStartTime;
      Button btnStartTime = rootView.findViewById(id);
      if (btnStartTime == null) {
        break missingId;
      }

      id = R.id.etEvent;
      EditText etEvent = rootView.findViewById(id);
      if (etEvent == null) {
        break missingId;
      }

      id = R.id.etPlace;
      EditText etPlace = rootView.findViewById(id);
      if (etPlace == null) {
        break missingId;
      }

      id = R.id.rbBusyo;
      RadioButton rbBusyo = rootView.findViewById(id);
      if (rbBusyo == null) {
        break missingId;
      }

      id = R.id.rbKigyo;
      RadioButton rbKigyo = rootView.findViewById(id);
      if (rbKigyo == null) {
        break missingId;
      }

      id = R.id.rbPersonal;
      RadioButton rbPersonal = rootView.findViewById(id);
      if (rbPersonal == null) {
        break missingId;
      }

      id = R.id.rgShareRange;
      RadioGroup rgShareRange = rootView.findViewById(id);
      if (rgShareRange == null) {
        break missingId;
      }

      id = R.id.spinnerBusyo1;
      Spinner spinnerBusyo1 = rootView.findViewById(id);
      if (spinnerBusyo1 == null) {
        break missingId;
      }

      id = R.id.spinnerBusyo2;
      Spinner spinnerBusyo2 = rootView.findViewById(id);
      if (spinnerBusyo2 == null) {
        break missingId;
      }

      id = R.id.spinnerBusyo3;
      Spinner spinnerBusyo3 = rootView.findViewById(id);
      if (spinnerBusyo3 == null) {
        break missingId;
      }

      id = R.id.switchAllDay;
      Switch switchAllDay = rootView.findViewById(id);
      if (switchAllDay == null) {
        break missingId;
      }

      id = R.id.switchEditPermission;
      Switch switchEditPermission = rootView.findViewById(id);
      if (switchEditPermission == null) {
        break missingId;
      }

      id = R.id.tvBusyo1;
      TextView tvBusyo1 = rootView.findViewById(id);
      if (tvBusyo1 == null) {
        break missingId;
      }

      id = R.id.tvBusyo2;
      TextView tvBusyo2 = rootView.findViewById(id);
      if (tvBusyo2 == null) {
        break missingId;
      }

      id = R.id.tvBusyo3;
      TextView tvBusyo3 = rootView.findViewById(id);
      if (tvBusyo3 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root throws ClassCastException
      // even when every child id was found.
      return new FragmentEventBinding((ScrollView) rootView, btnEndTime, btnStartTime, etEvent,
          etPlace, rbBusyo, rbKigyo, rbPersonal, rgShareRange, spinnerBusyo1, spinnerBusyo2,
          spinnerBusyo3, switchAllDay, switchEditPermission, tvBusyo1, tvBusyo2, tvBusyo3);
    }
    // Resolves the failing numeric id to a resource name such as package:id/etPlace for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout lacking one of the required views; nothing is partially bound or returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
