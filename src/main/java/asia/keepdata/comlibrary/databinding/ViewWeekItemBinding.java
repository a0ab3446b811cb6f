/*
 * Binds the view_week_item layout: a root LinearLayout with seven TextViews, label0 through
 * label6, found by ids label_0 to label_6. inflate builds the layout and passes it to bind. bind
 * searches the ids in ascending order and returns an instance only when all seven exist; otherwise
 * it throws a NullPointerException naming the first absent id. Fields map to ids by index, so
 * labelN is the view with id label_N.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ViewWeekItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The seven labels are separate fields rather than an array, so callers address each one by its
   * numbered name.
   */
  @NonNull
  public final TextView label0;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView label5;

  @NonNull
  public final TextView label6;

  private ViewWeekItemBinding(@NonNull LinearLayout rootView, @NonNull TextView label0,
      @NonNull TextView label1, @NonNull TextView label2, @NonNull TextView label3,
      @NonNull TextView label4, @NonNull TextView label5, @NonNull TextView label6) {
    this.rootView = rootView;
    this.label0 = label0;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.label6 = label6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWeekItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWeekItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. When attachToParent is true, parent must be non-null
    // because addView is called on it.
    View root = inflater.inflate(R.layout.view_week_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWeekItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Ids are tried in ascending index order. Example: if label_3 and label_5 are both missing,
      // labels 0 to 2 are found, the break happens with id equal to R.id.label_3, and the message
      // ends in id/label_3.
      id = R.id.label_0;
      TextView label0 = (TextView) rootView.findViewById(id);
      if (label0 == null) {
        break missingId;
      }

      id = R.id.label_1;
      TextView label1 = (TextView) rootView.findViewById(id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label_2;
      TextView label2 = (TextView) rootView.findViewById(id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label_3;
      TextView label3 = (TextView) rootView.findViewById(id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label_4;
      TextView label4 = (TextView) rootView.findViewById(id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label_5;
      TextView label5 = (TextView) rootView.findViewById(id);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.label_6;
      TextView label6 = (TextView) rootView.findViewById(id);
      if (label6 == null) {
        break missingId;
      }

      // All seven labels are non-null here; the root cast comes last, so a wrong root type is only
      // seen once every label exists.
      return new ViewWeekItemBinding((LinearLayout) rootView, label0, label1, label2, label3,
          label4, label5, label6);
    }
    // id still holds the first failed lookup, and getResourceName expands it to a
    // package-qualified name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
