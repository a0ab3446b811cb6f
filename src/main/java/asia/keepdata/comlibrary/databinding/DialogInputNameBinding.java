package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * This class is a generated ViewBinding for the `dialog_input_name.xml` layout.
 *
 * It provides access to the views in the layout in a type-safe way.
 */
public final class DialogInputNameBinding implements ViewBinding {
    /** The root view of the layout. */
    private final LinearLayout rootView;

    /** The EditText used to input the name. */
    public final EditText etInput;

    /** The TextView used to display an error message. */
    public final TextView tvErrMsg;

    /** The TextView used to display a message telling the user what to input. */
    public final TextView tvInputMessage;

    /**
     * Creates a new instance of the `DialogInputNameBinding` class.
     *
     * @param rootView The root view of the layout.
     * @param etInput The EditText used to input the name.
     * @param tvErrMsg The TextView used to display an error message.
     * @param tvInputMessage The TextView used to display a message telling the user what to input.
     */
    private DialogInputNameBinding(LinearLayout rootView, EditText etInput, TextView tvErrMsg,
            TextView tvInputMessage) {
        // The constructor is private, and bind is the only caller, so the three views are always
        // non-null.
        this.rootView = rootView;
        this.etInput = etInput;
        this.tvErrMsg = tvErrMsg;
        this.tvInputMessage = tvInputMessage;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the `dialog_input_name.xml` layout and returns a new instance of the
     * `DialogInputNameBinding` class.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the `DialogInputNameBinding` class.
     */
    public static DialogInputNameBinding inflate(LayoutInflater inflater) {
        // This is the same as inflate(inflater, null, false): the root is neither attached nor
        // given LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the `dialog_input_name.xml` layout and attaches it to the specified parent view.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the `DialogInputNameBinding` class.
     */
    public static DialogInputNameBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies LayoutParams here. Whether to attach is decided below.
        View root = inflater.inflate(R.layout.dialog_input_name, parent, false);
        if (attachToParent) {
            // The caller must pass a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views in the `dialog_input_name.xml` layout to a new instance of the
     * `DialogInputNameBinding` class.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the `DialogInputNameBinding` class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogInputNameBinding bind(View rootView) {
        // The labeled block lets every failed lookup share one exit, where id still holds the ID
        // that was not found.
        int id;
        missingId:
        {
            // Lookup order decides which ID is reported when several views are missing: etInput is
            // checked first, tvInputMessage last.
            id = R.id.etInput;
            EditText etInput = rootView.findViewById(id);
            if (etInput == null) {
                break missingId;
            }

            id = R.id.tvErrMsg;
            TextView tvErrMsg = rootView.findViewById(id);
            if (tvErrMsg == null) {
                break missingId;
            }

            id = R.id.tvInputMessage;
            TextView tvInputMessage = rootView.findViewById(id);
            if (tvInputMessage == null) {
                break missingId;
            }

            // If the inflated root is not a LinearLayout, this cast throws ClassCastException.
            return new DialogInputNameBinding((LinearLayout) rootView, etInput, tvErrMsg,
                    tvInputMessage);
        }
        // Missing required view with ID: Throw a NullPointerException with a helpful error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
