package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * ViewBinding class for the layout file "dialog_date_time_picker.xml".
 */
public final class DialogDateTimePickerBinding implements ViewBinding {
    /**
     * The root view of the layout.
     */
    private final LinearLayout rootView;

    /**
     * The back button in the dialog.
     */
    public final Button btnBack;

    /**
     * The confirm button in the dialog.
     */
    public final Button btnConfirm;

    /**
     * The "over 24" checkbox in the dialog.
     */
    public final CheckBox chkBtnOver24;

    /**
     * The date picker in the dialog.
     */
    public final DatePicker datePicker;

    /**
     * The time picker in the dialog.
     */
    public final TimePicker timePicker;

    /**
     * The dialog title.
     */
    public final TextView tvTitle;

    /**
     * Constructs a new ViewBinding object.
     *
     * @param rootView the root view of the layout
     * @param btnBack the back button in the dialog
     * @param btnConfirm the confirm button in the dialog
     * @param chkBtnOver24 the "over 24" checkbox in the dialog
     * @param datePicker the date picker in the dialog
     * @param timePicker the time picker in the dialog
     * @param tvTitle the dialog title
     */
    private DialogDateTimePickerBinding(LinearLayout rootView, Button btnBack, Button btnConfirm, CheckBox chkBtnOver24,
            DatePicker datePicker, TimePicker timePicker, TextView tvTitle) {
        // Only bind calls this constructor, and it first checks every view for null, so none of
        // the public fields is ever null.
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnConfirm = btnConfirm;
        this.chkBtnOver24 = chkBtnOver24;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
        this.tvTitle = tvTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the DialogDateTimePickerBinding object.
     * @param inflater the LayoutInflater object
     * @return the inflated DialogDateTimePickerBinding object
     */
    public static DialogDateTimePickerBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflater cannot turn the root's layout_ attributes into
        // LayoutParams, and the root comes back detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the DialogDateTimePickerBinding object.
     * @param inflater the LayoutInflater object
     * @param parent the parent ViewGroup object
     * @param attachToParent whether to attach the inflated view to the parent view
     * @return the inflated DialogDateTimePickerBinding object
     */
    public static DialogDateTimePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets matching LayoutParams. Attaching is a
        // separate step so that the inflated root, not the parent, is what gets bound.
        View root = inflater.inflate(R.layout.dialog_date_time_picker, parent, false);
        if (attachToParent) {
            // This throws NullPointerException when attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the DialogDateTimePickerBinding object to the root view of the layout.
     * @param rootView the root view of the layout
     * @return the bound DialogDateTimePickerBinding object
     */
    public static DialogDateTimePickerBinding bind(View rootView) {
        // id always holds the ID of the latest lookup, so after a break it names the first
        // required view that was not found.
        int id;
        missingId:
        {
            id = R.id.btnBack;
            Button btnBack = rootView.findViewById(id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btnConfirm;
            Button btnConfirm = rootView.findViewById(id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.chkBtnOver24;
            CheckBox chkBtnOver24 = rootView.findViewById(id);
            if (chkBtnOver24 == null) {
                break missingId;
            }

            id = R.id.date_picker;
            DatePicker datePicker = rootView.findViewById(id);
            if (datePicker == null) {
                break missingId;
            }

            id = R.id.time_picker;
            TimePicker timePicker = rootView.findViewById(id);
            if (timePicker == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // If the layout's root is not a LinearLayout, this cast throws ClassCastException.
            return new DialogDateTimePickerBinding((LinearLayout) rootView, btnBack, btnConfirm,
                    chkBtnOver24, datePicker, timePicker, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here is what keeps every field non-null. The message carries the full resource
        // name of the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
