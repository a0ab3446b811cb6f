/*
 * Sends call-log, phone-book and calendar-event requests through KpHttpService, with the server
 * address built each time from the storage server name and port in KpPreferences. The companion
 * functions run a request on the caller's thread and return the KpHttpRet as is. Each instance
 * method first checks the network, then launches a main-thread coroutine that shows a progress
 * dialog and runs the request on Dispatchers.Default. Accepted results have their headers stored
 * through HttpAsyncModel.setHeaderInfo and go to the single OnThreadEndListener, while rejected
 * ones go to HttpErrorHandle. A result that arrives before setOnThreadEndListener has been called
 * is dropped.
 */
package asia.keepdata.comlibrary.httpclass

import android.content.Context

import androidx.fragment.app.Fragment

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.common.UtilsDate
import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo
import asia.keepdata.httplibrary.extensions.toString

import java.net.HttpURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OtherAsyncModel(val fragment: Fragment) {
    companion object {
        /**
         * Runs the lookup on the calling thread, with no dispatcher switch or header handling, and
         * returns the raw result whatever its status.
         */
        fun getCallName(context: Context, prefs: KpPreferences, callNumber: String): KpHttpRet {
            // Joins host and port with a colon, so a name "srv" and a port "80" give "srv:80".
            val serverAddress = String.format(
                "%s:%s",
                prefs.storageServerName,
                prefs.storageServerPort
            )
            val httpService = KpHttpService(context, serverAddress)

            return httpService.getCallNameWithNumber(prefs.authorization, callNumber)
        }

        fun uploadCallLog(context: Context, prefs: KpPreferences, callType: Int,
                          regXml: String) : KpHttpRet {

            val serverAddress = String.format(
                "%s:%s",
                prefs.storageServerName,
                prefs.storageServerPort
            )
            val httpService = KpHttpService(context, serverAddress)

            // The inclusive range 0..8 maps to CALLOUT and every other value, negatives included,
            // maps to CALLIN, so 8 gives CALLOUT and 9 gives CALLIN.
            val callDirection = if (callType in 0..8) "CALLOUT" else "CALLIN"
            val ret = httpService.uploadLog(prefs.authorization, callDirection, regXml)
            // Headers are stored only on HTTP 200, and any other status is returned unchanged for
            // the caller to handle.
            if (ret.statusCode == HttpURLConnection.HTTP_OK) {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
            }

            return ret
        }
    }

    /**
     * The `!!` throws if the fragment is not attached when the model is built, and the context
     * captured here is used for every later request.
     */
    private val context = fragment.context!!
    /**
     * Server name, port and authorization are taken from this instance at the start of each
     * request, not at construction.
     */
    internal val prefs = KpPreferences(context)

    fun getLogListAsync(datePath: String, logType : String){
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)

            return
        }

        // A new scope is created on each call and this class never cancels it, so the coroutine
        // runs to the end whatever happens to the fragment.
        CoroutineScope(Dispatchers.Main).launch {
            // fragmentManager is not checked here, so the `!!` throws inside the coroutine if the
            // fragment has no manager.
            val progressDialog = CommonDialog.progress(fragment.fragmentManager!!)

            val serverAddress = String.format(
                "%s:%s",
                prefs.storageServerName,
                prefs.storageServerPort
            )

            val httpService = KpHttpService(context, serverAddress)
            // Collects direction filters: "get" is added when isDownLoadLog is false and "call"
            // when isEnabledCallLog is false, so with both flags true the list is empty.
            val calldirection = ArrayList<String>()
            if(!prefs.isDownLoadLog) {calldirection.add("get")}
            if(!prefs.isEnabledCallLog) {calldirection.add("call")}
            // The request runs off the main thread, and the coroutine then resumes on Main, so the
            // dialogs and the listener below run on the main thread.
            val ret = withContext(Dispatchers.Default) {
                httpService.getAccessLog(datePath, prefs.authorization,logType,calldirection)
            }
            // A 404 counts as success here, so the listener also receives results whose status is
            // 404.
            if (ret.statusCode != HttpURLConnection.HTTP_OK &&
                ret.statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                HttpErrorHandle.commonForFile(context,ret.statusCode, context.getString(R.string.server_error))
            } else {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)
                if (mThreadEndListener != null) {
                    mThreadEndListener!!.onThreadEndResult(ret)
                }
            }

            // Reached after either branch, but skipped if anything above throws, which leaves the
            // dialog showing.
            progressDialog.dismiss()
        }
    }

    fun getPbListAsync(dataType: String){
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)

            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progressDialog = CommonDialog.progress(fragment.fragmentManager!!)

            val serverAddress = String.format(
                "%s:%s",
                prefs.storageServerName,
                prefs.storageServerPort
            )

            val httpService = KpHttpService(context, serverAddress)

            val ret = withContext(Dispatchers.Default) {
                httpService.getPhoneBookList(dataType, prefs.authorization)
            }

            if (ret.statusCode != HttpURLConnection.HTTP_OK &&
                ret.statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                HttpErrorHandle.commonForFile(context,ret.statusCode, context.getString(R.string.server_error))
            } else {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)

                if (mThreadEndListener != null) {
                    mThreadEndListener!!.onThreadEndResult(ret)
                }
            }

            progressDialog.dismiss()
        }
    }

    /**
     * With isMonth false one request is made for datePath; with it true three monthly requests are
     * merged.
     */
    fun getEventListAsync(datePath: String, isMonth: Boolean = false) {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)

            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Returns before a dialog is created when the fragment has no manager, so no request
            // is sent.
            if (fragment.fragmentManager == null) return@launch

            val progressDialog = CommonDialog.progress(fragment.fragmentManager!!)

            val serverAddress = String.format(
                "%s:%s",
                prefs.storageServerName,
                prefs.storageServerPort
            )

            val httpService = KpHttpService(context, serverAddress)

            // An empty result that both branches below replace.
            var ret = KpHttpRet()

            if (!isMonth) {
                ret = withContext(Dispatchers.Default) {
                    httpService.getEventList(datePath, prefs.authorization, isMonth)
                }
            } else {
                // Load the previous, current and next month and merge their events
                val strArray = arrayListOf(
                    UtilsDate.addMonth(datePath, -1),
                    datePath, UtilsDate.addMonth(datePath, 1)
                )

                val eventList = ArrayList<EventInfo>()

                for (strPath in strArray) {
                    ret = withContext(Dispatchers.Default) {
                        // Drops the last path segment before the request, so "x/y/z" is sent as
                        // "x/y".
                        val strDate = strPath.substringBeforeLast("/")
                        httpService.getEventList(strDate, prefs.authorization, isMonth)
                    }

                    // Stops at the first month that fails, so later months are never requested.
                    if (ret.statusCode != HttpURLConnection.HTTP_OK &&
                        ret.statusCode != HttpURLConnection.HTTP_NOT_FOUND) break

                    eventList.addAll(ret.eventList)
                }

                // Runs after a break as well, so a failed result carries the events of the earlier
                // months, but the error branch below never passes it to the listener.
                ret.eventList = eventList
            }

            // In month mode, ret holds the first failed month's response, or the next month's
            // response if none failed. The merged list is passed on only if no month failed.
            if (ret.statusCode != HttpURLConnection.HTTP_OK &&
                ret.statusCode != HttpURLConnection.HTTP_NOT_FOUND) {
                HttpErrorHandle.commonForFile(context,ret.statusCode, context.getString(R.string.server_error))
            } else {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)

                if (mThreadEndListener != null) {
                    mThreadEndListener!!.onThreadEndResult(ret)
                }
            }

            progressDialog.dismiss()
        }
    }

    fun doEventAsync(data: EventInfo,
                     actionId: KpConstants.ActionId,
                     srcDatePath: String = "") {
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)

            return
        }

        // A non-empty srcDatePath replaces the path built from the event's start time, and the
        // path is computed before the coroutine starts.
        val strEventDate = if (srcDatePath.isNotEmpty()) srcDatePath
                           else toString(data.startTime(), "yyyy/MM/dd/a")

        CoroutineScope(Dispatchers.Main).launch {
            val progressDialog = CommonDialog.progress(fragment.fragmentManager!!)

            val serverAddress = String.format(
                "%s:%s",
                prefs.storageServerName,
                prefs.storageServerPort
            )

            val httpService = KpHttpService(context, serverAddress)

            val ret = withContext(Dispatchers.Default) {
                if (actionId == KpConstants.ActionId.DELETE_EVENT) {
                    val strEventType = "SCHEDULE"
                    // Delete paths have a leading slash and the form "/SCHEDULE/<date
                    // path>/<keyID>".
                    val urlPath = String.format(
                        "/%s/%s/%s",
                        strEventType, strEventDate, data.keyID
                    )

                    httpService.deleteData(urlPath, prefs.authorization)
                } else {
                    // ADD_EVENT posts to the date path alone. Any other action appends the keyID
                    // without a leading slash, and only UPDATE_EVENT sets the update flag.
                    val urlPath = if (actionId == KpConstants.ActionId.ADD_EVENT) strEventDate
                                  else String.format("%s/%s", strEventDate, data.keyID)

                    httpService.uploadEvent(urlPath, data, prefs.authorization,
                            actionId == KpConstants.ActionId.UPDATE_EVENT)
                }
            }

            // Only HTTP 200 is accepted here; a 404 goes to HttpErrorHandle.common, unlike the
            // list methods, which accept it and use commonForFile.
            if (ret.statusCode == HttpURLConnection.HTTP_OK) {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)

                if (mThreadEndListener != null) {
                    mThreadEndListener!!.onThreadEndResult(ret)
                }
            } else {
                HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
            }

            progressDialog.dismiss()
        }
    }


    fun doPhoneBookAsync(data: PhoneBookInfo, actionId: KpConstants.ActionId){
        if (!KpUtils.isNetworkAvailable(context)) {
            CommonDialog.toastNetWorkerErr(context)

            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            val progressDialog = CommonDialog.progress(fragment.fragmentManager!!)

            val serverAddress = String.format(
                "%s:%s",
                prefs.storageServerName,
                prefs.storageServerPort
            )

            val httpService = KpHttpService(context, serverAddress)
            // Group deletes use this segment, while the phone delete branch shadows it with its
            // own value.
            val strEventType = "PHONEBOOKGROUP"
            val ret = withContext(Dispatchers.Default) {
                if (actionId == KpConstants.ActionId.DELETE_GROUP) {
                    val urlPath = String.format(
                        "/%s/%s",
                        strEventType, data.keyID
                    )

                    httpService.deleteData(urlPath, prefs.authorization)
                }
                else if (actionId == KpConstants.ActionId.DELETE_PHONE){
                    val strEventType = "PHONEBOOK"
                    val urlPath = String.format(
                            "/%s/%s",
                            strEventType, data.keyID
                    )

                    httpService.deleteData(urlPath, prefs.authorization)
                }
                else {
                    // Every action other than the two deletes uploads the data, and the update
                    // flag is set only for UPDATE_GROUP or UPDATE_PHONE.
                    val bIsUpdateMode = actionId == KpConstants.ActionId.UPDATE_GROUP
                                            || actionId == KpConstants.ActionId.UPDATE_PHONE
                    httpService.uploadPhone(data, prefs.authorization, bIsUpdateMode )
                }
            }

            // A 409 on a group delete shows a warning dialog instead of the generic error, and the
            // listener is not called.
            if (actionId == KpConstants.ActionId.DELETE_GROUP &&
                        ret.statusCode == HttpURLConnection.HTTP_CONFLICT) {
                CommonDialog.alert(context, R.string.title_warning,
                        context.getString(R.string.message_group_delete))
            } else if (ret.statusCode == HttpURLConnection.HTTP_OK) {
                HttpAsyncModel.setHeaderInfo(context, ret.respHeaders)

                if (mThreadEndListener != null) {
                    mThreadEndListener!!.onThreadEndResult(ret)
                }
            } else {
                HttpErrorHandle.common(context, ret.statusCode, context.getString(R.string.server_error))
            }

            progressDialog.dismiss()
        }
    }

    /*----------------------- Thread listener -----------------------*/
    interface OnThreadEndListener {
        /**
         * Called on the main thread with the full KpHttpRet, including headers and any parsed
         * lists.
         */
        fun onThreadEndResult(httpRet: KpHttpRet)
    }

    /**
     * Only one listener is held, so each setOnThreadEndListener call replaces the previous one.
     */
    private var mThreadEndListener: OnThreadEndListener? = null

    fun setOnThreadEndListener(listener: OnThreadEndListener) {
        mThreadEndListener = listener
    }
}
