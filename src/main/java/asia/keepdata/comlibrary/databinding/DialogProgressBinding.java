package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * This class is a generated ViewBinding for the `dialog_progress.xml` layout.
 *
 * It provides access to the views in the layout in a type-safe way.
 */
public final class DialogProgressBinding implements ViewBinding {
    /** The root view of the layout. */
    private final LinearLayout rootView;

    /** The Button used to cancel the operation. */
    public final Button btnCancel;

    /** The root LinearLayout of the progress dialog view. */
    public final LinearLayout llProgressDialogView;

    /** The ProgressBar used to display a circular progress indicator. */
    public final ProgressBar pbCircle;

    /** The ProgressBar used to display a horizontal progress indicator. */
    public final ProgressBar pbHorizontal;

    /** The TextView used to display a message to the user. */
    public final TextView tvMessage;

    /** The TextView used to display the progress. */
    public final TextView tvProgress;

    /**
     * Creates a new instance of the `DialogProgressBinding` class.
     *
     * @param rootView The root view of the layout.
     * @param btnCancel The Button used to cancel the operation.
     * @param llProgressDialogView The root LinearLayout of the progress dialog view.
     * @param pbCircle The ProgressBar used to display a circular progress indicator.
     * @param pbHorizontal The ProgressBar used to display a horizontal progress indicator.
     * @param tvMessage The TextView used to display a message to the user.
     * @param tvProgress The TextView used to display the progress.
     */
    private DialogProgressBinding(LinearLayout rootView, Button btnCancel,
            LinearLayout llProgressDialogView, ProgressBar pbCircle, ProgressBar pbHorizontal,
            TextView tvMessage, TextView tvProgress) {
        // llProgressDialogView and rootView are the same object, so getRoot() and
        // llProgressDialogView refer to one view.
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.llProgressDialogView = llProgressDialogView;
        this.pbCircle = pbCircle;
        this.pbHorizontal = pbHorizontal;
        this.tvMessage = tvMessage;
        this.tvProgress = tvProgress;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the `dialog_progress.xml` layout and returns a new instance of the
     * `DialogProgressBinding` class.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the `DialogProgressBinding` class.
     */
    public static DialogProgressBinding inflate(LayoutInflater inflater) {
        // The root is inflated without a parent and without attaching it, so it has no
        // parent-derived LayoutParams.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the `dialog_progress.xml` layout and attaches it to the specified parent view.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the `DialogProgressBinding` class.
     */
    public static DialogProgressBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only to build LayoutParams for the root. Attaching is handled
        // separately so bind receives the root.
        View root = inflater.inflate(R.layout.dialog_progress, parent, false);
        if (attachToParent) {
            // This throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views in the `dialog_progress.xml` layout to a new instance of the
     * `DialogProgressBinding` class.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the `DialogProgressBinding` class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogProgressBinding bind(View rootView) {
        // id keeps the ID of the current lookup, so the exit below can name whichever view was
        // absent.
        int id;
        missingId:
        {
            // The layout ID is btn_cancel, not btnCancel, so renaming it in the layout means
            // updating this line.
            id = R.id.btn_cancel;
            Button btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            // The root view itself is llProgressDialogView.
            LinearLayout llProgressDialogView = (LinearLayout) rootView;

            // The root cast above runs before the remaining lookups. A root that is not a
            // LinearLayout fails with ClassCastException even if later views are also missing.
            id = R.id.pb_circle;
            ProgressBar pbCircle = rootView.findViewById(id);
            if (pbCircle == null) {
                break missingId;
            }

            id = R.id.pb_horizontal;
            ProgressBar pbHorizontal = rootView.findViewById(id);
            if (pbHorizontal == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = rootView.findViewById(id);
            if (tvMessage == null) {
                break missingId;
            }

            id = R.id.tv_progress;
            TextView tvProgress = rootView.findViewById(id);
            if (tvProgress == null) {
                break missingId;
            }

            // rootView is passed both as the root and as llProgressDialogView, so the two fields
            // always hold the same view.
            return new DialogProgressBinding((LinearLayout) rootView, btnCancel,
                    llProgressDialogView, pbCircle, pbHorizontal, tvMessage, tvProgress);
        }
        // Missing required view with ID: Throw a NullPointerException with a helpful error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
