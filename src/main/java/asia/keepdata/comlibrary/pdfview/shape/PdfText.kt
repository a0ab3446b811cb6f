package asia.keepdata.comlibrary.pdfview.shape

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.util.Log

import asia.keepdata.comlibrary.pdfview.DrawUtil

/**
 * A text box anchored at its top-left press point (begin). The box is the measured size of the
 * text in paint, one row per line, so it follows the text, the typeface and the size.
 */
class PdfText : PdfRect() {

    /**
     * DrawLayer hands its own text paint in, so its typeface and size changes reach measureSize.
     */
    var paint: Paint = Paint()

    var text: String = ""
        set(value) {
            field = value
            measureSize()
        }

    init {
        // A text box is only moved, never scaled or turned, so it shows no handles.
        for (i in 0..8) {
            undrawControlPoint(i)
        }
    }

    override fun setBegin(x: Float, y: Float) {
        Log.d("PDFViewLog", "PdfText?.setBegin")

        this.begin.set(x, y)

        measureSize()
    }

    /**
     * Rebuilds the box at begin from the text's measured width and line height. begin follows
     * every transform, so the box is rebuilt in place.
     */
    override fun measureSize() {
        Log.d("PDFViewLog", "PdfText.measureSize")

        var width = 0f
        for (line in lines()) {
            width = Math.max(width, paint.measureText(line))
        }
        this.end.set(this.begin.x + width, this.begin.y + lineHeight() * lines().size)

        this.lefttop.set(this.begin.x, this.begin.y)
        this.righttop.set(this.end.x, this.begin.y)
        this.rightbottom.set(this.end.x, this.end.y)
        this.leftbottom.set(this.begin.x, this.end.y)

        rebuildPath()
    }

    override fun transform(matrix: Matrix) {
        Log.d("PDFViewLog", "PdfText.transform")

        val dst = floatArrayOf(this.begin.x, this.begin.y)
        matrix.mapPoints(dst)
        this.begin.set(dst[0], dst[1])

        measureSize()
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        Log.d("PDFViewLog", "PdfText.draw")

        // drawText takes the baseline, which lies -ascent below the top of each row.
        val top = this.begin.y - paint.fontMetrics.ascent
        lines().forEachIndexed { i, line ->
            canvas.drawText(line, this.begin.x, top + lineHeight() * i, paint)
        }
    }

    override fun drawBackGround(canvas: Canvas, paint: Paint) {
        canvas.drawPath(this.shapePath, paint)
    }

    private fun lines(): List<String> {
        return text.split("\n")
    }

    private fun lineHeight(): Float {
        val fm = paint.fontMetrics
        return fm.descent - fm.ascent
    }

    /**
     * The weight is the text size, font 1 is the serif face and 0 the sans-serif one, as
     * PdfEditorControl reads them back.
     */
    override fun toXML(context: Context?, paintmain: Paint, paintbg: Paint): String {
        return DrawUtil.outputStartXmlTag(DrawUtil.XML_ITEM, DrawUtil.XML_ITEM_TYPE, DrawUtil.DRAW_TYPE_TEXT)+
                DrawUtil.outputXmlTagColor(DrawUtil.XML_COLOR, paintmain.color)+
                DrawUtil.outputXmlTag(DrawUtil.XML_FONT, if (paintmain.typeface == Typeface.SERIF) 1 else 0)+
                DrawUtil.outputXmlTag(DrawUtil.XML_WEIGHT, paintmain.textSize)+
                DrawUtil.outputXmlTag(DrawUtil.XML_START, begin.x, begin.y)+
                DrawUtil.outputXmlTag(DrawUtil.XML_TEXT, escapeXml(text))+
                DrawUtil.outputXmlTagColor(DrawUtil.XML_BGCOLOR, paintbg.color)+
                DrawUtil.outputEndXmlTag(DrawUtil.XML_ITEM)
    }

    /**
     * The text is element content, so the characters XML reserves are written as entities.
     */
    private fun escapeXml(s: String): String {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }
}
