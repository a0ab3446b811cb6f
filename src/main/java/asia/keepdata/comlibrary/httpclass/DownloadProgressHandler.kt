/*
 * Updates the progress dialog from messages whose obj is a Pair, using the second element as the
 * progress value; any other message is ignored.
 */
package asia.keepdata.comlibrary.httpclass

import android.os.Handler
import android.os.Looper
import android.os.Message

import asia.keepdata.comlibrary.dialog.MyProgressDialog2

class DownloadProgressHandler (private val dialog: MyProgressDialog2, looper: Looper): Handler(looper) {
    override fun handleMessage(msg: Message) {
        if (msg.obj is Pair<*, *>) {
            val obj =  msg.obj as Pair<*, *>
            // The second element must be a Number, or the cast throws.
            dialog.setProgress((obj.second as Number).toInt())
        }
    }
}
