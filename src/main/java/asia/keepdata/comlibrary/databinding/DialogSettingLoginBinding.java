package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * <p>
 *     This class is a generated ViewBinding for the dialog_setting_login layout.
 * </p>
 *
 * <p>
 *     The dialog_setting_login layout is a dialog that allows the user to enter their login credentials.
 * </p>
 *
 * <p>
 *     This class provides access to the views in the dialog_setting_login layout in a type-safe way.
 * </p>
 *
 * @see ViewBinding
 */
public final class DialogSettingLoginBinding implements ViewBinding {
    /**
     * rootView is private and is exposed only through getRoot().
     */
    private final LinearLayout rootView;

    /**
     * The Button used to cancel the login process.
     */
    public final Button btnCancelForTab;

    /**
     * The Button used to login to the server.
     */
    public final Button btnLoginForTab;

    /**
     * The Button used to reset the user's password.
     */
    public final Button btnPassResetForTab;

    /**
     * The Button used to open the server settings.
     */
    public final Button btnSettingServerForTab;

    /**
     * The CheckBox used to save the user's account information.
     */
    public final CheckBox cbSaveAccountForTab;

    /**
     * The EditText used to enter the user's kigyo code.
     */
    public final EditText etKigyoCodeForTab;

    /**
     * The EditText used to enter the user's password.
     */
    public final EditText etPasswordForTab;

    /**
     * The EditText used to enter the user's user ID.
     */
    public final EditText etUserIdForTab;

    /**
     * The TextView for the kigyo code.
     */
    public final TextView tvKigyoCodeForTab;

    /**
     * The TextView used to display the title of the dialog.
     */
    public final TextView tvTitle;

    private DialogSettingLoginBinding(LinearLayout rootView, Button btnCancelForTab,
                                      Button btnLoginForTab, Button btnPassResetForTab,
                                      Button btnSettingServerForTab, CheckBox cbSaveAccountForTab,
                                      EditText etKigyoCodeForTab, EditText etPasswordForTab,
                                      EditText etUserIdForTab, TextView tvKigyoCodeForTab,
                                      TextView tvTitle) {
        // All ten views have been checked for null by bind before this constructor runs.
        this.rootView = rootView;
        this.btnCancelForTab = btnCancelForTab;
        this.btnLoginForTab = btnLoginForTab;
        this.btnPassResetForTab = btnPassResetForTab;
        this.btnSettingServerForTab = btnSettingServerForTab;
        this.cbSaveAccountForTab = cbSaveAccountForTab;
        this.etKigyoCodeForTab = etKigyoCodeForTab;
        this.etPasswordForTab = etPasswordForTab;
        this.etUserIdForTab = etUserIdForTab;
        this.tvKigyoCodeForTab = tvKigyoCodeForTab;
        this.tvTitle = tvTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * <p>
     *     Inflates the dialog_setting_login layout.
     * </p>
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the DialogSettingLoginBinding class.
     */
    public static DialogSettingLoginBinding inflate(LayoutInflater inflater) {
        // The root is inflated with no parent and is returned detached.
        return inflate(inflater, null, false);
    }

    /**
     * <p>
     *     Inflates the dialog_setting_login layout and attaches it to the specified parent view.
     * </p>
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the DialogSettingLoginBinding class.
     */
    public static DialogSettingLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent provides LayoutParams, while false keeps the inflater from attaching, so the
        // inflated root is what bind gets.
        View root = inflater.inflate(R.layout.dialog_setting_login, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views in the dialog_setting_login layout to a new instance of the DialogSettingLoginBinding class.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the DialogSettingLoginBinding class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogSettingLoginBinding bind(View rootView) {
        // id follows the lookups in order. The first of the ten views found missing is named in
        // the exception, and the views after it are not checked.
        int id;
        missingId: {
            // If a view with this ID exists but is not a Button, the assignment throws
            // ClassCastException instead of taking the missing-ID path.
            id = R.id.btnCancelForTab;
            Button btnCancelForTab = rootView.findViewById(id);
            if (btnCancelForTab == null) {
                break missingId;
            }

            id = R.id.btnLoginForTab;
            Button btnLoginForTab = rootView.findViewById(id);
            if (btnLoginForTab == null) {
                break missingId;
            }

            id = R.id.btnPassResetForTab;
            Button btnPassResetForTab = rootView.findViewById(id);
            if (btnPassResetForTab == null) {
                break missingId;
            }

            id = R.id.btnSettingServerForTab;
            Button btnSettingServerForTab = rootView.findViewById(id);
            if (btnSettingServerForTab == null) {
                break missingId;
            }

            id = R.id.cbSaveAccountForTab;
            CheckBox cbSaveAccountForTab = rootView.findViewById(id);
            if (cbSaveAccountForTab == null) {
                break missingId;
            }

            id = R.id.etKigyoCodeForTab;
            EditText etKigyoCodeForTab = rootView.findViewById(id);
            if (etKigyoCodeForTab == null) {
                break missingId;
            }

            id = R.id.etPasswordForTab;
            EditText etPasswordForTab = rootView.findViewById(id);
            if (etPasswordForTab == null) {
                break missingId;
            }

            id = R.id.etUserIdForTab;
            EditText etUserIdForTab = rootView.findViewById(id);
            if (etUserIdForTab == null) {
                break missingId;
            }

            id = R.id.tvKigyoCodeForTab;
            TextView tvKigyoCodeForTab = rootView.findViewById(id);
            if (tvKigyoCodeForTab == null) {
                break missingId;
            }

            // Unlike the other IDs in this dialog, the title uses the snake_case ID tv_title
            // without the ForTab suffix.
            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // This cast requires dialog_setting_login's root to be a LinearLayout, or
            // ClassCastException is thrown.
            return new DialogSettingLoginBinding((LinearLayout) rootView, btnCancelForTab,
                    btnLoginForTab, btnPassResetForTab, btnSettingServerForTab, cbSaveAccountForTab,
                    etKigyoCodeForTab, etPasswordForTab, etUserIdForTab, tvKigyoCodeForTab,
                    tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here keeps every field non-null. The message gives the full resource name of
        // the missing ID.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
