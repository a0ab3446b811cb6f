/*
 * Plays one local video file passed in as an IntentInfo argument, with a play/pause button, a seek
 * bar and a bottom control panel that hides itself. Each resume reloads the file and marks the
 * player prepared. The VideoView's prepared callback then restores the saved position and starts
 * playback through playOrStop. That call also starts a 500 ms updater that moves the seek bar and
 * the elapsed-time text. Pausing the fragment pauses the video, saves its position and stops the
 * updater, so the next resume picks up where it left off.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentVideoPlayerBinding
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import java.util.concurrent.atomic.AtomicInteger

class VideoPlayerFragment : Fragment() {
    private val logger: Logger = Logger(this.javaClass.simpleName)

    private var mPrefs: KpPreferences? = null

    private lateinit var mBinding: FragmentVideoPlayerBinding

    /**
     * Set only in onCreate from the "data_info" argument, so the fragment must be built through
     * newInstance or later reads of this property throw.
     */
    private lateinit var mDataInfo: IntentInfo

    /**
     * Position in milliseconds captured in onPause and sought to after the next prepare; it stays
     * 0 on first showing, so playback starts from the beginning.
     */
    private var stopPosition = 0

    /**
     * Holds one STATUS_ constant: NO_START after the view is created, PREPARED once a path is set
     * and a prepare is awaited, and PLAYED after playOrStop has started playback from that
     * prepare.
     */
    private val playerStatus = AtomicInteger()

    private val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Posted 5000 ms after the panel is shown, and removed whenever the panel is hidden or must
     * stay visible.
     */
    private val mDismissUiControlRunner: Runnable = Runnable {
        mBinding.bottomPanel.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Throws if arguments exist but lack this key.
            mDataInfo = it.getParcelable("data_info")!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logger.d("onCreateView")
        setHasOptionsMenu(true)

        mPrefs = KpPreferences(context!!)

        playerStatus.set(STATUS_NO_START)
        mBinding = FragmentVideoPlayerBinding.inflate(inflater, container, false)

        mBinding.iBtnPlay.setOnClickListener {
            // While the video is still preparing, the prepared listener starts playback itself.
            if (playerStatus.get() != STATUS_PREPARED) {
                playOrStop(context!!)
            }
        }

        mBinding.videoView.apply {
            // Inside apply, context resolves to the VideoView's own non-null context, because the
            // view is the receiver.
            setOnPreparedListener {
                // Only handle the prepare that follows a fresh setVideoPath
                if (playerStatus.get() == STATUS_PREPARED) {
                    mBinding.totalTime.text = KpUtils.formatMillisecond(mBinding.videoView.duration)
                    // Seek bar units are milliseconds, so progress can be passed straight to
                    // seekTo and set from currentPosition.
                    mBinding.seekBar.max = mBinding.videoView.duration
                    mBinding.videoView.seekTo(stopPosition)

                    // Play automatically when the app return to foreground
                    playOrStop(context)
                }
            }
            // Status stays PLAYED after completion, so the next tap on the play button restarts
            // from the beginning without reloading the file.
            setOnCompletionListener {
                mBinding.videoView.seekTo(0)
                mBinding.iBtnPlay.setImageResource(R.mipmap.ic_voice_play)

                mHandler.removeCallbacks(mDismissUiControlRunner)
                mBinding.bottomPanel.visibility = View.VISIBLE
            }
            // ACTION_DOWN toggles the panel, and returning false leaves the event unconsumed.
            setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    if (mBinding.bottomPanel.visibility == View.VISIBLE) {
                        mHandler.removeCallbacks(mDismissUiControlRunner)
                        mBinding.bottomPanel.visibility = View.GONE
                    } else {
                        mBinding.bottomPanel.visibility = View.VISIBLE

                        mHandler.removeCallbacks(mDismissUiControlRunner)
                        mHandler.postDelayed(mDismissUiControlRunner, 5000)
                    }
                }
                false
            }
        }

        mBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Ignoring non-user changes stops the updater's own progress writes from seeking
                // the video onto itself.
                if (fromUser) {
                    mBinding.videoView.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        return mBinding.root
    }

    /**
     * Pauses if playing. Otherwise, NO_START only sets the path and returns, leaving the prepared
     * listener to start playback; any other status starts the video and shows the panel for 5 s.
     * Example: onResume sets PREPARED, the prepare fires, this call starts the video, posts
     * seekRunnable and moves to PLAYED. After that, button taps only pause or resume.
     */
    private fun playOrStop(context: Context) {
        try {
            if (mBinding.videoView.isPlaying) {
                mBinding.videoView.pause()
                mBinding.iBtnPlay.setImageResource(R.mipmap.ic_voice_play)
            } else {
                if (playerStatus.get() == STATUS_NO_START) {
                    mBinding.videoView.setVideoPath(mDataInfo.localPath)
                    playerStatus.set(STATUS_PREPARED)

                    // Leaves the whole function, so the updater block below is skipped.
                    return
                } else {
                    mBinding.videoView.start()
                    mBinding.iBtnPlay.setImageResource(R.mipmap.ic_voice_pause)
                    mBinding.bottomPanel.visibility = View.VISIBLE

                    mHandler.removeCallbacks(mDismissUiControlRunner)
                    mHandler.postDelayed(mDismissUiControlRunner, 5000)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CommonDialog.toast(context, getString(R.string.server_error))
        }

        // Only the call coming from a fresh prepare starts the updater, so it is posted once per
        // resume rather than on every tap.
        if (playerStatus.get() == STATUS_PREPARED) {
            mHandler.post(seekRunnable)
            playerStatus.set(STATUS_PLAYED)
        }
    }

    private val seekRunnable: Runnable = object : Runnable {
        override fun run() {
            mBinding.apply {
                seekBar.progress = videoView.currentPosition
                playedTime.text = KpUtils.formatMillisecond(videoView.currentPosition)
            }

            // Keeps rescheduling itself every PERIOD ms until onPause removes it.
            mHandler.postDelayed(this, PERIOD)
        }
    }

    override fun onStart() {
        logger.d("onStart")
        super.onStart()
    }

    override fun onResume() {
        logger.d("onResume")

        // Reloading on each resume triggers a new prepare, which seeks to stopPosition and resumes
        // playback automatically.
        mBinding.videoView.setVideoPath(mDataInfo.localPath)
        playerStatus.set(STATUS_PREPARED)

        super.onResume()
    }

    override fun onPause() {
        logger.d("onPause")

        if (mBinding.videoView.isPlaying) {
            mBinding.videoView.pause()
            mBinding.iBtnPlay.setImageResource(R.mipmap.ic_voice_play)
        }
        // Read after pausing, so the saved position matches the frame left on screen.
        stopPosition = mBinding.videoView.currentPosition
        // The updater is posted again by the prepared listener after the next resume.
        mHandler.removeCallbacks(seekRunnable)

        super.onPause()
    }

    override fun onStop() {
        logger.d("onStop")
        super.onStop()
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        super.onDestroyView()
    }

    companion object {
        private const val PERIOD: Long = 500

        private const val STATUS_NO_START = 0 //未开始
        private const val STATUS_PREPARED = 1 //已准备
        private const val STATUS_PLAYED = 2 //已开始播放

        @JvmStatic
        fun newInstance(dataInfo: IntentInfo): VideoPlayerFragment {
            val fragment = VideoPlayerFragment()

            val args = Bundle()
            // Uses the same key that onCreate reads back.
            args.putParcelable("data_info", dataInfo)
            fragment.arguments = args

            return fragment
        }
    }
}
