package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

/**
 * This class is a generated ViewBinding for the `dialog_search_view.xml` layout.
 *
 * It provides access to the views in the layout in a type-safe way.
 */
public final class DialogSearchViewBinding implements ViewBinding {
    /** The root view of the layout. */
    private final LinearLayout rootView;

    /** The `SearchView` used to search for items. */
    public final SearchView tvSearchView;

    /**
     * Creates a new instance of the `DialogSearchViewBinding` class.
     *
     * @param rootView The root view of the layout.
     * @param tvSearchView The `SearchView` used to search for items.
     */
    private DialogSearchViewBinding(LinearLayout rootView, SearchView tvSearchView) {
        // bind supplies a non-null SearchView, so tvSearchView is never null.
        this.rootView = rootView;
        this.tvSearchView = tvSearchView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the `dialog_search_view.xml` layout and returns a new instance of the
     * `DialogSearchViewBinding` class.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of the `DialogSearchViewBinding` class.
     */
    public static DialogSearchViewBinding inflate(LayoutInflater inflater) {
        // Without a parent, the root is returned detached and without LayoutParams from its
        // layout_ attributes.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the `dialog_search_view.xml` layout and attaches it to the specified parent view.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view to attach the inflated layout to.
     * @param attachToParent Whether or not to attach the inflated layout to the parent view.
     * @return A new instance of the `DialogSearchViewBinding` class.
     */
    public static DialogSearchViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false returns the root rather than the parent, which is the view bind must
        // receive.
        View root = inflater.inflate(R.layout.dialog_search_view, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views in the `dialog_search_view.xml` layout to a new instance of the
     * `DialogSearchViewBinding` class.
     *
     * @param rootView The root view of the layout.
     * @return A new instance of the `DialogSearchViewBinding` class.
     * @throws NullPointerException If a required view is missing from the layout.
     */
    public static DialogSearchViewBinding bind(View rootView) {
        // With a single required view, id can only hold R.id.tvSearchView when the throw is
        // reached.
        int id;
        missingId:
        {
            id = R.id.tvSearchView;
            SearchView tvSearchView = rootView.findViewById(id);
            if (tvSearchView == null) {
                break missingId;
            }

            // This cast requires the layout root to be a LinearLayout.
            return new DialogSearchViewBinding((LinearLayout) rootView, tvSearchView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The field is named tvSearchView, but the view is a SearchView. The message reports the
        // resource name, not the field type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
