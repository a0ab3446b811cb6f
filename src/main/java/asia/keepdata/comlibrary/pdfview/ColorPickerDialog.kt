/*
 * Shows a dialog where the user picks a colour from a hue ring and a stroke width from a slider,
 * then reports both through OnColorChangedListener. ColorPickerView turns touches on the ring into
 * a colour by interpolating along the ring's angle. It pushes each picked colour to
 * StrokeWidthSample for preview, and reports a confirmed colour when the centre disc is tapped.
 * The dialog's wrapper listener replaces the view's width argument with the SeekBar value and
 * dismisses the dialog. setOnlyShowColor only takes effect if called before onCreate runs, because
 * the flag is read only while the layout is built.
 */
package asia.keepdata.comlibrary.pdfview

import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * context must be non-null, since the constructor passes it to Dialog with !!, which throws on
 * null.
 */
class ColorPickerDialog(
    context: Context?,
    listener: OnColorChangedListener,
    color: Int,
    initStrokWidth: Int
) :
    Dialog(context!!) {
    private val mListener = listener
    private val mInitColor = color
    /**
     * Example: initStrokWidth 7 gives max(1, 7) = 7, then 7 / 2 = 3 by integer division; that
     * value is the initial preview width and equals seekbar.progress + 1.
     */
    private val mInitStrokeWidth =
            max(1, initStrokWidth) / 2 // 最小1にしてから半分にする
    private var seekbar: SeekBar? = null // SeekBar初期化
    private var imgstroke: StrokeWidthSample? = null
    /**
     * Read only in onCreate; when true, the width preview and the SeekBar are hidden and only the
     * colour ring shows.
     */
    private var isOnlyShowColor = false

    init {
        Log.d("PDFViewLog", "ColorPickerDialog:")
        setCanceledOnTouchOutside(true)
    }

    fun setOnlyShowColor(showColor: Boolean) {
        isOnlyShowColor = showColor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Receives the confirmed colour from ColorPickerView and ignores the width it is passed
        // (the view always sends 0). It reports the SeekBar progress plus one instead, the same
        // mapping the preview uses, then closes the dialog.
        val listener: OnColorChangedListener = object : OnColorChangedListener {
            override fun colorChanged(color: Int, width: Int) {
                mListener.colorChanged(color, seekbar!!.progress + 1)
                dismiss()
            }
        }

        // Called for every colour picked on the ring so the width preview redraws in that colour;
        // imgstroke is assigned further down in onCreate, before the view can be touched.
        val listener2: OnColorChangedOnTouchListener = object : OnColorChangedOnTouchListener {
            override fun colorChanged(color: Int) {
                imgstroke!!.setColor(color)
            }
        }
        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setPadding(10, 10, 10, 10)

        val colorPickerView = ColorPickerView(context, listener, listener2, mInitColor)
        linearLayout.addView(colorPickerView)

        imgstroke = StrokeWidthSample(context, mInitColor)
        imgstroke!!.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        ) // width= 100%

        imgstroke!!.setWidth(mInitStrokeWidth)
        linearLayout.addView(imgstroke)

        seekbar = SeekBar(context)
        seekbar!!.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        ) // width= 100%
        seekbar!!.setPadding(5, 0, 5, 5)
        linearLayout.addView(seekbar)

        // The range is at least 0..19 (widths 1..20) and widens when the initial width is larger:
        // with mInitStrokeWidth 30 the max becomes 29, so the initial progress 29 is reachable.
        seekbar!!.max = max(mInitStrokeWidth - 1, 19)
        seekbar!!.progress = mInitStrokeWidth - 1
        seekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Progress 0 maps to width 1, so the preview width is always one more than the
            // progress.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                imgstroke!!.setWidth(progress + 1)
            }
        })
        // The views are hidden rather than left out, so the confirm listener can still read
        // seekbar.progress; the reported width then stays at its initial value.
        if (isOnlyShowColor) {
            imgstroke!!.setVisibility(View.GONE)
            seekbar!!.setVisibility(View.GONE)
        }
        setContentView(linearLayout)
    }

    fun interface OnColorChangedListener {
        fun colorChanged(color: Int, width: Int)
    }

    private fun interface OnColorChangedOnTouchListener {
        fun colorChanged(color: Int)
    }

    /**
     * Previews the current stroke as a horizontal line in the chosen width and colour across the
     * view, with the width number drawn in its middle.
     */
    private inner class StrokeWidthSample(context: Context?, color: Int) : View(context) {
        private val padding = 10
        private val paint = Paint()
        private var width3 = 1
        private val painttext = Paint()
        /**
         * Base half-width; the init block multiplies it by the scaled density truncated to Int,
         * and onMeasure uses twice the result as the view width.
         */
        private var measurew = 136

        private val fontmetrics: Paint.FontMetrics

        init {
            paint.isDither = true
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            paint.color = color
            painttext.isDither = true
            painttext.isAntiAlias = true
            painttext.style = Paint.Style.STROKE
            painttext.color = Color.WHITE
            painttext.alpha = 0xFF
            painttext.strokeWidth = 1f
            painttext.textSize = 16f
            measurew *= DrawUtil.getScaledDensity(context!!).toInt()
            fontmetrics = painttext.fontMetrics
        }

        fun setColor(color: Int) {
            paint.color = color
            invalidate()
        }

        fun setWidth(width: Int) {
            paint.strokeWidth = width.toFloat()
            width3 = width
            invalidate()
        }

        /**
         * The line ends are inset by padding plus half the stroke so the round caps stay inside
         * the view; for width 10 and padding 10 the line runs from x = 15 to width - 15.
         */
        override fun onDraw(canvas: Canvas) {
            canvas.drawLine(
                padding + width3 / 2f,
                height / 2f, width.toFloat() - (padding + width3 / 2),
                height / 2f, paint
            )
            val x1: Float = (width - painttext.measureText(width3.toString() + "")) / 2f
            // Centres the text's top-to-bottom extent vertically: it takes half the free space
            // above the glyph box, then adds |top| to reach the baseline.
            val y1 =
                ((height - abs(fontmetrics.top) - abs(fontmetrics.bottom)) / 2 + abs(fontmetrics.top))
            canvas.drawText(width3.toString() + "", x1, y1, painttext)
            super.onDraw(canvas)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Ignores the parent's measure specs; the height grows with the stroke but never drops
            // below 20 plus twice the padding, e.g. width 5 gives 40 and width 30 gives 50.
            setMeasuredDimension(measurew * 2, max(20, width3) + padding * 2)
        }
    }

    /**
     * Draws a hue ring from mColors with a filled centre disc showing the current colour. Touches
     * on the ring change the colour, and a press that starts and ends inside the disc confirms it.
     */
    private inner class ColorPickerView(
        c: Context?,
        l: OnColorChangedListener,
        tl: OnColorChangedOnTouchListener,
        color: Int
    ) : View(c) {
        private val mListener: OnColorChangedListener
        private val mTouchListener: OnColorChangedOnTouchListener
        /**
         * Sweep gradient stops, spread evenly around the ring; the first and last entries are
         * equal, so the ring has no seam at angle 0.
         */
        private val mColors = intArrayOf(
            -0x1,
            -0xff01,
            -0xffff01,
            -0xff0001,
            -0xff0100,
            -0x100,
            -0x10000,
            -0x1000000,
            -0x1
        )
        private val mPaint: Paint
        private val mCenterPaint: Paint
        private var centerRadius = 42 //半径
        private val mathPI = 3.1415926f
        private var centerX = 136 //円の中心X
        private var centerY = 136 //円の中心Y
        private var mTrackingCenter = false
        private var mHighlightCenter = false

        init {
            mListener = l
            mTouchListener = tl
            // The gradient is centred at (0, 0) because onDraw translates the canvas to the view
            // centre before drawing the ring.
            val s: Shader = SweepGradient(0f, 0f, mColors, null)
            // 半径
            centerRadius *= DrawUtil.getScaledDensity(context).toInt()
            // 円の中心x
            centerX *= DrawUtil.getScaledDensity(context).toInt()
            // 円の中心y
            centerY *= DrawUtil.getScaledDensity(context).toInt()
            mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mPaint.setShader(s)
            mPaint.setStyle(Paint.Style.STROKE)
            // The ring's thickness equals the centre disc's radius, and onDraw derives the ring
            // radius from this stroke width.
            mPaint.setStrokeWidth(centerRadius.toFloat())
            mCenterPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            mCenterPaint.setColor(color)
            mCenterPaint.setStrokeWidth(5f)
        }

        override fun onDraw(canvas: Canvas) {
            // With density 2, centerX is 272 and the stroke is 84, so r = 230 and the ring's outer
            // edge lands at 272, the view's edge.
            val r: Float =
                centerX - mPaint.strokeWidth * 0.5f // 色相リングの線の中心までの半径
            canvas.translate(centerX.toFloat(), centerY.toFloat())
            canvas.drawOval(RectF(-r, -r, r, r), mPaint)
            canvas.drawCircle(0f, 0f, centerRadius.toFloat(), mCenterPaint)
            // While a press in the centre is tracked, a halo is drawn just outside the disc:
            // opaque while the finger is inside, half transparent once it slides out. Restoring
            // the saved colour (which carries the alpha) and FILL style keeps the next disc draw
            // unchanged.
            if (mTrackingCenter) {
                val color = mCenterPaint.getColor()
                mCenterPaint.setStyle(Paint.Style.STROKE)
                if (mHighlightCenter) {
                    mCenterPaint.setAlpha(0xFF)
                } else {
                    mCenterPaint.setAlpha(0x80)
                }
                canvas.drawCircle(
                    0f,
                    0f,
                    centerRadius + mCenterPaint.strokeWidth,
                    mCenterPaint
                )
                mCenterPaint.color = color
                mCenterPaint.style = Paint.Style.FILL
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(centerX * 2, centerY * 2)
        }

        /**
         * Linear interpolation rounded to Int, e.g. s = 100, d = 200, p = 0.25 gives 125.
         */
        private fun ave(s: Int, d: Int, p: Float): Int { //s～dの間をｐの割合で返す
            return s + (p * (d - s)).roundToInt()
        }

        /**
         * Maps unit 0..1 onto the colour stops, blending each channel including alpha. With 9
         * stops, unit 0.3 gives pj = 2.4, so colours[2] and colours[3] are blended 40% toward
         * colours[3]. The end guards keep i + 1 within the array.
         */
        private fun interpColor(colors: IntArray, unit: Float): Int {
            if (unit <= 0.0f) {
                return colors[0]
            }
            if (unit >= 1.0f) {
                return colors[colors.size - 1]
            }
            val pj: Float = unit * (colors.size - 1)
            val i = pj.toInt()
            val p = pj - i
            val c0 = colors[i]
            val c1 = colors[i + 1]
            val a = ave(Color.alpha(c0), Color.alpha(c1), p)
            val r = ave(Color.red(c0), Color.red(c1), p)
            val g = ave(Color.green(c0), Color.green(c1), p)
            val b = ave(Color.blue(c0), Color.blue(c1), p)
            return Color.argb(a, r, g, b)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Shifts touch coordinates so the ring's centre becomes the origin; the distance and
            // angles below are measured from it.
            var x: Float = event.x - centerX //円の中心(0,0)からの位置に移動
            var y: Float = event.y - centerY
            val inCenter = sqrt(x * x + y.toDouble() * y) <= centerRadius // 原点(0,0)からの距離
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The press decides the mode for the whole gesture: inside the disc it tracks
                    // a confirm tap, outside it picks colours.
                    mTrackingCenter = inCenter
                    if (inCenter) {
                        mHighlightCenter = true
                        invalidate()
                    } else if (mTrackingCenter) {
                        if (mHighlightCenter != inCenter) {
                            mHighlightCenter = inCenter
                            invalidate()
                        }
                    } else {
                        // Screen y grows downward, so a touch straight above the centre gives
                        // -PI/2, unit -0.25, which is shifted to 0.75.
                        val angle: Float = atan2(y.toDouble(), x.toDouble()).toFloat()
                        // need to turn angle [-PI ... PI] into unit [0....1]
                        var unit = angle / (2 * mathPI)
                        if (unit < 0) {
                            unit += 1f
                        }
                        mCenterPaint.color = interpColor(mColors, unit)
                        // Only the preview is updated here; the dialog's caller hears nothing
                        // until the centre is tapped.
                        mTouchListener.colorChanged(mCenterPaint.color)
                        invalidate()
                    }
                }

                // While tracking the centre, moving only toggles the halo highlight as the finger
                // leaves or re-enters the disc; otherwise dragging keeps picking colours.
                MotionEvent.ACTION_MOVE -> if (mTrackingCenter) {
                    if (mHighlightCenter != inCenter) {
                        mHighlightCenter = inCenter
                        invalidate()
                    }
                } else {
                    val angle: Float = atan2(y.toDouble(), x.toDouble()).toFloat()
                    // need to turn angle [-PI ... PI] into unit [0....1]
                    var unit = angle / (2 * mathPI)
                    if (unit < 0) {
                        unit += 1f
                    }
                    mCenterPaint.color = interpColor(mColors, unit)
                    mTouchListener.colorChanged(mCenterPaint.color)
                    invalidate()
                }

                // Confirming needs both the press and the release inside the disc; releasing
                // outside just ends tracking and removes the halo.
                MotionEvent.ACTION_UP -> {
                    if (mTrackingCenter) {
                        if (inCenter) {
                            mListener.colorChanged(mCenterPaint.color, 0)
                        }
                        mTrackingCenter = false // so we draw w/o halo
                        invalidate()
                    }
                }
            }
            // Returning true for every event keeps MOVE and UP events arriving after DOWN.
            return true
        }
    }
}
