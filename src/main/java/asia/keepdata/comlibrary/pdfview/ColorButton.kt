/*
 * Draws a button whose whole appearance is one filled rectangle along its bottom edge, in a color
 * set from code. The paint's fill style and anti-aliasing are set once in each constructor.
 * setColor changes the paint and asks for a redraw.
 */
package asia.keepdata.comlibrary.pdfview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

class ColorButton : AppCompatImageButton {
    private val paint: Paint = Paint()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
    }

    fun setColor(color : Int) {
        paint.color = color
        // Without invalidate the bar would keep its old color until some other redraw happens.
        this.invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height

        // With a height of 48, the bar runs from y 38 to 45, making it 7 px tall and 3 px above
        // the bottom, and it is inset 5 px from each side.
        canvas.drawRect(5f, (height - 7 - 3).toFloat(), (width - 5).toFloat(), (height - 3).toFloat(), paint)
    }
}
