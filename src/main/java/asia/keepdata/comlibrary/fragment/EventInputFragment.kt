/*
 * Edits one calendar event. The EventInfo passed in the arguments is kept unchanged as mInitData,
 * and a working copy, mDataInfo, is bound to the time buttons, the all-day switch, the text
 * fields, the share-range radio group, three department spinners and the edit-permission switch.
 * Every handler writes into mDataInfo and then calls checkDataChanged, which compares the two
 * objects and refreshes the options menu so that Save is enabled only while they differ. Save
 * validates the copy, sends an add or an update through OtherAsyncModel, and finishes the activity
 * with RESULT_OK; Close asks for confirmation first if anything changed.
 */
package asia.keepdata.comlibrary.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentEventBinding
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.MyDateTimeDialog
import asia.keepdata.comlibrary.httpclass.FileAsyncModel
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.extensions.toString

import java.util.Calendar

/**
 * Must be created through newInstance. onCreate reads the arguments, and onCreateView needs
 * mInitData from them, so an instance without arguments fails when its view is built.
 */
class EventInputFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)

    /**
     * mOpenMode 0 saves with ADD_EVENT and any other value saves with UPDATE_EVENT. Mode 3 locks
     * the sharing controls, and mode 4 also locks the times, the all-day switch and the text
     * fields.
     */
    private var mOpenType: KpConstants.OpenType = KpConstants.OpenType.EVENT
    private var mOpenMode = 0
    /**
     * The unedited snapshot read from the arguments; checkDataChanged compares against it.
     */
    private lateinit var mInitData: EventInfo
    private var mPrefs: KpPreferences? = null

    /**
     * The working copy that all listeners write into. It is assigned late in onCreateView, so
     * every control gets its initial value before its listener is attached, and no listener runs
     * before this field exists.
     */
    lateinit var mDataInfo: EventInfo
    lateinit var mBinding: FragmentEventBinding

    /**
     * Cached result of the last comparison. onPrepareOptionsMenu and confCancelEdit read it.
     */
    private var hasChanged = false

    companion object {
        /**
         * The keys written here are the ones onCreate reads back. dataInfo must be present because
         * onCreate unwraps it with !!.
         */
        @JvmStatic
        fun newInstance(openType: KpConstants.OpenType, openMode: Int, dataInfo: EventInfo) =
            EventInputFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("open_type", openType)
                    putInt("open_mode", openMode)
                    putParcelable("data_info", dataInfo)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d( "onCreate")
        super.onCreate(savedInstanceState)

        arguments?.let {
            mOpenType = it.getSerializable("open_type") as KpConstants.OpenType
            mOpenMode = it.getInt("open_mode")
            mInitData = it.getParcelable("data_info")!!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.d("onCreateView")
        setHasOptionsMenu(true)
        mPrefs = KpPreferences(context!!)
        mBinding = FragmentEventBinding.inflate(inflater, container, false)

        // mInitData and mDataInfo below both get their times through the same setters from these
        // same two Calendars, so the comparison starts from equal times.
        val startTime = mInitData.startTime()
        val endTime   = mInitData.endTime()
        mInitData.setStartYmdHhMm(startTime)
        mInitData.setEndYmdHhMm(endTime)
        initStartAndEndTime(startTime, endTime)

        mBinding.switchAllDay.isChecked = mInitData.isAllDay
        // The flag is written into mDataInfo before setStartAndEndTime, which re-stores the times
        // and toggles the buttons after the flag has changed.
        mBinding.switchAllDay.setOnCheckedChangeListener { _, checked ->
            mDataInfo.isAllDay = checked
            setStartAndEndTime(checked)
            checkDataChanged()
        }
        mBinding.etEvent.setText(mInitData.eventDetail)
        mBinding.etPlace.setText(mInitData.position)
        setEditTextChangedListener(arrayOf(mBinding.etEvent, mBinding.etPlace))
        mBinding.rbPersonal.setText(OemDifference.shareRangePersonal)
        mBinding.rbBusyo.setText(OemDifference.shareRangeBusyo)
        mBinding.rbKigyo.setText(OemDifference.shareRangeKigyo)
        // Share-range codes are "1" for the department radio, "2" for the company radio, and
        // anything else shows as personal. The reverse mapping in the listener writes "0" for
        // personal, so an unexpected stored code is replaced by "0" once the user picks personal.
        val checkId = when (mInitData.shareRange) {
            "1" -> R.id.rbBusyo
            "2" -> R.id.rbKigyo
            else -> R.id.rbPersonal
        }
        mBinding.rgShareRange.check(checkId)
        mBinding.rgShareRange.setOnCheckedChangeListener { _, id ->
            mDataInfo.shareRange = when (id) {
                R.id.rbBusyo -> "1"
                R.id.rbKigyo -> "2"
                else         -> "0"
            }
            // Changing the range shows or hides the department rows and the permission switch
            // right away.
            setUiVisibility(mOpenMode, mDataInfo.shareRange)
            checkDataChanged()
        }
        // Asynchronous; the spinners receive an adapter and their selections only when the folder
        // request returns.
        getBusyoList()

        mBinding.switchEditPermission.isChecked = mInitData.isEditPermission
        mBinding.switchEditPermission.setOnCheckedChangeListener { _, checked ->
            mDataInfo.editPermission = if (checked) "1" else "0"
            checkDataChanged()
        }

        // The text fields already hold mInitData's text at this point, so the copy starts equal to
        // the snapshot. All other fields are copied one by one.
        mDataInfo = EventInfo(mBinding.switchAllDay.isChecked)
        mDataInfo.setStartYmdHhMm(startTime)
        mDataInfo.setEndYmdHhMm(endTime)
        mDataInfo.half        = mInitData.half
        mDataInfo.eventDetail = mBinding.etEvent.text.toString()
        mDataInfo.position    = mBinding.etPlace.text.toString()
        mDataInfo.keyID       = mInitData.keyID
        mDataInfo.shareRange  = mInitData.shareRange
        mDataInfo.shareTarget1 = mInitData.shareTarget1
        mDataInfo.shareTarget2 = mInitData.shareTarget2
        mDataInfo.shareTarget3 = mInitData.shareTarget3
        mDataInfo.editPermission = mInitData.editPermission

        mDataInfo.ownerId     = mInitData.ownerId
        mDataInfo.ownerName   = mInitData.ownerName
        mDataInfo.authorId    = mInitData.authorId
        mDataInfo.authorName  = mInitData.authorName

        // Uses the initial share range. Because setUiVisibility ends with checkDataChanged, this
        // also computes hasChanged and refreshes the menu for the first time.
        setUiVisibility(mOpenMode, mInitData.shareRange)

        return mBinding.root
    }

    override fun onStart() {
        logger.d("onStart")
        super.onStart()
    }

    override fun onResume() {
        logger.d("onResume")
        super.onResume()

    }

    /**
     * isEditedEndTime is a local captured by both click handlers. It starts false for each view
     * creation and turns true after the first end pick.
     */
    private fun initStartAndEndTime(startTime: Calendar, endTime: Calendar) {

        var isEditedEndTime = false

        val startButton: Button = mBinding.btnStartTime
        startButton.isEnabled = !mInitData.isAllDay
        startButton.text = startTime.toString("yyyy/MM/dd HH:mm")
        startButton.setOnClickListener {
            val title = getString(
                R.string.title_date_picker_dialog,
                getString(R.string.label_schedule_start)
            )
            // The dialog opens on the working copy's current start.
            val fragment = MyDateTimeDialog.newInstance(title, mDataInfo.startTime())
            fragment.setOnClickListener(object : MyDateTimeDialog.OnClickListener {
                override fun onClick(selCal: Calendar) {
                    // 開始時間の1時間後に終了時間をセットする
                    mBinding.btnStartTime.text = selCal.toString("yyyy/MM/dd HH:mm")
                    // The start is written from selCal before selCal is moved forward for the end.
                    // For example, picking 10:30 sets the start to 10:30 and, if the end was never
                    // picked, the end to 11:30.
                    mDataInfo.setStartYmdHhMm(selCal)
                    // 既に編集された場合は終了日、時刻を編集しない
                    if (!isEditedEndTime) {
                        // On a lenient Calendar, adding an hour to 23:15 rolls over to 00:15 of
                        // the next day.
                        selCal.apply { set(Calendar.HOUR_OF_DAY, get(Calendar.HOUR_OF_DAY)+1) }
                        mBinding.btnEndTime.text = selCal.toString("yyyy/MM/dd HH:mm")
                        mDataInfo.setEndYmdHhMm(selCal)
                    }
                    checkDataChanged()
                }
            })
            fragment.show(fragmentManager!!, "tag_date_picker")
        }

        val endButton: Button = mBinding.btnEndTime
        endButton.isEnabled = !mInitData.isAllDay
        endButton.text = endTime.toString("yyyy/MM/dd HH:mm")
        endButton.setOnClickListener {
            val title = getString(
                R.string.title_date_picker_dialog,
                getString(R.string.label_schedule_end)
            )
            // Opens on the current end and also passes the current start date formatted
            // yyyy/MM/dd.
            val fragment = MyDateTimeDialog.newInstance(
                title, mDataInfo.endTime(),
                mDataInfo.startTime().toString("yyyy/MM/dd")
            )
            fragment.setOnClickListener(object : MyDateTimeDialog.OnClickListener {
                override fun onClick(selCal: Calendar) {
                    // 一度終了時間を編集したら、以後の開始時間の変更は終了時間に反映させない
                    isEditedEndTime = true
                    mBinding.btnEndTime.text = selCal.toString("yyyy/MM/dd HH:mm")
                    mDataInfo.setEndYmdHhMm(selCal)
                    checkDataChanged()
                }
            })
            fragment.show(fragmentManager!!, "tag_date_picker")
            checkDataChanged()
        }
    }

    /**
     * Called after the all-day flag in mDataInfo has changed. It reads each time back, shows it on
     * its button, and stores it again through the setters; both buttons are disabled while all-day
     * is on.
     */
    private fun setStartAndEndTime(isAllDay: Boolean) {
        val startButton: Button = mBinding.btnStartTime
        startButton.isEnabled = !isAllDay
        val startTime = mDataInfo.startTime()
        startButton.text = startTime.toString("yyyy/MM/dd HH:mm")
        mDataInfo.setStartYmdHhMm(startTime)

        val endButton: Button = mBinding.btnEndTime
        endButton.isEnabled = !isAllDay
        val endTime = mDataInfo.endTime()
        endButton.text      = endTime.toString("yyyy/MM/dd HH:mm")
        mDataInfo.setEndYmdHhMm(endTime)
    }

    /**
     * Only disables controls and never re-enables them, so modes 3 and 4 stay locked for the life
     * of the view. Department labels and spinners show only for range "1", and the permission
     * switch hides only for "0". For example, range "2" hides the spinners but shows the switch.
     */
    private fun setUiVisibility(openMode: Int, shareRange: String) {
        if (openMode == 3 || openMode == 4) {
            mBinding.rbPersonal.isEnabled = false
            mBinding.rbBusyo.isEnabled = false
            mBinding.rbKigyo.isEnabled = false
            mBinding.spinnerBusyo1.isEnabled = false
            mBinding.spinnerBusyo2.isEnabled = false
            mBinding.spinnerBusyo3.isEnabled = false
            mBinding.switchEditPermission.isEnabled = false
        }
        if (openMode == 4) {
            mBinding.btnStartTime.isEnabled = false
            mBinding.btnEndTime.isEnabled = false
            mBinding.switchAllDay.isEnabled = false
            mBinding.etEvent.isEnabled = false
            mBinding.etPlace.isEnabled = false
        }
        val visibility = if (shareRange == "1") View.VISIBLE else View.GONE
        mBinding.tvBusyo1.visibility = visibility
        mBinding.spinnerBusyo1.visibility = visibility
        mBinding.tvBusyo2.visibility = visibility
        mBinding.spinnerBusyo2.visibility = visibility
        mBinding.tvBusyo3.visibility = visibility
        mBinding.spinnerBusyo3.visibility = visibility
        mBinding.switchEditPermission.visibility = if (shareRange == "0") View.GONE else View.VISIBLE
        checkDataChanged()
    }

    /**
     * One watcher per field; afterTextChanged picks the target property by the view id, and ids
     * other than the two listed only trigger the comparison.
     */
    private fun setEditTextChangedListener(editTextArr: Array<EditText>) {
        for (editText in editTextArr) {
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    logger.d("beforeTextChanged: ")
                }

                override fun onTextChanged(s: CharSequence , start: Int, before: Int, count: Int) {
                    logger.d("onTextChanged: ")
                }

                override fun afterTextChanged(s: Editable) {
                    logger.d("afterTextChanged: ")
                    val text = s.toString()
                    when (editText.id) {
                        R.id.etEvent -> mDataInfo.eventDetail = text
                        R.id.etPlace -> mDataInfo.position    = text
                    }
                    checkDataChanged()
                }
            })
        }
    }

    /**
     * The indices default to 1, the blank entry, when no folder id matches a stored share target.
     * If several folders match, the last one wins.
     */
    private fun getBusyoList() {
        var busyo1Index = 1
        var busyo2Index = 1
        var busyo3Index = 1
        val fileModel = FileAsyncModel(this)
        fileModel.getFolderListAsync("/SHAREFOLDER", "")
        fileModel.setOnThreadEndListener(object : FileAsyncModel.OnThreadEndListener {
            override fun onThreadEndResult(httpRet: KpHttpRet, localPath: String) {
                val defaultSelectItem = getString(OemDifference.titleSelectBusyo)
                val defaultItem = FolderInfo(defaultSelectItem)
                val emptyItem = FolderInfo("")
                // Adapter positions are the prompt at 0, a blank entry at 1, then the folders
                // sorted by name. For example, folders B and A become [prompt, "", A, B], so a
                // target matching B gets index 3.
                val busyoList = arrayListOf(defaultItem, emptyItem)
                busyoList.addAll(httpRet.folderList.sortedBy { it.fName })

                val spinnerDataArr = ArrayList<String>()
                for (i in busyoList.indices) {
                    val busyo = busyoList[i]
                    val busyoName = busyo.fName
                    spinnerDataArr.add(busyoName)
                    if (busyo.folderId == mInitData.shareTarget1) busyo1Index = i
                    if (busyo.folderId == mInitData.shareTarget2) busyo2Index = i
                    if (busyo.folderId == mInitData.shareTarget3) busyo3Index = i
                }
                // 先頭の選択案内項目はグレー表示にして選択不可にする
                val adapter = object : ArrayAdapter<String>(context!!,
                    android.R.layout.simple_spinner_dropdown_item, spinnerDataArr) {

                    // The prompt row is drawn gray and isEnabled refuses it, so it cannot be
                    // chosen from the drop-down.
                    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

                        val view = super.getDropDownView(position, convertView, parent)
                        val tv = view as TextView
                        if (position == 0) {
                            tv.setTextColor(Color.GRAY)
                        } else {
                            tv.setTextColor(Color.BLACK)
                        }
                        return view
                    }
                    override fun isEnabled(position: Int): Boolean { return position != 0 }
                }
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                setSpinnerBusyo(adapter, busyoList, Triple(busyo1Index, busyo2Index, busyo3Index))
            }
        })
    }

    /**
     * All three spinners share one adapter. Its positions line up with busyoList because both come
     * from the same list, so onItemSelected can turn a position back into a folderId. The
     * selection is set before the listener is attached.
     */
    private fun setSpinnerBusyo(adapter: ArrayAdapter<String>, busyoList: List<FolderInfo>,
                                indexTriple: Triple<Int, Int, Int>)
    {
        val spinners = arrayOf(mBinding.spinnerBusyo1, mBinding.spinnerBusyo2, mBinding.spinnerBusyo3)
        for (spinner in spinners) {
            spinner.adapter = adapter
            // Ids other than the three spinners fall back to the prompt position.
            spinner.setSelection(when (spinner.id) {
                R.id.spinnerBusyo1 -> indexTriple.first
                R.id.spinnerBusyo2 -> indexTriple.second
                R.id.spinnerBusyo3 -> indexTriple.third
                else               -> 0
            })
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    when (spinner.id) {
                        R.id.spinnerBusyo1 -> mDataInfo.shareTarget1 = busyoList[position].folderId
                        R.id.spinnerBusyo2 -> mDataInfo.shareTarget2 = busyoList[position].folderId
                        R.id.spinnerBusyo3 -> mDataInfo.shareTarget3 = busyoList[position].folderId
                    }
                    checkDataChanged()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    /**
     * Relies on EventInfo's equality, then forces onPrepareOptionsMenu to run again. It throws if
     * the fragment has no activity.
     */
    fun checkDataChanged() {
        hasChanged = (mDataInfo != mInitData)
        activity!!.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.for_save_data, menu)
    }

    /**
     * Save is enabled exactly when the working copy differs from the snapshot.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val saveMenuItem = menu.findItem(R.id.menu_save)
        saveMenuItem.isEnabled = hasChanged
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Reports every item as handled, including ids not listed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_save  -> uploadEvent()
            R.id.menu_close -> confCancelEdit()
        }
        return true
    }

    /**
     * Checks run in order and stop at the first failure, with a toast. The time order is checked
     * only for timed events, the event text must be non-empty, and range "1" needs at least one
     * department target.
     */
    private fun uploadEvent() {
        if (!mDataInfo.isAllDay) {
            // Equal start and end times pass; only a start later than the end is rejected.
            if (mDataInfo.startTime() > mDataInfo.endTime()) {
                CommonDialog.toast(
                    context!!,
                    getString(R.string.message_input_date_error)
                )
                return
            }
        }
        if (mDataInfo.eventDetail.isEmpty()) {
            CommonDialog.toast(
                context!!,
                getString(R.string.message_not_input_event)
            )
            return
        }
        if (mDataInfo.shareRange == "1") {
            if (mDataInfo.shareTarget1.isEmpty() &&
                mDataInfo.shareTarget2.isEmpty() &&
                mDataInfo.shareTarget3.isEmpty())
            {
                CommonDialog.toast(
                    context!!,
                    if (OemDifference.isBizCube()) getString(R.string.error_no_select_busyo_for_BizCube)
                    else getString(R.string.error_no_select_busyo)
               )
                return
            }
        }

        val otherModel = OtherAsyncModel(this)
        // For updates, the snapshot's original start is also sent, formatted with an AM/PM marker.
        if ( mOpenMode == 0 ) {
            otherModel.doEventAsync(mDataInfo, KpConstants.ActionId.ADD_EVENT)
        } else {
            otherModel.doEventAsync(mDataInfo, KpConstants.ActionId.UPDATE_EVENT,
                mInitData.startTime().toString("yyyy/MM/dd/a"))
        }
        otherModel.setOnThreadEndListener(object : OtherAsyncModel.OnThreadEndListener {
            // The activity finishes with RESULT_OK whenever the request thread ends; httpRet is
            // not inspected.
            override fun onThreadEndResult(httpRet: KpHttpRet) {
                activity!!.setResult(Activity.RESULT_OK)
                activity!!.finish()
            }
        })
    }

    /**
     * Unchanged data closes at once. Otherwise the discard dialog's callback ignores which, so any
     * click it reports cancels and finishes the activity.
     */
    fun confCancelEdit() {
        if (hasChanged) {
            val title = getString(R.string.label_schedule_event)
            CommonDialog.showDisposeDialog(context!!, title)
            CommonDialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
                override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                    activity!!.setResult(Activity.RESULT_CANCELED)
                    activity!!.finish()
                }
            })
        } else {
            activity!!.setResult(Activity.RESULT_CANCELED)
            activity!!.finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        logger.d("onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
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
    }
}
