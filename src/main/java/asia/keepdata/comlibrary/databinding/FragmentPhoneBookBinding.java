/*
 * Holds direct references to the views of the fragment_phone_book layout, so callers can reach
 * each view through a field instead of looking it up themselves. Both inflate overloads build the
 * view tree and hand its root to bind. bind looks up every required id under that root in a fixed
 * order and passes the results to the private constructor; callers may also call bind directly on
 * a tree they inflated themselves. All references are final, so an instance always points at the
 * same views of one tree, and getRoot returns the ScrollView at the top of that tree.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import asia.keepdata.comlibrary.view.LlEditView;

public final class FragmentPhoneBookBinding implements ViewBinding {
  /**
   * Top of the bound tree. bind sets it by casting the view it was given, so it is the object
   * passed in, not a child found by id.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Seventeen LlEditView fields follow, from evAddress through evZipCode. Each is the view that
   * bind finds under the root by the id of the same name.
   */
  @NonNull
  public final LlEditView evAddress;

  @NonNull
  public final LlEditView evComment;

  @NonNull
  public final LlEditView evCompany;

  @NonNull
  public final LlEditView evFirstName;

  @NonNull
  public final LlEditView evGroupName;

  @NonNull
  public final LlEditView evLastName;

  @NonNull
  public final LlEditView evOrganize;

  /**
   * Mail and number views come as three numbered fields each, and each is bound to its own id. A
   * fourth would need its own layout id, field, constructor parameter and lookup in bind.
   */
  @NonNull
  public final LlEditView evPbMail1;

  @NonNull
  public final LlEditView evPbMail2;

  @NonNull
  public final LlEditView evPbMail3;

  @NonNull
  public final LlEditView evPbNumber1;

  @NonNull
  public final LlEditView evPbNumber2;

  @NonNull
  public final LlEditView evPbNumber3;

  @NonNull
  public final LlEditView evPosition;

  @NonNull
  public final LlEditView evRead;

  @NonNull
  public final LlEditView evUrl;

  @NonNull
  public final LlEditView evZipCode;

  @NonNull
  public final ImageView ivCardImage;

  /**
   * The three radio buttons and rgShareRange are bound as separate fields. bind checks only that
   * each id exists somewhere under the root, not that the buttons sit inside that group.
   */
  @NonNull
  public final RadioButton rbBusyo;

  @NonNull
  public final RadioButton rbKigyo;

  @NonNull
  public final RadioButton rbPersonal;

  @NonNull
  public final RadioGroup rgShareRange;

  @NonNull
  public final Spinner spinnerBusyo;

  @NonNull
  public final Spinner spinnerGroup;

  @NonNull
  public final Switch switchEditPermission;

  @NonNull
  public final TextView tvBusyo;

  @NonNull
  public final TextView tvGroup;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so each field is set
   * once to a view that exists. The parameter order must match the argument order at the return in
   * bind, because most parameters share the LlEditView type and a swap would still compile.
   */
  private FragmentPhoneBookBinding(@NonNull ScrollView rootView, @NonNull LlEditView evAddress,
      @NonNull LlEditView evComment, @NonNull LlEditView evCompany, @NonNull LlEditView evFirstName,
      @NonNull LlEditView evGroupName, @NonNull LlEditView evLastName,
      @NonNull LlEditView evOrganize, @NonNull LlEditView evPbMail1, @NonNull LlEditView evPbMail2,
      @NonNull LlEditView evPbMail3, @NonNull LlEditView evPbNumber1,
      @NonNull LlEditView evPbNumber2, @NonNull LlEditView evPbNumber3,
      @NonNull LlEditView evPosition, @NonNull LlEditView evRead, @NonNull LlEditView evUrl,
      @NonNull LlEditView evZipCode, @NonNull ImageView ivCardImage, @NonNull RadioButton rbBusyo,
      @NonNull RadioButton rbKigyo, @NonNull RadioButton rbPersonal,
      @NonNull RadioGroup rgShareRange, @NonNull Spinner spinnerBusyo,
      @NonNull Spinner spinnerGroup, @NonNull Switch switchEditPermission,
      @NonNull TextView tvBusyo, @NonNull TextView tvGroup) {
    this.rootView = rootView;
    this.evAddress = evAddress;
    this.evComment = evComment;
    this.evCompany = evCompany;
    this.evFirstName = evFirstName;
    this.evGroupName = evGroupName;
    this.evLastName = evLastName;
    this.evOrganize = evOrganize;
    this.evPbMail1 = evPbMail1;
    this.evPbMail2 = evPbMail2;
    this.evPbMail3 = evPbMail3;
    this.evPbNumber1 = evPbNumber1;
    this.evPbNumber2 = evPbNumber2;
    this.evPbNumber3 = evPbNumber3;
    this.evPosition = evPosition;
    this.evRead = evRead;
    this.evUrl = evUrl;
    this.evZipCode = evZipCode;
    this.ivCardImage = ivCardImage;
    this.rbBusyo = rbBusyo;
    this.rbKigyo = rbKigyo;
    this.rbPersonal = rbPersonal;
    this.rgShareRange = rgShareRange;
    this.spinnerBusyo = spinnerBusyo;
    this.spinnerGroup = spinnerGroup;
    this.switchEditPermission = switchEditPermission;
    this.tvBusyo = tvBusyo;
    this.tvGroup = tvGroup;
  }

  /**
   * Returns the ScrollView that bind was given, typed more narrowly than the View the ViewBinding
   * interface requires.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and stays
   * unattached; this is the same as the three-argument form with null and false.
   */
  @NonNull
  public static FragmentPhoneBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false here, even when attachToParent is true, so it returns the
    // layout's own root rather than the parent. A non-null parent is still used to build layout
    // parameters for that root.
    View root = inflater.inflate(R.layout.fragment_phone_book, parent, false);
    // Attaching by hand after inflation keeps the returned root the layout's ScrollView. With
    // attachToParent true and a null parent, this call throws a NullPointerException before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // findViewById searches only at and below root, so whether the root was attached makes no
    // difference to what bind finds.
    return bind(root);
  }

  /**
   * Accepts any view tree whose root is a ScrollView holding all the listed ids. A missing id ends
   * in a NullPointerException that names it, and a root of another type fails with a
   * ClassCastException at the constructor call.
   */
  @NonNull
  public static FragmentPhoneBookBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Ids are checked in field order, from evAddress to tvGroup. For example, if evPbMail2 and
    // tvGroup are both absent, id still holds R.id.evPbMail2 when the block is left, so only that
    // one is reported.
    missingId: {
      id = R.id.evAddress;
      // findViewById returns the type the variable asks for, so a view of another class under this
      // id throws a ClassCastException here instead of reaching the null check. The same holds for
      // every lookup below.
      LlEditView evAddress = rootView.findViewById(id);
      if (evAddress == null) {
        break missingId;
      }

      id = R.id.evComment;
      LlEditView evComment = rootView.findViewById(id);
      if (evComment == null) {
        break missingId;
      }

      id = R.id.evCompany;
      LlEditView evCompany = rootView.findViewById(id);
      if (evCompany == null) {
        break missingId;
      }

      id = R.id.evFirstName;
      LlEditView evFirstName = rootView.findViewById(id);
      if (evFirstName == null) {
        break missingId;
      }

      id = R.id.evGroupName;
      LlEditView evGroupName = rootView.findViewById(id);
      if (evGroupName == null) {
        break missingId;
      }

      id = R.id.evLastName;
      LlEditView evLastName = rootView.findViewById(id);
      if (evLastName == null) {
        break missingId;
      }

      id = R.id.evOrganize;
      LlEditView evOrganize = rootView.findViewById(id);
      if (evOrganize == null) {
        break missingId;
      }

      id = R.id.evPbMail1;
      LlEditView evPbMail1 = rootView.findViewById(id);
      if (evPbMail1 == null) {
        break missingId;
      }

      id = R.id.evPbMail2;
      LlEditView evPbMail2 = rootView.findViewById(id);
      if (evPbMail2 == null) {
        break missingId;
      }

      id = R.id.evPbMail3;
      LlEditView evPbMail3 = rootView.findViewById(id);
      if (evPbMail3 == null) {
        break missingId;
      }

      id = R.id.evPbNumber1;
      LlEditView evPbNumber1 = rootView.findViewById(id);
      if (evPbNumber1 == null) {
        break missingId;
      }

      id = R.id.evPbNumber2;
      LlEditView evPbNumber2 = rootView.findViewById(id);
      if (evPbNumber2 == null) {
        break missingId;
      }

      id = R.id.evPbNumber3;
      LlEditView evPbNumber3 = rootView.findViewById(id);
      if (evPbNumber3 == null) {
        break missingId;
      }

      id = R.id.evPosition;
      LlEditView evPosition = rootView.findViewById(id);
      if (evPosition == null) {
        break missingId;
      }

      id = R.id.evRead;
      LlEditView evRead = rootView.findViewById(id);
      if (evRead == null) {
        break missingId;
      }

      id = R.id.evUrl;
      LlEditView evUrl = rootView.findViewById(id);
      if (evUrl == null) {
        break missingId;
      }

      id = R.id.evZipCode;
      LlEditView evZipCode = rootView.findViewById(id);
      if (evZipCode == null) {
        break missingId;
      }

      id = R.id.ivCardImage;
      ImageView ivCardImage = rootView.findViewById(id);
      if (ivCardImage == null) {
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

      id = R.id.spinnerBusyo;
      Spinner spinnerBusyo = rootView.findViewById(id);
      if (spinnerBusyo == null) {
        break missingId;
      }

      id = R.id.spinnerGroup;
      Spinner spinnerGroup = rootView.findViewById(id);
      if (spinnerGroup == null) {
        break missingId;
      }

      id = R.id.switchEditPermission;
      Switch switchEditPermission = rootView.findViewById(id);
      if (switchEditPermission == null) {
        break missingId;
      }

      id = R.id.tvBusyo;
      TextView tvBusyo = rootView.findViewById(id);
      if (tvBusyo == null) {
        break missingId;
      }

      id = R.id.tvGroup;
      TextView tvGroup = rootView.findViewById(id);
      if (tvGroup == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded. The root cast happens here, last, so a wrong
      // root type surfaces only after every id has passed.
      return new FragmentPhoneBookBinding((ScrollView) rootView, evAddress, evComment, evCompany,
          evFirstName, evGroupName, evLastName, evOrganize, evPbMail1, evPbMail2, evPbMail3,
          evPbNumber1, evPbNumber2, evPbNumber3, evPosition, evRead, evUrl, evZipCode, ivCardImage,
          rbBusyo, rbKigyo, rbPersonal, rgShareRange, spinnerBusyo, spinnerGroup, switchEditPermission,
          tvBusyo, tvGroup);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // ends in something like id/evUrl rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception is thrown, so callers need no try block. This line runs only when a
    // null check broke out of the labeled block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
