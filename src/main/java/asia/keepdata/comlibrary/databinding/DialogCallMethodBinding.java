package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * Holds the views of dialog_call_method: nine check boxes, eight radio buttons and four radio
 * groups, all non-null once bind returns. This class does not record which group holds which
 * button.
 */
public final class DialogCallMethodBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox ckCall050plus;

  @NonNull
  public final CheckBox ckCallIpPhone;

  @NonNull
  public final CheckBox ckCallMobileChoice;

  @NonNull
  public final CheckBox ckCallMobileChoice050;

  @NonNull
  public final CheckBox ckCallRecorder;

  @NonNull
  public final CheckBox ckCallSip;

  @NonNull
  public final CheckBox ckCallSmartalk;

  @NonNull
  public final CheckBox ckCallStandard;

  @NonNull
  public final CheckBox ckLalaCall;

  @NonNull
  public final RadioButton rb050plus1;

  @NonNull
  public final RadioButton rb050plus2;

  @NonNull
  public final RadioButton rbLalaCall1;

  @NonNull
  public final RadioButton rbLalaCall2;

  @NonNull
  public final RadioButton rbSip1;

  @NonNull
  public final RadioButton rbSip2;

  @NonNull
  public final RadioButton rbSmartalk1;

  @NonNull
  public final RadioButton rbSmartalk2;

  @NonNull
  public final RadioGroup rg050plus;

  @NonNull
  public final RadioGroup rgLalaCall;

  @NonNull
  public final RadioGroup rgSip;

  @NonNull
  public final RadioGroup rgSmartalk;

  private DialogCallMethodBinding(@NonNull ScrollView rootView, @NonNull CheckBox ckCall050plus,
      @NonNull CheckBox ckCallIpPhone, @NonNull CheckBox ckCallMobileChoice,
      @NonNull CheckBox ckCallMobileChoice050, @NonNull CheckBox ckCallRecorder,
      @NonNull CheckBox ckCallSip, @NonNull CheckBox ckCallSmartalk,
      @NonNull CheckBox ckCallStandard, @NonNull CheckBox ckLalaCall,
      @NonNull RadioButton rb050plus1, @NonNull RadioButton rb050plus2,
      @NonNull RadioButton rbLalaCall1, @NonNull RadioButton rbLalaCall2,
      @NonNull RadioButton rbSip1, @NonNull RadioButton rbSip2, @NonNull RadioButton rbSmartalk1,
      @NonNull RadioButton rbSmartalk2, @NonNull RadioGroup rg050plus,
      @NonNull RadioGroup rgLalaCall, @NonNull RadioGroup rgSip, @NonNull RadioGroup rgSmartalk) {
    this.rootView = rootView;
    this.ckCall050plus = ckCall050plus;
    this.ckCallIpPhone = ckCallIpPhone;
    this.ckCallMobileChoice = ckCallMobileChoice;
    this.ckCallMobileChoice050 = ckCallMobileChoice050;
    this.ckCallRecorder = ckCallRecorder;
    this.ckCallSip = ckCallSip;
    this.ckCallSmartalk = ckCallSmartalk;
    this.ckCallStandard = ckCallStandard;
    this.ckLalaCall = ckLalaCall;
    this.rb050plus1 = rb050plus1;
    this.rb050plus2 = rb050plus2;
    this.rbLalaCall1 = rbLalaCall1;
    this.rbLalaCall2 = rbLalaCall2;
    this.rbSip1 = rbSip1;
    this.rbSip2 = rbSip2;
    this.rbSmartalk1 = rbSmartalk1;
    this.rbSmartalk2 = rbSmartalk2;
    this.rg050plus = rg050plus;
    this.rgLalaCall = rgLalaCall;
    this.rgSip = rgSip;
    this.rgSmartalk = rgSmartalk;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCallMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params. Use the
    // three-argument form when they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCallMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout params are generated against it. Attaching is
    // left to the next step, so the returned view is always the layout root.
    View root = inflater.inflate(R.layout.dialog_call_method, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCallMethodBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Lookups run in this fixed order. When several views are missing, only the first one in this
    // sequence is named in the exception.
    missingId: {
      id = R.id.ckCall050plus;
      // findViewById searches rootView and all its descendants. A view with this id nested
      // anywhere in the tree satisfies the check.
      CheckBox ckCall050plus = rootView.findViewById(id);
      if (ckCall050plus == null) {
        break missingId;
      }

      id = R.id.ckCallIpPhone;
      CheckBox ckCallIpPhone = rootView.findViewById(id);
      if (ckCallIpPhone == null) {
        break missingId;
      }

      id = R.id.ckCallMobileChoice;
      CheckBox ckCallMobileChoice = rootView.findViewById(id);
      if (ckCallMobileChoice == null) {
        break missingId;
      }

      id = R.id.ckCallMobileChoice050;
      CheckBox ckCallMobileChoice050 = rootView.findViewById(id);
      if (ckCallMobileChoice050 == null) {
        break missingId;
      }

      id = R.id.ckCallRecorder;
      CheckBox ckCallRecorder = rootView.findViewById(id);
      if (ckCallRecorder == null) {
        break missingId;
      }

      id = R.id.ckCallSip;
      CheckBox ckCallSip = rootView.findViewById(id);
      if (ckCallSip == null) {
        break missingId;
      }

      id = R.id.ckCallSmartalk;
      CheckBox ckCallSmartalk = rootView.findViewById(id);
      if (ckCallSmartalk == null) {
        break missingId;
      }

      id = R.id.ckCallStandard;
      CheckBox ckCallStandard = rootView.findViewById(id);
      if (ckCallStandard == null) {
        break missingId;
      }

      id = R.id.ckLalaCall;
      CheckBox ckLalaCall = rootView.findViewById(id);
      if (ckLalaCall == null) {
        break missingId;
      }

      id = R.id.rb050plus1;
      RadioButton rb050plus1 = rootView.findViewById(id);
      if (rb050plus1 == null) {
        break missingId;
      }

      id = R.id.rb050plus2;
      RadioButton rb050plus2 = rootView.findViewById(id);
      if (rb050plus2 == null) {
        break missingId;
      }

      id = R.id.rbLalaCall1;
      RadioButton rbLalaCall1 = rootView.findViewById(id);
      if (rbLalaCall1 == null) {
        break missingId;
      }

      id = R.id.rbLalaCall2;
      RadioButton rbLalaCall2 = rootView.findViewById(id);
      if (rbLalaCall2 == null) {
        break missingId;
      }

      id = R.id.rbSip1;
      RadioButton rbSip1 = rootView.findViewById(id);
      if (rbSip1 == null) {
        break missingId;
      }

      id = R.id.rbSip2;
      RadioButton rbSip2 = rootView.findViewById(id);
      if (rbSip2 == null) {
        break missingId;
      }

      id = R.id.rbSmartalk1;
      RadioButton rbSmartalk1 = rootView.findViewById(id);
      if (rbSmartalk1 == null) {
        break missingId;
      }

      id = R.id.rbSmartalk2;
      RadioButton rbSmartalk2 = rootView.findViewById(id);
      if (rbSmartalk2 == null) {
        break missingId;
      }

      id = R.id.rg050plus;
      RadioGroup rg050plus = rootView.findViewById(id);
      if (rg050plus == null) {
        break missingId;
      }

      id = R.id.rgLalaCall;
      RadioGroup rgLalaCall = rootView.findViewById(id);
      if (rgLalaCall == null) {
        break missingId;
      }

      id = R.id.rgSip;
      RadioGroup rgSip = rootView.findViewById(id);
      if (rgSip == null) {
        break missingId;
      }

      id = R.id.rgSmartalk;
      RadioGroup rgSmartalk = rootView.findViewById(id);
      if (rgSmartalk == null) {
        break missingId;
      }

      // The cast requires rootView to be the ScrollView root of dialog_call_method. Binding a
      // child view instead fails with ClassCastException.
      return new DialogCallMethodBinding((ScrollView) rootView, ckCall050plus, ckCallIpPhone,
          ckCallMobileChoice, ckCallMobileChoice050, ckCallRecorder, ckCallSip, ckCallSmartalk,
          ckCallStandard, ckLalaCall, rb050plus1, rb050plus2, rbLalaCall1, rbLalaCall2, rbSip1,
          rbSip2, rbSmartalk1, rbSmartalk2, rg050plus, rgLalaCall, rgSip, rgSmartalk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any one of the twenty-one views fails here, so no field is ever left
    // null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
