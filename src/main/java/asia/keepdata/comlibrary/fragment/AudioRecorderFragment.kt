/*
 * Records microphone audio into a 3GP file in the upload directory, shows the elapsed seconds, and
 * lets the user save the file as an upload entry or discard it. One MediaRecorder, created in
 * onCreateView, is reused throughout. The record button calls prepareMr then startMr, or stopMr
 * while recording. Stopping resets the recorder so it can be prepared again. A main-looper handler
 * runs schRunnable once per second to advance mRecorderTime, and that counter decides whether
 * saving or the discard dialog is offered. onDestroyView releases the recorder and deletes a file
 * that was still being recorded.
 */
package asia.keepdata.comlibrary.fragment

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.RuntimePermission
import asia.keepdata.comlibrary.databinding.FragmentAudioRecorderBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.realmlibrary.KpRealm
import androidx.fragment.app.Fragment

class AudioRecorderFragment : Fragment() {
    private lateinit var mBinding: FragmentAudioRecorderBinding
    private lateinit var mPrefs: KpPreferences
    private val logger = Logger(this.javaClass.simpleName)

    /**
     * Created once per view; stop and reset return it to the idle state so prepareMr can configure
     * it again, and onDestroyView releases it.
     */
    private lateinit var mRecorder: MediaRecorder
    /**
     * Path of the current recording; it is set to empty whenever the file is deleted or discarded.
     */
    private var mOutFilePath = ""
    private var mIsRecording = false
    /**
     * Elapsed whole seconds counted by schRunnable, multiplied by 1000 before formatting; zero
     * means there is no finished recording to save or discard.
     */
    private var mRecorderTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        logger.d("onCreateView")
        // Needed for onCreateOptionsMenu to be called, which supplies the save and close items.
        setHasOptionsMenu(true)
        val context = requireContext()
        mPrefs = KpPreferences(context)
        mRecorder = MediaRecorder()
        mBinding = FragmentAudioRecorderBinding.inflate(inflater, container, false)

        mBinding.tvRecTime.text = KpUtils.formatMillisecond(mRecorderTime * 1000)
        mBinding.iBtnRec.setImageResource(OemDifference.recVoiceIcon(true))
        mBinding.iBtnRec.setOnClickListener {
            // A finished recording already exists, so pressing the button offers to discard it
            // rather than record over it; passing false keeps the activity open after discarding.
            if(mRecorderTime > 0L && !mIsRecording) {
                confCancelEdit(false)
                return@setOnClickListener
            }
            if(!mIsRecording) {
                // On Android M and later, recording waits for the record-audio permission; if it
                // still has to be asked for, requestPermissionsResult starts recording after a
                // grant using request code 1003.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (RuntimePermission.checkRecordAudio(this, 1003)) {
                        if (prepareMr(requireContext())) {
                            startMr(requireContext())
                        }
                    }
                } else {
                    if (prepareMr(requireContext())) {
                        startMr(requireContext())
                    }
                }
            } else {
                stopMr()
            }
        }
        return mBinding.root
    }

    private fun prepareMr(context: Context): Boolean {
        try {
            val fileName = KpUtils.makeFileName("REC", ".3gp")
            mOutFilePath = MyApplication.pathUpload + "/" + fileName
            // MediaRecorder requires this order (source, format, encoder and file, then prepare);
            // any exception shows a toast and returns false so startMr is skipped.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mRecorder.setOutputFile(mOutFilePath)
            mRecorder.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            val message = getString(R.string.server_error)
            CommonDialog.toast(context, message)
            return false
        }
        return true
    }

    private fun startMr(context: Context) {
        try {
            // handler.post runs schRunnable at once, so the display shows 0 and the counter
            // becomes 1 before the first delayed tick.
            mRecorderTime = 0
            mRecorder.start()
            mIsRecording = true
            handler.post(schRunnable)
            mBinding.iBtnRec.setImageResource(OemDifference.recVoiceIcon(false))
        } catch (e: IllegalStateException) {
            val title = R.string.title_error
            val message = context.getString(R.string.microphone_IllegalStateException)
            // On a start failure the dialog callback deletes the output and resets the recorder so
            // the next press can prepare it again; mIsRecording stays false.
            CommonDialog.alert(context, title, message) { _, _ ->
                UtilsFile.deleteFile(mOutFilePath)
                mOutFilePath = ""
                mRecorder.reset()
            }
        }
    }

    private fun stopMr() {
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when it
            // is called right after start; the catch block then discards the file and zeroes the
            // counter.
            mRecorder.stop()
            mRecorder.reset()
            mIsRecording = false
            handler.removeCallbacks(schRunnable)
            // The runnable shows the value before incrementing, so this shows the final count; for
            // example, after 3 ticks the display read 2, mRecorderTime is 3, and 3 seconds is
            // shown here.
            mBinding.tvRecTime.text = KpUtils.formatMillisecond(mRecorderTime * 1000)
            mBinding.iBtnRec.setImageResource(OemDifference.recVoiceIcon(true))
            // Makes onPrepareOptionsMenu recompute whether save is enabled.
            requireActivity().invalidateOptionsMenu()
        } catch (e: RuntimeException) {
            e.printStackTrace()
            mRecorder.reset()
            mIsRecording = false
            handler.removeCallbacks(schRunnable)
            UtilsFile.deleteFile(mOutFilePath)
            mOutFilePath = ""
            mRecorderTime = 0
            mBinding.tvRecTime.text = KpUtils.formatMillisecond(mRecorderTime * 1000)
            mBinding.iBtnRec.setImageResource(OemDifference.recVoiceIcon(true))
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

    fun requestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        logger.d("requestCode: $requestCode, permissions: $permissions")
        // Only request code 1003 is handled, and only the first result is checked, because that
        // request asks for the single record-audio permission.
        if (grantResults.isEmpty()) {
            return
        }

        if (requestCode == 1003) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (prepareMr(requireContext())) {
                    startMr(requireContext())
                }
            } else {
                CommonDialog.settingsPermissionDialog(requireContext(), requestCode)
            }
        }
    }

    /**
     * On confirmation the dialog deletes the file and clears the counter, which disables save;
     * when isClosed is true it also finishes the activity. The listener is registered after the
     * dialog is shown and ignores its arguments.
     */
    fun confCancelEdit(isClosed: Boolean = true) {
        val title = getString(R.string.menu_audio)
        CommonDialog.showDisposeDialog(requireContext(), title)
        CommonDialog.setOnDialogClickListener(object: CommonDialog.OnDialogClickListener{
            override fun onClick(
                which: Int,
                fileName: String,
                itemIds: ArrayList<Int>
            ) {
                UtilsFile.deleteFile(mOutFilePath)
                mOutFilePath = ""
                mRecorderTime = 0
                mBinding.tvRecTime.text = KpUtils.formatMillisecond(mRecorderTime * 1000)
                requireActivity().invalidateOptionsMenu()
                if (isClosed) {
                    requireActivity().finish()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.for_save_data, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Save is enabled only when a stopped recording with a nonzero time exists.
        menu.findItem(R.id.menu_save).isEnabled = (mRecorderTime > 0L && !mIsRecording)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_save -> {
                KpRealm.addUploadData(
                    2,
                    mOutFilePath,
                    KpUtils.getCloudPath(2, UtilsFile.getFileName(mOutFilePath))
                )
                // The entry is stored through KpRealm before UploadThread.releasePermit is called,
                // and only then does the activity finish.
                UploadThread.releasePermit()
                requireActivity().finish()
            }

            R.id.menu_close -> {
                // Closing with a finished recording asks for confirmation; otherwise the activity
                // finishes directly, and a recording still in progress is then deleted by
                // onDestroyView.
                if(mRecorderTime > 0L && !mIsRecording) {
                    confCancelEdit()
                } else {
                    requireActivity().finish()
                }
            }
        }
        return true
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
        super.onDestroyView()
        // Pending ticks are removed before release so schRunnable cannot touch the binding after
        // the view is gone.
        handler.removeCallbacks(schRunnable)
        mRecorder.release()
        if (mIsRecording) {
            mIsRecording = false
            UtilsFile.deleteFile(mOutFilePath)
            mOutFilePath = ""
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    private val schRunnable: Runnable = object : Runnable {
        override fun run() {
            // Stops the loop when a tick was already queued as recording stopped.
            if (!mIsRecording) return
            mBinding.tvRecTime.text = KpUtils.formatMillisecond(mRecorderTime * 1000)
            ++mRecorderTime
            // Reschedules itself every PERIOD milliseconds until recording stops or the callbacks
            // are removed.
            handler.postDelayed(this, PERIOD)
        }
    }

    companion object {
        private const val PERIOD = (1000L) // 1초 간격
    }
}
