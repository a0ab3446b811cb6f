/*
 * Builds a freehand stroke one touch at a time. setBegin starts a fresh path, each setMiddle
 * appends a smoothed quadratic segment once the finger has moved far enough, and setEnd finishes
 * with a straight line to the last point. The sampled points are kept beside the path so transform
 * can map them and toXML can write them as a "curvilinear" item. The path itself is transformed
 * directly, because nothing here rebuilds it from those points.
 */
package asia.keepdata.comlibrary.pdfview.shape

import android.content.Context
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF

import asia.keepdata.comlibrary.pdfview.DrawUtil

class PdfLineCurve : PdfShape() {

    private val begin: PointF = PointF()
    private val end: PointF = PointF()
    private val middle: PointF = PointF()
    private var midPointList: MutableList<PointF> = ArrayList()


    fun setBegin(x: Float, y: Float) {
        this.begin.set(x, y)

        this.shapePath.reset()
        this.shapePath.moveTo(this.begin.x, this.begin.y)

        // The previous sample starts at begin, so the first quadTo curves out from there.
        this.middle.set(x, y)

        rebuildPath()
    }

    fun setMiddle(x: Float, y: Float) {
        val dx = Math.abs(x - this.middle.x)
        val dy = Math.abs(y - this.middle.y)

        // Samples closer than TOUCH_TOLERANCE on both axes are dropped, though rebuildPath still
        // runs. E.g. middle (0,0) and touch (10,2): dx 10 passes, so quadTo uses (0,0) as control
        // and ends at the midpoint (5,1).
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            this.shapePath.quadTo(this.middle.x, this.middle.y, (this.middle.x + x) / 2, (this.middle.y + y) / 2)

            this.middle.set(x, y)
            this.midPointList.add(PointF(x, y))
        }

        rebuildPath()
    }

    fun setEnd(x: Float, y: Float) {
        this.end.set(x, y)

        this.shapePath.lineTo(this.end.x, this.end.y)

        rebuildPath()
    }

    override fun transform(matrix: Matrix) {
        // number of midpoints before the list is rebuilt
        val size = this.midPointList.size
        // Layout is begin, then each midpoint, then end; two midpoints give length 8, with end at
        // indices 6 and 7.
        val dst = FloatArray(size * 2 + 4)
        var i:Int
        var end:Int

        dst[0] = this.begin.x
        dst[1] = this.begin.y

        if (this.midPointList.size - 1 >= 0) {
            i = 0
            end = this.midPointList.size - 1
            while (i <= end) {
                dst[2 + i * 2] = this.midPointList[i].x
                dst[3 + i * 2] = this.midPointList[i].y
                i++
            }
        }
        dst[2 + size * 2] = this.end.x
        dst[3 + size * 2] = this.end.y

        matrix.mapPoints(dst)

        this.begin.set(dst[0], dst[1])

        // A new list is filled from the mapped pairs lying between begin and end.
        this.midPointList = ArrayList()
        i = 2
        end = 2 + size * 2
        while (i < end) {
            this.midPointList.add(PointF(dst[i], dst[i + 1]))
            i += 2
        }
        this.end.set(dst[2 + size * 2], dst[3 + size * 2])

        // The path holds the same geometry, so it needs the same matrix; rebuildPath then only
        // recomputes bounds and handles from it.
        this.shapePath.transform(matrix)

        rebuildPath()
    }

    override fun toXML(context: Context?, paintmain: Paint, paintbg: Paint): String {

        val sb:StringBuilder = StringBuilder()

        sb.append(DrawUtil.outputStartXmlTag(DrawUtil.XML_ITEM, DrawUtil.XML_ITEM_TYPE, "curvilinear"))

        sb.append(DrawUtil.outputXmlTagColor(DrawUtil.XML_COLOR, paintmain.color))
        sb.append(DrawUtil.outputXmlTag(DrawUtil.XML_WEIGHT, paintmain.strokeWidth))

        sb.append(DrawUtil.outputXmlTag(DrawUtil.XML_START, begin.x, begin.y))

        if (this.midPointList.size - 1 >= 0) {
            var i = 0
            val end = this.midPointList.size - 1
            while (i <= end) {
                sb.append(DrawUtil.outputXmlTag(DrawUtil.XML_MIDDLE, this.midPointList[i].x, this.midPointList[i].y))
                i += 1
            }
        }

        sb.append(DrawUtil.outputXmlTag(DrawUtil.XML_END, end.x, end.y))

        sb.append(DrawUtil.outputEndXmlTag(DrawUtil.XML_ITEM))

        return sb.toString()
    }

    companion object {
        private const val TOUCH_TOLERANCE = 4.0f
    }
}
