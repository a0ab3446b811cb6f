package asia.keepdata.comlibrary.pdfview

import android.graphics.Bitmap

/**
 * Holds the page bitmap on show and gives its size for the matrix maths. The size is 0 x 0 until a
 * bitmap is set, or when null is set.
 */
class RotateBitmap {
    private var bitmap: Bitmap? = null

    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }

    val width: Int
        get() = bitmap?.width ?: 0

    val height: Int
        get() = bitmap?.height ?: 0
}
