package asia.keepdata.comlibrary.fragment

import android.content.DialogInterface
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
import asia.keepdata.comlibrary.common.KpPrefsCallType
import asia.keepdata.comlibrary.common.KpPrefsFileType
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentSettingBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.CreateDeviceDialog
import asia.keepdata.comlibrary.dialog.SettingCallDialog
import asia.keepdata.comlibrary.dialog.UpdatePasswordDialog
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import asia.keepdata.realmlibrary.KpRealm

/**
 * The user's settings: the options kept in KpPreferences, the call method and caller name
 * dialogs, the password change, the device id, the upload folders, the default apps and sign-out.
 * Receives KpUIHandler.settingHandler message 2 when the server changes the automatic device id.
 */
class MenuSettingsFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)

    private lateinit var mBinding: FragmentSettingBinding
    private lateinit var mPrefs: KpPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        mPrefs = KpPreferences(requireContext())
        mBinding = FragmentSettingBinding.inflate(inflater, container, false)

        with(mBinding) {
            // The menu style is the user's choice only when the build leaves it open (style 2),
            // and only phones have the top menu.
            if (OemDifference.topStyle() == 2 && !OemDifference.isTablet()) {
                llSetTopMenu.visibility = View.VISIBLE
                rgMenuType.check(if (mPrefs.topMenuType == 0) rbMenuTypeList.id else rbMenuTypeTile.id)
                rgMenuType.setOnCheckedChangeListener { _, checkedId ->
                    mPrefs.topMenuType = if (checkedId == rbMenuTypeList.id) 0 else 1
                }
            } else {
                llSetTopMenu.visibility = View.GONE
            }

            // 0 starts the week on Sunday, 1 on Monday.
            rgCalStart.check(if (mPrefs.calStartWeekDay == 0) rbFromSunday.id else rbFromMonday.id)
            rgCalStart.setOnCheckedChangeListener { _, checkedId ->
                mPrefs.calStartWeekDay = if (checkedId == rbFromSunday.id) 0 else 1
            }

            cbDownloadLog.isChecked = mPrefs.isDownLoadLog
            cbDownloadLog.setOnClickListener { mPrefs.isDownLoadLog = cbDownloadLog.isChecked }

            cbFileAutoLock.isChecked = mPrefs.isFileAutoLock
            cbFileAutoLock.setOnClickListener { mPrefs.isFileAutoLock = cbFileAutoLock.isChecked }

            // Calls are placed from the phone book, and the caller name comes from it too.
            btnCallMethod.visibility = if (mPrefs.isEnabledPhoneBook) View.VISIBLE else View.GONE
            btnCallMethod.setOnClickListener {
                // Writes the defaults of the methods this build offers, keeping the choices
                // already made, so that the dialog has its items.
                KpPrefsCallType(requireContext()).initCallItems()
                SettingCallDialog.settingCallMethodDialog(requireContext())
            }
            btnCallNameDisp.visibility =
                if (mPrefs.isEnabledPhoneBook && OemDifference.dispIncomingToast()) View.VISIBLE else View.GONE
            btnCallNameDisp.setOnClickListener {
                SettingCallDialog.settingIncomingNameDialog(requireContext())
            }

            btnPDFNoteFont.visibility = if (mPrefs.isEnabledPdfNote) View.VISIBLE else View.GONE
            btnPDFNoteFont.setOnClickListener { selectPdfNoteFont() }

            btnUpPassword.visibility = if (mPrefs.isUseChangePassword) View.VISIBLE else View.GONE
            btnUpPassword.setOnClickListener {
                UpdatePasswordDialog().show(fragmentManager!!, "tag_update_password")
            }

            setDeviceIdButton()
            btnCreateDeviceId.setOnClickListener {
                CreateDeviceDialog.newInstance(1).show(fragmentManager!!, "tag_create_device")
            }

            btnClearUpFolder.setOnClickListener { clearUploadFolder() }
            btnClearApp.setOnClickListener { clearDefaultApps() }
            btnLogout.setOnClickListener { signOut() }
        }

        KpUIHandler.settingHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // 2: the server changed the automatic device id.
                    2 -> setDeviceIdButton()
                }
            }
        }

        return mBinding.root
    }

    /**
     * With the automatic device id the id is made at sign-in, so the button is shown only without
     * it. The flag is read again, because the server may have changed it since this screen opened.
     */
    private fun setDeviceIdButton() {
        val isAutoDeviceId = KpPreferences(requireContext()).isAutoDeviceId
        mBinding.btnCreateDeviceId.visibility = if (isAutoDeviceId) View.GONE else View.VISIBLE
    }

    private fun selectPdfNoteFont() {
        // The index is the stored value: 0 gothic, 1 mincho.
        val fontList = arrayListOf(getString(R.string.pdfnote_font_gothic), getString(R.string.pdfnote_font_mincho))
        CommonDialog.showSingleChoiceDialog(requireContext(), R.string.pdfnote_font, fontList, mPrefs.pdfNoteFont,
            DialogInterface.OnClickListener { dialog, which ->
                mPrefs.pdfNoteFont = which
                dialog.dismiss()
            })
    }

    /**
     * Forgets the upload folder of every type (0 album, 1 memo, 2 audio, 3 favourite), so that
     * uploads go to their default folders again.
     */
    private fun clearUploadFolder() {
        confirm(R.string.title_confirm, R.string.setting_message_clear_up_folder) {
            for (type in 0..3) {
                KpRealm.deleteUpFolder(type)
            }
            CommonDialog.toast(requireContext(), getString(R.string.setting_message_cleared_up_folder))
        }
    }

    /**
     * Forgets the apps chosen to open each kind of file, so that the app choice is offered again.
     */
    private fun clearDefaultApps() {
        confirm(R.string.title_confirm, R.string.setting_message_clear_app) {
            KpPrefsFileType(requireContext()).remove(null)
            CommonDialog.toast(requireContext(), getString(R.string.message_uninstall_clear))
        }
    }

    private fun signOut() {
        confirm(R.string.set_sign_out, R.string.setting_message_sign_out) {
            // Status 2 opens the login form without signing in again.
            HttpErrorHandle.doSignOut(requireContext(), 2)
        }
    }

    /** Asks with OK and cancel; OK runs action. */
    private fun confirm(titleResId: Int, messageResId: Int, action: () -> Unit) {
        CommonDialog.alert(requireContext(), titleResId, getString(messageResId),
            DialogInterface.OnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    action()
                }
            }, true)
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        // Clears the handler set in onCreateView, so messages no longer reach a closed screen.
        KpUIHandler.settingHandler = null
        super.onDestroyView()
    }
}
