/*
 * Base for annotation shapes. Subclasses fill shapePath and call rebuildPath, which recomputes the
 * bounding box and nine handle positions that selection, hit testing and frame drawing all read.
 * Handle visibility is a per-handle flag array: drawAllControlPoint resets it and
 * undrawControlPoint sets entries, and hidden handles are neither drawn nor hit. setBaseMatrix
 * sizes the handles. Methods that read controlPoints need rebuildPath to have run once, since it
 * starts null.
 */
package asia.keepdata.comlibrary.pdfview.shape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log

abstract class PdfShape {
    protected var shapePath: Path
    private var innerRect: RectF
    private var controlPoints: FloatArray? = null
    private var controlPointsDrawFlg: IntArray? = null

    /**
     * Handle half-size in view pixels; setBaseMatrix converts it into shape coordinates as
     * curCtrlSize, which stays 0 until then.
     */
    private val ctrlSize = 15
    private var curCtrlSize = 0

    var isSelected = false

    init {
        this.shapePath = Path()
        this.innerRect = RectF()

        drawAllControlPoint()
    }

    fun setBaseMatrix(matrix: Matrix) {
        Log.d("PDFViewLog", "PdfShape?.setBaseMatrix")

        val inverse = Matrix()
        matrix.invert(inverse)
        // Mapping through the inverse keeps handles the same size on screen: a matrix scaling by 2
        // gives 15 * 0.5 = 7.5, truncated to 7.
        curCtrlSize = inverse.mapRadius(ctrlSize.toFloat()).toInt()
    }

    open fun draw(canvas: Canvas, paint: Paint) {
        Log.d("PDFViewLog", "PdfShape.draw")
        canvas.drawPath(shapePath, paint)
    }

    fun drawFrame(canvas: Canvas, paint: Paint?) {
        if (isSelected) {
            Log.d("PDFViewLog", "PdfShape.drawFrame")

            if (paint != null) {
                val pointLine = Path()
                // The frame joins handles 0, 2, 4 and 6, the four corners of the bounds.
                pointLine.moveTo(controlPoints!![0].toFloat(), controlPoints!![1].toFloat())
                pointLine.lineTo(controlPoints!![4].toFloat(), controlPoints!![5].toFloat())
                pointLine.lineTo(controlPoints!![8].toFloat(), controlPoints!![9].toFloat())
                pointLine.lineTo(controlPoints!![12].toFloat(), controlPoints!![13].toFloat())
                pointLine.lineTo(controlPoints!![0].toFloat(), controlPoints!![1].toFloat())
                pointLine.close()
                canvas.drawPath(pointLine, paint)
            }
        }
    }

    open fun drawControlPoints(canvas: Canvas, paint: Paint?) {
        Log.d("PDFViewLog", "PdfShape.drawControlPoints")
        if (isSelected) {
            var i = 0
            while (i < controlPoints!!.size) {
                // i walks x,y pairs, so i / 2 is the handle number used for its flag.
                if (controlPointsDrawFlg!![i / 2] == 0 && paint != null) {
                    canvas.drawRect(
                        controlPoints!![i] - curCtrlSize, controlPoints!![i + 1] - curCtrlSize,
                        controlPoints!![i] + curCtrlSize, controlPoints!![i + 1] + curCtrlSize, paint
                    )
                }
                i += 2
            }
        }
    }

    fun getRect(): RectF {
        return RectF(this.innerRect)
    }

    protected open fun rebuildPath() {
        Log.d("PDFViewLog", "PdfShape.rebuildPath")
        this.shapePath.computeBounds(this.innerRect, true)

        // Handles go clockwise from top-left: 0 top-left, 1 top-middle, 2 top-right, 3
        // right-middle, 4 bottom-right, 5 bottom-middle, 6 bottom-left, 7 left-middle, then 8 the
        // center.
        this.controlPoints = floatArrayOf(
            this.innerRect.left, this.innerRect.top,
            (this.innerRect.left + this.innerRect.right) / 2, this.innerRect.top,
            this.innerRect.right, this.innerRect.top,
            this.innerRect.right, (this.innerRect.top + this.innerRect.bottom) / 2,
            this.innerRect.right, this.innerRect.bottom,
            (this.innerRect.left + this.innerRect.right) / 2, this.innerRect.bottom,
            this.innerRect.left, this.innerRect.bottom,
            this.innerRect.left, (this.innerRect.top + this.innerRect.bottom) / 2,
            (this.innerRect.left + this.innerRect.right) / 2, (this.innerRect.top + this.innerRect.bottom) / 2
        );
    }

    protected fun drawAllControlPoint() {
        // A 0 shows the handle and a 1 hides it; init calls this so the array exists before
        // undrawControlPoint.
        this.controlPointsDrawFlg = intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0)
    }

    protected fun undrawControlPoint(index: Int) {
        if (index >= 0 && index <= 8) {
            this.controlPointsDrawFlg!![index] = 1
        }
    }

    abstract fun transform(matrix: Matrix)

    open fun drawBackGround(canvas: Canvas, paint: Paint) {
        // do nothing
    }

    fun getControlPoints(): FloatArray {
        // Returns a copy so callers cannot move handles without going through rebuildPath.
        return this.controlPoints!!.clone()
    }

    fun isOnCtrlPoint(px: Int, py: Int): Int {
        // The hit square spans curCtrlSize on each side of the touch; handle coordinates are
        // truncated to ints before the test.
        val target = Rect(
            px - curCtrlSize, py - curCtrlSize,
            px + curCtrlSize, py + curCtrlSize
        )
        var cnt = 0
        var i = 0
        while (i < this.controlPoints!!.size) {
            if (this.controlPointsDrawFlg!![i / 2] == 0) {
                if (target.contains(
                        this.controlPoints!![i].toInt(),
                        this.controlPoints!![i + 1].toInt()
                    )
                ) {
                    // The first visible handle hit wins; the center reports -1, the same as a
                    // miss, so callers cannot tell the two apart.
                    return if (cnt == 8) {    // center
                        -1
                    } else {
                        cnt
                    }
                }
            }
            i += 2
            cnt++
        }

        return -1
    }

    fun isOnShape(px: Int, py: Int): Boolean {

        val innerCopy = RectF(this.innerRect)
        // A negative inset grows the bounds by the handle size on every side, so a touch on an
        // edge handle still counts.
        innerCopy.inset((-curCtrlSize).toFloat(), (-curCtrlSize).toFloat())

        return innerCopy.contains(px.toFloat(), py.toFloat())
    }

    fun isInterSect(rect: RectF?): Boolean {
        // True only when rect fully contains the bounds, not on partial overlap.
        return rect!!.contains(this.innerRect)
    }

    abstract fun toXML(context: Context?, paintmain: Paint, paintbg: Paint): String
}
