package asia.keepdata.comlibrary.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentSettingInfoBinding
import asia.keepdata.httplibrary.common.HttpPreferences

/**
 * Shows the account, the device, the storage, the servers and the options the server sets (cache,
 * automatic sign-out, automatic device id); nothing here is edited. Receives KpUIHandler.infoHandler
 * messages (0 cache, 1 automatic sign-out, 2 automatic device id), which redraw the screen.
 */
class MenuInfoFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)

    private lateinit var mBinding: FragmentSettingInfoBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        mBinding = FragmentSettingInfoBinding.inflate(inflater, container, false)

        // The values are shown only, so every field is locked.
        with(mBinding) {
            val server = inclServerInfo
            listOf(etKigyoCode, etUserID, etDeviceId, etStorageCapacity, cbUseCache, cbAutoSignOut,
                server.etServerName, server.etServerPort, server.etAuthServerName, server.etAuthServerPort,
                server.cbUseProxy, server.etProxyServerName, server.etProxyServerPort, server.etProxyUserId,
                server.etProxyPassword).forEach { it.isEnabled = false }
            if (!OemDifference.dispServerInfo()) server.llConnectInfo.visibility = View.GONE
        }

        dispInfo()

        KpUIHandler.infoHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // 0 cache, 1 automatic sign-out, 2 automatic device id changed on the server.
                    0, 1, 2 -> dispInfo()
                }
            }
        }

        return mBinding.root
    }

    /**
     * Fills the screen from a new KpPreferences, whose values are read when it is built.
     */
    private fun dispInfo() {
        val context = requireContext()
        val prefs = KpPreferences(context)

        with(mBinding) {
            // As on the login screen: with the company code hidden, the user id is "user@company".
            if (OemDifference.dispCorpId()) {
                trKigyoCode.visibility = View.VISIBLE
                tvKigyoCode.setText(OemDifference.labelKigyoCode)
                etKigyoCode.setText(prefs.kigyoCode)
                etUserID.setText(prefs.userId)
            } else {
                trKigyoCode.visibility = View.GONE
                etUserID.setText(String.format("%s@%s", prefs.userId, prefs.kigyoCode))
            }

            // The id is made at sign-in with the automatic device id, so it is shown only without.
            trDeviceId.visibility = if (prefs.isAutoDeviceId) View.GONE else View.VISIBLE
            etDeviceId.setText(HttpPreferences(context).deviceId)

            etStorageCapacity.setText(KpUtils.getDispCapacity(prefs.capacityInfo))

            with(inclServerInfo) {
                etServerName.setText(prefs.storageServerName)
                etServerPort.setText(prefs.storageServerPort)
                etAuthServerName.setText(prefs.authServerName)
                etAuthServerPort.setText(prefs.authServerPort)
                cbUseProxy.isChecked = prefs.isUseProxy
                etProxyServerName.setText(prefs.proxyServerName)
                etProxyServerPort.setText(prefs.proxyServerPort)
                etProxyUserId.setText(prefs.proxyUserId)
                etProxyPassword.setText(prefs.proxyPassword)
            }

            cbUseCache.isChecked = prefs.isUseCache
            cbAutoSignOut.isChecked = prefs.isAutoSignOut

            appVersion.text = getString(R.string.info_label_version, prefs.appVersionName)
            copyright.text = getString(R.string.info_label_copyright, getString(OemDifference.appName))
        }
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        // Clears the handler set in onCreateView and its queued messages, so messages no longer reach a closed screen.
        KpUIHandler.infoHandler?.removeCallbacksAndMessages(null)
        KpUIHandler.infoHandler = null
        super.onDestroyView()
    }
}
