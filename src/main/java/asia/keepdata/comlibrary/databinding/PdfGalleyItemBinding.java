/*
 * Binds the pdf_galley_item layout: a FrameLayout root holding a TextView and an ImageView that
 * bind finds by id. Both inflate overloads inflate the layout and hand it to bind. bind returns an
 * instance only when both children are present and otherwise throws a NullPointerException naming
 * the absent id.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class PdfGalleyItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView pdfPage;

  @NonNull
  public final ImageView pdfThumnail;

  private PdfGalleyItemBinding(@NonNull FrameLayout rootView, @NonNull TextView pdfPage,
      @NonNull ImageView pdfThumnail) {
    this.rootView = rootView;
    this.pdfPage = pdfPage;
    this.pdfThumnail = pdfThumnail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfGalleyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfGalleyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and the attach happens below. When attachToParent
    // is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.pdf_galley_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfGalleyItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // pdfPage is looked up first, so if both views are missing the error names pdfPage.
      id = R.id.pdfPage;
      TextView pdfPage = (TextView) rootView.findViewById(id);
      if (pdfPage == null) {
        break missingId;
      }

      id = R.id.pdfThumnail;
      ImageView pdfThumnail = (ImageView) rootView.findViewById(id);
      if (pdfThumnail == null) {
        break missingId;
      }

      // The root cast happens after both lookups; a root that is not a FrameLayout fails here with
      // a ClassCastException.
      return new PdfGalleyItemBinding((FrameLayout) rootView, pdfPage, pdfThumnail);
    }
    // id still holds the lookup that failed, and getResourceName turns it into a package-qualified
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
