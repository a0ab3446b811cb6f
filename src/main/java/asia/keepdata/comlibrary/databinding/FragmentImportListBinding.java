/*
 * Binds the fragment_import_list layout, exposing its ListView, folder-path TextView and divider
 * view as final fields beneath a LinearLayout root. inflate builds the layout and passes its root
 * to bind. bind finds each of the three ids in order and constructs the object, or throws naming
 * the first missing one.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentImportListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvFileList;

  @NonNull
  public final TextView txtFolderPath;

  /**
   * A plain View, so any widget class with this id satisfies binding.
   */
  @NonNull
  public final View viewLine;

  private FragmentImportListBinding(@NonNull LinearLayout rootView, @NonNull ListView lvFileList,
      @NonNull TextView txtFolderPath, @NonNull View viewLine) {
    this.rootView = rootView;
    this.lvFileList = lvFileList;
    this.txtFolderPath = txtFolderPath;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportListBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout without a parent and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the LinearLayout root itself comes back for bind; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.fragment_import_list, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id set to the lookup that failed; if both lvFileList and viewLine are absent,
    // only lvFileList is reported.
    missingId: {
      id = R.id.lvFileList;
      ListView lvFileList = rootView.findViewById(id);
      if (lvFileList == null) {
        break missingId;
      }

      id = R.id.txtFolderPath;
      TextView txtFolderPath = rootView.findViewById(id);
      if (txtFolderPath == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; another root type throws ClassCastException.
      return new FragmentImportListBinding((LinearLayout) rootView, lvFileList, txtFolderPath,
          viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with the resource name of the missing view instead of returning a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
