package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * This class is a generated ViewBinding for the `dialog_file_select.xml` layout.
 *
 * It provides access to the views in the layout in a type-safe way.
 */
public final class DialogFileSelectBinding implements ViewBinding {
    /** The root view of the layout. */
    private final LinearLayout rootView;

    /** The Button used to cancel the file selection. */
    public final Button btnCancel;

    /** The Button used to confirm the file selection. */
    public final Button btnOK;

    /** The ListView used to display the selectable items. */
    public final ListView lvSelect;

    /** The TextView used to display the title of the dialog. */
    public final TextView tvTitle;

    /**
     * Creates a new instance of the `DialogFileSelectBinding` class.
     *
     * @param rootView The root view of the layout.
     * @param btnCancel The Button used to cancel the file selection.
     * @param btnOK The Button used to confirm the file selection.
     * @param lvSelect The ListView used to display the selectable items.
     * @param tvTitle The TextView used to display the title of the dialog.
     */
    private DialogFileSelectBinding(LinearLayout rootView, Button btnCancel, Button btnOK, ListView lvSelect,
            TextView tvTitle) {
        // Only bind reaches this constructor, after every lookup succeeded, so the fields are
        // never null.
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOK = btnOK;
        this.lvSelect = lvSelect;
        this.tvTitle = tvTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the `dialog_file_select.xml` layout and returns a new instance of the `DialogFileSelectBinding` class.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the `DialogFileSelectBinding` class.
     */
    public static DialogFileSelectBinding inflate(LayoutInflater inflater) {
        // The parent is null and nothing is attached. The root's layout_ attributes are not
        // resolved into LayoutParams until a container adds it.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the `dialog_file_select.xml` layout and attaches it to the specified parent view.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the `DialogFileSelectBinding` class.
     */
    public static DialogFileSelectBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout root. Attaching inside the inflater
        // would return the parent instead, and bind needs the root.
        View root = inflater.inflate(R.layout.dialog_file_select, parent, false);
        if (attachToParent) {
            // parent must not be null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views in the `dialog_file_select.xml` layout to a new instance of the `DialogFileSelectBinding` class.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the `DialogFileSelectBinding` class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogFileSelectBinding bind(View rootView) {
        // Lookups run in field order and stop at the first null. id is left on that view, so only
        // one missing view is reported per call.
        int id;
        missingId:
        {
            // findViewById searches rootView and all its descendants, so these views may sit at
            // any depth in the layout.
            id = R.id.btnCancel;
            Button btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnOK;
            Button btnOK = rootView.findViewById(id);
            if (btnOK == null) {
                break missingId;
            }

            id = R.id.lvSelect;
            ListView lvSelect = rootView.findViewById(id);
            if (lvSelect == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // This cast requires the layout root to be a LinearLayout.
            return new DialogFileSelectBinding((LinearLayout) rootView, btnCancel, btnOK,
                    lvSelect, tvTitle);
        }
        // Missing required view with ID: Throw a NullPointerException with a helpful error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
