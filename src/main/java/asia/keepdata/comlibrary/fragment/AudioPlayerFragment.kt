/*
 * Plays one local audio file, passed in as an IntentInfo argument, with a play/pause button, a
 * seek bar and elapsed/total time labels. newInstance stores the IntentInfo in the arguments,
 * onCreate reads it back, and onCreateView creates and prepares the MediaPlayer before wiring its
 * listeners to the inflated views. A main-looper handler reruns seekRunnable every PERIOD
 * milliseconds to copy the playback position into the seek bar and label, while user drags on the
 * bar seek the player. onDestroyView stops that loop and releases the player, so the player lives
 * only as long as the view.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentAudioPlayerBinding
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dialog.CommonDialog

class AudioPlayerFragment : Fragment() {
    private val logger = Logger(javaClass.simpleName)
    private lateinit var mDataInfo: IntentInfo
    private lateinit var mBinding: FragmentAudioPlayerBinding
    private lateinit var mPlayer: MediaPlayer
    private lateinit var mPrefs: KpPreferences
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every PERIOD, so the bar and label refresh about twice a second; it keeps
     * running while paused or finished until onDestroyView removes it.
     */
    private val seekRunnable = object : Runnable {
        override fun run() {
            mBinding.seekBar.progress = mPlayer.currentPosition
            mBinding.playedTime.text = KpUtils.formatMillisecond(mPlayer.currentPosition)
            handler.postDelayed(this, PERIOD)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! makes a bundle without ARG_DATA_INFO throw here; with no bundle at all,
            // mDataInfo stays uninitialised and its first read in onCreateView throws.
            mDataInfo = it.getParcelable(ARG_DATA_INFO)!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        logger.d("onCreateView")
        setHasOptionsMenu(true)
        mPrefs = KpPreferences(context!!)
        // Must run before the listeners below are attached, since they are set directly on
        // mPlayer.
        prepareMp(context!!)
        mBinding = FragmentAudioPlayerBinding.inflate(inflater, container, false)
        mBinding.apply {
            tvRecName.text = mDataInfo.fileName

            iBtnPlay.apply {
                // Stays disabled until the prepared listener enables it and gives the seek bar its
                // range.
                isEnabled = false
                setImageResource(R.mipmap.ic_voice_play)
                setColorFilter(Color.BLACK)
                setOnClickListener {
                    playOrStop(context)
                    // Each tap posts the position loop, so it starts on the first press.
                    this@AudioPlayerFragment.handler.post(seekRunnable)
                }
            }
            mPlayer.setOnPreparedListener {
                iBtnPlay.isEnabled = true
                totalTime.text = KpUtils.formatMillisecond(mPlayer.duration)
                // Seek bar units are milliseconds, so progress feeds seekTo directly: a duration
                // of 90000 gives max 90000, and dragging to the middle seeks to 45000.
                seekBar.max = mPlayer.duration
            }
            mPlayer.setOnCompletionListener {
                iBtnPlay.setImageResource(R.mipmap.ic_voice_play)
                // Uses duration rather than currentPosition so the labels and bar show the exact
                // end.
                playedTime.text = KpUtils.formatMillisecond(mPlayer.duration)
                seekBar.progress = mPlayer.duration
                CommonDialog.toast(context!!, getString(
                    R.string.message_player_end,
                    mDataInfo.fileName
                ))
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; the player is reloaded from the same local path.
            mPlayer.setOnErrorListener { mp, _, _ ->
                // Reset keeps the listeners set above attached to the same player.
                mp!!.reset()
                try {
                    mp.setDataSource(mDataInfo.localPath)
                    mp.prepare()
                } catch (e: Exception) {
                    e.printStackTrace()
                    CommonDialog.toast(context!!, getString(R.string.server_error))
                }
                true
            }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags seek; the runnable's own progress updates arrive with
                    // fromUser false and are ignored, which avoids seeking back into the player on
                    // every refresh.
                    if (fromUser) {
                        mPlayer.seekTo(progress)
                        playedTime.text = KpUtils.formatMillisecond(mPlayer.currentPosition)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
        }

        return mBinding.root
    }

    /**
     * Loads localPath synchronously; on failure it only shows the server_error toast, leaving
     * mPlayer created but unprepared.
     */
    private fun prepareMp(context: Context) {
        try {
            mPlayer = MediaPlayer()
            mPlayer.setDataSource(mDataInfo.localPath)
            mPlayer.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            CommonDialog.toast(context, getString(R.string.server_error))
        }
    }

    /**
     * Chooses by isPlaying and keeps the button icon in step; any exception from pause or start is
     * caught and shown as a toast.
     */
    private fun playOrStop(context: Context) {
        try {
            if (mPlayer.isPlaying) {
                mPlayer.pause()
                mBinding.iBtnPlay.setImageResource(R.mipmap.ic_voice_play)
            } else {
                mPlayer.start()
                mBinding.iBtnPlay.setImageResource(R.mipmap.ic_voice_pause)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CommonDialog.toast(context, getString(R.string.server_error))
        }
    }

    override fun onStart() {
        logger.d("onStart")
        super.onStart()
    }

    override fun onResume() {
        logger.d("onResume")
        super.onResume()
    }

    override fun onPause() {
        logger.d("onPause")
        super.onPause()
    }

    override fun onStop() {
        logger.d("onStop")
        super.onStop()
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        // The runnable is removed before release, since a pending run would read currentPosition
        // from a released player.
        handler.removeCallbacks(seekRunnable)
        mPlayer.release()
        super.onDestroyView()
    }

    companion object {
        /**
         * Refresh period in milliseconds for seekRunnable; ARG_DATA_INFO is the bundle key shared
         * by newInstance and onCreate.
         */
        private const val PERIOD = 500L
        private const val ARG_DATA_INFO = "data_info"

        @JvmStatic
        fun newInstance(dataInfo: IntentInfo) =
            AudioPlayerFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_DATA_INFO, dataInfo)
                }
            }
    }
}
