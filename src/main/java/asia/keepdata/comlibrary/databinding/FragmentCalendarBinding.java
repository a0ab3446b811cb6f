/*
 * Binds the fragment_calendar layout, whose root is a LinearLayout, to sixteen final view fields:
 * a grid view and a list view, month-navigation buttons, title frames, text views and an
 * LlWeekView from this library. Four views have a ForTab counterpart, and bind requires both views
 * of each pair, plus flListContainerForTab, to be present. Creation goes through inflate, which
 * inflates and then binds, or through bind directly. bind resolves each child by ID and throws
 * NullPointerException naming the first missing one, so a built binding has no null fields.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;
import asia.keepdata.comlibrary.view.LlWeekView;

public final class FragmentCalendarBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns the LinearLayout cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnChangeMenu;

  /**
   * Bound as a FrameLayout. bind checks only that it exists, not what it contains.
   */
  @NonNull
  public final FrameLayout flListContainerForTab;

  @NonNull
  public final FrameLayout flYmTitle;

  @NonNull
  public final FrameLayout flYmTitleForTab;

  @NonNull
  public final GridView gViewCalendar;

  @NonNull
  public final ImageButton iBtnNewEvent;

  @NonNull
  public final ImageButton iBtnNextMonth;

  @NonNull
  public final ImageButton iBtnNextMonthForTab;

  @NonNull
  public final ImageButton iBtnPreMonth;

  @NonNull
  public final ImageButton iBtnPreMonthForTab;

  @NonNull
  public final ImageButton iBtnToday;

  /**
   * Typed as the library's LlWeekView, so the view under this ID must be that class or a subclass,
   * or the lookup assignment throws ClassCastException.
   */
  @NonNull
  public final LlWeekView llWeekView;

  @NonNull
  public final ListView lvEventList;

  @NonNull
  public final TextView tvSelectedDay;

  @NonNull
  public final TextView tvYmTitle;

  @NonNull
  public final TextView tvYmTitleForTab;

  /**
   * Takes the root plus sixteen views in the same order bind finds them. It is private, so only a
   * fully checked set of views reaches it.
   */
  private FragmentCalendarBinding(@NonNull LinearLayout rootView, @NonNull Button btnChangeMenu,
      @NonNull FrameLayout flListContainerForTab, @NonNull FrameLayout flYmTitle,
      @NonNull FrameLayout flYmTitleForTab, @NonNull GridView gViewCalendar,
      @NonNull ImageButton iBtnNewEvent, @NonNull ImageButton iBtnNextMonth,
      @NonNull ImageButton iBtnNextMonthForTab, @NonNull ImageButton iBtnPreMonth,
      @NonNull ImageButton iBtnPreMonthForTab, @NonNull ImageButton iBtnToday,
      @NonNull LlWeekView llWeekView, @NonNull ListView lvEventList, @NonNull TextView tvSelectedDay,
      @NonNull TextView tvYmTitle, @NonNull TextView tvYmTitleForTab) {
    this.rootView = rootView;
    this.btnChangeMenu = btnChangeMenu;
    this.flListContainerForTab = flListContainerForTab;
    this.flYmTitle = flYmTitle;
    this.flYmTitleForTab = flYmTitleForTab;
    this.gViewCalendar = gViewCalendar;
    this.iBtnNewEvent = iBtnNewEvent;
    this.iBtnNextMonth = iBtnNextMonth;
    this.iBtnNextMonthForTab = iBtnNextMonthForTab;
    this.iBtnPreMonth = iBtnPreMonth;
    this.iBtnPreMonthForTab = iBtnPreMonthForTab;
    this.iBtnToday = iBtnToday;
    this.llWeekView = llWeekView;
    this.lvEventList = lvEventList;
    this.tvSelectedDay = tvSelectedDay;
    this.tvYmTitle = tvYmTitle;
    this.tvYmTitleForTab = tvYmTitleForTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params. Attaching happens below through addView,
    // which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCalendarBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before the lookup, so a break leaves id on the view that was
    // missing. For example, if iBtnToday is absent, the ten checks before it pass and the message
    // names iBtnToday.
    missingId: {
      id = R.id.btnChangeMenu;
      Button btnChangeMenu = rootView.findViewById(id);
      if (btnChangeMenu == null) {
        break missingId;
      }

      id = R.id.flListContainerForTab;
      FrameLayout flListContainerForTab = rootView.findViewById(id);
      if (flListContainerForTab == null) {
        break missingId;
      }

      id = R.id.flYmTitle;
      FrameLayout flYmTitle = rootView.findViewById(id);
      if (flYmTitle == null) {
        break missingId;
      }

      id = R.id.flYmTitleForTab;
      FrameLayout flYmTitleForTab = rootView.findViewById(id);
      if (flYmTitleForTab == null) {
        break missingId;
      }

      id = R.id.gViewCalendar;
      GridView gViewCalendar = rootView.findViewById(id);
      if (gViewCalendar == null) {
        break missingId;
      }

      id = R.id.iBtnNewEvent;
      ImageButton iBtnNewEvent = rootView.findViewById(id);
      if (iBtnNewEvent == null) {
        break missingId;
      }

      id = R.id.iBtnNextMonth;
      ImageButton iBtnNextMonth = rootView.findViewById(id);
      if (iBtnNextMonth == null) {
        break missingId;
      }

      // The ForTab views are required here just like the others, so a layout lacking any of them
      // fails bind.
      id = R.id.iBtnNextMonthForTab;
      ImageButton iBtnNextMonthForTab = rootView.findViewById(id);
      if (iBtnNextMonthForTab == null) {
        break missingId;
      }

      id = R.id.iBtnPreMonth;
      ImageButton iBtnPreMonth = rootView.findViewById(id);
      if (iBtnPreMonth == null) {
        break missingId;
      }

      id = R.id.iBtnPreMonthForTab;
      ImageButton iBtnPreMonthForTab = rootView.findViewById(id);
      if (iBtnPreMonthForTab == null) {
        break missingId;
      }

      id = R.id.iBtnToday;
      ImageButton iBtnToday = rootView.findViewById(id);
      if (iBtnToday == null) {
        break missingId;
      }

      // Found with the same findViewById as the platform widgets; its own class is checked only by
      // the cast at this assignment.
      id = R.id.llWeekView;
      LlWeekView llWeekView = rootView.findViewById(id);
      if (llWeekView == null) {
        break missingId;
      }

      id = R.id.lvEventList;
      ListView lvEventList = rootView.findViewById(id);
      if (lvEventList == null) {
        break missingId;
      }

      id = R.id.tvSelectedDay;
      TextView tvSelectedDay = rootView.findViewById(id);
      if (tvSelectedDay == null) {
        break missingId;
      }

      id = R.id.tvYmTitle;
      TextView tvYmTitle = rootView.findViewById(id);
      if (tvYmTitle == null) {
        break missingId;
      }

      id = R.id.tvYmTitleForTab;
      TextView tvYmTitleForTab = rootView.findViewById(id);
      if (tvYmTitleForTab == null) {
        break missingId;
      }

      // All sixteen lookups succeeded. The root is cast to LinearLayout, which throws
      // ClassCastException for any other root class.
      return new FragmentCalendarBinding((LinearLayout) rootView, btnChangeMenu,
          flListContainerForTab, flYmTitle, flYmTitleForTab, gViewCalendar, iBtnNewEvent,
          iBtnNextMonth, iBtnNextMonthForTab, iBtnPreMonth, iBtnPreMonthForTab, iBtnToday, llWeekView,
          lvEventList, tvSelectedDay, tvYmTitle, tvYmTitleForTab);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
