package asia.keepdata.comlibrary.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.adapter.OfflineListAdapter
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentOfflineSettingBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.httplibrary.dataclass.FolderInfo

/**
 * The offline items of My folder and of the share folder, each with its offline check and state.
 * A load button queues every checked item of its list for download. The lists hold the
 * OfflineService's own items, since the adapter finds the item being downloaded by identity.
 * MainActivity calls refreshAdapterData when the service reports a change (message 0).
 */
class OfflineSettingFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)

    private lateinit var mBinding: FragmentOfflineSettingBinding
    private lateinit var mMyAdapter: OfflineListAdapter
    private lateinit var mShareAdapter: OfflineListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        val context = requireContext()
        val prefs = KpPreferences(context)
        val offlineService = KpUIHandler.offlineService

        mBinding = FragmentOfflineSettingBinding.inflate(inflater, container, false)

        mMyAdapter = OfflineListAdapter(context, offlineService?.getOfflineItems() ?: listOf(), offlineService)
        mShareAdapter = OfflineListAdapter(context, offlineService?.getOfflineShareItems() ?: listOf(), offlineService)
        mBinding.myfolderlist.adapter = mMyAdapter
        mBinding.sharefolderlist.adapter = mShareAdapter

        // Each list can be loaded only while its kind of folder may be kept offline.
        mBinding.btnMyFolderLoad.isEnabled = prefs.isEnabledOffline && prefs.isUseOfflineMyFolder
        mBinding.btnMyFolderLoad.setOnClickListener { loadItems(mMyAdapter.listItems) }
        mBinding.btnShareFolderLoad.isEnabled = prefs.isEnabledOffline && prefs.isUseOfflineShareFolder
        mBinding.btnShareFolderLoad.setOnClickListener { loadItems(mShareAdapter.listItems) }

        // Checking turns off the items whose time limit has passed and tells what it did.
        mBinding.checkboxCheckIsOver.setOnClickListener {
            if (mBinding.checkboxCheckIsOver.isChecked) {
                val isTurnedOff = KpUIHandler.offlineService?.isTurnOffFromTime() ?: false
                mBinding.offlineCheckOverID.setText(
                    if (isTurnedOff) R.string.offline_setting_check_over_off else R.string.offline_setting_check_over_none)
                refreshAdapterData()
            } else {
                mBinding.offlineCheckOverID.text = ""
            }
        }

        return mBinding.root
    }

    /**
     * Queues every item of the list that is checked for offline use.
     */
    private fun loadItems(items: List<FolderInfo>?) {
        val offlineService = KpUIHandler.offlineService ?: return
        offlineService.setCancelFlag(false)
        if (!KpUtils.isNetworkAvailable(requireContext())) {
            CommonDialog.alert(requireContext(), R.string.offline_dialog_title_error,
                getString(R.string.offline_dialog_message_networkerror))
            return
        }
        items?.filter { it.isOffline }?.forEach { offlineService.pushDownloadItemToQueue(it) }
    }

    /**
     * Reads both lists again from the OfflineService, which replaces them when it has read the
     * server, and redraws the rows with their current state.
     */
    fun refreshAdapterData() {
        if (!this::mMyAdapter.isInitialized) return
        val offlineService = KpUIHandler.offlineService
        mMyAdapter.listItems = offlineService?.getOfflineItems() ?: listOf()
        mShareAdapter.listItems = offlineService?.getOfflineShareItems() ?: listOf()
        mMyAdapter.notifyDataSetChanged()
        mShareAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        logger.d("onResume")
        super.onResume()
        refreshAdapterData()
    }
}
