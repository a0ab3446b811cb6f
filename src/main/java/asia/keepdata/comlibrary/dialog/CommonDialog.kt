package asia.keepdata.comlibrary.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.adapter.CheckListAdapter
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPrefsFileType
import asia.keepdata.comlibrary.databinding.DialogCheckListBinding
import asia.keepdata.comlibrary.databinding.DialogInputNameBinding
import asia.keepdata.comlibrary.databinding.ItemAppListBinding
import asia.keepdata.comlibrary.dataclass.OtherAppInfo
import asia.keepdata.httplibrary.common.UtilsFile

/**
 * The app's common dialogs and toasts.
 *
 * The confirmation dialogs (delete, paste, overwrite, dispose, open, input, multi choice and app
 * select) answer through one listener slot: the caller shows the dialog, then sets the slot with
 * setOnDialogClickListener. The slot is read when a button is tapped, so the last listener set is
 * the one called.
 */
object CommonDialog {

    /**
     * which: the button (DialogInterface.BUTTON_POSITIVE...) or, for the app select dialog, the
     * position in the list; fileName: the text of the input dialog; itemIds: the ids checked in
     * the multi choice dialog.
     */
    interface OnDialogClickListener {
        fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>)
    }

    private var mDialogClickListener: OnDialogClickListener? = null

    fun setOnDialogClickListener(listener: OnDialogClickListener) {
        mDialogClickListener = listener
    }

    private fun onDialogClick(which: Int, fileName: String = "", itemIds: ArrayList<Int> = ArrayList()) {
        mDialogClickListener?.onClick(which, fileName, itemIds)
    }

    /**
     * A message with an OK button. A titleResId of 0 shows no title; the listener gets the OK tap.
     */
    fun alert(context: Context, titleResId: Int, message: String,
              listener: DialogInterface.OnClickListener? = null) {
        alert(context, titleResId, message, listener, false)
    }

    /**
     * With withCancel a cancel button is added; the listener gets both buttons and tells them
     * apart by which.
     */
    fun alert(context: Context, titleResId: Int, message: String,
              listener: DialogInterface.OnClickListener?, withCancel: Boolean) {
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_com_ok, listener)
        if (titleResId != 0) {
            builder.setTitle(titleResId)
        }
        if (withCancel) {
            builder.setNegativeButton(R.string.btn_com_cancel, listener)
        }
        builder.show()
    }

    fun toast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    fun toastNetWorkerErr(context: Context) {
        toast(context, context.getString(R.string.network_error_ex_css))
    }

    /**
     * A spinner with the message, shown at once; the caller closes it with dismiss().
     */
    fun progress(context: Context?, message: String): MyProgressDialog {
        return MyProgressDialog(context!!, message).also { it.show() }
    }

    /**
     * The progress dialog shown through the fragment manager; the horizontal one has a
     * percentage and a cancel button for downloads.
     */
    fun progress(fm: FragmentManager, isHorizontal: Boolean = false): MyProgressDialog2 {
        return MyProgressDialog2(isHorizontal).also { it.show(fm, "tag_progress") }
    }

    /**
     * Offers to turn location on when it is off, so that photos can carry where they were taken.
     */
    fun confirmGpsDialog(activity: Activity) {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.title_confirm)
            .setMessage(R.string.dlg_message_gps_off)
            .setPositiveButton(R.string.dlg_btn_settings) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(R.string.btn_com_cancel, null)
            .show()
    }

    /**
     * After a permission was denied: offers the app's settings screen, opened for requestCode.
     */
    fun settingsPermissionDialog(context: Context, requestCode: Int) {
        AlertDialog.Builder(context)
            .setTitle(R.string.title_confirm)
            .setMessage(R.string.dlg_message_permission_denied)
            .setPositiveButton(R.string.dlg_btn_settings) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.packageName, null))
                if (context is Activity) {
                    context.startActivityForResult(intent, requestCode)
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            .setNegativeButton(R.string.btn_com_cancel, null)
            .show()
    }

    /**
     * Up to three buttons: text1 positive, text2 negative and text3 neutral (closes only). A
     * button whose text is null is left out, as is a null message.
     */
    fun showCommonDialog(context: Context, title: String, message: String?,
                         text1: String, listener1: DialogInterface.OnClickListener?,
                         text2: String? = null, listener2: DialogInterface.OnClickListener? = null,
                         text3: String? = null) {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setCancelable(false)
            .setPositiveButton(text1, listener1)
        if (message != null) {
            builder.setMessage(message)
        }
        if (text2 != null) {
            builder.setNegativeButton(text2, listener2)
        }
        if (text3 != null) {
            builder.setNeutralButton(text3, null)
        }
        builder.show()
    }

    /**
     * A name input prefilled with defaultText. OK checks the name and hands it to the listener
     * without closing the dialog; the caller dismisses it.
     */
    fun showInputDialog(context: Context, iconResId: Int, titleResId: Int,
                        defaultText: String = ""): AlertDialog {
        val binding = DialogInputNameBinding.inflate(LayoutInflater.from(context))
        binding.tvInputMessage.setText(R.string.dlg_message_input_name)
        binding.etInput.setText(defaultText)
        binding.tvErrMsg.visibility = View.GONE

        val dialog = AlertDialog.Builder(context)
            .setIcon(iconResId)
            .setTitle(titleResId)
            .setView(binding.root)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_com_ok, null)
            .setNegativeButton(R.string.btn_com_cancel, null)
            .create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val name = binding.etInput.text.toString().trim()
            val errorResId = when {
                name.isEmpty() -> R.string.dlg_error_name_empty
                UtilsFile.containsForbidCode(name) -> R.string.dlg_error_name_forbid_code
                UtilsFile.isKeyword(name) -> R.string.dlg_error_name_keyword
                else -> 0
            }
            if (errorResId != 0) {
                binding.tvErrMsg.setText(errorResId)
                binding.tvErrMsg.visibility = View.VISIBLE
            } else {
                binding.tvErrMsg.visibility = View.GONE
                onDialogClick(DialogInterface.BUTTON_POSITIVE, name)
            }
        }
        return dialog
    }

    /**
     * Confirms a delete, a move to the trash, the removal of a queued upload or of an event. name
     * is the item named in the message; empty means the checked items. The listener gets OK.
     */
    fun showDeleteDialog(context: Context, actionId: KpConstants.ActionId, name: String,
                         isSingleFolder: Boolean = false) {
        val message = when (actionId) {
            KpConstants.ActionId.MOVE_TO_TRASH -> context.getString(
                if (isSingleFolder) R.string.dlg_message_trash_folder else R.string.dlg_message_trash_selected)
            KpConstants.ActionId.DELETE_UPLOAD -> context.getString(R.string.dlg_message_delete_upload, name)
            KpConstants.ActionId.DELETE_EVENT -> context.getString(R.string.dlg_message_delete_event, name)
            else -> when {
                isSingleFolder -> context.getString(R.string.dlg_message_delete_folder)
                name.isEmpty() -> context.getString(R.string.dlg_message_delete_selected)
                else -> context.getString(R.string.dlg_message_delete, name)
            }
        }
        confirm(context, context.getString(R.string.menu_delete), message)
    }

    /**
     * Confirms a paste. Into a share folder it asks whether others may edit the pasted items:
     * the listener gets the positive button for editable, the negative one for read only. Cancel
     * pastes nothing.
     */
    fun showPasteDialog(context: Context, isShareFolder: Boolean) {
        if (!isShareFolder) {
            confirm(context, context.getString(R.string.title_confirm), context.getString(R.string.dlg_message_paste))
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.title_confirm)
            .setMessage(R.string.dlg_message_paste_share)
            .setPositiveButton(R.string.dlg_btn_paste_editable) { _, which -> onDialogClick(which) }
            .setNegativeButton(R.string.dlg_btn_paste_read_only) { _, which -> onDialogClick(which) }
            .setNeutralButton(R.string.btn_com_cancel, null)
            .show()
    }

    /**
     * message lists the files that already exist; the listener gets the overwrite button.
     */
    fun showOverWriteDialog(context: Context, message: String) {
        confirm(context, context.getString(R.string.title_confirm),
            context.getString(R.string.dlg_message_over_write, message), R.string.btn_over_write)
    }

    /**
     * Asks before throwing away the changes made on the screen named title; the listener gets OK.
     */
    fun showDisposeDialog(context: Context, title: String) {
        confirm(context, title, context.getString(R.string.dlg_message_dispose))
    }

    /**
     * Closes an editor's activity with RESULT_CANCELED; with unsaved changes (hasChanged) only
     * after the dispose dialog, titled title, is confirmed.
     */
    fun closeEditor(activity: Activity, title: String, hasChanged: Boolean) {
        if (!hasChanged) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
            return
        }
        showDisposeDialog(activity, title)
        setOnDialogClickListener(object : OnDialogClickListener {
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                if (mDialogClickListener === this) {
                    mDialogClickListener = null
                }
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
        })
    }

    /**
     * Asks before opening an attached file; the listener gets OK.
     */
    fun showOpenFileDialog(context: Context, fileName: String) {
        confirm(context, context.getString(R.string.title_confirm),
            context.getString(R.string.dlg_message_open_file, fileName))
    }

    /**
     * A confirmation whose positive button (OK unless positiveResId says otherwise) goes to the
     * listener; cancel only closes it.
     */
    private fun confirm(context: Context, title: String, message: String, positiveResId: Int = R.string.btn_com_ok) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveResId) { _, which -> onDialogClick(which) }
            .setNegativeButton(R.string.btn_com_cancel, null)
            .show()
    }

    /**
     * A list to read only, closed with OK.
     */
    fun showListDialog(context: Context, titleResId: Int, items: ArrayList<String>) {
        AlertDialog.Builder(context)
            .setTitle(titleResId)
            .setItems(items.toTypedArray(), null)
            .setPositiveButton(R.string.btn_com_ok, null)
            .show()
    }

    /**
     * One choice from items, checkedItem preselected. The listener gets the position and closes
     * the dialog itself; onCancel runs when the dialog is left without a choice.
     */
    fun showSingleChoiceDialog(context: Context, titleResId: Int, items: ArrayList<String>,
                               checkedItem: Int, listener: DialogInterface.OnClickListener,
                               onCancel: (() -> Unit)? = null) {
        AlertDialog.Builder(context)
            .setTitle(titleResId)
            .setSingleChoiceItems(items.toTypedArray(), checkedItem, listener)
            .setNegativeButton(R.string.btn_com_cancel) { _, _ -> onCancel?.invoke() }
            .setOnCancelListener { onCancel?.invoke() }
            .show()
    }

    /**
     * Several choices from items for the folder targetPath, with a select-all row. OK hands the
     * ids of the checked items to the listener without closing the dialog; the caller dismisses
     * it.
     */
    fun showMultiChoiceDialog(context: Context, titleResId: Int,
                              items: ArrayList<CheckListAdapter.ItemInfo>, targetPath: String): AlertDialog {
        val binding = DialogCheckListBinding.inflate(LayoutInflater.from(context))
        binding.tvTargetPath.text = targetPath
        binding.tvCheckDescription.setText(R.string.dlg_message_multi_choice)
        binding.checkApp.visibility = View.GONE

        val adapter = CheckListAdapter(context, items)
        binding.ckTvSelectAll.setText(R.string.dlg_select_all)
        binding.ckTvSelectAll.isChecked = items.isNotEmpty() && items.all { it.isChecked }
        binding.ckTvSelectAll.setOnClickListener {
            val isChecked = !binding.ckTvSelectAll.isChecked
            binding.ckTvSelectAll.isChecked = isChecked
            items.forEach { it.isChecked = isChecked }
            adapter.notifyDataSetChanged()
        }
        adapter.setOnCheckClickListener(object : CheckListAdapter.OnCheckClickListener {
            override fun onClick(v: View, data: CheckListAdapter.ItemInfo) {
                data.isChecked = !data.isChecked
                binding.ckTvSelectAll.isChecked = items.all { it.isChecked }
                adapter.notifyDataSetChanged()
            }
        })
        binding.lvSetList.adapter = adapter

        val dialog = AlertDialog.Builder(context)
            .setTitle(titleResId)
            .setView(binding.root)
            .setCancelable(false)
            .setPositiveButton(R.string.btn_com_ok, null)
            .setNegativeButton(R.string.btn_com_cancel, null)
            .create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val itemIds = ArrayList(items.filter { it.isChecked }.map { it.id })
            onDialogClick(DialogInterface.BUTTON_POSITIVE, "", itemIds)
        }
        return dialog
    }

    /**
     * The apps that can open a file. A tap hands the app's position in appList to the listener,
     * which closes the dialog. With the check box on, the app becomes the default for fileExt.
     */
    fun showAppSelectDialog(context: Context, titleResId: Int, appList: ArrayList<OtherAppInfo>,
                            fileExt: String): AlertDialog {
        val binding = DialogCheckListBinding.inflate(LayoutInflater.from(context))
        binding.tvTargetPath.visibility = View.GONE
        binding.tvCheckDescription.visibility = View.GONE
        binding.ckTvSelectAll.visibility = View.GONE
        binding.checkApp.text = context.getString(R.string.dlg_check_default_app, fileExt)

        binding.lvSetList.adapter = object : BaseAdapter() {
            override fun getCount(): Int = appList.size

            override fun getItem(position: Int): OtherAppInfo = appList[position]

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = if (convertView != null) ItemAppListBinding.bind(convertView)
                else ItemAppListBinding.inflate(LayoutInflater.from(context), parent, false)
                val app = getItem(position)
                row.ivAppIcon.setImageDrawable(app.itemIcon)
                row.tvName.text = app.itemName
                row.tvDetail.text = app.itemDetail
                return row.root
            }
        }

        val dialog = AlertDialog.Builder(context)
            .setTitle(titleResId)
            .setView(binding.root)
            .setNegativeButton(R.string.btn_com_cancel, null)
            .create()
        binding.lvSetList.setOnItemClickListener { _, _, position, _ ->
            if (binding.checkApp.isChecked) {
                val app = appList[position]
                KpPrefsFileType(context).setAppInfo(fileExt, app.itemDetail, app.itemName)
            }
            onDialogClick(position)
        }
        dialog.show()
        return dialog
    }
}
