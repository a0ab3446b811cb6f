/*
 * Wraps the server's storage and authentication endpoints as blocking calls: most build an https
 * URL on baseUrl, take a fresh header map from getComHeaders, send one request through a new
 * KpHttpCore and return a KpHttpRet. A 200 body is parsed by XmlParser into a result field, while
 * other statuses are remapped by getErrorCodeForAuth or getErrorCodeForStorage. Exceptions,
 * including a null body hit by !!, become status -1 with the exception kept. Local codes 98, 99,
 * 100 and 999 also appear. Downloads move in 1 MiB ranges and check isHttpCanceled between them;
 * uploads resume from a server offset block by block, with retryCnt driving back-off.
 */
package asia.keepdata.httplibrary

import android.content.Context
import android.util.Log

import asia.keepdata.httplibrary.common.HttpHandler
import asia.keepdata.httplibrary.common.HttpLogger
import asia.keepdata.httplibrary.common.HttpPreferences
import asia.keepdata.httplibrary.common.HttpUtils
import asia.keepdata.httplibrary.common.UtilsFile
import asia.keepdata.httplibrary.common.XmlParser
import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.InternalData
import asia.keepdata.httplibrary.dataclass.KpHttpReqParam
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.dataclass.PhoneBookInfo
import asia.keepdata.httplibrary.dataclass.UploadFileInfo
import asia.keepdata.httplibrary.extensions.toString

import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlin.math.pow

import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds only the context, used to build HttpPreferences for the device id and user agent on each
 * request, and the host that every URL is formatted with. No connection or session object is kept.
 * The two mutable fields below are the only state shared between calls on one instance.
 */
class KpHttpService(private val context: Context,
        /// サーバのホスト名
                    private val baseUrl: String) {
    /**
     * Read at the start of every download chunk and again after the loop; when true, downloadFile
     * reports 100. Nothing in this class sets it back to false, so the caller must reset it before
     * the next download on the same instance.
     */
    var isHttpCanceled = false
    /**
     * Counts consecutive 416 answers for the current upload block; uploadFile zeroes it before
     * each block and uploadBlock increments it to pick the back-off delay.
     */
    private var retryCnt = 0

    /// 認証サーバの疎通確認
    /// 戻り値：HTTPステータス
    fun checkAuthServer(): Int {
        val heartbeatUrl = String.format("https://%s/Storage9/PALPrivateStorage/heartbeat/index", baseUrl)

        val inPreference = HttpPreferences(context)
        // The heartbeat, version, login, information and password calls use this fixed credential,
        // while the storage calls further down take the authorization header as a parameter.
        val credential = "PPS YOUR_API_KEY"

        val reqHeader = getComHeaders(credential, inPreference.deviceId, inPreference.userAgent)
        var reqRet = KpHttpRet()
        try {
            // Only the status is used here. The body is closed after the try, and the ?. handles
            // the default result left by an exception, whose body is null.
            reqRet = KpHttpCore().httpGet(heartbeatUrl, reqHeader)
        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            // -1 marks a transport or parsing failure rather than an HTTP answer, so callers can
            // tell it apart from any server status.
            reqRet.statusCode = -1
            reqRet.exception = e
        }
        reqRet.responseBody?.close()
        return reqRet.statusCode
    }

    /// サーバのバージョン取得
    /// 戻り値：HTTPステータス
    fun getVersion(): Int {
        val heartbeatUrl = String.format("https://%s/Version", baseUrl)

        val inPreference = HttpPreferences(context)
        val credential = "PPS YOUR_API_KEY"

        val reqHeader = getComHeaders(credential, inPreference.deviceId, inPreference.userAgent)
        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(heartbeatUrl, reqHeader)

            // The version text is only logged, never returned; a null body makes !! throw
            // NullPointerException, which the catch below turns into -1.
            val respBody = reqRet.responseBody!!
            val ver = respBody.string()
            HttpLogger.i("Storage server version", ver)
            respBody.close()

        } catch (e: java.lang.Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet.statusCode
    }

    /// ログイン処理
    /// - Parameters:
    /// - kigyoCode: 企業コード
    /// - userId: ユーザID
    /// - password: ユーザパスワード
    /// 戻り値：HTTP接続結果情報
    fun login(kigyoCode: String, userId: String, password: String): KpHttpRet {
        //URL組み立ての　URLエンコード結果取得
        val loginUrl = String.format("https://%s/Storage9/PALPrivateStorage/account/%s", baseUrl,
                HttpUtils.urlEncode(userId))

        // A fresh HttpPreferences is built per call, so the device id and user agent sent are
        // whatever is stored at request time.
        val inPreference = HttpPreferences(context)
        val credential = "PPS YOUR_API_KEY"

        val reqHeader = getComHeaders(credential, inPreference.deviceId, inPreference.userAgent)

        // The company code and the password travel as request headers; only the user id goes into
        // the path, URL-encoded.
        reqHeader["KigyoCode"] = kigyoCode
        reqHeader["UserPassWord"] = password

        var reqRet = KpHttpRet()
        try {

            reqRet = KpHttpCore().httpGet(loginUrl, reqHeader)

            val respBody = reqRet.responseBody!!
            // Licence info is parsed only on 200. Other statuses are mapped by their message code,
            // as for a password change (403 PE007 becomes 403007: the password must be changed).
            if (reqRet.statusCode == RESULT_CODE_200) {
                val loginRet = respBody.string()
                reqRet.licenceInfo = XmlParser.getLicenseInfo(loginRet)
            } else {
                // Non-200 statuses go through the auth table: for example 404 with message code
                // PE002 becomes 404002, while 400 with any code other than PE001 becomes 999.
                reqRet.statusCode = getErrorCodeForAuth(reqRet.statusCode, XmlParser.getErrorInfo(respBody.string()).code)
            }
            // Reached on both branches; string() above has already read the whole stream, so
            // closing here only releases the response.
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet
    }

    /// 再ログイン処理
    /// - Parameter: InformationSeq: URLに付加するパラメータ
    /// - 戻り値：HTTP接続結果情報
    fun getInformation(InformationSeq: String): KpHttpRet {
        // InformationSeq is inserted into the path without URL encoding, so it must already be
        // path-safe.
        val loginUrl = String.format("https://%s/Storage9/PALPrivateStorage/information/%s", baseUrl,
                InformationSeq)

        val inPreference = HttpPreferences(context)
        val credential = "PPS YOUR_API_KEY"
        val reqHeader = getComHeaders(credential, inPreference.deviceId, inPreference.userAgent)

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(loginUrl, reqHeader)

            val respBody = reqRet.responseBody!!
            // Unlike login, a non-200 status is returned unchanged here, with no error-code
            // mapping.
            if (reqRet.statusCode == RESULT_CODE_200) {
                val loginRet = respBody.string()
                reqRet.licenceInfo = XmlParser.getLicenseInfo(loginRet)
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet
    }

    /// パスワード更新
    /// - Parameters:
    /// - oldPassword: 変更前パスワード
    /// - newPassword: 変更後パスワード
    /// - userKey: ユーザキー
    /// - isRestApi2_2: trueの場合、暗号化したパスワードをPUTで送信する
    /// 戻り値：HTTP接続結果情報
    fun updatePassword(oldPassword: String, newPassword: String, userKey: String, isRestApi2_2: Boolean): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s/Storage9/PALPrivateStorage/changepassword/%s", baseUrl,
                userKey)

        val inPreference = HttpPreferences(context)
        val credential = "PPS YOUR_API_KEY"

        val reqHeader = getComHeaders(credential, inPreference.deviceId, inPreference.userAgent)

        var reqRet = KpHttpRet()
        try {
            // Chooses between two wire formats for the same endpoint. API 2.2 sends both passwords
            // encrypted in a PUT body, and the older form sends them in plain headers on a GET.
            if (isRestApi2_2) {
                val unique = UUID.randomUUID().toString()
                // A new random UUID per call. It is sent as x-pps-crid and also read back with !!
                // as the key input to encryptPassword, so this header must be set before that
                // call.
                reqHeader["x-pps-crid"] = unique
                reqHeader["x-pps-api-version"] = "2.2"
                // Old and new passwords are joined by a single newline, old first, into the one
                // string that is encrypted.
                val passwordEncrypt = HttpUtils.encryptPassword("$oldPassword\n$newPassword", reqHeader["x-pps-crid"]!!)
                reqRet = KpHttpCore().httpPut(resourceName, reqHeader, passwordEncrypt.toRequestBody())
            } else {
                reqHeader["x-plc-newpassword"] = newPassword
                reqHeader["x-plc-password"] = oldPassword
                reqRet = KpHttpCore().httpGet(resourceName, reqHeader)
            }
            val respBody = reqRet.responseBody!!
            if (reqRet.statusCode != RESULT_CODE_200) {
                val retMessage = respBody.string()

                val errInfo = XmlParser.getErrorInfo(retMessage)
                // Uses the auth mapping, so 403 with PE008 becomes 403008 and 403 with PE007
                // becomes 403007.
                reqRet.statusCode = getErrorCodeForAuth(reqRet.statusCode, errInfo.code)
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet
    }

    /// プッシュ通知トークン登録
    /// - Parameters:
    /// - authorization: 認証ヘッダー
    /// - userToken: プッシュ通知トークン
    /// - isRegister: 登録の場合true、解除の場合false
    /// 戻り値：結果情報
    fun executePushToken(authorization: String, userToken: String, isRegister: Boolean): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl,
                if (isRegister)
                    "/TOKENREGIST/Android/$userToken"
                else
                    "/UNTOKENREGIST/Android/$userToken")

        // From here on, the storage calls send the caller's authorization header instead of the
        // fixed credential.
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        reqHeader["x-pps-api-version"] = "2.1"

        var reqRet = KpHttpRet()
        try {
            // Registering is a POST with an empty body and unregistering is a DELETE on the
            // UNTOKENREGIST path; userToken is appended to the path without URL encoding.
            reqRet = if (isRegister) //登録処理
                KpHttpCore().httpPost(resourceName, reqHeader, "".toRequestBody())
            else    //削除処理
                KpHttpCore().httpDelete(resourceName, reqHeader)

            //失敗の場合
            val respBody = reqRet.responseBody!!
            if (reqRet.statusCode != RESULT_CODE_200) {
                val retMessage = respBody.string()

                //ステータスコード置き換え
                val errInfo = XmlParser.getErrorInfo(retMessage)
                // Storage mapping: 400, 401 and 403 keep their code only for one expected message
                // code or an empty one, and otherwise become 999; 409 copy-status codes become
                // 409001 or 409002; any other status is kept.
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet
    }

    /// フォルダ・ファイル情報取得
    /// - Parameters:
    /// - folderPath: クラウドパス
    /// - params: クエリ情報
    /// - authorization: 認証ヘッダー
    /// - xPpsByKey: オブジェクトキー
    /// - xPpsIsConfidential: 機密フラグ
    /// - xPpsAccessTime: 最終アクセス時刻
    /// - 戻り値：結果情報
    fun getFolderList(folderPath: String, params: String, authorization: String,
                      xPpsByKey: String = "0", xPpsIsConfidential: Boolean = false,
                      xPpsAccessTime: String = ""): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl,
                makeResourceName(HttpUtils.urlEncode(folderPath)))
        // params is appended raw after the encoded path, so it must be empty or an already
        // well-formed query such as ?summary=folder.
        val resource = "$resourceName$params"

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        reqHeader["x-pps-api-version"] = "2.1"
        // Always sent and defaults to 0; getShortCutInfo passes 1 through getObjectInfo for a file
        // shortcut opened as a file.
        reqHeader["x-pps-by-key"] = xPpsByKey

        // Optional headers are added only when they carry a value: the confidential flag only when
        // true, the access time only when non-empty.
        if (xPpsIsConfidential)
            reqHeader["x-pps-isConfidential"] = "1"
        if (xPpsAccessTime.isNotEmpty())
            reqHeader["x-pps-last-access-time"] = xPpsAccessTime

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(resource, reqHeader)

            val respBody = reqRet.responseBody!!

            //成功の場合
            if (reqRet.statusCode == RESULT_CODE_200) {
                // The parser also receives params, so parsing can depend on the query that
                // produced the listing, whether a plain listing, a summary or a search.
                val retMessage = respBody.string()

                //レスポンスを解析
                reqRet.folderList = XmlParser.parserFolderInfo(retMessage, params)

            } else {
                val retMessage = respBody.string()
                //ステータスコード置き換え
                val errInfo = XmlParser.getErrorInfo(retMessage)
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        return reqRet
    }

    /// データ検索
    /// - Parameters:
    /// - folderPath: クラウドパス
    /// - params: クエリ情報
    /// - searchKey: 検索項目
    /// - authorization: 認証ヘッダー
    /// - 戻り値：HTTP接続結果情報
    fun searchFolder(folderPath: String, params: String, searchKey: String, authorization: String): KpHttpRet {
        //　　SHAREFOLDERが含まれている場合、SHARESEARCHにする！
        //　　MemoCatalogが含まれている場合、MEMOSEARCHにする！
        //　　CHATROOMが含まれている場合、CHATSEARCHにするする！
        val filePath = when {
            // Only the first matching prefix applies. The memo case is checked before the default
            // so .MEMO. folders go to /MEMOSEARCH rather than /SEARCH. replaceFirst changes only
            // the prefix.
            folderPath.startsWith("/SHAREFOLDER") -> folderPath.replaceFirst("/SHAREFOLDER", "/SHARESEARCH")
            folderPath.startsWith("/FOLDER/.MEMO.") -> folderPath.replaceFirst("/FOLDER/.MEMO.", "/MEMOSEARCH/.MEMO.")
            folderPath.startsWith("/CHATROOM") -> folderPath.replaceFirst("/CHATROOM", "/CHATSEARCH")
            else -> folderPath.replaceFirst("/FOLDER", "/SEARCH")
        }
        //URL組み立て
        val searchPath = String.format(params, HttpUtils.urlEncode(searchKey))
        // params is used as a format string with one %s for the encoded search key, and the result
        // becomes the query for getFolderList, which sends no by-key override, confidential or
        // access-time headers here.
        return getFolderList(filePath, searchPath, authorization)
    }

    /// Object情報取得
    /// - Parameters:
    /// - cloudPath: クラウドパス
    /// - authorization: 認証ヘッダー
    /// - xPpsByKey: オブジェクトキー
    /// - 戻り値：HTTP接続結果情報
    fun getObjectInfo(cloudPath: String, authorization: String, xPpsByKey: String = "0"): KpHttpRet {
        // Maps listing prefixes to object prefixes. /SHAREFOLDER and /SHAREFILE do not start with
        // /FOLDER or /FILE, so the branch order changes no result, and any other prefix passes
        // through unchanged.
        val filePath = when {
            cloudPath.startsWith("/FOLDER") -> cloudPath.replaceFirst("/FOLDER", "/OBJECT")
            cloudPath.startsWith("/SHAREFOLDER") -> cloudPath.replaceFirst("/SHAREFOLDER", "/SHAREOBJECT")
            cloudPath.startsWith("/FILE") -> cloudPath.replaceFirst("/FILE", "/OBJECT")
            cloudPath.startsWith("/SHAREFILE") -> cloudPath.replaceFirst("/SHAREFILE", "/SHAREOBJECT")
            else -> cloudPath
        }

        // Empty params means no query string; getFolderList also URL-encodes the mapped path and
        // applies the .MEMO. rewrite.
        val httpRet = getFolderList(filePath, "", authorization, xPpsByKey)
        return httpRet
    }

    /// ショートカットの情報を取得
    /// - Parameters:
    /// -resourceName: リソース名
    /// -fileSize: リソースサイズ
    /// -authorization: 認証ヘッダー
    /// -isOtherUserShortCut: 他のユーザが持っているショートカットかどうか
    /// -isOpenFilePosition: ファイルの位置を開くかどうか
    /// 戻り値：結果情報
    fun getShortCutInfo(resourceName: String, fileSize: Long, authorization: String,
                        isOtherUserShortCut: Boolean, isOpenFilePosition: Boolean = false): KpHttpRet {
        var httpRet = KpHttpRet()
        // 98 is a local code returned without any request when the shortcut file is larger than 1
        // MiB (1048576 bytes); the same code is reused below when the link target is gone.
        if (fileSize > 1048576L) {
            httpRet.statusCode = 98
            return httpRet
        }

        var resultInfo = InternalData.ShortCutInfo()
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        // Asks for bytes 0 through fileSize, so a 300-byte shortcut sends bytes=0-300; the 206
        // partial answer is then folded into 200.
        reqHeader["Range"] = "bytes=0-$fileSize"

        try {
            val core = KpHttpCore()
            val resource = String.format("https://%s%s", baseUrl, resourceName)
            httpRet = core.httpGet(resource, reqHeader)
            if (httpRet.statusCode == RESULT_CODE_206) {
                httpRet.statusCode = RESULT_CODE_200
            }

            val respBody = httpRet.responseBody!!
            //成功の場合
            if (httpRet.statusCode == RESULT_CODE_200) {
                val retMessage = respBody.string()
                // resultInfo keeps its default value on any failure, but the status check below
                // returns before it is read.
                resultInfo = XmlParser.parserShortCutInfo(retMessage)

            } else {
                val retMessage = respBody.string()
                val errInfo = XmlParser.getErrorInfo(retMessage)

                //ステータスコード置き換え
                httpRet.statusCode = getErrorCodeForStorage(httpRet.statusCode, errInfo)
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            httpRet.statusCode = -1
            httpRet.exception = e
        }

        //アクセスできない場合
        if (httpRet.statusCode != RESULT_CODE_200) {
            // Any failure of the first request, including -1 from an exception, ends the lookup
            // here with that status.
            return httpRet
        }

        //リソースが削除された場合
        if (resultInfo.linkFullPath.isEmpty()) {
            //ショートカットが存在しない
            httpRet.statusCode = 98
            return httpRet
        }

        //他のユーザが持っているショットカットの場合 「マイフォルダ」にアクセスする
        if (isOtherUserShortCut && resultInfo.linkFullPath.startsWith("/FOLDER")) {
            //他のユーザが持っているショットカット
            httpRet.statusCode = 99
            return httpRet
        }

        // Folder shortcuts, and file shortcuts opened at their position, are looked up by link
        // path with by-key 0. A file shortcut opened as a file is looked up by its resource URL
        // with by-key 1.
        val retHttp = getObjectInfo(if (resultInfo.isFolder || isOpenFilePosition) resultInfo.linkFullPath
        else resultInfo.resourceUrl, //フォルダ型の場合 リンクフルパス　ファイル型の場合 リソースURL
                authorization, if (!resultInfo.isFolder && !isOpenFilePosition) "1" else "0")

        // An empty listing returns the 200 result with fileProperty left as it was, so a 200 here
        // does not mean a target was found.
        if (retHttp.statusCode != RESULT_CODE_200 || retHttp.folderList.isEmpty()) {
            return retHttp
        }
        // Only the first entry of the object listing is taken as the target's properties.
        val fileProperty = retHttp.folderList[0]
        retHttp.fileProperty = fileProperty //ショットカット情報

        //読み取り権限等を取得
        if (resultInfo.linkFullPath.startsWith("/SHAREFOLDER")) {
            // The read-only flag is taken from the share folder list: the first entry whose
            // resourceName is a prefix of the link path supplies it. When none matches, the flag
            // stays as the object lookup set it.
            val retHttpFolders = getFolderList("/SHAREFOLDER", "?summary=folder", authorization)
            if (retHttpFolders.statusCode != RESULT_CODE_200) {
                // On failure the returned result keeps the fileProperty already set, but it
                // carries the share-list status.
                retHttp.statusCode = retHttpFolders.statusCode
                return retHttp
            }
            for (fileInfo in retHttpFolders.folderList) {
                if (resultInfo.linkFullPath.startsWith(fileInfo.resourceName)) {
                    retHttp.fileProperty.isReadOnlyUser = fileInfo.isReadOnlyUser
                    break
                }
            }
        }

        return retHttp
    }

    /// サムネイルダウンロード
    /// - Parameters:
    /// - resourceName:　リソースURL
    /// - width:　サムネイル横幅
    /// - height:　サムネイル高さ
    /// - authorization:　認証ヘッダ
    /// - localPath:　保存パス
    /// 戻り値：HTTP接続結果情報
    fun downloadThumbnail(resourceName: String, width: Int, height: Int,
                          authorization: String, localPath: String = ""): KpHttpRet {
        // Width and height form the query as WIDTHxHEIGHT, so 200 and 150 give ?thumbnail=200x150.
        val thumbnailUrl = String.format("https://%s%s?thumbnail=%dx%d", baseUrl,
                resourceName, width, height)

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(thumbnailUrl, reqHeader)

            val respBody = reqRet.responseBody!!
            //成功の場合
            if (reqRet.statusCode == RESULT_CODE_200) {
                // An empty localPath keeps the image in memory in respByte. Otherwise it is
                // streamed to the file, replacing any existing content because the append flag is
                // false.
                if (localPath != "") {
                    UtilsFile.writeToFile(localPath, respBody.byteStream(), false)
                } else {
                    reqRet.respByte = respBody.bytes()
                }
            } else {
                val retMessage = respBody.string()
                val errInfo = XmlParser.getErrorInfo(retMessage)
                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        return reqRet
    }

    /// ファイルダウンロード処理
    /// - Parameters:
    /// - downPath:　ファイルパス
    /// - localSavePath:　保存パス
    /// - fileSize:　ファイルサイズ
    /// - authorization:　認証ヘッダ
    /// - xPpsByKey:　オブジェクトキー
    /// - timeStamp:　更新タイムスタンプ
    /// - modifiedSince: 更新日時
    /// 戻り値：HTTP接続結果情報
    fun downloadFile(downPath: String, localSavePath: String, fileSize: Long, authorization: String,
                     xPpsByKey: String, timeStamp: String, modifiedSince: String): KpHttpRet {
        val resourceName = String.format("https://%s%s", baseUrl, downPath)

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        // These headers are sent on every chunk: the same map is reused and only Range changes per
        // iteration.
        reqHeader["x-pps-api-version"] = "2.1"
        reqHeader["x-pps-by-key"] = xPpsByKey
        reqHeader["x-pps-timestamp"] = timeStamp

        // With If-Modified-Since the server may answer 304. That status skips the write, leaves
        // the loop through the failure branch unchanged by the storage mapping, and still triggers
        // the cache decryption below.
        if (modifiedSince.isNotEmpty()) {
            reqHeader["If-Modified-Since"] = modifiedSince
        }

        //範囲の設定
        val range = 1048576L// 1Mバイトずつダウンロードする

        ///ダウンロードファイルのオフセットを計算
        val countRange = (if (fileSize == 0L || fileSize % range > 0) 1L else 0L) + fileSize / range

        var reqRet = KpHttpRet()
        // The chunk count is fileSize / 1048576 rounded up, with at least one chunk: 2,500,000
        // bytes gives 2 full chunks plus 1 for the remainder, so 3; exactly 2,097,152 gives 2; 0
        // gives 1.
        for (i in 0L until countRange) {
            if (isHttpCanceled) {
                reqRet.statusCode = 100
                break
            }

            val startPos = i * range
            // Ranges are inclusive and always 1 MiB long, so the last request can reach past the
            // file end: for 2,500,000 bytes the third range is bytes=2097152-3145727.
            val endPos = startPos + range - 1

            reqHeader["Range"] = "bytes=$startPos-$endPos"

            try {
                reqRet = KpHttpCore().httpGet(resourceName, reqHeader)

                val respBody = reqRet.responseBody!!

                ///HTTPステータスコード「206」の場合、コード変更
                if (reqRet.statusCode == RESULT_CODE_206) {
                    // Ranged requests are answered with 206, which is folded into 200 so the write
                    // branches below treat it as success.
                    reqRet.statusCode = RESULT_CODE_200
                }//HTTP処理のステータにより分岐処理

                //失敗の場合
                if (reqRet.statusCode != RESULT_CODE_200) {
                    // Any non-200 status, after mapping, stops the loop; chunks already written
                    // are left on disk.
                    val errInfo = XmlParser.getErrorInfo(respBody.string())
                    reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                    break

                } else if (localSavePath.contains("/Cache/")) {// キャッシュフォルダ
                    // The first chunk (i = 0) overwrites the file and later chunks append. Files
                    // under /Cache/ and /Offline/ are written through HttpUtils.encryptByte, and
                    // any other path is written as received.
                    UtilsFile.writeToFile(localSavePath, respBody.byteStream(), i > 0, HttpUtils.encryptByte)

                } else if (localSavePath.contains("/Offline/")) {
                    UtilsFile.writeToFile(localSavePath, respBody.byteStream(), i > 0, HttpUtils.encryptByte)
                } else {
                    UtilsFile.writeToFile(localSavePath, respBody.byteStream(), i > 0)
                }

                // Progress is reported with endPos, so on the last chunk the position can exceed
                // fileSize, for example 3,145,727 for a 2,500,000-byte file.
                HttpHandler.sendDownloadMessage(UtilsFile.getFileName(localSavePath), endPos, fileSize)
                respBody.close()

            } catch (e: Exception) {
                HttpLogger.e("Exception", e.toString())
                reqRet.statusCode = -1
                reqRet.exception = e
                // Closed here because the normal close above is skipped when an exception is
                // thrown.
                reqRet.responseBody?.close()
                break
            }
        }
        //正常にダウンロードが完了した場合　かつ　キャッシュフォルダの場合
        if ((reqRet.statusCode == RESULT_CODE_200 || reqRet.statusCode == RESULT_CODE_304) && localSavePath.contains("/Cache/")) {
            // For a /Cache/ download the encrypted file is decrypted to a /Temp/ path with every
            // .cache removed, for example .../Cache/a.pdf.cache to .../Temp/a.pdf, and the
            // decryption result replaces the status.
            reqRet.statusCode = UtilsFile.decryptFile(localSavePath,
                    localSavePath.replace("/Cache/", "/Temp/").replace(".cache", ""))
        }
        // Checked again after the loop, so a cancellation set during the last chunk or the
        // decryption still reports 100.
        if (isHttpCanceled) {
            reqRet.statusCode = 100
        }
        return reqRet
    }

    /// フォルダ作成
    /// - Parameter:
    /// - cloudFolderPath: クラウドパス
    /// - authorization: 認証ヘッダー
    /// - 戻り値：HTTP接続結果情報
    fun makeFolder(cloudFolderPath: String, authorization: String): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl, cloudFolderPath)

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        reqHeader["x-pps-api-version"] = "2.1"
        var reqRet = KpHttpRet()
        try {
            // Created with an empty POST body; the status is returned unmapped, and the body is
            // closed after the try in all cases.
            reqRet = KpHttpCore().httpPost(resourceName, reqHeader, "".toRequestBody())

        } catch (e: java.lang.Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    /// ファイルアップロード
    /// - Parameter:
    /// - uploadInfo: アップロード用ファイル情報
    /// - authorization: 認証ヘッダー
    /// - 戻り値：HTTP接続結果情報
    fun uploadFile(uploadInfo: UploadFileInfo, authorization: String): KpHttpRet {
        var reqRet = KpHttpRet()
        val strMd5 = uploadInfo.getFileMd5()

        // An empty MD5 ends the upload with a local 404 before any request is sent.
        if (strMd5.isEmpty()) {
            reqRet.statusCode = RESULT_CODE_404
            return reqRet
        }
        //URL組み立て
        val resourceName = String.format("https://%s%s?md5=%s", baseUrl,
                HttpUtils.urlEncode(uploadInfo.cloudPath), strMd5)

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        reqHeader["x-pps-api-version"] = "2.1"

        //アップロード済みの長さ取得
        val retOffset = getUploadOffset(resourceName, reqHeader)

        // The server is first asked how much of this file it already holds; a non-200 answer, or
        // -1 from an exception, ends the upload with that status.
        if (retOffset.first != RESULT_CODE_200) {
            reqRet.statusCode = retOffset.first
            return reqRet
        }
        reqRet.statusCode = retOffset.first

        // The upload resumes from the server-reported offset, so a partly sent file continues
        // instead of restarting.
        uploadInfo.startPos = retOffset.second

        //UIに通知する
        HttpHandler.sendUploadMessage(1, uploadInfo.localPath, uploadInfo.startPos, uploadInfo.fileSize)

        //ファイルアップロード
        val uploadUrl = "$resourceName&size=${uploadInfo.fileSize}"
        // Set once and kept in the map for every block; uploadBlock adds the write range, and for
        // a new file the owner headers, to the same map.
        reqHeader["x-pps-uptype"] = uploadInfo.uploadType
        reqHeader["x-pps-editpermission"] = uploadInfo.editPermission
        reqHeader["x-pps-authorname"] = HttpUtils.urlEncode(uploadInfo.currUserName)
        reqHeader["x-pps-author"] = HttpUtils.urlEncode(uploadInfo.currUserId)
        reqHeader["x-pps-modifydate"] = uploadInfo.modifiedDate

        // retryCnt is reset per block, so back-off starts again at 5 seconds for each chunk. The
        // loop stops at the first non-200 block, and when hasNext() is false at once, the 200 from
        // the offset query is returned.
        while (uploadInfo.hasNext()) {
            retryCnt = 0
            reqRet = uploadBlock(uploadUrl, reqHeader, uploadInfo)
            if (reqRet.statusCode != RESULT_CODE_200) {
                break
            }
        }
        return reqRet
    }

    /// アップロードブロック
    /// - Parameters:
    /// - inUrl: URL情報
    /// - inHeader: ヘッダー情報
    /// - inFileInfo: 送信するファイル情報
    /// - 戻り値：HTTP接続結果情報
    private fun uploadBlock(inUrl: String, inHeader: MutableMap<String, String>, inFileInfo: UploadFileInfo): KpHttpRet {
        var reqRet = KpHttpRet()
        try {
            // The write range is recomputed from the current startPos before every send, including
            // each retry.
            inHeader["x-pps-file-write-range"] = inFileInfo.getFileWriteRange()

            //アップロード
            if (inFileInfo.isNewFile) {
                // Owner and creation-date headers are added only for a new file, but because the
                // map is shared they stay set for the blocks that follow.
                inHeader["x-pps-ownername"] = HttpUtils.urlEncode(inFileInfo.currUserName)
                inHeader["x-pps-owner"] = HttpUtils.urlEncode(inFileInfo.currUserId)
                inHeader["x-pps-creationdate"] = inFileInfo.modifiedDate
                //まだアップロードされてない場合はPostで新規作成する
                reqRet = KpHttpCore().httpPost(inUrl, inHeader, inFileInfo.getData())
            } else {
                // 既にアップロードされた場合は、Putでファイルに追加作成する
                reqRet = KpHttpCore().httpPut(inUrl, inHeader, inFileInfo.getData())
            }
            // The body is never read, so it is closed at once; only the status and respHeaders are
            // used after this.
            reqRet.responseBody?.close()

            val statusCode = reqRet.statusCode

            //416 と 正常の場合には以外
            if (statusCode == RESULT_CODE_200) {
                //UIに通知する
                HttpHandler.sendUploadMessage(1, inFileInfo.localPath, inFileInfo.startPos, inFileInfo.fileSize)
            } else if (statusCode == RESULT_CODE_416) { //レスポンスヘッダーよりpositionを取得

                // A 416 means the server holds a different write position. The block is resent
                // from the offset in x-pps-offset-in-database, or from 0 when that header is
                // absent; the block's size is taken again from there, as it can end at the file's end.
                inFileInfo.startPos = getOffsetInDatabase(reqRet.respHeaders) //次のチャンクを定義
                inFileInfo.hasNext()
                //再処理
                retryCnt++

                ///regionの送信失敗の時、下記のリトライ送信処理する
                val retryTime: Long
                // Delay by attempt: the first waits 5 s; attempts 2 to 5 wait 60 s times 2^(n-1),
                // which is 120, 240, 480 and 960 s; the sixth and later wait 1,920 s.
                retryTime = if (2 <= retryCnt && retryCnt <= 5) {
                    2.0.pow((retryCnt - 1)).toInt() * RETRY_MIN_DELAY_TIME   // （2 ~ 5) 60 * 2^(n-1) 秒待つ
                } else if (retryCnt > 5) {
                    RETRY_MAX_DELAY_TIME // 32分待つ
                } else {
                    5000L // 最初、5秒待つ
                }

                try {
                    // Sleeps on the calling thread, so uploadFile blocks for the whole delay; an
                    // interrupt only cuts the wait short, and the block is resent anyway.
                    Thread.sleep(retryTime)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                // Each further 416 recurses one level deeper with the same map, so the block's
                // final status is that of the last attempt. A status that is neither 200 nor 416
                // is returned as is, with no error mapping.
                reqRet = uploadBlock(inUrl, inHeader, inFileInfo)
            }
        } catch (e: java.lang.Exception) {
            HttpLogger.e("Exception", e.toString())
            // Covers send failures and a non-numeric offset header, whose toLong() throws inside
            // getOffsetInDatabase.
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        return reqRet
    }

    /// フォルダ削除
    /// - Parameter:
    /// - folderPath: ファイルパス
    /// - authorization: 認証ヘッダー
    /// - 戻り値：HTTP接続結果情報
    fun deleteFolder(folderPath: String, authorization: String): KpHttpRet {
        //選択されたフォルダ下の全部のフォルダとファイルを取得
        val retHttp = getFolderList(folderPath, "", authorization)
        // Children are deleted depth-first before the folder itself. Their results are discarded,
        // and only the final deleteFile on folderPath decides the returned status.
        val folderArray = retHttp.folderList
        for (fileProperty in folderArray) {
            //レスポンス下のオブジェクトがフォルダの場合
            if (fileProperty.isFolder) {
                deleteFolder(fileProperty.resourceName, authorization)
            } else {
                deleteFile(fileProperty.resourceName, authorization)
            }
        }
        return deleteFile(folderPath, authorization)
    }

    /// ファイル・フォルダ削除
    /// - Parameters:
    /// - resourceName: ファイルパス
    /// - authorization: 認証ヘッダー
    /// - isForceDelete: 強制削除
    /// - 戻り値：HTTP接続結果情報
    fun deleteFile(resourceName: String, authorization: String, isForceDelete: Boolean = false): KpHttpRet {
        // The .MEMO. prefix rewrite is applied, but unlike getFolderList the path is not
        // URL-encoded.
        val filePath = makeResourceName(resourceName)
        //URL組み立て
        val resourceUrl = String.format("https://%s%s", baseUrl, filePath)
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        reqHeader["x-pps-api-version"] = "2.1"
        if (isForceDelete) {
            reqHeader["x-pps-force-delete"] = "1"
        }
        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpDelete(resourceUrl, reqHeader)

            //失敗の場合
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val errInfo = XmlParser.getErrorInfo(respBody.string())
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }
        } catch (e: java.lang.Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    /// ファイル移動メソット
    /// - Parameters:
    /// - dstCloudPath: 移動先
    /// - reqParam: ファイルプロパティー
    /// - authorization: 認証ヘッダ
    /// 戻り値：HTTP接続結果情報
    fun moveFile(dstCloudPath: String, reqParam: KpHttpReqParam, authorization: String): KpHttpRet {
        val strFullpath = HttpUtils.urlEncode(dstCloudPath)
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl, strFullpath)
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        reqHeader["x-pps-api-version"] = "2.1"
        // File-type destinations send the source as x-pps-move-src. Anything else is treated as a
        // folder rename and sends the source with the .MEMO. rewrite applied; both forms are
        // URL-encoded.
        if (dstCloudPath.startsWith("/FILE") || dstCloudPath.startsWith("/MEMOFILE") || dstCloudPath.startsWith("/SHAREFILE")) {
            reqHeader["x-pps-move-src"] = HttpUtils.urlEncode(reqParam.resourceName)
        } else {
            reqHeader["x-pps-folder-rename-src"] = HttpUtils.urlEncode(makeResourceName(reqParam.resourceName))
        }

        reqHeader["x-pps-uptype"] = reqParam.uploadType
        // -1 means the edit permission header is left out entirely.
        if (reqParam.editPermission != "-1") {
            reqHeader["x-pps-editpermission"] = reqParam.editPermission
        }

        //UserIDが設定されている場合
        if (reqParam.authorId.isNotEmpty()) {
            // Author name and modified date are sent only together with a non-empty authorId; an
            // empty authorId omits all three.
            reqHeader["x-pps-author"] = HttpUtils.urlEncode(reqParam.authorId)
            reqHeader["x-pps-authorname"] = HttpUtils.urlEncode(reqParam.authorName)
            reqHeader["x-pps-modifydate"] = reqParam.modifiedDate
        }

        //共有の場合
        if (reqParam.aclUserId.isNotEmpty()) {
            reqHeader["x-pps-userid"] = reqParam.aclUserId
            reqHeader["x-pps-username"] = HttpUtils.urlEncode(reqParam.aclUserName)
        }

        var reqRet = KpHttpRet()
        try {
            // The move is a PUT with an empty body to the destination; the source travels only in
            // headers.
            reqRet = KpHttpCore().httpPut(resourceName, reqHeader, "".toRequestBody())

            //失敗の場合
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val errInfo = XmlParser.getErrorInfo(respBody.string())
                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }

        } catch (e: java.lang.Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    /// ファイルコピーメソット
    /// - Parameters:
    /// - dstCloudPath: コピー先
    /// - reqParam: ファイルプロパティー
    /// - authorization: 認証ヘッダ
    /// 戻り値：HTTP接続結果情報
    fun copyFile(dstCloudPath: String, reqParam: KpHttpReqParam, authorization: String): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl, dstCloudPath)
        // Unlike moveFile, the destination path is not URL-encoded and no API version header is
        // sent.
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        reqHeader["x-pps-copy-src"] = HttpUtils.urlEncode(reqParam.resourceName)
        reqHeader["x-pps-uptype"] = reqParam.uploadType

        // Owner, author and edit-permission headers are always sent from reqParam, even when
        // empty, unlike moveFile, which sends author headers only when authorId is set.
        reqHeader["x-pps-ownername"] = HttpUtils.urlEncode(reqParam.ownerName)
        reqHeader["x-pps-owner"] = HttpUtils.urlEncode(reqParam.ownerId)
        reqHeader["x-pps-creationdate"] = reqParam.creationDate

        reqHeader["x-pps-authorname"] = HttpUtils.urlEncode(reqParam.authorName)
        reqHeader["x-pps-author"] = HttpUtils.urlEncode(reqParam.authorId)
        reqHeader["x-pps-modifydate"] = reqParam.modifiedDate
        reqHeader["x-pps-editpermission"] = reqParam.editPermission

        //共有の場合
        if (reqParam.aclUserId.isNotEmpty()) {
            reqHeader["x-pps-userid"] = reqParam.aclUserId
            reqHeader["x-pps-username"] = HttpUtils.urlEncode(reqParam.aclUserName)
        }

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpPut(resourceName, reqHeader, "".toRequestBody())

            //失敗の場合
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val errInfo = XmlParser.getErrorInfo(respBody.string())
                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }

        } catch (e: java.lang.Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    /// ファイルプロパティー設定
    /// - Parameters:
    /// - resourceKey: リソースキー
    /// - propertyMap: プロパティー
    /// - authorization: 認証ヘッダ
    /// 戻り値：HTTP接続結果情報
    fun changeFileProperty(resourceKey: String, propertyMap: Map<String, String>, authorization: String): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s",
                baseUrl, resourceKey)

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        // Caller entries are copied over the common headers, so a key such as Date or
        // Authorization in propertyMap replaces the generated value.
        for (key in propertyMap.entries) {
            reqHeader[key.key] = key.value
        }

        var httpRet = KpHttpRet()
        try {
            httpRet = KpHttpCore().httpPut(resourceName, reqHeader, "".toRequestBody())

            val respBody = httpRet.responseBody!!
            //編集権限が無い場合
            when (httpRet.statusCode) {
                // Success needs no parsing; the body is only closed.
                RESULT_CODE_200 -> {
                }
                // 409 is kept unmapped, and its body is parsed as property info into fileProperty,
                // while other failures are read as error info.
                RESULT_CODE_409 -> {
                    val retMessage = respBody.string()
                    httpRet.fileProperty = XmlParser.parserPropertyInfo(retMessage)
                }
                else -> {
                    val retMessage = respBody.string()
                    val errInfo = XmlParser.getErrorInfo(retMessage)

                    //ステータスコード置き換え
                    httpRet.statusCode = getErrorCodeForStorage(httpRet.statusCode, errInfo)
                }
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            httpRet.statusCode = -1
            httpRet.exception = e
        }

        return httpRet
    }

    /// Web共有リンク作成処理
    /// - Parameters:
    /// - authorization: 認証ヘッダ
    /// - validDay:　ダウンロード期限
    /// - downLimit:　ダウンロード回数制限
    /// - hasPass:　パスワード保護
    /// - filesKey:　ファイルリスト
    /// - foldersKey:　フォルダリスト
    /// 戻り値：HTTP接続結果情報
    fun createWebLink(authorization: String, validDay: String, downLimit: String, hasPass: Boolean,
                      filesKey: String, foldersKey: String = ""): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s",
                baseUrl, "/MAKEURL")

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        reqHeader["x-pps-makeurl-valid-day"] = validDay
        reqHeader["x-pps-makeurl-download-limit"] = downLimit
        // The password flag is sent as 1 or 0, and the folder header is sent even when foldersKey
        // is empty.
        reqHeader["x-pps-makeurl-needpass"] = if (hasPass) "1" else "0"
        reqHeader["x-pps-makeurl-folder"] = foldersKey
        reqHeader["x-pps-makeurl-file"] = filesKey

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpPost(resourceName, reqHeader, "".toRequestBody())

            val respBody = reqRet.responseBody!!
            when (reqRet.statusCode) {
                RESULT_CODE_200 -> {
                    //レスポンスを解析
                    val retMessage = respBody.string()
                    reqRet.webLinkResult = XmlParser.getWebLinkResult(retMessage)
                }
                else -> {
                    val retMessage = respBody.string()
                    val errInfo = XmlParser.getErrorInfo(retMessage)
                    //ステータスコード置き換え
                    reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                }
            }
            respBody.close()
        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        return reqRet
    }

    /// チャットのメンバー一覧取得
    /// - Parameters:
    /// - chatRoomPath: チャットフォルダ
    /// - authorization: 認証ヘッダ
    /// 戻り値：HTTP接続結果情報
    fun getChatMemberList(chatRoomPath: String, authorization: String): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s",
                baseUrl, "/ACL/$chatRoomPath")

        // chatRoomPath is appended after /ACL/ without URL encoding.
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        reqHeader["x-pps-api-version"] = "2.1"

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(resourceName, reqHeader)

            val respBody = reqRet.responseBody!!
            when (reqRet.statusCode) {
                RESULT_CODE_200 -> {
                    //レスポンスを解析する
                    val retMessage = respBody.string()
                    reqRet.memberList = XmlParser.parserChatMember(retMessage)
                }
                else -> {
                    val retMessage = respBody.string()
                    val errInfo = XmlParser.getErrorInfo(retMessage)
                    //ステータスコード置き換え
                    reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                }
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        return reqRet
    }

    /// スケジュール情報取得
    /// - Parameters:
    /// - dateStr: 要求日付
    /// - authorization:　認証ヘッダ
    /// - isMonth: 概要（月単位）を取得するかどうか
    /// 戻り値：HTTP接続結果情報
    fun getEventList(dateStr: String, authorization: String, isMonth: Boolean): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s",
                baseUrl, "/SCHEDULE/$dateStr")
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(resourceName, reqHeader)
            val respBody = reqRet.responseBody!!

            when (reqRet.statusCode) {
                RESULT_CODE_200 -> {
                    val retMessage = respBody.string()
                    //レスポンスを解析する
                    reqRet.eventList = if (isMonth) {
                        // The month outline parser also needs dateStr, while the detail parser
                        // works from the XML alone.
                        XmlParser.parserEventOutline(retMessage, dateStr)
                    } else {
                        XmlParser.parserEventDetail(retMessage)
                    }
                }
                else -> {
                    val retMessage = respBody.string()
                    val errInfo = XmlParser.getErrorInfo(retMessage)
                    //ステータスコード置き換え
                    reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                }
            }

            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }
        return reqRet
    }

    /// スケジュール情報アップロード
    /// - Parameters:
    /// - upUrl: アップロード先
    /// - data:　スケジュール情報
    /// - authorization:　認証ヘッダ
    /// - isUpdate: 更新の場合true
    /// 戻り値：HTTP接続結果情報
    fun uploadEvent(upUrl: String, data: EventInfo, authorization: String, isUpdate: Boolean = false): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s",
                baseUrl, "/SCHEDULE/$upUrl")

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        var reqRet = KpHttpRet()
        try {
            val eventXML = data.getEventXml()
            // POST creates the event and PUT replaces it at the same /SCHEDULE/ path; getEventXml
            // runs inside the try, so any exception it throws also yields -1.
            reqRet = if (!isUpdate) {//新規作成の場合
                KpHttpCore().httpPost(resourceName, reqHeader, eventXML.toRequestBody())
            } else {
                KpHttpCore().httpPut(resourceName, reqHeader, eventXML.toRequestBody())
            }

            //レスポンスを解析
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val retMessage = respBody.string()
                val errInfo = XmlParser.getErrorInfo(retMessage)
                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }
        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        // This close also covers the success path, where the body is never read.
        reqRet.responseBody?.close()
        return reqRet
    }

    /// データ削除
    /// - Parameters:
    /// - delUrl:　削除対象のパス
    /// - authorization:　認証ヘッダ
    /// 戻り値：HTTP接続結果情報
    fun deleteData(delUrl: String, authorization: String): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl, delUrl)

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        var reqRet = KpHttpRet()
        try {
            // The path is used verbatim, with no rewrite or encoding, so any resource type can be
            // targeted.
            reqRet = KpHttpCore().httpDelete(resourceName, reqHeader)
            //失敗の場合
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val retMessage = respBody.string()
                val errInfo = XmlParser.getErrorInfo(retMessage)
                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }
        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    /// アクセスログ情報取得
    /// - Parameters:
    /// - dateStr:　検索日付
    /// - authorization:　認証ヘッダ
    /// - logType:　ログのタイプ（指定時はこれをパスに使う）
    /// - filterList:　除外するログタイプ
    /// - max: 返されるログ総数もしくはページ数の最大設定値
    /// 戻り値：HTTP接続結果情報
    fun getAccessLog(dateStr: String, authorization: String, logType: String, filterList: ArrayList<String>,
                     max: Int = 50): KpHttpRet {
        //URL組み立て
        val resourceName: String
        // With no logType, the except list always starts with local, binder and chat, and each
        // filter is appended with |, so filterList [a, b] gives except=local|binder|chat|a|b.
        if (logType.isEmpty()) {//排除したいログ種類
            var isExcept = "local|binder|chat"
            for (except in filterList) {
                isExcept += "|$except"
            }
            resourceName = String.format("https://%s/LOG/%s?max=%d&except=%s", baseUrl, dateStr, max, isExcept)

        } else {
            // When logType is set, dateStr, max and filterList are all ignored.
            resourceName = String.format("https://%s/LOG/%s", baseUrl, logType)
        }

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(resourceName, reqHeader)
            val respBody = reqRet.responseBody!!

            when (reqRet.statusCode) {
                RESULT_CODE_200 -> {
                    val retMessage = respBody.string()
                    reqRet.logList = XmlParser.parserLogInfo(retMessage)   //レスポンスを解析する
                }
                else -> {
                    val retMessage = respBody.string()
                    val errInfo = XmlParser.getErrorInfo(retMessage)
                    //ステータスコード置き換え
                    reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                }
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet
    }

    /// 電話帳情報取得
    /// - Parameters:
    /// - subUrl:　取得対象のパス
    /// - authorization:　認証ヘッダ
    /// - pbType:　電話帳の種類
    /// 戻り値：HTTP接続結果情報
    fun getPhoneBookList(subUrl: String, authorization: String, pbType: String = "phonebook"): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl,
                "/$subUrl")
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        // The group endpoint gets no x-pps-pb-type header; every other path sends pbType, which
        // defaults to phonebook.
        if (subUrl != "PHONEBOOKGROUP") {
            reqHeader["x-pps-pb-type"] = pbType
        }
        reqHeader["x-pps-content-type"] = "xml"

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(resourceName, reqHeader)
            val respBody = reqRet.responseBody!!

            when (reqRet.statusCode) {
                RESULT_CODE_200 -> {
                    //レスポンスを解析する
                    val retMessage = respBody.string()
                    // pbList holds groups or entries depending on the same PHONEBOOKGROUP test as
                    // the header.
                    reqRet.pbList = if (subUrl == "PHONEBOOKGROUP")
                        XmlParser.parserPhoneGroup(retMessage) else
                        XmlParser.parserPhoneBook(retMessage)
                }
                else -> {
                    val retMessage = respBody.string()
                    val errInfo = XmlParser.getErrorInfo(retMessage)
                    //ステータスコード置き換え
                    reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                }
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet
    }

    /// 電話番号から登録している名前を取得
    /// - Parameters:
    /// - authorization:　認証ヘッダ
    /// - telNumber:　電話番号
    /// - pbType:　電話帳の種類
    /// 戻り値：HTTP接続結果情報
    fun getCallNameWithNumber(authorization: String, telNumber: String, pbType: String = "phonebook"): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s?num=%s", baseUrl, "/PHONEBOOK", telNumber)

        // telNumber is put into the query without URL encoding.
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        // Version 2.3 is declared only by this call.
        reqHeader["x-pps-api-version"] = "2.3"
        reqHeader["x-pps-pb-type"] = pbType
        reqHeader["x-pps-content-type"] = "xml"

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpGet(resourceName, reqHeader)
            val respBody = reqRet.responseBody!!

            when (reqRet.statusCode) {
                RESULT_CODE_200 -> {//レスポンスを解析する
                    val retMessage = respBody.string()
                    reqRet.pbName = XmlParser.parserPhoneBookName(retMessage)
                }
                else -> {
                    val retMessage = respBody.string()
                    val errInfo = XmlParser.getErrorInfo(retMessage)
                    //ステータスコード置き換え
                    reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                }
            }
            respBody.close()

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e

        }
        return reqRet
    }

    /// 電話帳情報を保存
    /// - Parameters:
    /// - data:　電話帳情報
    /// - authorization:　認証ヘッダ
    /// - isUpdate:　更新の場合true
    /// 戻り値：HTTP接続結果情報
    fun uploadPhone(data: PhoneBookInfo, authorization: String, isUpdate: Boolean = false): KpHttpRet {
        // A non-empty groupName selects the group endpoint and the group XML; the same choice
        // drives both the URL and the body below.
        val common = if (data.groupName.isEmpty()) {//personal
            "PHONEBOOK"
        } else {//グループ情報
            "PHONEBOOKGROUP"
        }
        // Updates address the record by keyID and use PUT, while new records POST to the bare
        // endpoint, so an update goes to /PHONEBOOK/keyID and a new entry to /PHONEBOOK.
        val phoneType = if (isUpdate)
            String.format("/%s/%s", common, data.keyID) else String.format("/%s", common)
        //URL組み立て
        val resourceName = String.format("https://%s%s", baseUrl,
                phoneType)
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        var reqRet = KpHttpRet()

        try {
            val phoneXml = if (common == "PHONEBOOKGROUP") {//group
                data.getPhoneGroupXml()
            } else {//personal
                data.getPhoneBookXml()
            }

            reqRet = if (!isUpdate) {
                KpHttpCore().httpPost(resourceName, reqHeader, phoneXml.toRequestBody())
            } else {
                KpHttpCore().httpPut(resourceName, reqHeader, phoneXml.toRequestBody())
            }

            //レスポンスを解析
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val retMessage = respBody.string()
                val errInfo = XmlParser.getErrorInfo(retMessage)

                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    /// ログ情報アップロード（init、login「send_login_success、send_login_failure…」）
    /// - Parameters:
    /// - authorization:　認証ヘッダ
    /// - dataType:　データの種類（パスに使う）
    /// - uploadXml:　アップロードするログ情報
    /// 戻り値：HTTP接続結果情報
    fun uploadLog(authorization: String, dataType: String, uploadXml: String): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s",
                baseUrl, String.format("/%s", dataType))

        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)
        var reqRet = KpHttpRet()
        try {
            // dataType becomes the single path segment, and the XML is posted as is.
            reqRet = KpHttpCore().httpPost(resourceName, reqHeader, uploadXml.toRequestBody())

            //レスポンスを解析
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val retMessage = respBody.string()
                val errInfo = XmlParser.getErrorInfo(retMessage)

                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    /// 最初に現れる「/FOLDER/.MEMO.」を「/MEMOCAT/.MEMO.」へ変換
    /// - Parameter:
    /// - inResName: リソース名
    /// - 戻り値：変換後のリソース名
    private fun makeResourceName(inResName: String): String {
        // Only the first occurrence anywhere in the string is replaced: /FOLDER/.MEMO./a becomes
        // /MEMOCAT/.MEMO./a, and paths without that text are returned unchanged.
        var resName = inResName
        //メモカタログの場合
        resName = resName.replaceFirst("/FOLDER/.MEMO.", "/MEMOCAT/.MEMO.")
        return resName
    }

    /// 共通ヘッダー作成
    /// - Parameter:
    /// - inAuth: 認証ヘッダー
    /// - inDevice: デバイスID
    /// - inAgent: ユーザエージェント
    /// 戻り値：Header情報
    private fun getComHeaders(inAuth: String, inDevice: String, inAgent: String): MutableMap<String, String> {
        // The current time is formatted as day name, day, month, year, time and zone offset
        // through the toString(pattern) extension.
        val curDate = Date()  //日付フォーマット取得
        val strDate = curDate.toString(pattern = "E, dd MMM yyyy HH:mm:ss Z")

        // Locale tags use - in place of _, so ja_JP is sent as ja-JP.
        val strLocale = Locale.getDefault().toString().replace("_", "-")

        //ヘッダ作成
        val reqHeader = mutableMapOf(
                "Date" to strDate,
                "Authorization" to inAuth,
                "X-Device-Id" to inDevice,
                "x-locale" to strLocale,
                "User-Agent" to inAgent)

        // A new mutable map is returned on each call, so callers can add or overwrite headers
        // without affecting other requests.
        return reqHeader
    }

    /// アップロード済みのオフセット位置を取得するメソッド
    /// - Parameter:
    /// - getUrl: URL情報
    /// - headers: ヘッダー情報
    /// - 戻り値：HTTPステータスとオフセット（取得失敗時は-1）
    private fun getUploadOffset(getUrl: String, headers: Map<String, String>): Pair<Int, Long> {
        var reqRet = KpHttpRet()
        // -1 stays as the offset whenever the status is not 200 or an exception occurs.
        var offset: Long = -1

        try {
            // The query URL carries the file's MD5, and the headers include the API version set by
            // uploadFile.
            reqRet = KpHttpCore().httpGet(getUrl, headers)

            val respBody = reqRet.responseBody!!
            //成功の場合
            if (reqRet.statusCode == RESULT_CODE_200) {
                val rtnXml = respBody.string()
                offset = XmlParser.parserOffset(rtnXml)
            }
            respBody.close()

        } catch (e: java.lang.Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        return Pair(reqRet.statusCode, offset)
    }

    /// PUTにアップロードに失敗してから、次のチャンク処理の開始箇所を取得
    /// - Parameter:
    /// - respHeaders: レスポンスヘッダー情
    /// - 戻り値：次のチャンク処理の開始箇所
    private fun getOffsetInDatabase(respHeaders: Map<String, String>): Long {
        // Defaults to 0, so a 416 without the offset header resends the block from the start of
        // the file.
        var nextOffsetInDb: Long = 0

        //ヘッダ情報から、ファイルの処理開始位置（前回送信した位置）を取得
        val itr = respHeaders.entries.iterator()
        while (itr.hasNext()) {
            val entry = itr.next()
            val key = entry.key
            val `val` = entry.value
            // Keys are compared exactly and case-sensitively; the client-argument offset is only
            // logged and never used.
            if (key == "x-pps-offset-in-database") {
                nextOffsetInDb = `val`.toLong()
            } else if (key == "x-pps-offset-in-client-argument") {
                Log.d("x-pps-offset-in-client", `val`)
            }
        }

        return nextOffsetInDb
    }

    /// エラーコードマッピング
    /// - Parameters:
    /// - inStatusCode: HTTPステータスの元のコード
    /// - inMesCode: データ判定に使うステータス情報
    /// 戻り値：変更後のHTTPステータス
    private fun getErrorCodeForAuth(inStatusCode: Int, inMesCode: String): Int {
        // 999 is the fallback for a 400, 401 or 403 whose message code is not the expected one;
        // the when below overwrites this initial value in every case.
        var tmpCode = 999
        tmpCode = when (inStatusCode) {
            RESULT_CODE_400 -> {//ユーザ情報不正
                if (inMesCode == "PE001")
                    inStatusCode
                else
                    tmpCode
            }
            RESULT_CODE_401 -> {
                if (inMesCode == "PE005")
                    inStatusCode
                else
                    tmpCode
            }
            RESULT_CODE_403 -> {
                when (inMesCode) {
                    "PE006" -> {    //アカウントロック
                        inStatusCode
                    }
                    "PE007" -> {    //アカウント無効
                        403007
                    }
                    "PE008" -> {    //パスワード期限切れ
                        403008
                    }
                    else -> {
                        tmpCode
                    }
                }
            }
            // 404 keeps its code unless the message is PE002, which becomes 404002; unlike 400 to
            // 403, it never falls back to 999.
            RESULT_CODE_404 -> {    //企業IDが存在しない
                if (inMesCode == "PE002")
                    404002
                else
                    inStatusCode
            }
            else -> {
                inStatusCode
            }
        }
        return tmpCode
    }

    /// エラーコードマッピング（ユーザ間編集や非共有制限など独自処理）
    /// - Parameters:
    /// - inStatusCode: HTTPステータスの元のコード
    /// - ErrInfo: データ判定に使うエラー情報
    /// 戻り値：変更後のHTTPステータス
    private fun getErrorCodeForStorage(inStatusCode: Int, ErrInfo: InternalData.ErrorInfo): Int {
        // 999 again marks an unrecognised message, but here an empty message code also keeps the
        // status, so a body without error info still reports 400, 401 or 403.
        var tmpCode = 999
        tmpCode = when (inStatusCode) {
            RESULT_CODE_400 -> {//ユーザ情報不正
                if (ErrInfo.code == "InvalidArgument" || ErrInfo.code.isEmpty())
                    inStatusCode
                else
                    tmpCode
            }
            RESULT_CODE_401 -> {//ユーザ情報不正
                if (ErrInfo.code == "Device not authorized" || ErrInfo.code.isEmpty())
                    inStatusCode
                else
                    tmpCode
            }
            RESULT_CODE_403 -> {//ユーザ情報不正
                if (ErrInfo.code == "SuspendAccount" || ErrInfo.code.isEmpty())
                    inStatusCode
                else
                    tmpCode
            }
            // Only the two copy-status messages get their own codes; any other 409 stays 409.
            RESULT_CODE_409 -> {
                when (ErrInfo.code) {
                    "FileStatusError_isCopySource" -> { //ファイルコピー移動にある(ファイル転送元)
                        409001
                    }
                    "FileStatusError_isCopyDest" -> { //ファイルコピー移動にある(ファイル転送先)
                        409002
                    }
                    else -> {
                        inStatusCode
                    }
                }
            }
            else -> {
                inStatusCode
            }
        }
        return tmpCode
    }

    /// pdf編集modeよりシグネチャー情報を登録
    /// - Parameters:
    /// - upLoadPath: アップロードするパス
    /// - fileKey: リソースキー
    /// - upType: ctype
    /// - editPermission: editpermission
    /// - currUserId: ユーザID
    /// - currUserName: ユーザ名
    /// - authorization: ヘッダー認証情報
    /// - drawInfo: 登録情報
    /// 戻り値：HTTP接続結果情報
    fun uploadPdfDrawInfo(upLoadPath: String, fileKey: String, upType: String, editPermission: Boolean,
                          currUserId: String, currUserName: String, authorization: String, drawInfo: String): KpHttpRet {
        //URL組み立て
        val resourceName = String.format("https://%s%s",
                baseUrl, String.format("%s?srcid=%s", upLoadPath, fileKey))
        // fileKey goes into the srcid query parameter, after the upload path, without URL
        // encoding.
        val inPreference = HttpPreferences(context)
        val reqHeader = getComHeaders(authorization, inPreference.deviceId, inPreference.userAgent)

        reqHeader["x-pps-ownername"] = HttpUtils.urlEncode(currUserName)
        reqHeader["x-pps-owner"] = HttpUtils.urlEncode(currUserId)
        reqHeader["x-pps-authorname"] = HttpUtils.urlEncode(currUserName)
        reqHeader["x-pps-author"] = HttpUtils.urlEncode(currUserId)
        reqHeader["x-pps-uptype"] = upType
        // The boolean is sent as 1 or 0, while uploadFile and moveFile pass the permission string
        // through.
        reqHeader["x-pps-editpermission"] = if (editPermission) "1" else "0"
        // The Range end is the UTF-8 byte length of drawInfo, taken from a separate request body,
        // so drawInfo of abc gives bytes=0-3.
        reqHeader["Range"] = "bytes=0-${drawInfo.toRequestBody().contentLength()}"

        var reqRet = KpHttpRet()
        try {
            reqRet = KpHttpCore().httpPost(resourceName, reqHeader, drawInfo.toRequestBody())

            //レスポンスを解析
            if (reqRet.statusCode != RESULT_CODE_200) {
                val respBody = reqRet.responseBody!!
                val retMessage = respBody.string()
                val errInfo = XmlParser.getErrorInfo(retMessage)

                //ステータスコード置き換え
                reqRet.statusCode = getErrorCodeForStorage(reqRet.statusCode, errInfo)
                respBody.close()
            }

        } catch (e: Exception) {
            HttpLogger.e("Exception", e.toString())
            reqRet.statusCode = -1
            reqRet.exception = e
        }

        reqRet.responseBody?.close()
        return reqRet
    }

    companion object {
        private const val MEDIA_TYPE_JPG = "image/jpg"
        private const val MEDIA_TYPE_TEXT = "text/plain; charset=utf-8"
        /**
         * Plain HTTP statuses; the local codes -1, 98, 99, 100 and 999 and the six-digit mapped
         * codes are written as literals in the methods.
         */
        private const val RESULT_CODE_200 = 200
        private const val RESULT_CODE_206 = 206
        private const val RESULT_CODE_304 = 304
        private const val RESULT_CODE_400 = 400
        private const val RESULT_CODE_401 = 401
        private const val RESULT_CODE_403 = 403
        private const val RESULT_CODE_404 = 404
        private const val RESULT_CODE_409 = 409
        private const val RESULT_CODE_416 = 416
        /**
         * The longest back-off, 1,920,000 ms or 32 minutes, used from the sixth consecutive 416
         * onwards.
         */
        private const val RETRY_MAX_DELAY_TIME = 1920000L
        /**
         * One minute; attempts 2 to 5 multiply it by 2^(n-1).
         */
        private const val RETRY_MIN_DELAY_TIME = 60000L
    }
}
