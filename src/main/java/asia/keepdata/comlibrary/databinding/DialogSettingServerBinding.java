package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * <p>
 *     This class is a generated ViewBinding for the dialog_setting_server layout.
 * </p>
 *
 * <p>
 *     The dialog_setting_server layout is a dialog that allows the user to enter their server information.
 * </p>
 *
 * <p>
 *     This class provides access to the views in the dialog_setting_server layout in a type-safe way.
 * </p>
 *
 * @see ViewBinding
 */
public final class DialogSettingServerBinding implements ViewBinding {
    /**
     * rootView is private and is exposed only through getRoot().
     */
    private final LinearLayout rootView;

    /**
     * The Button used to cancel the server setting process.
     */
    public final Button btnCancel;

    /**
     * The Button used to save the server information.
     */
    public final Button btnSave;

    /**
     * The IncludeServerInfoBinding object for the included server information layout.
     */
    public final IncludeServerInfoBinding inclServerInfo;

    /**
     * The TextView used to display the title of the dialog.
     */
    public final TextView tvTitle;

    private DialogSettingServerBinding(LinearLayout rootView, Button btnCancel, Button btnSave,
                                       IncludeServerInfoBinding inclServerInfo, TextView tvTitle) {
        // inclServerInfo is a nested binding, not a view. Its own views are reached through it.
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnSave = btnSave;
        this.inclServerInfo = inclServerInfo;
        this.tvTitle = tvTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * <p>
     *     Inflates the dialog_setting_server layout.
     * </p>
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the DialogSettingServerBinding class.
     */
    public static DialogSettingServerBinding inflate(LayoutInflater inflater) {
        // The root is inflated with no parent and is not attached.
        return inflate(inflater, null, false);
    }

    /**
     * <p>
     *     Inflates the dialog_setting_server layout and attaches it to the specified parent view.
     * </p>
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the DialogSettingServerBinding class.
     */
    public static DialogSettingServerBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                     boolean attachToParent) {
        // The parent only supplies LayoutParams, so inflate returns the dialog root for bind.
        View root = inflater.inflate(R.layout.dialog_setting_server, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * <p>
     *     Binds the views in the dialog_setting_server layout to a new instance of the DialogSettingServerBinding class.
     * </p>
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the DialogSettingServerBinding class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogSettingServerBinding bind(View rootView) {
        // id holds the ID of each lookup as it runs, so the exit can name the view that was
        // absent.
        int id;
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = rootView.findViewById(id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnSave;
            Button btnSave = rootView.findViewById(id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.inclServerInfo;
            // The include is looked up as a plain View, because it gets wrapped in its own binding
            // below. Only the include's root has to be present at this point.
            View inclServerInfo = rootView.findViewById(id);
            if (inclServerInfo == null) {
                break missingId;
            }
            // The nested binding is built before tv_title is checked. Any exception from
            // IncludeServerInfoBinding.bind surfaces ahead of a missing tv_title.
            IncludeServerInfoBinding binding_inclServerInfo = IncludeServerInfoBinding.bind(inclServerInfo);

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // This cast requires the layout root to be a LinearLayout.
            return new DialogSettingServerBinding((LinearLayout) rootView, btnCancel, btnSave,
                    binding_inclServerInfo, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only IDs looked up in this method reach this message. Failures inside the nested binding
        // do not pass through here.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
