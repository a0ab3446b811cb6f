/*
 * Gives typed access to the fragment_audio_recorder layout: an image button and a text view under
 * a RelativeLayout root. Build it with inflate or, for a view that is already inflated, with bind.
 * bind checks both children and throws, naming the first one missing.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentAudioRecorderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton iBtnRec;

  @NonNull
  public final TextView tvRecTime;

  private FragmentAudioRecorderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton iBtnRec, @NonNull TextView tvRecTime) {
    this.rootView = rootView;
    this.iBtnRec = iBtnRec;
    this.tvRecTime = tvRecTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioRecorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind runs on the returned layout root itself, not
    // on the parent the inflater would return when attaching.
    View root = inflater.inflate(R.layout.fragment_audio_recorder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioRecorderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iBtnRec;
      ImageButton iBtnRec = rootView.findViewById(id);
      if (iBtnRec == null) {
        break missingId;
      }

      // Checked second, so if both views are missing the message names iBtnRec only.
      id = R.id.tvRecTime;
      TextView tvRecTime = rootView.findViewById(id);
      if (tvRecTime == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException.
      return new FragmentAudioRecorderBinding((RelativeLayout) rootView, iBtnRec, tvRecTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
