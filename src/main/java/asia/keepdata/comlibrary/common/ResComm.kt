package asia.keepdata.comlibrary.common

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import asia.keepdata.comlibrary.R

/**
 * Reads colours, dimensions and resource arrays through the given context.
 */
class ResComm(private val context: Context) {

    companion object {
        /**
         * Returns the whole text drawn in the given colour value (not a resource id).
         */
        fun createSpannable(text: String, color: Int): CharSequence {
            val spannable = SpannableString(text)
            spannable.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }
    }

    /**
     * The colour value of the accent used for refresh spinners and list headers.
     */
    val colTeal600: Int
        get() = getColor(R.color.common_teal_600)

    /**
     * The 14sp text size in pixels.
     */
    val fontSize14: Float
        get() = getDimens(R.dimen.common_font_size_14)

    fun getColor(colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * The dimension in pixels.
     */
    fun getDimens(dimenRes: Int): Float {
        return context.resources.getDimension(dimenRes)
    }

    /**
     * The resource ids held by an array resource, in order (for example the drawables of
     * R.array.ic_cal_week_arr). An entry that is not a resource gives 0.
     */
    fun getArray(arrayRes: Int): IntArray {
        val typedArray = context.resources.obtainTypedArray(arrayRes)
        val ids = IntArray(typedArray.length()) { typedArray.getResourceId(it, 0) }
        typedArray.recycle()
        return ids
    }
}
