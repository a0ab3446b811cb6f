package asia.keepdata.comlibrary.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.databinding.DialogDateTimePickerBinding
import asia.keepdata.httplibrary.extensions.toDate
import java.util.Calendar

/**
 * Picks a date and a time. Confirm hands the chosen moment to the listener and closes; Back
 * closes only. A minimum date ("yyyy/MM/dd") keeps earlier days from being chosen.
 */
class MyDateTimeDialog : DialogFragment() {

    interface OnClickListener {
        fun onClick(selCal: Calendar)
    }

    private var mListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val initCal = Calendar.getInstance().apply {
            timeInMillis = args.getLong(ARG_TIME)
        }

        with(DialogDateTimePickerBinding.inflate(inflater, container, false)) {
            tvTitle.text = args.getString(ARG_TITLE)

            val minDate = args.getString(ARG_MIN_DATE, "")
            if (minDate.isNotEmpty()) {
                minDate.toDate("yyyy/MM/dd")?.let { datePicker.minDate = it.time }
            }
            datePicker.updateDate(initCal.get(Calendar.YEAR), initCal.get(Calendar.MONTH),
                initCal.get(Calendar.DAY_OF_MONTH))

            timePicker.setIs24HourView(true)
            timePicker.hour = initCal.get(Calendar.HOUR_OF_DAY)
            timePicker.minute = initCal.get(Calendar.MINUTE)
            chkBtnOver24.visibility = View.GONE

            btnConfirm.setOnClickListener {
                val selCal = Calendar.getInstance().apply {
                    clear()
                    set(datePicker.year, datePicker.month, datePicker.dayOfMonth,
                        timePicker.hour, timePicker.minute)
                }
                mListener?.onClick(selCal)
                dismiss()
            }

            btnBack.setOnClickListener {
                dismiss()
            }

            return root
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_TIME = "time"
        private const val ARG_MIN_DATE = "min_date"

        fun newInstance(title: String, cal: Calendar, minDate: String = ""): MyDateTimeDialog {
            return MyDateTimeDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putLong(ARG_TIME, cal.timeInMillis)
                    putString(ARG_MIN_DATE, minDate)
                }
            }
        }
    }
}
