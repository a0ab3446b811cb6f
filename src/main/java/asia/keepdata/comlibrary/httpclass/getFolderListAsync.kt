/*
 * Loads a folder listing from the storage server off the caller's thread, or search results when a
 * search key is given. A 200, 304 or 404 response has its headers saved and goes to the model's
 * thread-end listener. Any other status code goes to the shared file error handler instead. A
 * progress dialog is shown only when no access time is given, and it is closed at the end.
 */
package asia.keepdata.comlibrary.httpclass

import android.content.Context
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpUIHandler
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.MyProgressDialog
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

////////////////////////////////////////////////////////////////////////////////
// Folder를 가져온다.
suspend fun getFolderListAsync(xPpsAccessTime:String,
                                 model: FileAsyncModel,
                                 isReadOnlyUser:Boolean,
                                 searchKey: String,
                                 folderPath:String,
                                 param:String,
                                 xPpsIsConfidential:Boolean) {

    val mContext: Context = model.context

    // Stays null when an access time is given, so no dialog appears and the dismiss at the end
    // does nothing.
    var myProgressDialog: MyProgressDialog? = null
    // 요청을 만들어서 제출하자.
    if (xPpsAccessTime.isEmpty()) {
        // 네트웍을 뛰는 동안 화면에 진행 상태 창을 보여준다.
        myProgressDialog =
            CommonDialog.progress(mContext, mContext!!.getString(R.string.progress_net))
    }

    KpUIHandler.offlineService?.isTurnOffFromTime()

    // Builds the server address as name and port joined by a colon; for example, host and 8080
    // give host:8080.
    val ostorURL = java.lang.String.format(
        "%s:%s",
        model.prefs.storageServerName,
        model.prefs.storageServerPort
    )
    val kpHttp = KpHttpService(mContext!!, ostorURL)
    // Both requests run on the Default dispatcher so the network call does not block the caller,
    // and the block's last expression becomes ret.
    val ret = withContext(Dispatchers.Default) {
        var ret: KpHttpRet? = null
        // 검색어가 있으면 검색
        if (!searchKey.equals("")) {
            ret = kpHttp.searchFolder(
                folderPath,
                param,
                searchKey,
                model.prefs.authorization
            )
        } else {
            ////////////////////////////////////////////////////////////////////////////////
            // 요청
            var IsConfidential = "0"
            // The confidential flag is sent both as the string "1" or "0" and as the boolean
            // itself.
            if (xPpsIsConfidential) {
                IsConfidential = "1"
            }

            var param = ""
            // Only the chat room list path asks for CSV output; every other path sends an empty
            // query string.
            if (folderPath.equals("/CHATROOMLIST")) {
                param = "?output=csv"
            }

            // 폴더리스트 받기
            ret = kpHttp.getFolderList(
                folderPath,
                param,
                model.prefs.authorization,
                IsConfidential,
                xPpsIsConfidential,
                xPpsAccessTime
            )
        }
        ret
    }

    // 200, 304, 404 이외는 오류 처리
    var code = ret!!.statusCode
    // 304 and 404 count as results, not errors, so they still reach the listener.
    if (code != 200
        && code != 304
        && code != 404) {
        HttpErrorHandle.commonForFile(mContext, ret.statusCode, mContext.getString(R.string.server_error))
    } else {
        // header 정보 세팅
        HttpAsyncModel.setHeaderInfo(model.context, ret.respHeaders)
        // 읽기전용이면 Readonly 적용
        if (isReadOnlyUser) {
            // Marks each returned entry as read-only before the listener sees it.
            for (info in ret.folderList) {
                info.isReadOnlyUser = true
            }
        }

        if (model.mThreadEndListener != null) {
            model.mThreadEndListener!!.onThreadEndResult(ret)
        }
    }
    // Runs after both branches, so the dialog also closes when an error was handled.
    myProgressDialog?.dismiss()

}
