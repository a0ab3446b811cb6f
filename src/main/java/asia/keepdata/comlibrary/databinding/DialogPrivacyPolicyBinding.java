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
 * This class is a generated ViewBinding for the `dialog_privacy_policy.xml` layout.
 *
 * It provides access to the views in the layout in a type-safe way.
 */
public final class DialogPrivacyPolicyBinding implements ViewBinding {
    /** The root view of the layout. */
    private final LinearLayout rootView;

    /** The Button used to agree to the privacy policy. */
    public final Button btnAgree;

    /** The Button used to disagree to the privacy policy. */
    public final Button btnDisagree;

    /** The TextView used to display the confirmation message. */
    public final TextView tvConfirmMessage;

    /** The TextView used to display the title of the privacy policy. */
    public final TextView tvTitle;

    /**
     * Creates a new instance of the `DialogPrivacyPolicyBinding` class.
     *
     * @param rootView The root view of the layout.
     * @param btnAgree The Button used to agree to the privacy policy.
     * @param btnDisagree The Button used to disagree to the privacy policy.
     * @param tvConfirmMessage The TextView used to display the confirmation message.
     * @param tvTitle The TextView used to display the title of the privacy policy.
     */
    private DialogPrivacyPolicyBinding(LinearLayout rootView, Button btnAgree, Button btnDisagree,
            TextView tvConfirmMessage, TextView tvTitle) {
        // These fields are set once, only from bind, after each view passed its null check.
        this.rootView = rootView;
        this.btnAgree = btnAgree;
        this.btnDisagree = btnDisagree;
        this.tvConfirmMessage = tvConfirmMessage;
        this.tvTitle = tvTitle;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the `dialog_privacy_policy.xml` layout and returns a new instance of the
     * `DialogPrivacyPolicyBinding` class.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the `DialogPrivacyPolicyBinding` class.
     */
    public static DialogPrivacyPolicyBinding inflate(LayoutInflater inflater) {
        // The root is inflated without a parent and is not attached to anything.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the `dialog_privacy_policy.xml` layout and attaches it to the specified parent view.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the `DialogPrivacyPolicyBinding` class.
     */
    public static DialogPrivacyPolicyBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent gives the root its LayoutParams but is not attached yet, so inflate returns
        // the dialog root itself.
        View root = inflater.inflate(R.layout.dialog_privacy_policy, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views in the `dialog_privacy_policy.xml` layout to a new instance of the
     * `DialogPrivacyPolicyBinding` class.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the `DialogPrivacyPolicyBinding` class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogPrivacyPolicyBinding bind(View rootView) {
        // After a failed lookup, id is the only record of which view was missing, so it must be
        // set before each findViewById.
        int id;
        missingId:
        {
            id = R.id.btnAgree;
            Button btnAgree = rootView.findViewById(id);
            if (btnAgree == null) {
                break missingId;
            }

            id = R.id.btnDisagree;
            Button btnDisagree = rootView.findViewById(id);
            if (btnDisagree == null) {
                break missingId;
            }

            // The layout IDs here are snake_case while the fields are camelCase. Renaming an ID in
            // the layout means changing this lookup, not the field.
            id = R.id.tv_confirm_message;
            TextView tvConfirmMessage = rootView.findViewById(id);
            if (tvConfirmMessage == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            // This cast requires dialog_privacy_policy's root to be a LinearLayout, or
            // ClassCastException is thrown.
            return new DialogPrivacyPolicyBinding((LinearLayout) rootView, btnAgree, btnDisagree,
                    tvConfirmMessage, tvTitle);
        }
        // Missing required view with ID: Throw a NullPointerException with a helpful error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
