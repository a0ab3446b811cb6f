/*
 * Binds the fragment_audio_player layout, a LinearLayout root holding a play image button, a seek
 * bar and three text views, to final typed fields. inflate builds the layout and passes its root
 * to bind. bind looks up the five children by ID in field order and throws NullPointerException
 * naming the first one it cannot find.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentAudioPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton iBtnPlay;

  @NonNull
  public final TextView playedTime;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final TextView tvRecName;

  private FragmentAudioPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton iBtnPlay, @NonNull TextView playedTime, @NonNull SeekBar seekBar,
      @NonNull TextView totalTime, @NonNull TextView tvRecName) {
    this.rootView = rootView;
    this.iBtnPlay = iBtnPlay;
    this.playedTime = playedTime;
    this.seekBar = seekBar;
    this.totalTime = totalTime;
    this.tvRecName = tvRecName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached, so the caller must add getRoot()
    // to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params from the parent without adding it.
    // The manual addView below does the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iBtnPlay;
      ImageButton iBtnPlay = rootView.findViewById(id);
      if (iBtnPlay == null) {
        break missingId;
      }

      id = R.id.playedTime;
      TextView playedTime = rootView.findViewById(id);
      if (playedTime == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.totalTime;
      TextView totalTime = rootView.findViewById(id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.tvRecName;
      TextView tvRecName = rootView.findViewById(id);
      if (tvRecName == null) {
        break missingId;
      }

      // Cast to LinearLayout; a root of another class throws ClassCastException even though every
      // child was found.
      return new FragmentAudioPlayerBinding((LinearLayout) rootView, iBtnPlay, playedTime, seekBar,
          totalTime, tvRecName);
    }
    // Only reached via break, with id holding the ID of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
