/*
 * Holds typed references to the controls of the fragment_video_player layout: a VideoView, a play
 * ImageButton, a SeekBar, two time TextViews and a LinearLayout panel, all under a FrameLayout
 * root. inflate builds the tree and passes it to bind. bind finds and null-checks each of the six
 * views, then gives them to the private constructor, and the fields stay fixed for the life of the
 * binding.
 */
package asia.keepdata.comlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import asia.keepdata.comlibrary.R;

public final class FragmentVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final ImageButton iBtnPlay;

  @NonNull
  public final TextView playedTime;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final VideoView videoView;

  private FragmentVideoPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomPanel, @NonNull ImageButton iBtnPlay,
      @NonNull TextView playedTime, @NonNull SeekBar seekBar, @NonNull TextView totalTime,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.iBtnPlay = iBtnPlay;
    this.playedTime = playedTime;
    this.seekBar = seekBar;
    this.totalTime = totalTime;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never asked to attach, so parent only supplies layout params. Attaching is
   * done here by addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static FragmentVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first absent view decides the message. For example, if
   * seekBar is missing, id is still R.id.seekBar and the message ends with its id/seekBar resource
   * name.
   */
  @NonNull
  public static FragmentVideoPlayerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      // The resource ids bottom_panel and video_view are spelled differently from their fields
      // bottomPanel and videoView. Any lookup must use the R.id spelling.
      id = R.id.bottom_panel;
      LinearLayout bottomPanel = rootView.findViewById(id);
      if (bottomPanel == null) {
        break missingId;
      }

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

      id = R.id.video_view;
      VideoView videoView = rootView.findViewById(id);
      if (videoView == null) {
        break missingId;
      }

      // The root is cast only after all six views are found. A root that is not a FrameLayout
      // therefore fails with ClassCastException, and only when no view is missing.
      return new FragmentVideoPlayerBinding((FrameLayout) rootView, bottomPanel, iBtnPlay,
          playedTime, seekBar, totalTime, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
