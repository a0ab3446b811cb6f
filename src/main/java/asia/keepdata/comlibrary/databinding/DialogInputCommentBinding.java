package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * This class is a generated ViewBinding for the `dialog_input_comment.xml` layout.
 *
 * It provides access to the views in the layout in a type-safe way.
 */
public final class DialogInputCommentBinding implements ViewBinding {
    /** The root view of the layout. */
    private final ScrollView rootView;

    /** The EditText used to input the comment. */
    public final EditText edtComment;

    /** The EditText used to input the title of the comment. */
    public final EditText edtTitle;

    /**
     * Creates a new instance of the `DialogInputCommentBinding` class.
     *
     * @param rootView The root view of the layout.
     * @param edtComment The EditText used to input the comment.
     * @param edtTitle The EditText used to input the title of the comment.
     */
    private DialogInputCommentBinding(ScrollView rootView, EditText edtComment, EditText edtTitle) {
        // bind assigns these only after both EditTexts were found, so neither field is null.
        this.rootView = rootView;
        this.edtComment = edtComment;
        this.edtTitle = edtTitle;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates the `dialog_input_comment.xml` layout and returns a new instance of the
     * `DialogInputCommentBinding` class.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the `DialogInputCommentBinding` class.
     */
    public static DialogInputCommentBinding inflate(LayoutInflater inflater) {
        // This inflates with no parent. The root is returned detached, without LayoutParams
        // derived from its layout_ attributes.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the `dialog_input_comment.xml` layout and attaches it to the specified parent view.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the `DialogInputCommentBinding` class.
     */
    public static DialogInputCommentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with false still resolves the root's layout_ attributes against it,
        // and leaves attaching to the next step.
        View root = inflater.inflate(R.layout.dialog_input_comment, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent set to true fails here with NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views in the `dialog_input_comment.xml` layout to a new instance of the
     * `DialogInputCommentBinding` class.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the `DialogInputCommentBinding` class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogInputCommentBinding bind(View rootView) {
        // id tracks the lookup in progress. Breaking out of the labeled block leaves it on the ID
        // of the missing view.
        int id;
        missingId:
        {
            id = R.id.edtComment;
            EditText edtComment = rootView.findViewById(id);
            if (edtComment == null) {
                break missingId;
            }

            id = R.id.edtTitle;
            EditText edtTitle = rootView.findViewById(id);
            if (edtTitle == null) {
                break missingId;
            }

            // This layout's root must be a ScrollView, not a LinearLayout as in the other dialogs,
            // or this cast throws ClassCastException.
            return new DialogInputCommentBinding((ScrollView) rootView, edtComment, edtTitle);
        }
        // Missing required view with ID: Throw a NullPointerException with a helpful error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
