package asia.keepdata.comlibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import asia.keepdata.comlibrary.databinding.ViewWeekItemBinding
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * The weekday header above the month grid: seven labels (view_week_item inflated into this
 * layout).
 */
class LlWeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val mBinding = ViewWeekItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Writes the short weekday names of the current locale, from Sunday or from Monday, the same
     * start as CalenderInfo.getMonthDaysList uses for the grid.
     */
    fun initTextValue(isSundayFirst: Boolean) {
        // Indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
        val names = DateFormatSymbols.getInstance().shortWeekdays
        val first = if (isSundayFirst) Calendar.SUNDAY else Calendar.MONDAY
        val labels = listOf(
            mBinding.label0, mBinding.label1, mBinding.label2, mBinding.label3,
            mBinding.label4, mBinding.label5, mBinding.label6
        )
        labels.forEachIndexed { i, label ->
            label.text = names[(first - 1 + i) % 7 + 1]
        }
    }
}
