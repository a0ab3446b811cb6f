/*
 * Central helpers for the PDF annotation view. A PDFDRAWMODE is turned into a type string, that
 * string is turned into a fresh PdfShape, and touch points are fed into the shape according to the
 * same string. The same type string must be passed to getShape and setCurPoint, because
 * setCurPoint casts the shape to the class that matches the string. The remaining members build
 * XML fragments from the shared XML_ tag names and the XML_SPLIT separator, and read the display's
 * scaled density.
 */
package asia.keepdata.comlibrary.pdfview

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.MotionEvent
import android.view.WindowManager

import asia.keepdata.comlibrary.pdfview.shape.PdfLine
import asia.keepdata.comlibrary.pdfview.shape.PdfLineCurve
import asia.keepdata.comlibrary.pdfview.shape.PdfLineStraight
import asia.keepdata.comlibrary.pdfview.shape.PdfRect
import asia.keepdata.comlibrary.pdfview.shape.PdfShape
import asia.keepdata.comlibrary.pdfview.shape.PdfText

import kotlin.math.roundToInt

object DrawUtil {

    /**
     * Touch modes. DRAG and SELECT work on existing content, and the other five create shapes, as
     * isDrawMode checks.
     */
    enum class PDFDRAWMODE {
        DRAG, //ドラッグ
        SELECT,
        LINE,
        STRAIGHT, //直線
        CURVE_LINE,//曲線 直線+曲線
        TEXT,
        RECT
    }
    /**
     * Type strings shared by getDrawType, getShape and setCurPoint. DRAW_TYPE_STRAIGHT is private,
     * yet getDrawType still returns it for STRAIGHT, so outside code reaches that value only
     * through getDrawType.
     */
    const val DRAW_TYPE_LINE = "line"
    private const val DRAW_TYPE_STRAIGHT = "straight"
    const val DRAW_TYPE_CURVE_LINE = "curvilinear"
    const val DRAW_TYPE_TEXT = "text"
    const val DRAW_TYPE_RECT = "rect"

    /**
     * Tag names and separator used by the output helpers. They are vars on a singleton, so
     * changing one alters every XML string produced afterwards in the process.
     */
    var XML_PDF = "pdf"
    var XML_PAGE = "page"
    var XML_PAGE_NO = "pageno"
    var XML_PAGE_WIDTH = "width"
    var XML_PAGE_HEIGHT = "height"
    var XML_ITEM = "item"
    var XML_ITEM_TYPE = "type"
    var XML_COLOR = "color"
    var XML_FONT = "font"
    var XML_WEIGHT = "weight"
    var XML_START = "start"
    var XML_MIDDLE = "middle"
    var XML_END = "end"
    var XML_LEFTTOP = "lefttop"
    var XML_RIGHTTOP = "righttop"
    var XML_RIGHTBOTTOM = "rightbottom"
    var XML_LEFTBOTTOM = "leftbottom"
    var XML_TEXT = "text"
    var XML_BGCOLOR = "bgcolor"
    var XML_SPLIT = ","

    /**
     * OPER_DEFAULT (-1) lies outside the 0 to 4 range used by the other operation codes.
     */
    const val OPER_DEFAULT = -1
    const val OPER_TRANSLATE = 0
    const val OPER_ROTATE = 1 //回転
    const val OPER_SCALE_X = 2
    const val OPER_SCALE_Y = 3
    const val OPER_SCALE_ALL = 4

    //Rect コントロール Position
    // 0 - - - - 1 - - - - 2
    // |                   |
    // 7                   3
    // |                   |
    // 6 - - - - 5 - - - - 4
    public const val CTR_NONE = -1
    /**
     * Handle indices run clockwise from the top-left corner as in the diagram, so corners are even
     * (0, 2, 4, 6) and edge midpoints are odd (1, 3, 5, 7).
     */
    const val CTR_LEFT_TOP = 0
    const val CTR_MID_TOP = 1
    const val CTR_RIGHT_TOP = 2
    const val CTR_RIGHT_MID = 3
    const val CTR_RIGHT_BOTTOM = 4
    const val CTR_MID_BOTTOM = 5
    const val CTR_LEFT_BOTTOM = 6
    const val CTR_LEFT_MID = 7

    /**
     * Returns a new shape on each call. Any unrecognised string falls back to a PdfLine rather
     * than failing.
     */
    fun getShape(drawtype: String): PdfShape {
        return when(drawtype) {
            DRAW_TYPE_LINE -> getLine()
            DRAW_TYPE_STRAIGHT -> getLineStraight()
            DRAW_TYPE_CURVE_LINE -> getLineCurve()
            DRAW_TYPE_TEXT -> getText()
            DRAW_TYPE_RECT -> getRect()
            else -> getLine()
        }
    }

    private fun getLine(): PdfLine {
        return PdfLine()
    }

    private fun getLineStraight(): PdfLineStraight {
        return PdfLineStraight()
    }

    private fun getLineCurve(): PdfLineCurve {
        return PdfLineCurve()
    }

    fun getText(): PdfText {
        return PdfText()
    }

    private fun getRect(): PdfRect {
        return PdfRect()
    }

    fun isDragMode(drawmode: PDFDRAWMODE): Boolean
    {
        return (drawmode == PDFDRAWMODE.DRAG)
    }

    fun isSelectMode(drawmode: PDFDRAWMODE): Boolean
    {
        return (drawmode == PDFDRAWMODE.SELECT)
    }

    /**
     * True for the five shape-creating modes, and false for DRAG and SELECT.
     */
    fun isDrawMode(drawmode: PDFDRAWMODE): Boolean
    {
        return (drawmode == PDFDRAWMODE.LINE || drawmode == PDFDRAWMODE.STRAIGHT
                || drawmode == PDFDRAWMODE.CURVE_LINE || drawmode == PDFDRAWMODE.TEXT
                || drawmode == PDFDRAWMODE.RECT
                )
    }

    /**
     * Routes one touch event into the shape. DOWN sets the start point, and for line, straight and
     * rect each MOVE overwrites the end point, so the end follows the finger. The shape must be of
     * the class matching drawtype, or the cast throws ClassCastException. A null shape throws at
     * !! only on an action that writes a point. Other actions such as ACTION_CANCEL, and unknown
     * types, change nothing.
     */
    fun setCurPoint(shape: PdfShape?, drawtype: String, x: Float, y: Float, touchAction: Int) {
        if (DrawUtil.DRAW_TYPE_LINE == drawtype) {
            val pdflineobj = shape as PdfLine?
            when (touchAction)
            {
                MotionEvent.ACTION_DOWN -> pdflineobj!!.setBegin(x, y)
                MotionEvent.ACTION_UP -> {}
                MotionEvent.ACTION_MOVE -> pdflineobj!!.setEnd(x, y)
            }
        }
        else if (DrawUtil.DRAW_TYPE_STRAIGHT == drawtype)
        {
            val pdfstraightlineobj = shape as PdfLineStraight?
            when (touchAction)
            {
                MotionEvent.ACTION_DOWN -> pdfstraightlineobj!!.setBegin(x, y)
                MotionEvent.ACTION_UP -> {}
                MotionEvent.ACTION_MOVE -> pdfstraightlineobj!!.setEnd(x, y)
            }
        }
        else if (DrawUtil.DRAW_TYPE_CURVE_LINE == drawtype)
        {
            // Each MOVE overwrites the middle point and UP sets the end, so the middle ends up as
            // the last point moved through before release.
            val pdfcurvelineobj = shape as PdfLineCurve?
            when (touchAction)
            {
                MotionEvent.ACTION_DOWN -> pdfcurvelineobj!!.setBegin(x, y)
                MotionEvent.ACTION_UP -> pdfcurvelineobj!!.setEnd(x, y)
                MotionEvent.ACTION_MOVE -> pdfcurvelineobj!!.setMiddle(x, y)
            }
        }
        else if (DrawUtil.DRAW_TYPE_TEXT == drawtype)
        {
            // Text records only where it was placed, and moving and lifting are ignored.
            val pdftext = shape as PdfText?
            when (touchAction)
            {
                MotionEvent.ACTION_DOWN -> pdftext!!.setBegin(x, y)
                MotionEvent.ACTION_UP -> {}
                MotionEvent.ACTION_MOVE -> {}
            }
        }
        else if (DrawUtil.DRAW_TYPE_RECT == drawtype)
        {
            val pdfrect = shape as PdfRect?
            when (touchAction)
            {
                MotionEvent.ACTION_DOWN -> pdfrect!!.setBegin(x, y)
                MotionEvent.ACTION_UP -> {}
                MotionEvent.ACTION_MOVE -> pdfrect!!.setEnd(x, y)
            }
        }
    }

    /**
     * Null, DRAG and SELECT all map to the line type, matching the fallback in getShape.
     */
    fun getDrawType(drawmode: PDFDRAWMODE?): String {
        return when (drawmode) {
            PDFDRAWMODE.LINE -> DrawUtil.DRAW_TYPE_LINE
            PDFDRAWMODE.STRAIGHT -> DrawUtil.DRAW_TYPE_STRAIGHT
            PDFDRAWMODE.CURVE_LINE -> DrawUtil.DRAW_TYPE_CURVE_LINE
            PDFDRAWMODE.TEXT -> DrawUtil.DRAW_TYPE_TEXT
            PDFDRAWMODE.RECT -> DrawUtil.DRAW_TYPE_RECT
            else -> DrawUtil.DRAW_TYPE_LINE
        }
    }

    //共通処理 xml 出力など
    fun outputStartXmlTag(tagname: String): String {
        return "<$tagname>"
    }

    fun outputStartXmlTag(tagname: String, propertyname: String, propertyvalue: String): String {
        return "<$tagname $propertyname=\"$propertyvalue\">"
    }

    fun outputXmlTag(tagname: String, value: String): String {
        return "<$tagname>$value</$tagname>"
    }

    fun outputXmlTag(tagname: String, value: Int): String {
        return outputXmlTag(tagname, value.toString())
    }

    /**
     * Writes the color as decimal alpha, red, green, blue joined by XML_SPLIT. For example, opaque
     * red 0xFFFF0000 with tag color gives <color>255,255,0,0</color>.
     */
    fun outputXmlTagColor(tagname: String, color: Int): String {
        val a = Color.alpha(color)
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return outputXmlTag(tagname, a.toString() + XML_SPLIT + r.toString() + XML_SPLIT + g.toString() + XML_SPLIT + b.toString())
    }

    /**
     * Rounds to the nearest integer before writing, so 2.5f becomes 3. A NaN value makes
     * roundToInt throw.
     */
    fun outputXmlTag(tagname: String, value: Float): String {
        return outputXmlTag(tagname, value.roundToInt())
    }

    private fun outputXmlTag(tagname: String, px: Int, py: Int): String {
        return outputXmlTag(tagname, px.toString() + XML_SPLIT + py.toString())
    }

    /**
     * Writes a point as rounded x and y, so tag start with (10.4f, 3.6f) gives
     * <start>10,4</start>.
     */
    fun outputXmlTag(tagname: String, px: Float, py: Float): String {
        return outputXmlTag(tagname, px.roundToInt(), py.roundToInt())
    }

    fun outputEndXmlTag(tagname: String): String {
        return "</$tagname>"
    }

    /**
     * On API 30 and later this reads context.display, which may be null, and then the metrics are
     * returned as freshly constructed. Older versions go through WindowManager.defaultDisplay.
     * Either way, getRealMetrics fills in the values for the full display.
     */
    fun getScaledDensity(context: Context): Float {
        val metrics = DisplayMetrics()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display: Display? = context.display
            display?.getRealMetrics(metrics)
        }
        else
        {
            val windowmanager =
                context.getSystemService(
                    Context.WINDOW_SERVICE
                ) as WindowManager

            windowmanager.defaultDisplay.getRealMetrics(metrics)
        }

        return metrics.scaledDensity
    }
}
