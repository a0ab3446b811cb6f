/*
 * Handles any message on the given looper by setting the HTTP service's cancel flag and closing
 * the progress dialog; the message contents are ignored.
 */
package asia.keepdata.comlibrary.httpclass

import android.os.Handler
import android.os.Looper
import android.os.Message

import asia.keepdata.comlibrary.dialog.MyProgressDialog2
import asia.keepdata.httplibrary.KpHttpService

class CancelDownloadHandler (
    private val kpHttp: KpHttpService, private val dialog: MyProgressDialog2, looper: Looper)
    : Handler(looper) {
    override fun handleMessage(msg: Message) {
        kpHttp.isHttpCanceled = true
        dialog.dismiss()
    }
}
