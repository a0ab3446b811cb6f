package asia.keepdata.comlibrary.fragment

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.common.CameraExifInfo
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.LocationClientManager
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentImageBinding
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.comlibrary.service.UploadThread
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.realmlibrary.KpRealm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

/**
 * Picture viewer over a list of pictures, opened at one index.
 *
 * A picture with a resource name is downloaded from the storage server; an offline one is
 * decrypted from the offline folder; one without (a photo just taken, a queued upload) is read
 * from its local path in fullPath. Tapping the picture shows or hides the bottom panel, whose
 * buttons step to the previous and next picture. In openMode 0 (a photo just taken) the panel
 * instead queues the photo for upload or deletes it, and either closes the viewer. A new photo's
 * EXIF is rewritten by CameraExifInfo before it is queued; where the place of photos is recorded
 * (KpPreferences.isConfirmGps, whose GPS check MainActivity makes), it gets the fix that
 * LocationClientManager follows while the photo is shown.
 */
class ImageFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)
    private lateinit var mBinding: FragmentImageBinding
    private lateinit var mFileAsync: FileAsyncModel
    private lateinit var mImageList: ArrayList<FolderInfo>
    private var mIndex = 0
    private var mOpenMode = 4
    private var mLocation: LocationClientManager? = null

    companion object {
        private const val ARG_INDEX = "index"
        private const val ARG_IMAGE_LIST = "image_list"
        private const val ARG_OPEN_MODE = "open_mode"

        /** Longest side a picture is decoded to. */
        private const val MAX_IMAGE_SIZE = 2048

        @JvmStatic
        fun newInstance(index: Int, imageList: ArrayList<FolderInfo>, openMode: Int): ImageFragment {
            return ImageFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_INDEX, index)
                    putParcelableArrayList(ARG_IMAGE_LIST, imageList)
                    putInt(ARG_OPEN_MODE, openMode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments!!.let {
            mIndex = it.getInt(ARG_INDEX)
            mImageList = it.getParcelableArrayList(ARG_IMAGE_LIST)!!
            mOpenMode = it.getInt(ARG_OPEN_MODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.d("onCreateView")
        mFileAsync = FileAsyncModel(this)
        mBinding = FragmentImageBinding.inflate(inflater, container, false)

        mBinding.photoView.setOnClickListener {
            mBinding.bottomPanel.visibility =
                if (mBinding.bottomPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        mBinding.btnAction1.setImageResource(android.R.drawable.ic_media_previous)
        mBinding.btnAction1.setOnClickListener { showImage(mIndex - 1) }
        mBinding.btnAction2.setImageResource(android.R.drawable.ic_media_next)
        mBinding.btnAction2.setOnClickListener { showImage(mIndex + 1) }
        mBinding.btnAction3.setImageResource(android.R.drawable.ic_menu_upload)
        mBinding.btnAction3.setOnClickListener { uploadNewImage() }
        mBinding.btnDeleteImage.setImageResource(android.R.drawable.ic_menu_delete)
        mBinding.btnDeleteImage.setOnClickListener { deleteNewImage() }

        val isNew = mOpenMode == 0
        mBinding.btnAction1.visibility = if (isNew) View.GONE else View.VISIBLE
        mBinding.btnAction2.visibility = if (isNew) View.GONE else View.VISIBLE
        mBinding.btnAction3.visibility = if (isNew) View.VISIBLE else View.GONE
        mBinding.btnDeleteImage.visibility = if (isNew) View.VISIBLE else View.GONE
        if (isNew && KpPreferences(requireContext()).isConfirmGps) {
            mLocation = LocationClientManager(this).also { it.startLocationUpdates() }
        }

        showImage(mIndex)
        return mBinding.root
    }

    private fun showImage(index: Int) {
        if (index < 0 || index >= mImageList.size) {
            return
        }
        mIndex = index
        // Stepping stops at both ends of the list.
        mBinding.btnAction1.isEnabled = index > 0
        mBinding.btnAction2.isEnabled = index < mImageList.size - 1
        val item = mImageList[index]
        requireActivity().title = item.fName
        mBinding.photoView.setImageDrawable(null)
        when {
            item.isOfflineMode -> {
                val localPath = KpUtils.getLocalSavePath(item.fName, item.resourceName)
                val parentInfo = KpUIHandler.offlineService?.getOfflineParentInfo(item) ?: return
                val realPath = KpUIHandler.offlineService?.itemToRealPath(parentInfo, item.folderId) ?: ""
                UtilsFile.decryptFile(realPath, localPath)
                setImage(localPath)
            }
            item.resourceName.isEmpty() -> setImage(item.fullPath)
            else -> {
                // openFile leaves pictures alone, so the downloaded file only comes back here.
                mFileAsync.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
                    override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                        // A reply for a picture no longer shown is dropped.
                        if (mImageList[mIndex] !== item || !isAdded) {
                            return
                        }
                        if (httpRet.statusCode == HttpURLConnection.HTTP_OK ||
                            httpRet.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                            setImage(localPath)
                        }
                    }
                })
                mFileAsync.downloadFileAsync(item, KpConstants.ActionId.OPEN_FILE)
            }
        }
    }

    private fun setImage(localPath: String) {
        mBinding.photoView.setImageBitmap(decodeImage(localPath))
    }

    /**
     * Decodes the file, halving its size until its longest side fits MAX_IMAGE_SIZE. Null when the
     * file is not a readable picture.
     */
    private fun decodeImage(localPath: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(localPath, options)
        var sampleSize = 1
        while (options.outWidth / sampleSize > MAX_IMAGE_SIZE || options.outHeight / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(localPath, options)
    }

    /**
     * Queues the photo just taken for the album upload folder, as a camera video is queued.
     */
    private fun uploadNewImage() {
        val localPath = mImageList[mIndex].fullPath
        val isSaveGps = mLocation != null
        mBinding.btnAction3.isEnabled = false
        CoroutineScope(Dispatchers.Main).launch {
            // Off the main thread: without a fix yet, CameraExifInfo waits up to 10 s for one.
            withContext(Dispatchers.IO) {
                CameraExifInfo(localPath).apply {
                    isSaveGpsInfo = isSaveGpsInfo || isSaveGps
                    parserUserComment(CameraExifInfo.CommentInfo())
                    saveUserComment(null)
                }
            }
            KpRealm.addUploadData(0, localPath, KpUtils.getCloudPath(0, UtilsFile.getFileName(localPath)))
            // The permit is released only after the upload record exists.
            UploadThread.releasePermit()
            activity?.run {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /** Location updates asked for the permission (1001) start once it is granted. */
    fun requestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == 1001 && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            mLocation?.startLocationUpdates()
        }
    }

    override fun onDestroyView() {
        mLocation?.stopLocationUpdates()
        super.onDestroyView()
    }

    private fun deleteNewImage() {
        UtilsFile.deleteFile(mImageList[mIndex].fullPath)
        requireActivity().setResult(Activity.RESULT_CANCELED)
        requireActivity().finish()
    }
}
