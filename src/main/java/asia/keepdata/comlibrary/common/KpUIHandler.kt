/*
 * Process-wide holder for Handler references and shared UI state. Every field starts as null or
 * zero until some caller assigns it, so readers must handle null.
 */
package asia.keepdata.comlibrary.common

import android.os.Handler
import asia.keepdata.comlibrary.dataclass.OfflineService

object KpUIHandler {

    var settingHandler: Handler? = null
    var infoHandler: Handler? = null
    var watchCallInHandler: Handler? = null
    var watchSendHandler: Handler? = null
    var changeFuncHandler: Handler? = null
    var changeFuncHandlerForTab: Handler? = null
    var storageHandler: Handler? = null
    var signOutHandler: Handler? = null

    var displayMode: Int = 0

    var offlineService: OfflineService? = null

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, computed as an Int and then widened to Long.
     */
    const val SEND_DELAY_MILLIS: Long = (30 * 60 * 1000).toLong() //30min
}
