package asia.keepdata.pdf

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.fragment.PDFViewFragment
import asia.keepdata.httplibrary.dataclass.FolderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Notes on a PDF page (a tablet feature). */
class PdfNotesTest : PdfTestBase() {

    private fun panel(f: PDFViewFragment) = f.mBinding.drawPanel.getViewBinding()

    /** A text box at (x, y) holding [text], through the text dialog. */
    private fun writeText(f: PDFViewFragment, x: Float, y: Float, text: String) {
        panel(f).btnmoji.performClick()
        touch(f, MotionEvent.ACTION_DOWN, x, y, true)
        touch(f, MotionEvent.ACTION_UP, x, y)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.txtContent)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !dialog.isShowing }
    }

    /** A line, a straight line, a curve, a rectangle and a text box, each through its panel button. */
    private fun drawNotes(f: PDFViewFragment) {
        val p = panel(f)
        p.btnline.performClick()
        stroke(f, 420f, 100f, 600f, 140f)
        // One stroke, then the panel is back in select mode.
        assertTrue(p.btnselect.isSelected)
        p.btnstraight.performClick()
        stroke(f, 420f, 200f, 600f, 230f)
        // The curve stays on for the next stroke.
        p.btnCurveline.performClick()
        stroke(f, 420f, 300f, 600f, 360f)
        assertTrue(p.btnCurveline.isSelected)
        p.btnrect.performClick()
        stroke(f, 420f, 400f, 600f, 500f)
        writeText(f, 420f, 600f, "Hello")
    }

    @Test
    fun drawShapesAndTextThenUndoAndRedo() {
        val f = openSample(tablet = true)
        val b = f.mBinding
        assertEquals(View.VISIBLE, b.iBtnNote.visibility)
        assertEquals(View.GONE, b.drawPanel.visibility)
        b.iBtnNote.performClick()
        assertEquals(View.VISIBLE, b.drawPanel.visibility)
        drawNotes(f)
        assertEquals(5, b.layerPanel.childCount)
        val p = panel(f)
        p.btnundo.performClick()
        p.btnundo.performClick()
        assertEquals(3, b.layerPanel.childCount)
        p.btnredo.performClick()
        assertEquals(4, b.layerPanel.childCount)
    }

    @Test
    fun notesSavedOnTheDeviceComeBackWithTheDocument() {
        val intent = pdfIntent()
        RuntimeEnvironment.setQualifiers(TABLET)
        var f = openViewer(intent)
        waitFor { page(f) == "1 / 3" }
        f.mBinding.iBtnNote.performClick()
        drawNotes(f)
        // A tap clears the selection; a band around the rectangle selects it; the colour button
        // opens the picker: a touch on the ring below its centre is blue, a tap on the centre takes it.
        tap(f, 700f, 700f)
        stroke(f, 410f, 390f, 610f, 510f)
        panel(f).btncolor.performClick()
        val picker = (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 251f, MotionEvent.ACTION_DOWN to 136f, MotionEvent.ACTION_UP to 136f)) {
            picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 136f, y, 0))
        }
        panel(f).btnsave.performClick()
        clickDialog(app.getString(R.string.btn_com_save))
        clickDialog(app.getString(R.string.pdf_local_save_success))
        val id = intent.getParcelableExtra<FolderInfo>("file_info")!!.folderId.removePrefix("/FILE/")
        val xml = app.openFileInput("pdfdraw_$id.info").use { String(it.readBytes()) }
        val items = Regex("<item type=\"(\\w+)\">(.*?)</item>").findAll(xml).map { it.groupValues }.toList()
        assertEquals(listOf("line", "line", "curvilinear", "rect", "text"), items.map { it[1] })
        assertTrue(items[0][2].startsWith("<color>255,255,0,0</color>"))
        assertTrue(items[3][2].startsWith("<color>255,0,0,255</color>"))
        // The straight line was snapped level: its start and end share y.
        val (y0, y1) = Regex("<start>\\d+,(\\d+)</start><end>\\d+,(\\d+)</end>").find(items[1][2])!!.destructured
        assertEquals(y0, y1)
        f.requireActivity().finish()

        f = openViewer(intent)
        waitFor { page(f) == "1 / 3" }
        assertTrue(f.mBinding.iBtnNote.isSelected)
        assertEquals(5, f.mBinding.layerPanel.childCount)
        // Nothing changed since: Back closes without asking.
        assertFalse(f.onKeyDown(KeyEvent.KEYCODE_BACK))
        panel(f).btnline.performClick()
        stroke(f, 420f, 700f, 600f, 750f)
        assertTrue(f.onKeyDown(KeyEvent.KEYCODE_BACK))
        waitFor { dialogWith(app.getString(R.string.pdf_local_save_msg)) != null }
    }

    /** Save to the server under [name], from the save dialog through the name input. */
    private fun saveToServer(f: PDFViewFragment, name: String) {
        panel(f).btnsave.performClick()
        clickDialog(app.getString(R.string.btn_com_save), DialogInterface.BUTTON_NEGATIVE)
        val input = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        input.findViewById<EditText>(R.id.etInput)!!.setText(name)
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun notesUploadedAsANewPdfAndOverwrittenAfterConfirming() {
        val f = openSample(tablet = true)
        f.mBinding.iBtnNote.performClick()
        writeText(f, 420f, 400f, "Hello")
        // An empty name is refused in the name input, which stays open.
        saveToServer(f, "")
        val input = ShadowDialog.getLatestDialog()
        assertTrue(input.isShowing)
        assertEquals(app.getString(R.string.dlg_error_name_empty), input.findViewById<TextView>(R.id.tvErrMsg)!!.text.toString())
        input.findViewById<EditText>(R.id.etInput)!!.setText("sample-notes.pdf")
        (input as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        clickDialog(app.getString(R.string.pdf_save_success))
        assertTrue(serverPdfText("/FILE/Documents/sample-notes.pdf").contains("Hello"))
        // The same new name again: the server answers 409 and the app asks before overwriting.
        writeText(f, 420f, 500f, "World")
        saveToServer(f, "sample-notes.pdf")
        clickDialog(app.getString(R.string.confirm_file_existed, "sample-notes.pdf"))
        clickDialog(app.getString(R.string.pdf_save_success))
        assertTrue(serverPdfText("/FILE/Documents/sample-notes.pdf").contains("World"))
    }

    @Test
    fun noteXmlOfEveryShapeReadBackAndWrittenAgainUnchanged() {
        val intent = pdfIntent()
        RuntimeEnvironment.setQualifiers(TABLET)
        val page1 = """<page pageno="1" width="1000" height="1414">""" +
            """<item type="line"><color>255,255,0,0</color><weight>6</weight><start>100,100</start><end>300,120</end></item>""" +
            """<item type="curvilinear"><color>255,0,0,255</color><weight>4</weight><start>100,200</start>""" +
            """<middle>150,230</middle><middle>200,260</middle><end>250,300</end></item>""" +
            """<item type="rect"><color>128,0,255,0</color><weight>2</weight><lefttop>100,400</lefttop><righttop>300,400</righttop>""" +
            """<rightbottom>300,500</rightbottom><leftbottom>100,500</leftbottom></item></page>"""
        val page3 = """<page pageno="3" width="1000" height="1414"><item type="text"><color>255,0,0,0</color><font>1</font>""" +
            """<weight>40</weight><start>100,600</start><text>A &amp; B &lt;C&gt;</text><bgcolor>255,255,255,0</bgcolor></item></page>"""
        val xml = """<?xml version="1.0" encoding="UTF-8" standalone="no" ?><pdf>$page1$page3</pdf>"""
        val name = "pdfdraw_" + intent.getParcelableExtra<FolderInfo>("file_info")!!.folderId.removePrefix("/FILE/") + ".info"
        app.openFileOutput(name, 0).use { it.write(xml.toByteArray()) }
        val f = openViewer(intent)
        waitFor { page(f) == "1 / 3" }
        assertEquals(3, f.mBinding.layerPanel.childCount)
        turnTo(f, 3)
        assertEquals(1, f.mBinding.layerPanel.childCount)
        panel(f).btnsave.performClick()
        clickDialog(app.getString(R.string.btn_com_save))
        clickDialog(app.getString(R.string.pdf_local_save_success))
        assertEquals(xml, app.openFileInput(name).use { String(it.readBytes()) })
    }

    @Test
    fun undoRedoFollowTheHistoryOfThePageShown() {
        val f = openSample(tablet = true)
        val b = f.mBinding
        b.iBtnNote.performClick()
        val p = panel(f)
        fun line(y: Float) { p.btnline.performClick(); stroke(f, 420f, y, 600f, y) }
        line(100f)
        line(200f)
        p.btnundo.performClick()
        p.btnundo.performClick()
        p.btnundo.performClick()
        assertEquals(0, b.layerPanel.childCount)
        p.btnredo.performClick()
        line(300f)
        // A new line after an undo ends the redo chain.
        p.btnredo.performClick()
        assertEquals(2, b.layerPanel.childCount)
        // A band over the page selects both lines; deleting them is undone one at a time.
        stroke(f, 380f, 20f, 900f, 760f)
        p.btndelete.performClick()
        assertEquals(0, b.layerPanel.childCount)
        p.btnundo.performClick()
        assertEquals(1, b.layerPanel.childCount)
        p.btnundo.performClick()
        assertEquals(2, b.layerPanel.childCount)
        // Another page has its own (empty) history; back on page 1 the lines stay and nothing is left to undo.
        turnTo(f, 2)
        assertEquals(0, b.layerPanel.childCount)
        turnTo(f, 1)
        assertEquals(2, b.layerPanel.childCount)
        p.btnundo.performClick()
        assertEquals(2, b.layerPanel.childCount)
    }
}
