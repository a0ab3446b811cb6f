/*
 * Models a rectangle drawn by dragging from begin to end, stored as four explicit corners so it
 * can be rotated or skewed. measureSize lays the corners out axis-aligned from begin and end, then
 * reapplies subMatrix, so a later resize keeps that transform. subMatrix is the last matrix given
 * to transform and is identity until then. transform maps the corners and rebuilds the path, and
 * toXML writes the mapped corners as a "rect" item.
 */
package asia.keepdata.comlibrary.pdfview.shape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.Log

import asia.keepdata.comlibrary.pdfview.DrawUtil

open class PdfRect : PdfShape() {

    protected var begin: PointF = PointF()
    protected var end: PointF = PointF()

    protected var lefttop: PointF = PointF()
    protected var righttop: PointF = PointF()
    protected var rightbottom: PointF = PointF()
    protected var leftbottom: PointF = PointF()

    protected var subMatrix: Matrix = Matrix()


    override fun draw(canvas: Canvas, paint: Paint) {
        Log.d("PDFViewLog", "PdfRect.draw")

        super.draw(canvas, paint);
    }

    open fun setBegin(x: Float, y: Float) {
        Log.d("PDFViewLog", "PdfRect?.setBegin")

        this.begin.set(x, y)
        // Both points start at the press, so the shape begins as a zero-size rectangle.
        this.end.set(x, y)

        measureSize()
    }

    open fun setEnd(x: Float, y: Float) {
        Log.d("PDFViewLog", "PdfRect?.setEnd")

        this.end.set(x, y)

        measureSize()
    }

    override fun rebuildPath() {
        Log.d("PDFViewLog", "PdfRect.rebuildPath")



        this.shapePath.reset()

        this.shapePath.moveTo(this.lefttop.x, this.lefttop.y)
        this.shapePath.lineTo(this.righttop.x, this.righttop.y)
        this.shapePath.lineTo(this.rightbottom.x, this.rightbottom.y)
        this.shapePath.lineTo(this.leftbottom.x, this.leftbottom.y)
        this.shapePath.lineTo(this.lefttop.x, this.lefttop.y)
        this.shapePath.close()

        super.rebuildPath()
    }

    override fun transform(matrix: Matrix) {
        Log.d("PDFViewLog", "PdfRect.transform")

        this.subMatrix.set(matrix)

        // Pairs are lefttop, leftbottom, righttop, rightbottom; the unpacking below must keep this
        // order.
        val dst = floatArrayOf(this.lefttop.x, this.lefttop.y, this.leftbottom.x, this.leftbottom.y, this.righttop.x, this.righttop.y, this.rightbottom.x, this.rightbottom.y)

        matrix.mapPoints(dst)

        this.lefttop.set(dst[0], dst[1])
        this.leftbottom.set(dst[2], dst[3])
        this.righttop.set(dst[4], dst[5])
        this.rightbottom.set(dst[6], dst[7])

        rebuildPath()
    }

    open fun measureSize() {
        Log.d("PDFViewLog", "PdfRect.measureSize")

        // E.g. begin (10,20) and end (50,80) give lefttop (10,20), righttop (50,20), rightbottom
        // (50,80), leftbottom (10,80). begin need not be upper-left; dragging up-left just swaps
        // which named corner sits where.
        this.lefttop.x = this.begin.x
        this.lefttop.y = this.begin.y
        this.leftbottom.x = this.begin.x
        this.leftbottom.y = this.end.y
        this.righttop.x = this.end.x
        this.righttop.y = this.begin.y
        this.rightbottom.x = this.end.x
        this.rightbottom.y = this.end.y

        // transform copies subMatrix onto itself, so this maps the corners without changing the
        // stored matrix.
        transform(this.subMatrix)
    }

    override fun toXML(context: Context?, paintmain: Paint, paintbg: Paint): String {
        return DrawUtil.outputStartXmlTag(DrawUtil.XML_ITEM, DrawUtil.XML_ITEM_TYPE, "rect")+
               DrawUtil.outputXmlTagColor(DrawUtil.XML_COLOR, paintmain.color)+
                DrawUtil.outputXmlTag(DrawUtil.XML_WEIGHT, paintmain.strokeWidth)+
                DrawUtil.outputXmlTag(DrawUtil.XML_LEFTTOP, lefttop.x, lefttop.y)+
                DrawUtil.outputXmlTag(DrawUtil.XML_RIGHTTOP, righttop.x, righttop.y)+
                DrawUtil.outputXmlTag(DrawUtil.XML_RIGHTBOTTOM, rightbottom.x, rightbottom.y)+
                DrawUtil.outputXmlTag(DrawUtil.XML_LEFTBOTTOM, leftbottom.x, leftbottom.y)+
                DrawUtil.outputEndXmlTag(DrawUtil.XML_ITEM)
    }
}
