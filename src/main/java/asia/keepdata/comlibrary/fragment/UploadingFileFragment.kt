package asia.keepdata.comlibrary.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.adapter.FolderListAdapter
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.FragmentFolderListBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.realmlibrary.KpRealm

/**
 * The upload queue, the tablet's counterpart of the phone's "uploading" folder: one row per file
 * waiting in KpRealm, with the progress UploadThread reports through HttpHandler.progressUpload.
 * While uploading is stopped a row can be taken out of the queue.
 */
class UploadingFileFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)

    private lateinit var mBinding: FragmentFolderListBinding
    private lateinit var mFlAdapter: FolderListAdapter
    private lateinit var mPrefs: KpPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        mPrefs = KpPreferences(requireContext())
        mBinding = FragmentFolderListBinding.inflate(inflater, container, false)

        mBinding.txtFolderPath.text = getString(R.string.folder_uploading)
        mBinding.llButtons.visibility = View.GONE
        mBinding.viewLine.setBackgroundColor(ResComm(requireContext()).getColor(OemDifference.lineColor(0)))
        mBinding.lSwipeRefresh.setColorSchemeColors(ResComm(requireContext()).colTeal600)
        mBinding.lSwipeRefresh.setOnRefreshListener {
            mBinding.lSwipeRefresh.isRefreshing = false
            dispUploadList()
        }

        mBinding.rvFolderList.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            // Always the list layout, whatever the display mode.
            mFlAdapter = FolderListAdapter(context, FolderListFragment.getUploadList(), true)
            adapter = mFlAdapter
        }
        mFlAdapter.setOnItemClickListener(object : FolderListAdapter.OnItemClickListener {
            override fun onClick(view: View, data: FolderInfo) {
                deleteUpload(data)
            }
            override fun onLongClick(view: View, data: FolderInfo) {}
            override fun onMenuClick(view: View, data: FolderInfo) {
                deleteUpload(data)
            }
        })

        HttpHandler.progressUpload = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // obj is a Pair(local path, "n%"); status 0 means the file has been sent.
                val result = msg.obj as? Pair<*, *> ?: return
                mFlAdapter.changeProgress(msg.what, result.first as String, result.second as String)
            }
        }

        return mBinding.root
    }

    override fun onResume() {
        logger.d("onResume")
        super.onResume()
        dispUploadList()
    }

    private fun dispUploadList() {
        mFlAdapter.setDataList(FolderListFragment.getUploadList())
    }

    /**
     * Only a stopped queue gives up a file; a file may be on its way to the server otherwise.
     */
    private fun deleteUpload(data: FolderInfo) {
        if (!mPrefs.isUploadStopped) {
            CommonDialog.toast(requireContext(), getString(R.string.message_uploading_delete))
            return
        }
        CommonDialog.showDeleteDialog(requireContext(), KpConstants.ActionId.DELETE_UPLOAD, data.fName)
        CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                val realm = KpRealm.getInstance()
                KpRealm.deleteUploadData(realm, data.fullPath)
                KpRealm.close(realm)
                dispUploadList()
            }
        })
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        // Clears the handler set in onCreateView, so progress no longer reaches a closed screen.
        HttpHandler.progressUpload = null
        mFlAdapter.haltThumbnailThread()
        super.onDestroyView()
    }
}
