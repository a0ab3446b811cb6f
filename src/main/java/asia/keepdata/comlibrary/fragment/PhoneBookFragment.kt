package asia.keepdata.comlibrary.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseSub2Activity
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentPhoneBookBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo

/**
 * Phone-book entry of a contact or of a group (a group has a groupName, or isNewGroup when new).
 * openMode 0 adds it, 2 edits it as its owner, 3 edits it with the share settings locked and 4
 * only shows it. Saving goes through OtherAsyncModel.doPhoneBookAsync; the host then finishes with
 * RESULT_OK.
 *
 * A contact has a card image (chosen among the device's pictures, kept as Base64 PNG) and a group
 * (the group's groupIndex). Both kinds have a share range: personal "0", a department "1" (the
 * share folder in shareTarget1) or the company "2", and for the last two an edit permission.
 */
class PhoneBookFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)
    private lateinit var mBinding: FragmentPhoneBookBinding
    private lateinit var mInitData: PhoneBookInfo
    private var mOpenMode = 4

    // Values chosen outside the text fields.
    private var mImage = ""
    private var mGroupIndex = ""
    private var mShareTarget1 = ""

    companion object {
        private const val ARG_OPEN_MODE = "open_mode"
        private const val ARG_DATA_INFO = "data_info"

        /** Longest side of a card image as stored. */
        private const val MAX_CARD_SIZE = 320

        @JvmStatic
        fun newInstance(openMode: Int, dataInfo: PhoneBookInfo): PhoneBookFragment {
            return PhoneBookFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_OPEN_MODE, openMode)
                    putParcelable(ARG_DATA_INFO, dataInfo)
                }
            }
        }
    }

    private val isGroup get() = mInitData.isNewGroup || mInitData.groupName.isNotEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments!!.let {
            mOpenMode = it.getInt(ARG_OPEN_MODE)
            mInitData = it.getParcelable(ARG_DATA_INFO)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        logger.d("onCreateView")
        // Only an editable entry has the save and close items.
        setHasOptionsMenu(mOpenMode != 4)
        mBinding = FragmentPhoneBookBinding.inflate(inflater, container, false)
        mImage = mInitData.image
        mGroupIndex = mInitData.groupIndex
        mShareTarget1 = mInitData.shareTarget1

        with(mBinding) {
            val fields = if (isGroup) {
                listOf(Triple(evGroupName, getString(R.string.screens_pb_group_name), mInitData.groupName),
                    Triple(evComment, getString(R.string.screens_pb_group_detail), mInitData.groupDetail))
            } else {
                listOf(Triple(evLastName, getString(R.string.screens_pb_last_name), mInitData.nameSei),
                    Triple(evFirstName, getString(R.string.screens_pb_first_name), mInitData.nameMei),
                    Triple(evRead, getString(R.string.screens_pb_read), mInitData.nameKana),
                    Triple(evCompany, getString(R.string.screens_pb_company), mInitData.company),
                    Triple(evOrganize, getString(R.string.screens_pb_organize), mInitData.organize),
                    Triple(evPosition, getString(R.string.screens_pb_position), mInitData.position),
                    Triple(evPbNumber1, getString(R.string.screens_pb_number, 1), mInitData.phoneNumber1),
                    Triple(evPbNumber2, getString(R.string.screens_pb_number, 2), mInitData.phoneNumber2),
                    Triple(evPbNumber3, getString(R.string.screens_pb_number, 3), mInitData.phoneNumber3),
                    Triple(evPbMail1, getString(R.string.screens_pb_mail, 1), mInitData.mailAddress1),
                    Triple(evPbMail2, getString(R.string.screens_pb_mail, 2), mInitData.mailAddress2),
                    Triple(evPbMail3, getString(R.string.screens_pb_mail, 3), mInitData.mailAddress3),
                    Triple(evZipCode, getString(R.string.screens_pb_zip_code), mInitData.zipNumber),
                    Triple(evAddress, getString(R.string.screens_pb_address), mInitData.address),
                    Triple(evUrl, getString(R.string.screens_pb_url), mInitData.url),
                    Triple(evComment, getString(R.string.screens_pb_comment), mInitData.memo))
            }
            val allFields = arrayOf(evLastName, evFirstName, evRead, evCompany, evOrganize, evPosition,
                evPbNumber1, evPbNumber2, evPbNumber3, evPbMail1, evPbMail2, evPbMail3,
                evZipCode, evAddress, evUrl, evComment, evGroupName)
            for (field in allFields) {
                field.visibility = View.GONE
            }
            for ((field, title, value) in fields) {
                field.visibility = View.VISIBLE
                field.title = title
                field.value = value
                field.editText.isEnabled = mOpenMode != 4
            }
            for (field in arrayOf(evPbNumber1, evPbNumber2, evPbNumber3)) {
                field.editText.inputType = InputType.TYPE_CLASS_PHONE
            }
            for (field in arrayOf(evPbMail1, evPbMail2, evPbMail3)) {
                field.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            evUrl.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI

            // Groups have neither a card image nor a group of their own.
            val contactVisibility = if (isGroup) View.GONE else View.VISIBLE
            ivCardImage.visibility = contactVisibility
            tvGroup.visibility = contactVisibility
            spinnerGroup.visibility = contactVisibility
            spinnerGroup.isEnabled = mOpenMode != 4
            showCardImage()
            if (mOpenMode != 4) {
                ivCardImage.setOnClickListener {
                    BaseSub2Activity.start(this@PhoneBookFragment, KpConstants.OpenType.PB_IMAGE_SELECT,
                        getString(R.string.screens_pb_select_image))
                }
            }

            rbPersonal.setText(OemDifference.shareRangePersonal)
            rbBusyo.setText(OemDifference.shareRangeBusyo)
            rbKigyo.setText(OemDifference.shareRangeKigyo)
            rgShareRange.check(when (mInitData.shareRange) {
                "1" -> R.id.rbBusyo
                "2" -> R.id.rbKigyo
                else -> R.id.rbPersonal
            })
            rgShareRange.setOnCheckedChangeListener { _, _ -> setShareVisibility() }
            switchEditPermission.isChecked = mInitData.isEditPermission
            // Mode 3 may edit the entry but not who shares it; mode 4 changes nothing.
            val canShare = mOpenMode == 0 || mOpenMode == 2
            for (view in arrayOf(rbPersonal, rbBusyo, rbKigyo, spinnerBusyo, switchEditPermission)) {
                view.isEnabled = canShare
            }
        }
        setShareVisibility()
        // The group list is loaded after the department list, so only one request runs at a time.
        getBusyoList()
        return mBinding.root
    }

    private fun selectedShareRange(): String {
        return when (mBinding.rgShareRange.checkedRadioButtonId) {
            R.id.rbBusyo -> "1"
            R.id.rbKigyo -> "2"
            else -> "0"
        }
    }

    /**
     * The department is chosen only for range "1"; a personal entry has no edit permission.
     */
    private fun setShareVisibility() {
        val shareRange = selectedShareRange()
        val busyoVisibility = if (shareRange == "1") View.VISIBLE else View.GONE
        mBinding.tvBusyo.visibility = busyoVisibility
        mBinding.spinnerBusyo.visibility = busyoVisibility
        mBinding.switchEditPermission.visibility = if (shareRange == "0") View.GONE else View.VISIBLE
    }

    private fun showCardImage() {
        if (mImage.isNotEmpty()) {
            mBinding.ivCardImage.setImageBitmap(KpUtils.decodeBase64(mImage))
        }
    }

    /**
     * The departments are the share folders, as in the event input. Index 0 is the guidance entry,
     * which cannot be picked and keeps the stored target.
     */
    private fun getBusyoList() {
        val fileModel = FileAsyncModel(this)
        fileModel.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                if (!isAdded) return
                val busyoList = arrayListOf(FolderInfo(getString(OemDifference.titleSelectBusyo)))
                busyoList.addAll(httpRet.folderList.sortedBy { it.fName })
                val selected = busyoList.indexOfFirst { it.folderId.isNotEmpty() && it.folderId == mShareTarget1 }
                setSpinner(mBinding.spinnerBusyo, busyoList.map { it.fName }, selected.coerceAtLeast(0)) { position ->
                    if (position > 0) mShareTarget1 = busyoList[position].folderId
                }
                if (!isGroup) getGroupList()
            }
        })
        fileModel.getFolderListAsync("/SHAREFOLDER", "")
    }

    /**
     * The contact's group: a blank entry for none, then the groups by name.
     */
    private fun getGroupList() {
        val otherModel = OtherAsyncModel(this)
        otherModel.setOnThreadEndListener(object : OtherAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet) {
                if (!isAdded) return
                val groupList = arrayListOf(PhoneBookInfo(groupName = getString(R.string.screens_pb_no_group)))
                groupList.addAll(httpRet.pbList.sortedBy { it.groupName })
                val selected = groupList.indexOfFirst { it.groupIndex.isNotEmpty() && it.groupIndex == mGroupIndex }
                setSpinner(mBinding.spinnerGroup, groupList.map { it.groupName }, selected.coerceAtLeast(0)) { position ->
                    mGroupIndex = groupList[position].groupIndex
                }
            }
        })
        otherModel.getPbListAsync("PHONEBOOKGROUP")
    }

    private fun setSpinner(spinner: Spinner, items: List<String>, selected: Int, onSelected: (Int) -> Unit) {
        val isBusyo = spinner === mBinding.spinnerBusyo
        val adapter = object : ArrayAdapter<String>(requireContext(),
            android.R.layout.simple_spinner_dropdown_item, items) {
            // The department guidance entry is grey and cannot be picked.
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent) as TextView
                view.setTextColor(if (isBusyo && position == 0) Color.GRAY else Color.BLACK)
                return view
            }

            override fun isEnabled(position: Int): Boolean = !(isBusyo && position == 0)
        }
        spinner.adapter = adapter
        spinner.setSelection(selected)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onSelected(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logger.d("onActivityResult [requestCode : $requestCode] [resultCode : $resultCode]")
        // 1010: the picture chosen for the card (ImportListFragment in PB_IMAGE_SELECT).
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            val path = data?.getStringExtra("Import_Path") ?: return
            val bitmap = decodeCardImage(path) ?: return
            mImage = KpUtils.encodeToBase64(bitmap)
            showCardImage()
        }
    }

    /**
     * The picture scaled down so that its longest side is at most MAX_CARD_SIZE.
     */
    private fun decodeCardImage(path: String): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val scale = MAX_CARD_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1),
            (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }

    /**
     * The entry as the screen now shows it.
     */
    private fun collectData(): PhoneBookInfo {
        val shareRange = selectedShareRange()
        with(mBinding) {
            val data = if (isGroup) {
                mInitData.copy(groupName = evGroupName.value, groupDetail = evComment.value)
            } else {
                mInitData.copy(nameSei = evLastName.value, nameMei = evFirstName.value, nameKana = evRead.value,
                    company = evCompany.value, organize = evOrganize.value, position = evPosition.value,
                    phoneNumber1 = evPbNumber1.value, phoneNumber2 = evPbNumber2.value,
                    phoneNumber3 = evPbNumber3.value, mailAddress1 = evPbMail1.value,
                    mailAddress2 = evPbMail2.value, mailAddress3 = evPbMail3.value,
                    zipNumber = evZipCode.value, address = evAddress.value, url = evUrl.value,
                    memo = evComment.value, image = mImage, groupIndex = mGroupIndex)
            }
            data.shareRange = shareRange
            data.shareTarget1 = if (shareRange == "1") mShareTarget1 else mInitData.shareTarget1
            data.editPermission = if (shareRange == "0") mInitData.editPermission
                else if (switchEditPermission.isChecked) "1" else "0"
            return data
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.for_save_data, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save -> saveData()
            R.id.menu_close -> confCancelEdit()
        }
        return true
    }

    private fun saveData() {
        val data = collectData()
        // A group is told from a contact by its name, so it cannot be saved without one.
        if (isGroup && data.groupName.isEmpty()) {
            CommonDialog.toast(requireContext(), getString(R.string.screens_pb_error_no_group_name))
            return
        }
        if (!isGroup && data.fullName().isEmpty()) {
            CommonDialog.toast(requireContext(), getString(R.string.screens_pb_error_no_name))
            return
        }
        if (data.shareRange == "1" && data.shareTarget1.isEmpty()) {
            CommonDialog.toast(requireContext(), getString(R.string.error_no_select_busyo))
            return
        }
        val actionId = when {
            isGroup && mOpenMode == 0 -> KpConstants.ActionId.ADD_GROUP
            isGroup -> KpConstants.ActionId.UPDATE_GROUP
            mOpenMode == 0 -> KpConstants.ActionId.ADD_PHONE
            else -> KpConstants.ActionId.UPDATE_PHONE
        }
        val otherModel = OtherAsyncModel(this)
        otherModel.setOnThreadEndListener(object : OtherAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet) {
                val activity = activity ?: return
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        })
        otherModel.doPhoneBookAsync(data, actionId)
    }

    /**
     * Closes the entry, after asking when it has unsaved changes.
     */
    fun confCancelEdit() {
        val title = getString(if (isGroup) R.string.label_phone_group else R.string.menu_phone_book)
        CommonDialog.closeEditor(requireActivity(), title, mOpenMode != 4 && collectData() != mInitData)
    }
}
