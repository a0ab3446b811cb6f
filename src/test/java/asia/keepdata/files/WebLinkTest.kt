package asia.keepdata.files

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import asia.keepdata.comlibrary.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** A web download link for a file (WebLinkDialog), and the limits of its input. */
class WebLinkTest : FilesTestBase() {

    private fun linkDialog(): AlertDialog {
        rowMenu(myDocuments().second, "readme.txt", R.id.pop_menu_web_link)
        return latestAlert()
    }

    @Test
    fun linkIsMadeAndServesTheFile() {
        val dialog = linkDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var url = ""
        waitFor {
            url = ShadowDialog.getLatestDialog().takeIf { it !== dialog }?.findViewById<TextView>(R.id.tvDownloadUrl)?.text.toString()
            url.startsWith("https://")
        }
        assertTrue(url, url.startsWith("https://127.0.0.1:${server.port()}/WEBLINK/"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertArrayEquals(myFile("Documents/readme.txt").readBytes(), URL(url).openStream().use { it.readBytes() })
    }

    @Test
    fun inputIsKeptWithinTheServersLimits() {
        val dialog = linkDialog()
        val days = dialog.findViewById<EditText>(R.id.etValidDay)!!
        val count = dialog.findViewById<EditText>(R.id.etDownloadLimit)!!
        val error = dialog.findViewById<TextView>(R.id.tvErrMsg)!!
        // Initial values and limits come from the x-pps-file-web-publish-* headers.
        assertEquals("7" to "5", days.text.toString() to count.text.toString())
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val dayError = app.getString(R.string.message_check_valid_day, 30)
        val countError = app.getString(R.string.message_check_download_limit, 100)
        for ((d, c, message) in listOf(Triple("31", "5", dayError), Triple("", "5", dayError),
                Triple("30", "101", countError), Triple("30", "0", countError))) {
            days.setText(d)
            count.setText(c)
            ok.performClick()
            assertEquals("$d/$c", message, error.text.toString())
            assertTrue(dialog.isShowing)
        }
        days.setText("30")
        count.setText("100")
        ok.performClick()
        waitFor { !dialog.isShowing }
        assertEquals(View.GONE, error.visibility)
    }
}
