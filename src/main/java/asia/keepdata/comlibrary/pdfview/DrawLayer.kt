/*
 * DrawLayer is a full-size overlay View that owns one PdfShape on one PDF page. It draws the shape
 * through two matrices: baseMatrix maps shape coordinates onto the view, and subMatrix holds the
 * move, rotate or scale being dragged. Touch points are mapped back into shape coordinates by
 * inverting these matrices. isOnShape must run first to record which control point was hit and
 * which gesture follows; dispatchTouchMove then grows subMatrix, and reset folds subMatrix into
 * the shape. Hit tests invert dispMatrix, which is only rebuilt in onDraw, so they rely on the
 * layer having been drawn since the last matrix change.
 */
package asia.keepdata.comlibrary.pdfview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import asia.keepdata.comlibrary.pdfview.shape.PdfShape
import asia.keepdata.comlibrary.pdfview.shape.PdfText
import kotlin.math.asin
import kotlin.math.sqrt

/**
 * pageno ties the layer to one page; isShowingOnPage compares against it.
 */
class DrawLayer(context: Context, drawtype: String, matrix: Matrix, private var pageno: Int) : View(context) {
    val drawType: String
    val shape: PdfShape
    /**
     * Maps shape coordinates to view coordinates; kept in step with the shape through
     * setBaseMatrix.
     */
    private val baseMatrix = Matrix()
    /**
     * Pending edit transform in shape coordinates, accumulated by each dispatchTouchMove and
     * cleared by reset.
     */
    private val subMatrix = Matrix()
    /**
     * Rebuilt in every onDraw as base × sub, so hit tests see the shape where it is currently
     * drawn.
     */
    private val dispMatrix = Matrix()
    private val paint: Paint
    private val paintFrame: Paint
    private val paintCtrPnt: Paint
    private val paintBg: Paint

    /**
     * Gesture chosen by setOperationType: 0 translate, 1 rotate plus uniform scale, 2 horizontal
     * scale, 3 vertical scale; -1 after reset makes dispatchTouchMove do nothing.
     */
    private var curOpenType = 0
    /**
     * Index of the grabbed control point as returned by shape.isOnCtrlPoint, or -1 when none.
     */
    private var curCtrlType = 0

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        paint = Paint()
        paint.isDither = true
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 3f
        paint.textSize = 24f
        paint.color = Color.BLACK
        paintFrame = Paint()
        paintFrame.isDither = true
        paintFrame.isAntiAlias = true
        paintFrame.style = Paint.Style.FILL
        paintFrame.strokeJoin = Paint.Join.ROUND
        paintFrame.strokeCap = Paint.Cap.ROUND
        paintFrame.color = Color.GRAY
        paintFrame.alpha = 50
        paintCtrPnt = Paint()
        paintCtrPnt.isDither = true
        paintCtrPnt.isAntiAlias = true
        paintCtrPnt.style = Paint.Style.STROKE
        paintCtrPnt.strokeJoin = Paint.Join.ROUND
        paintCtrPnt.strokeCap = Paint.Cap.ROUND
        paintCtrPnt.color = Color.GRAY
        paintBg = Paint()
        paintBg.isDither = true
        paintBg.isAntiAlias = true
        paintBg.style = Paint.Style.FILL
        paintBg.strokeJoin = Paint.Join.ROUND
        paintBg.strokeCap = Paint.Cap.ROUND
        paintBg.color = Color.WHITE
        baseMatrix.set(matrix)
        drawType = drawtype
        shape = DrawUtil.getShape(drawType)
        // drawtype하고 matrix에 따라major shape의 base matrix 설정한다.
        shape.setBaseMatrix(matrix)
        // Text is filled rather than stroked, and PdfText receives this same Paint object so its
        // measuring uses the layer's later font and size changes.
        if (drawType == "text") {
            paint.style = Paint.Style.FILL
            paint.typeface = Typeface.SANS_SERIF
            val shape = shape as PdfText
            shape.paint = paint
        }
        this.pageno = pageno
    }

    fun init(pdfEditor: PdfEditorControl) {
        paint.color = pdfEditor.color
        paint.typeface = pdfEditor.fontType
        paint.textSize = pdfEditor.getFontSize().toFloat()
        paint.strokeWidth = pdfEditor.getStrokeWidth().toFloat()
        paintBg.color = pdfEditor.bkgColor
    }

    fun isShowingOnPage(aPageno: Int): Boolean {
        return pageno == aPageno
    }

    override fun isSelected(): Boolean {
        return shape.isSelected
    }

    /**
     * Redraws only when the state actually changes.
     */
    override fun setSelected(aSelected: Boolean) {
        if (shape.isSelected != aSelected) {
            shape.isSelected = aSelected
            invalidate()
        }
    }

    var color: Int
        get() = paint.color
        set(value) {
            paint.color = value
            invalidate()
        }
    /**
     * Exposed as Int, so a fractional width is truncated, e.g. 3.7 reads back as 3.
     */
    var strokeWidth: Int
        get() = paint.strokeWidth.toInt()
        set(value) {
            paint.strokeWidth = value.toFloat()
            invalidate()
        }

    val isCurveLine: Boolean
        get() = "curvilinear" == drawType
    val isText: Boolean
        get() = "text" == drawType
    /**
     * Non-text layers read as an empty string and ignore writes.
     */
    var text: String
        get() =  if (isText) {
            val shape = shape as PdfText
            shape.text
        } else {
            ""
        }
        set(aText){
            if (isText) {
                val shape = shape as PdfText
                shape.text = aText
            }
        }
    val fontType: Typeface
        get() = paint.typeface
    /**
     * Only 1 selects serif; any other value gives sans serif. Text is re-measured because glyph
     * widths change with the face.
     */
    fun setFontType(aFont: Int) {
        paint.typeface =
            if (aFont == 1) Typeface.SERIF else Typeface.SANS_SERIF
        if (isText) {
            val shape = shape as PdfText
            shape.measureSize()
        }
        invalidate()
    }

    var textSize: Int
        get() = paint.textSize.toInt()
        set(aTextSize) {
            paint.textSize = aTextSize.toFloat()
            if (isText) {
                val shape = shape as PdfText
                shape.measureSize()
            }
            invalidate()
        }
    var textBgColor: Int
        get() = paintBg.color
        set(aBgColor) {
            paintBg.color = aBgColor
            invalidate()
        }
    fun setBaseMatrix(matrix: Matrix) {
        baseMatrix.set(matrix)
        shape.setBaseMatrix(matrix)
    }

    /**
     * Converts a view point to shape coordinates using baseMatrix alone (ignoring subMatrix)
     * before handing it to DrawUtil with the touch action.
     */
    fun setCurPoint(px: Float, py: Float, touchAction: Int) {
        val floatPoint = floatArrayOf(px, py)
        val nWorldMatrix = Matrix()
        baseMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapPoints(floatPoint)
        DrawUtil.setCurPoint(shape, drawType, floatPoint[0], floatPoint[1], touchAction)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (shape == null) {
            return
        }
        // preConcat applies subMatrix to shape points first, then baseMatrix.
        dispMatrix.set(baseMatrix)
        dispMatrix.preConcat(subMatrix)
        canvas.setMatrix(dispMatrix)
        // Painted in this order so the shape's own strokes end up on top of the background,
        // control points and frame.
        shape.drawBackGround(canvas, paintBg)
        shape.drawControlPoints(canvas, paintCtrPnt)
        shape.drawFrame(canvas, paintFrame)
        shape.draw(canvas, paint)
    }

    /**
     * The point is mapped through the inverse of dispMatrix, so a pending drag is accounted for; a
     * control point is tried before the shape body, and a hit fixes the gesture for the following
     * moves.
     */
    fun isOnShape(px: Float, py: Float): Boolean {
        val floatPoint = floatArrayOf(px, py)
        val nWorldMatrix = Matrix()
        dispMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapPoints(floatPoint)
        val ret = isOnCtrlPoint(floatPoint[0], floatPoint[1]) || isOnFrame(floatPoint[0], floatPoint[1])
        if (ret) {
            setOperationType(px, py)
        }
        return ret
    }

    /**
     * Coordinates are truncated to Int before the shape tests them.
     */
    private fun getCtrlType(px: Float, py: Float): Int {
        return shape.isOnCtrlPoint(px.toInt(), py.toInt())
    }

    private fun isOnCtrlPoint(px: Float, py: Float): Boolean {
        return getCtrlType(px, py) != -1
    }

    private fun isOnFrame(px: Float, py: Float): Boolean {
        return shape.isOnShape(px.toInt(), py.toInt())
    }

    /**
     * The other layer's rect is brought into this layer's pre-edit space with the inverse of
     * subMatrix, and any overlap toggles this layer's selection.
     */
    fun changeSelect(layer: DrawLayer) {
        val rect = layer.shape.getRect()
        val nWorldMatrix = Matrix()
        subMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapRect(rect)
        if (shape.isInterSect(rect)) {
            shape.isSelected = !shape.isSelected
            invalidate()
        }
    }

    /**
     * Bakes the pending transform into the shape and clears it, so the next onDraw draws with
     * baseMatrix alone; both types become -1 until the next isOnShape.
     */
    fun reset() {
        curCtrlType = -1
        curOpenType = -1
        shape.transform(subMatrix)
        subMatrix.reset()
        invalidate()
    }

    private fun setOperationType(x1: Float, y1: Float) {
        val floatPoint = floatArrayOf(x1, y1)
        val nWorldMatrix = Matrix()
        dispMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapPoints(floatPoint)
        // Text layers never use control points, so any hit on them becomes a plain move.
        curCtrlType = if (isText) {
            -1
        } else {
            getCtrlType(floatPoint[0], floatPoint[1])
        }
        // Points 0, 2, 4 and 6 rotate and scale evenly, 1 and 5 stretch only y, 3 and 7 stretch
        // only x; anything else moves the shape.
        curOpenType = when (curCtrlType) {
            0, 2, 4, 6 -> 1
            1, 5 -> 3
            3, 7 -> 2
            -1 -> 0
            else -> 0
        }
    }

    /**
     * Every call adds to subMatrix, so (x1, y1) must be the point passed on the previous move, not
     * the original touch-down point.
     */
    fun dispatchTouchMove(x1: Float, y1: Float, x2: Float, y2: Float) {
        when (curOpenType) {
            0 -> translate(x1, y1, x2, y2)
            1 -> {
                // Rotation runs first, so the scale step measures from the already rotated handle.
                rotate(x2, y2)
                scaleForSameXY(x2, y2)
            }
            2, 3 -> scaleForDiffXY(x2, y2)
            4 -> scaleForSameXY(x2, y2)
            else -> return
        }
        invalidate()
    }

    /**
     * @param x1 start position x
     * @param y1 start position y
     * @param x2 end position x
     * @param y2 end position y
     */
    private fun translate(x1: Float, y1: Float, x2: Float, y2: Float) {
        // Both points are mapped into shape units; with a base scale of 2, a 10-pixel drag gives
        // dx of 5.
        val floatPoint = floatArrayOf(x1, y1, x2, y2)
        val nWorldMatrix = Matrix()
        baseMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapPoints(floatPoint)
        val dx = floatPoint[2] - floatPoint[0]
        val dy = floatPoint[3] - floatPoint[1]
        subMatrix.postTranslate(dx, dy)
    }

    private fun scaleForDiffXY(x2: Float, y2: Float) {
        var diffx = 1f
        var diffy = 1f
        var w2: Float
        var h2: Float
        val floatPoint = floatArrayOf(x2, y2)
        val nWorldMatrix = Matrix()
        baseMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapPoints(floatPoint)
        // Control points come as a flat x,y array; the point four positions away (index ±8) is the
        // opposite one and serves as the fixed anchor.
        val idx = curCtrlType * 2
        val pt = floatArrayOf(0f, 0f)
        val ctrlPnt = shape.getControlPoints()
        // Moves the stored control points to where the current drag has put them.
        subMatrix.mapPoints(ctrlPnt)
        when (curCtrlType) {
            0, 1, 2, 3 -> {
                pt[0] = ctrlPnt[idx]
                pt[1] = ctrlPnt[idx + 1]
                w2 = ctrlPnt[idx + 8]
                h2 = ctrlPnt[idx + 9]
            }
            else -> if (curCtrlType >= 4) {
                pt[0] = ctrlPnt[idx]
                pt[1] = ctrlPnt[idx + 1]
                w2 = ctrlPnt[idx - 8]
                h2 = ctrlPnt[idx - 7]
            } else {
                return
            }
        }
        when (curOpenType) {
            3 -> {
                // Skipped when handle and anchor share a y value, avoiding division by zero; e.g.
                // anchor y 100, handle y 200, finger y 250 gives diffy 1.5, which puts the handle
                // under the finger.
                if (pt[1] != h2) {
                    // 높이를 0으로 하려는것마저 막아야 한다.
                    diffy = (floatPoint[1] - h2) / (pt[1] - h2)
                }
            }
            2 -> {
                if (pt[0] != w2) {
                    // 폭을 0으로 하려는것마저 막아야 한다.
                    diffx = (floatPoint[0] - w2) / (pt[0] - w2)
                }
            }
        }
        // 조종점을 g로 첫번째 제어점을 s로 놓았을때 b -s점과 m-g점의 x좌표위치가 차지하고있는 가로방향비률값과 세로방향비률값
        subMatrix.postScale(diffx, diffy, w2, h2)
    }

    /**
     * Uniform scale about the opposite control point by the ratio of finger distance to handle
     * distance; e.g. handle 100 away and finger 50 away gives 0.5.
     */
    private fun scaleForSameXY(x2: Float, y2: Float) {
        val floatPoint = floatArrayOf(x2, y2)
        val nWorldMatrix = Matrix()
        baseMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapPoints(floatPoint)
        val n = curCtrlType * 2
        var dist1 = 0f
        var dist2 = 0f
        val diff: Float
        val ctrlPnt = shape.getControlPoints()
        subMatrix.mapPoints(ctrlPnt)
        var ptx1 = ctrlPnt[n]
        var pty1 = ctrlPnt[n + 1]
        val ptx2: Float
        val pty2: Float
        when (curCtrlType) {
            0, 1, 2, 3 -> {
                ptx2 = ctrlPnt[n + 8]
                pty2 = ctrlPnt[n + 9]
            }
            else -> if (curCtrlType >= 4) {
                ptx2 = ctrlPnt[n - 8]
                pty2 = ctrlPnt[n - 7]
            } else {
                return
            }
        }
        dist1 = getDistanceOfTwoPoints(ptx1, pty1, ptx2, pty2)
        dist2 = getDistanceOfTwoPoints(floatPoint[0], floatPoint[1], ptx2, pty2)
        diff = dist2 / dist1
        subMatrix.postScale(diff, diff, ptx2, pty2)
    }

    /**
     * Rotates about the opposite control point by the change in angle from the handle to the
     * finger, both measured from that anchor.
     */
    private fun rotate(x2: Float, y2: Float) {
        val ln = curCtrlType * 2
        val floatPointde = floatArrayOf(x2, y2)
        val nWorldMatrix = Matrix()
        baseMatrix.invert(nWorldMatrix)
        nWorldMatrix.mapPoints(floatPointde)
        val ptx1: Float
        val pty1: Float
        val ctrlPnt = shape.getControlPoints()
        subMatrix.mapPoints(ctrlPnt)
        when (curCtrlType) {
            0, 1, 2, 3 -> {
                ptx1 = ctrlPnt[ln + 8]
                pty1 = ctrlPnt[ln + 9]
            }
            else -> if (curCtrlType >= 4) {
                ptx1 = ctrlPnt[ln - 8]
                pty1 = ctrlPnt[ln - 7]
            } else {
                return
            }
        }
        // Angles are truncated to whole degrees before subtracting, e.g. 30.7 minus 10.2 becomes
        // 30 minus 10, giving 20.
        val degree1 = computeDegree(ctrlPnt[ln], ctrlPnt[ln + 1], ptx1, pty1).toInt()
        val degree2 = computeDegree(floatPointde[0], floatPointde[1], ptx1, pty1).toInt()
        subMatrix.postRotate((degree2 - degree1).toFloat(), ptx1, pty1)
    }

    /**
     * Returns the angle of (x1, y1) around (x2, y2) in degrees, in -180..180. asin gives only
     * -90..90 from the x offset, and the sign of b then picks the half: a=1,b=-1 gives 45, a=1,b=1
     * gives 180-45=135, a=-1,b=1 gives -180+45=-135.
     */
    private fun computeDegree(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val a = x1 - x2
        val b = y1 - y2
        var degree = (asin(
            a / sqrt(
                (a * a).toDouble() + b.toDouble() * b
            )
        ) * 180 / Math.PI).toFloat()
        // Coincident points make 0/0, which is NaN and reported as 0.
        if (degree.isNaN()) return 0f
        if (a >= 0 && b <= 0 || a <= 0 && b <= 0) return degree
        degree = if (a <= 0 && b >= 0) -180 - degree else if (a >= 0 && b >= 0) 180 - degree else return 0f
        return degree
    }

    /**
     * Euclidean distance, computed in Double and returned as Float.
     */
    private fun getDistanceOfTwoPoints(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return sqrt(((x1 - x2) * (x1 - x2)).toDouble() + (y1 - y2).toDouble() * (y1 - y2)).toFloat()
    }

    /**
     * The shape writes itself out with the layer's main paint and its background paint passed in.
     */
    fun saveToXML(): String {
        return shape!!.toXML(context, paint, paintBg)
    }
}
