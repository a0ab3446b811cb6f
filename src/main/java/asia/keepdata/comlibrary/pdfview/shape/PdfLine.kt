/*
 * Models a straight segment between two points. setBegin stores the start. setEnd stores the
 * finish and rebuilds the path. transform maps both points through a matrix and then rebuilds, so
 * the bounds and handles kept by PdfShape follow. toXML writes the segment as a "line" item with
 * the main paint's color and stroke width.
 */
package asia.keepdata.comlibrary.pdfview.shape

import android.content.Context
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF

import asia.keepdata.comlibrary.pdfview.DrawUtil

open class PdfLine : PdfShape() {

    var begin: PointF = PointF()
        protected set

    var end: PointF = PointF()
        protected set

    /**
     * Only stores the point; the path and bounds change on the next setEnd or transform, so call
     * this first.
     */
    fun setBegin(x: Float, y: Float) {
        this.begin.set(x, y)
    }

    open fun setEnd(x: Float, y: Float) {
        this.end.set(x, y)
        rebuildPath()
    }

    override fun rebuildPath() {
        this.shapePath.reset()

        this.shapePath.moveTo(this.begin.x, this.begin.y)
        this.shapePath.lineTo(this.end.x, this.end.y)
        // Closing only draws back to begin, so the outline stays the one segment.
        this.shapePath.close()

        super.rebuildPath()
    }

    override fun transform(matrix: Matrix) {
        val dst = floatArrayOf(this.begin.x, this.begin.y, this.end.x, this.end.y)

        matrix.mapPoints(dst)

        this.begin.set(dst[0], dst[1])
        this.end.set(dst[2], dst[3])

        rebuildPath()
    }

    override fun toXML(context: Context?, paintmain: Paint, paintbg: Paint): String {
        return DrawUtil.outputStartXmlTag(DrawUtil.XML_ITEM, DrawUtil.XML_ITEM_TYPE, "line")+
               DrawUtil.outputXmlTagColor(DrawUtil.XML_COLOR, paintmain.color)+
                DrawUtil.outputXmlTag(DrawUtil.XML_WEIGHT, paintmain.strokeWidth)+
         DrawUtil.outputXmlTag(DrawUtil.XML_START, begin.x, begin.y)+
                DrawUtil.outputXmlTag(DrawUtil.XML_END, end.x, end.y)+
                DrawUtil.outputEndXmlTag(DrawUtil.XML_ITEM)
    }
}
