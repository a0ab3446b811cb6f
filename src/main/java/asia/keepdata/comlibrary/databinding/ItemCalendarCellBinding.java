/*
 * Binds one cell of the item_calendar_cell layout: a FrameLayout root holding the tvDayCode,
 * tvEventAm and tvEventPm TextViews. inflate builds the cell and passes it to bind, or bind is
 * called directly on a cell already inflated. bind finds and null-checks each TextView, and the
 * private constructor stores them in final fields so later updates need no further lookups.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemCalendarCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvDayCode;

  @NonNull
  public final TextView tvEventAm;

  @NonNull
  public final TextView tvEventPm;

  private ItemCalendarCellBinding(@NonNull FrameLayout rootView, @NonNull TextView tvDayCode,
      @NonNull TextView tvEventAm, @NonNull TextView tvEventPm) {
    this.rootView = rootView;
    this.tvDayCode = tvDayCode;
    this.tvEventAm = tvEventAm;
    this.tvEventPm = tvEventPm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets attachToParent false every time, so parent affects only layout params.
   * Attaching happens through addView, which requires parent to be non-null when the flag is true.
   */
  @NonNull
  public static ItemCalendarCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_calendar_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first missing view. For example, a cell layout with tvDayCode and
   * tvEventAm but no tvEventPm leaves id at R.id.tvEventPm, and that name appears in the
   * exception.
   */
  @NonNull
  public static ItemCalendarCellBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.tvDayCode;
      TextView tvDayCode = rootView.findViewById(id);
      if (tvDayCode == null) {
        break missingId;
      }

      id = R.id.tvEventAm;
      TextView tvEventAm = rootView.findViewById(id);
      if (tvEventAm == null) {
        break missingId;
      }

      id = R.id.tvEventPm;
      TextView tvEventPm = rootView.findViewById(id);
      if (tvEventPm == null) {
        break missingId;
      }

      // Because the cast follows the lookups, a non-FrameLayout root fails with ClassCastException
      // only after all three TextViews are found.
      return new ItemCalendarCellBinding((FrameLayout) rootView, tvDayCode, tvEventAm, tvEventPm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
