/*
 * Edits the storage, auth and proxy server settings held in KpPreferences through a dialog the
 * user cannot cancel. onCreateView loads each stored value into the included server-info form and
 * keeps the proxy fields' enabled state in step with the use-proxy checkbox. On Save it builds a
 * SettingInfo from the form, passes it to saveServerInfo and dismisses. Cancel dismisses without
 * writing, so edits exist only in the views until Save is tapped. The dialog style depends on
 * OemDifference.isTablet().
 */
package asia.keepdata.comlibrary.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.DialogSettingServerBinding
import asia.keepdata.comlibrary.dataclass.SettingInfo

class SettingServerDialog : DialogFragment() {

    private lateinit var mPrefs: KpPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, if (OemDifference.isTablet()) R.style.DialogNoTitle_Tab else R.style.DialogNoTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // Returning true for BACK consumes the key, so with setCancelable(false) only Save or
        // Cancel closes the dialog.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        val binding = DialogSettingServerBinding.inflate(inflater, container, false)
        val context = context!!

        mPrefs = KpPreferences(context)

        with(binding.inclServerInfo) {
            etServerName.setText(mPrefs.storageServerName)


            etServerPort.setText(mPrefs.storageServerPort)

            etAuthServerName.setText(mPrefs.authServerName)
            etAuthServerPort.setText(mPrefs.authServerPort)

            cbUseProxy.isChecked = mPrefs.isUseProxy

            etProxyServerName.setText(mPrefs.proxyServerName)
            etProxyServerPort.setText(mPrefs.proxyServerPort)
            etProxyUserId.setText(mPrefs.proxyUserId)
            etProxyPassword.setText(mPrefs.proxyPassword)

            // 接続先情報表示を設定しない場合は非表示
            if (!OemDifference.dispServerInfo())
                // Only visibility changes here; the fields were already filled, and the Save
                // handler reads every field regardless.
                llConnectInfo.visibility = View.GONE

            // Sets the starting enabled state from the stored flag; the click listener below keeps
            // it matched to the checkbox afterwards.
            if (!cbUseProxy.isChecked) {
                etProxyServerName.isEnabled = false
                etProxyServerPort.isEnabled = false
                etProxyUserId.isEnabled = false
                etProxyPassword.isEnabled = false
            }

            cbUseProxy.setOnClickListener {
                etProxyServerName.isEnabled = cbUseProxy.isChecked
                etProxyServerPort.isEnabled = cbUseProxy.isChecked
                etProxyUserId.isEnabled = cbUseProxy.isChecked
                etProxyPassword.isEnabled = cbUseProxy.isChecked
            }
        }


        binding.btnSave.setOnClickListener{
            // Arguments are positional and nearly all Strings, so their order must follow
            // SettingInfo's constructor: auth server before storage server, then the proxy flag
            // and proxy fields. Disabled proxy fields are still saved with whatever text they
            // hold.
            val settingInfo = SettingInfo(
                binding.inclServerInfo.etAuthServerName.text.toString(),
                binding.inclServerInfo.etAuthServerPort.text.toString(),
                binding.inclServerInfo.etServerName.text.toString(),
                binding.inclServerInfo.etServerPort.text.toString(),
                binding.inclServerInfo.cbUseProxy.isChecked,
                binding.inclServerInfo.etProxyServerName.text.toString(),
                binding.inclServerInfo.etProxyServerPort.text.toString(),
                binding.inclServerInfo.etProxyUserId.text.toString(),
                binding.inclServerInfo.etProxyPassword.text.toString()
            )

            mPrefs.saveServerInfo(settingInfo)

            dismiss()
        }

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        return binding.root
    }
}
