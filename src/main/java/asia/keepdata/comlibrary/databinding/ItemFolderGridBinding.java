/*
 * Wraps the item_folder_grid layout: a file-type image above a name and three further text lines.
 * inflate produces the view tree and always finishes through bind. bind checks the five required
 * children in order and keeps each in a final field, so callers fill the cell through those
 * fields. If any child is absent, construction fails and no partial binding is returned.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class ItemFolderGridBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFileType;

  @NonNull
  public final TextView tvFirstLine;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSecondLine;

  @NonNull
  public final TextView tvThirdLine;

  private ItemFolderGridBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivFileType,
      @NonNull TextView tvFirstLine, @NonNull TextView tvName, @NonNull TextView tvSecondLine,
      @NonNull TextView tvThirdLine) {
    this.rootView = rootView;
    this.ivFileType = ivFileType;
    this.tvFirstLine = tvFirstLine;
    this.tvName = tvName;
    this.tvSecondLine = tvSecondLine;
    this.tvThirdLine = tvThirdLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Attaching is done below with addView,
    // so the returned root is the cell itself, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_folder_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderGridBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Lookups run in a fixed order: image, first line, name, second line, third line. When several
    // views are missing, only the first in this order is reported; for example, with tvName and
    // tvThirdLine both absent, the message names tvName.
    missingId: {
      id = R.id.ivFileType;
      ImageView ivFileType = rootView.findViewById(id);
      if (ivFileType == null) {
        break missingId;
      }

      id = R.id.tvFirstLine;
      TextView tvFirstLine = rootView.findViewById(id);
      if (tvFirstLine == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSecondLine;
      TextView tvSecondLine = rootView.findViewById(id);
      if (tvSecondLine == null) {
        break missingId;
      }

      id = R.id.tvThirdLine;
      TextView tvThirdLine = rootView.findViewById(id);
      if (tvThirdLine == null) {
        break missingId;
      }

      // All five children were found; the root must additionally be a LinearLayout for this cast
      // to succeed.
      return new ItemFolderGridBinding((LinearLayout) rootView, ivFileType, tvFirstLine, tvName,
          tvSecondLine, tvThirdLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
