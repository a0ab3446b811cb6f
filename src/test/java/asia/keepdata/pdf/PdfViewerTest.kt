package asia.keepdata.pdf

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.fragment.PDFViewFragment
import asia.keepdata.comlibrary.pdfview.DrawUtil
import asia.keepdata.httplibrary.dataclass.FolderInfo
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The PDF viewer on page images from the server. */
class PdfViewerTest : PdfTestBase() {

    @Test
    fun openPdfShowsFirstPageAndThumbnailsOfAllPages() {
        val f = openSample()
        val b = f.mBinding
        assertEquals("sample.pdf", b.txtFileName.text.toString())
        // Notes are a tablet feature: no note button on a phone.
        assertEquals(View.GONE, b.iBtnNote.visibility)
        // The page image: portrait, as the A4 page.
        val shown = (b.ivDisplayImage.drawable as BitmapDrawable).bitmap
        assertSame(f.displayBitmap, shown)
        assertTrue(shown.height > shown.width)
        // A tap shows the title and bottom bars; the gallery fills with the pages' thumbnails.
        tap(f)
        assertEquals(View.VISIBLE, b.bottomPanel.visibility)
        val size = (72f * DrawUtil.getScaledDensity(f.requireActivity())).toInt()
        waitFor {
            b.tmbGallery.measure(0, 0); b.tmbGallery.layout(0, 0, 1000, 200)
            b.tmbGallery.adapter?.itemCount == 3 && b.tmbGallery.childCount == 3 && (0 until 3).all {
                val iv = b.tmbGallery.getChildAt(it).findViewById<ImageView>(R.id.pdfThumnail)
                (iv?.drawable as? BitmapDrawable)?.bitmap?.height == size
            }
        }
        tap(f)
        assertEquals(View.GONE, b.bottomPanel.visibility)
    }

    @Test
    fun arrowsPageDialogThumbnailAndFlickTurnPagesWithinBounds() {
        val f = openSample()
        val b = f.mBinding
        tap(f)
        // Flick mode is on at start: no arrows. Off: only the arrows that lead somewhere.
        assertEquals(View.GONE, b.btnRight.visibility)
        b.iBtnFlick.performClick()
        assertEquals(View.VISIBLE, b.btnRight.visibility)
        assertEquals(View.GONE, b.btnLeft.visibility)
        b.btnRight.performClick()
        waitFor { page(f) == "2 / 3" }
        assertEquals(View.VISIBLE, b.btnLeft.visibility)
        b.btnSelectPage.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(3, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 2, 2)
        waitFor { page(f) == "3 / 3" }
        assertEquals(View.GONE, b.btnRight.visibility)
        // Thumbnail of page 1.
        waitFor {
            b.tmbGallery.measure(0, 0); b.tmbGallery.layout(0, 0, 1000, 200)
            b.tmbGallery.childCount > 0
        }
        b.tmbGallery.getChildAt(0).performClick()
        waitFor { page(f) == "1 / 3" }
        // Flick mode back on: a fling to the left turns to the next page, to the right back; a
        // fling before page 1 stays there.
        b.iBtnFlick.performClick()
        fling(f, 250f, 50f)
        waitFor { page(f) == "2 / 3" }
        fling(f, 50f, 250f)
        waitFor { page(f) == "1 / 3" }
        fling(f, 50f, 250f)
        assertEquals("1 / 3", page(f))
    }

    @Test
    fun pinchAndDoubleTapZoom() {
        val f = openSample()
        val image = f.mBinding.ivDisplayImage
        val fit = scale(image.imageMatrix)
        // A pinch leaves flick mode; pinched smaller than the screen, the page snaps back to fit.
        assertTrue(f.mBinding.iBtnFlick.isSelected)
        pinch(f, 140f, 75f)
        assertFalse(f.mBinding.iBtnFlick.isSelected)
        assertEquals(fit, scale(image.imageMatrix), 0.001f)
        // Spreading two fingers zooms in.
        pinch(f, 70f, 140f)
        assertTrue(scale(image.imageMatrix) > fit * 1.5f)
        // Double taps: fitted to the screen, then the original size, then fitted again.
        doubleTap(f)
        doubleTap(f)
        assertEquals(1f, scale(image.imageMatrix), 0.001f)
        doubleTap(f)
        assertEquals(fit, scale(image.imageMatrix), 0.001f)
    }

    /** Two fingers on the page, moving from [from] to [to] px away from a point, each way on both axes. */
    private fun pinch(f: PDFViewFragment, from: Float, to: Float) {
        val down = SystemClock.uptimeMillis()
        fun event(action: Int, n: Int, d: Float) {
            val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(n) { MotionEvent.PointerCoords().apply { x = 160f + (if (it == 0) -d else d); y = 220f + (if (it == 0) -d else d); pressure = 1f; size = 1f } }
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0)
            f.mBinding.root.dispatchTouchEvent(e)
            e.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        event(MotionEvent.ACTION_DOWN, 1, from)
        event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from)
        for (i in 1..5) event(MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 5)
        event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to)
        event(MotionEvent.ACTION_UP, 1, to)
    }

    @Test
    fun pageCountIsTheOpenedDocumentsAlsoWhenItComesFromTheCache() {
        val f = openSample()
        f.requireActivity().finish()
        val report = openViewer(pdfIntent(REPORT, signedIn = true))
        waitFor { page(report) == "1 / 2" }
        report.requireActivity().finish()
        // sample.pdf again: unchanged since, so the server answers from the download cache (304).
        val again = openViewer(pdfIntent(SAMPLE, signedIn = true))
        waitFor { page(again) == "1 / 3" }
    }

    @Test
    fun pageOfAFileChangedOrDeletedSinceTheListShowsWhy() {
        val intent = pdfIntent(REPORT)
        val file = intent.getParcelableExtra<FolderInfo>("file_info")!!
        // The owner lets others edit the shared file, from another device: its time stamp moves on.
        val perm = mapOf("x-pps-editpermission" to "1")
        assertEquals(200, storage().changeFileProperty(file.resourceName.replaceFirst("/SHAREFILE", "/SHAREPERMISSION"), perm, auth).statusCode)
        openViewer(intent)
        clickDialog(app.getString(R.string.pdf_file_changed))
        assertEquals(200, storage().deleteFile(file.resourceName, auth).statusCode)
        openViewer(intent)
        clickDialog(app.getString(R.string.pdf_file_deleted))
    }

    /** A quick horizontal swipe from x0 to x1; returns once the page it asks for is shown. */
    private fun fling(f: PDFViewFragment, x0: Float, x1: Float) {
        touch(f, MotionEvent.ACTION_DOWN, x0, 200f, true)
        for (i in 1..4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            touch(f, if (i < 4) MotionEvent.ACTION_MOVE else MotionEvent.ACTION_UP, x0 + (x1 - x0) * i / 4, 200f)
        }
        waitFor { f.isDisplayEnd }
    }
}
