package asia.keepdata.pdf

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Matrix
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import asia.keepdata.AppTest
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.activity.BaseInput1Activity
import asia.keepdata.comlibrary.activity.BaseSub1Activity
import asia.keepdata.comlibrary.fragment.PDFViewFragment
import java.io.File
import java.time.Duration
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers of the PDF tests: the way from the folder list to the viewer, and touches on it. */
abstract class PdfTestBase : AppTest() {

    companion object {
        const val TABLET = "w1280dp-h800dp"
    }

    val SAMPLE: List<String> get() = listOf(app.getString(R.string.folder_my), "Documents", "sample.pdf")
    val REPORT: List<String> get() = listOf(app.getString(R.string.folder_share), "team", "report.pdf")

    /**
     * Activities get real activity contexts, as on a device: the viewer asks its activity for its
     * display (DrawUtil.getScaledDensity), which Robolectric's default base context refuses.
     */
    @Before
    fun activityContexts() {
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @After
    fun defaultContexts() {
        System.clearProperty("robolectric.createActivityContexts")
    }

    fun viewerOf(a: BaseInput1Activity) =
        a.supportFragmentManager.fragments.first { it is PDFViewFragment } as PDFViewFragment

    fun page(f: PDFViewFragment) = f.mBinding.btnSelectPage.text.toString()

    private var clock = 0L

    /** One touch event on the viewer's page area; [down] starts a new gesture. */
    fun touch(f: PDFViewFragment, action: Int, x: Float, y: Float, down: Boolean = false) {
        val now = SystemClock.uptimeMillis()
        if (down) clock = now
        val e = MotionEvent.obtain(clock, now, action, x, y, 0)
        f.mBinding.root.dispatchTouchEvent(e)
        e.recycle()
    }

    /** A stroke from (x0, y0) to (x1, y1). */
    fun stroke(f: PDFViewFragment, x0: Float, y0: Float, x1: Float, y1: Float) {
        touch(f, MotionEvent.ACTION_DOWN, x0, y0, true)
        for (i in 1..4) touch(f, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4)
        touch(f, MotionEvent.ACTION_UP, x1, y1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** A tap; the single-tap confirmation comes once the double-tap time has passed. */
    fun tap(f: PDFViewFragment, x: Float = 100f, y: Float = 200f) {
        touch(f, MotionEvent.ACTION_DOWN, x, y, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        touch(f, MotionEvent.ACTION_UP, x, y)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    fun doubleTap(f: PDFViewFragment, x: Float = 100f, y: Float = 200f) {
        for (i in 0..1) {
            touch(f, MotionEvent.ACTION_DOWN, x, y, true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            touch(f, MotionEvent.ACTION_UP, x, y)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Turns to page [n] (of 3) through the page dialog and waits until it shows. */
    fun turnTo(f: PDFViewFragment, n: Int) {
        f.mBinding.btnSelectPage.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, n - 1, n - 1L)
        waitFor { page(f) == "$n / 3" }
    }

    fun scale(m: Matrix) = FloatArray(9).also { m.getValues(it) }[Matrix.MSCALE_X]

    fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    /** The dialog on show that holds [text], if any. */
    fun dialogWith(text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull {
        it.isShowing && texts(it.window!!.decorView).any { t -> t == text }
    }

    /** Clicks the button [which] of the dialog that shows [text]. */
    fun clickDialog(text: String, which: Int = DialogInterface.BUTTON_POSITIVE) {
        waitFor { dialogWith(text) != null }
        when (val d = dialogWith(text)) {
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            is android.app.AlertDialog -> d.getButton(which).performClick()
        }
        idle()
    }

    val auth: String get() = prefs.authorization

    /** The text of the PDF the server holds as [resourceName]. */
    fun serverPdfText(resourceName: String): String {
        val file = File.createTempFile("server", ".pdf")
        try {
            assertEquals(200, storage().downloadFile(resourceName, file.path, 0, auth, "1", "", "").statusCode)
            return Loader.loadPDF(file).use { PDFTextStripper().getText(it) }
        } finally {
            file.delete()
        }
    }

    /** The intent with which the folder screen opens the PDF at [path] (My folder/Documents/sample.pdf). */
    fun pdfIntent(path: List<String> = SAMPLE, signedIn: Boolean = false): Intent {
        if (!signedIn) signIn()
        val folders = Robolectric.buildActivity(BaseSub1Activity::class.java,
            Intent(app, BaseSub1Activity::class.java).putExtra("index", 0).putExtra("folder_path", "/")).setup()
        val host = folders.get()
        for (row in path) tapRow(host, row)
        val next = nextStarted()
        // Closed before the viewer starts, which may be on another screen size.
        folders.pause().stop().destroy()
        return next
    }

    fun openViewer(intent: Intent): PDFViewFragment = viewerOf(launch(BaseInput1Activity::class.java, intent))

    /**
     * Opens My folder/Documents/sample.pdf (3 pages) and waits for its first page; with [tablet]
     * the viewer runs on a tablet-size screen, where notes are offered.
     */
    fun openSample(tablet: Boolean = false): PDFViewFragment {
        val intent = pdfIntent()
        if (tablet) RuntimeEnvironment.setQualifiers(TABLET)
        val f = openViewer(intent)
        waitFor { page(f) == "1 / 3" }
        return f
    }
}
