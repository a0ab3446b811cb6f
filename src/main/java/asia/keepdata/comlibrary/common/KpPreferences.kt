/*
 * Wraps one private SharedPreferences file that holds the app's common settings: server and proxy
 * endpoints, account and licence data, notice information, feature flags, and display and offline
 * options. The constructor reads a fixed set of keys once into read-only properties, so those
 * reflect the file as it was when the instance was built. The var properties instead go to the
 * file on every get and set. The save functions take server values, mostly the strings "0" or "1",
 * turn them into booleans and store them; for some flags they also notify KpUIHandler handlers or
 * delete Realm data, PDF write data or call-type settings. Every write uses apply(), so later
 * reads see the change in memory at once while the disk write finishes later.
 */
package asia.keepdata.comlibrary.common

import android.content.Context
import android.content.SharedPreferences
import android.os.Message
import asia.keepdata.comlibrary.dataclass.SettingInfo
import asia.keepdata.comlibrary.pdfview.PdfEditorControl
import asia.keepdata.httplibrary.dataclass.LicenceInfo
import asia.keepdata.realmlibrary.KpRealm

/**
 * Callers that need current values of the constructor-read fields must build a new instance, as
 * setAutoSignOutTimer does. The key strings passed to prefs are what gets persisted, so renaming
 * one leaves values stored under the old key unread and the getter falls back to its default.
 */
class KpPreferences(_context: Context) {

    companion object {
        /**
         * Name of the backing preference file; changing it makes every stored setting look absent,
         * so each getter returns its default.
         */
        private const val PREFS_NAME = "prefs_common"

        /**
         * Public so other code can pass it to put, contains or remove; the appVersion property
         * reads and writes the same key.
         */
        const val APP_VERSION = "APP_VERSION"
    }

    /**
     * Kept for the steps that need a Context after construction: deleting PDF write data and
     * building KpPrefsCallType.
     */
    val context : Context

    // 共通設定
    private val prefs : SharedPreferences = _context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE)
    /**
     * Each val from here to isRequiredCallRecording is assigned once in init and is not refreshed
     * when saveServerInfo, saveAccountInfo, saveLicenceInfo or the other save functions later
     * write the same keys.
     */
    val authServerName : String
    val authServerPort : String
    val storageServerName : String
    val storageServerPort : String
    val isUseProxy : Boolean
    val proxyServerName : String
    val proxyServerPort : String
    val proxyUserId : String
    val proxyPassword : String
    val kigyoCode : String
    val userId : String
    val userName : String
    val userKey : String
    val authorization : String

    val informationSeq : String
    /**
     * True when the stored sequence is "-1", "0" or empty; see the computation in init.
     */
    val isEmptyInfoSeq : Boolean
    val informationDate : String
    val information : String

    val isAutoDeviceId : Boolean
    val isUseCache : Boolean
    val isAutoSignOut : Boolean
    /**
     * Derived in init from acceptApiVersions and the OEM trash setting, not stored under its own
     * key.
     */
    val canUseTrashFolder : Boolean

    // PDF手書きの使用可否フラグ
    val isEnabledPdfNote : Boolean
    // カレンダーの使用可否フラグ
    val isEnabledCalendar : Boolean
    // 個人別電話帳の使用可否フラグ
    val isEnabledPhoneBook : Boolean
    // アルバムの使用可否フラグ
    val isEnabledAlbum : Boolean
    // メモの使用可否フラグ
    val isEnabledMemo : Boolean
    // 業務日報の使用可否フラグ
    val isEnabledRecord : Boolean
    // バインダ機能の使用可否フラグ
    val isEnabledBinder : Boolean
    // トークの使用可否フラグ
    val isEnabledChat : Boolean

    /**
     * Constructor-time copy of RequiredCallRecording; saveRequiredCallRecording uses it to decide
     * whether the call items still need resetting.
     */
    val isRequiredCallRecording : Boolean

    /**
     * Every val above without an initializer must be assigned exactly once here. Inside
     * prefs.apply the two-argument getString and getBoolean resolve to SharedPreferences methods,
     * not to this class's one-argument getString.
     */
    init {
        context = _context
        prefs.apply {
            // Server defaults come from OemDifference, so an install uses the build's configured
            // servers until saveServerInfo stores others.
            authServerName = getString("AuthServerName", OemDifference.DFT_AUTH_SERVER_NAME)!!
            authServerPort = getString("AuthServerPort", OemDifference.DFT_AUTH_SERVER_PORT)!!
            storageServerName = getString("StorageServerName", OemDifference.DFT_STORAGE_SERVER_NAME)!!
            storageServerPort = getString("StorageServerPort", OemDifference.DFT_STORAGE_SERVER_PORT)!!
            isUseProxy = getBoolean("IsUseProxy", false)
            proxyServerName = getString("ProxyServerName", "")!!
            proxyServerPort = getString("ProxyServerPort", "")!!
            proxyUserId = getString("ProxyUserId", "")!!
            proxyPassword = getString("ProxyPassword", "")!!
            kigyoCode = getString("KigyoCode", "")!!
            userId = getString("UserId", "")!!
            userName = getString("UserName", "")!!
            userKey = getString("UserKey", "")!!
            // Joins four values written by saveLicenceInfo with colons. Example: PalID "p", VarID
            // "v", KigyoID "k" and UserKey "u" give "p:v:k:u"; before any licence is saved all
            // four read as empty and the result is ":::".
            authorization = "${getString("PalID", "")}:${getString("VarID", "")}:${getString("KigyoID", "")}" + ":${getString("UserKey", "")}"

            // Defaults to "-1", so an install that has never stored a notice counts as empty on
            // the next line.
            informationSeq = getString("InformationSeq", "-1")!!
            // Example: stored "12" gives false; a missing key reads as "-1" and gives true.
            isEmptyInfoSeq = (informationSeq == "-1") || (informationSeq == "0") || (informationSeq.isEmpty())
            informationDate = getString("InformationDate", "")!!
            information = getString("Information", "")!!

            isAutoDeviceId = getBoolean("AutoDeviceId", false)
            isUseCache = getBoolean("IsUseCache", false)
            isAutoSignOut = getBoolean("IsAutoSignOut", false)

            // acceptApiVersions is a getter that reads prefs each time, so using it here works
            // even though it is declared further down. The test is a substring match on the whole
            // string, so "2.5,2.6" passes; the OEM trash switch must also allow it.
            canUseTrashFolder = acceptApiVersions.contains("2.6") && OemDifference.dispTrash()

            // The stored flag alone is not enough: on a device that is not a tablet, PDF notes
            // read as disabled even when FuncPdfNote is true.
            isEnabledPdfNote = getBoolean("FuncPdfNote", false) && OemDifference.isTablet()
            // With no stored value, calendar, phone book, album, memo and record count as enabled,
            // while binder and chat count as disabled.
            isEnabledCalendar = getBoolean("FuncCalendar", true)
            isEnabledPhoneBook = getBoolean("FuncPhoneBook", true)
            isEnabledAlbum = getBoolean("FuncAlbum", true)
            isEnabledMemo = getBoolean("FuncMemo", true)
            isEnabledRecord = getBoolean("FuncRecord", true)
            isEnabledBinder = getBoolean("FuncBinder", false)
            isEnabledChat = getBoolean("FuncChat", false)

            isRequiredCallRecording = getBoolean("RequiredCallRecording", false)
        }
    }

    /* ■■■■■■■■■■□□□ プリファレンスの操作関数 □□□■■■■■■■■■■ */

    // プリファレンスに対して、文字列を保存する関数
    private fun put(key: String, value: String) {
        // Private, so only this class writes raw strings by key; outside code uses the typed
        // properties.
        prefs.edit().putString(key, value).apply()
    }

    // プリファレンスに対して、int値を保存する関数
    fun put(key: String, value: Int) {
        // Public int writer; its private counterpart getInt returns 0 when the key is absent.
        prefs.edit().putInt(key, value).apply()
    }

    // プリファレンスから、文字列を取得する関数
    fun getString(key: String) : String {
        // Returns an empty string for a missing key, so callers must use contains to tell an
        // absent key from a stored empty value.
        return prefs.getString(key, "")!!
    }

    // プリファレンスから、int値を取得する共通メソッド
    private fun getInt(key: String) : Int {
        return prefs.getInt(key, 0)
    }

    // プリファレンスから、指定された名称の設定を削除する関数
    fun remove(key: String) {
        // After removal the matching getter returns its default on the next read; constructor-read
        // vals of existing instances keep their old value.
        prefs.edit().remove(key).apply()
    }

    // プリファレンスに、指定された名称の設定が存在しているかを調べる関数
    fun contains(key: String) : Boolean {
        return prefs.contains(key)
    }

    /* ■■■■■■■■■■□□□ アプリケーションのバージョン取得 □□□■■■■■■■■■■ */
    // 保存されているアプリケーションの バージョンを取得
    var appVersion : Int
        get() { return prefs.getInt(APP_VERSION, 1) }
        set(value) { prefs.edit().putInt(APP_VERSION, value).apply() }

    // 保存されているアプリケーションの バージョン名を取得
    var appVersionName : String
        get() { return prefs.getString("APP_VERSION_NAME", "1.00")!! }
        set(value) { prefs.edit().putString("APP_VERSION_NAME", value).apply() }

    /* ■■■■■■■■■■□□□ 端末ログイン状態の設定、取得 □□□■■■■■■■■■■ */
    var loginStatus : Int
        get() { return prefs.getInt("LoginStatus", 2) }
        set(value) { prefs.edit().putInt("LoginStatus", value).apply() }

    /* ■■■■■■■■■■□□□ 端末のオフラインアップロードの状態の設定、取得 □□□■■■■■■■■■■ */
    var isServiceRunning : Boolean
        get() { return prefs.getBoolean("ServiceRunning", false) }
        set(value) { prefs.edit().putBoolean("ServiceRunning", value).apply() }

    // アップロードサービスが起動中でも、停止中か起動中かの状態
    var isUploadStopped : Boolean
        get() { return prefs.getBoolean("UploadStopped", true) }
        set(value) { prefs.edit().putBoolean("UploadStopped", value).apply() }

    /* ■■■■■■■■■■□□□ 接続先サーバの保存と取得 □□□■■■■■■■■■■ */
    // サーバ所定情報の保存
    fun saveServerInfo(settings: SettingInfo) {
        // One editor commits all nine server and proxy values together; this instance's
        // authServerName and the other constructor-read vals still hold the old values.
        prefs.edit()
                .putString("AuthServerName", settings.authServerName)
                .putString("AuthServerPort", settings.authServerPort)
                .putString("StorageServerName", settings.storageServerName)
                .putString("StorageServerPort", settings.storageServerPort)
                .putBoolean("IsUseProxy", settings.isUseProxy)
                .putString("ProxyServerName", settings.proxyServerName)
                .putString("ProxyServerPort", settings.proxyServerPort)
                .putString("ProxyUserId", settings.proxyUserId)
                .putString("ProxyPassword", settings.proxyPassword)
                .apply()
    }
    /**
     * saveAccountInfo and clearWithLogout also write this Password key, so all three paths share
     * one stored value.
     */
    var password : String
        get() { return prefs.getString("Password", "")!! }
        set(value) { prefs.edit().putString("Password", value).apply() }

    var secretKey : String
        get() { return prefs.getString("secret_key", "")!! }
        set(value) { prefs.edit().putString("secret_key", value).apply() }

    var initializationVector : String
        get() { return prefs.getString("initialization_vector", "")!! }
        set(value) { prefs.edit().putString("initialization_vector", value).apply() }

    /**
     * Read by clearWithLogout: when false, logging out empties the company code, user ID and
     * password.
     */
    var isSaveAccountInfo : Boolean
        get() { return prefs.getBoolean("IsSaveAccountInfo", false) }
        set(value) { prefs.edit().putBoolean("IsSaveAccountInfo", value).apply() }

    /**
     * Writes the company code under KigyoCode, the key that kigyoCode is read from at
     * construction.
     */
    fun saveAccountInfo(corpId: String, userId: String, password: String) {
        prefs.edit().putString("KigyoCode", corpId)
                .putString("UserId", userId)
                .putString("Password", password)
                .apply()
    }

    /**
     * Licence and notice values go in one editor, and the capacity string follows in a separate
     * apply through the capacityInfo setter.
     */
    fun saveLicenceInfo(licenceInfo: LicenceInfo) {
        prefs.edit()
                .putString("PalID", licenceInfo.palID)
                .putString("VarID", licenceInfo.varID)
                .putString("KigyoID", licenceInfo.kigyoID)
                .putString("UserKey", licenceInfo.userKey)
                .putString("UserName", licenceInfo.userName)
                .putString("InformationSeq", licenceInfo.informationSeq)
                .putString("InformationDate", licenceInfo.informationDate)
                .putString("Information", licenceInfo.information)
                .apply()
        // Example: usedSpaceSize 300 and spaceSize 1000 are stored as "300/1000", the same shape
        // as capacityInfo's "0/0" default.
        capacityInfo = "${licenceInfo.usedSpaceSize}/${licenceInfo.spaceSize}"
    }

    // お知らせ情報の保存
    fun saveInformation(licenceInfo: LicenceInfo) {
        // Updates only the three notice keys, leaving licence IDs and capacity as they are.
        prefs.edit()
                .putString("InformationSeq", licenceInfo.informationSeq)
                .putString("InformationDate", licenceInfo.informationDate)
                .putString("Information", licenceInfo.information)
                .apply()
    }

    // 空・"0"・"-1" は変化なしとし、それ以外は保存済みの値と比較
    fun isChangedInfoSeq(value : String) : Boolean{
        // Compares with the informationSeq read at construction. Example: stored "5" with value
        // "6" gives true, value "5" gives false, and value "0" gives false whatever is stored.
        return when (value) {
            "", "0", "-1" -> false
            else -> (value != informationSeq)
        }
    }

    /**
     * Kept under FuncTrial next to the other Func keys; false when nothing is stored.
     */
    var isTrialApp : Boolean
        get() { return prefs.getBoolean("FuncTrial", false) }
        set(value) { prefs.edit().putBoolean("FuncTrial", value).apply() }

    // AutoDeviceId の設定を保存
    fun saveAutoDeviceId(value : String) {
        // Only the exact string "1" enables; "0", an empty string or any other value stores false.
        prefs.edit().putBoolean("AutoDeviceId", value == "1").apply()

        // ハンドラが存在すれば通知
        KpUIHandler.settingHandler?.sendEmptyMessage(2)
        // Both handlers get message 2 after the write; a null handler is skipped, so the value is
        // still saved when no handler is registered.
        KpUIHandler.infoHandler?.sendEmptyMessage(2)
    }

    /* ■■■■■■■■■■□□□ 利用状況情報の保存と取得 □□□■■■■■■■■■■ */
    // 共通の利用状況の保存と取得
    var capacityInfo : String
        get() { return prefs.getString("CapacityInfo", "0/0")!! }
        set(value) { prefs.edit().putString("CapacityInfo", value).apply() }

    /* ■■■■■■■■■■□□□ パスワード保存の設定と取得 □□□■■■■■■■■■■ */
    var isSavePassword : Boolean
        get() { return prefs.getBoolean("isSavePassword", false) }
        set(value) { prefs.edit().putBoolean("isSavePassword", value).apply() }

    /* ■■■■■■■■■■□□□ パスワードポリシの保存と取得 □□□■■■■■■■■■■ */
    // パスワード変更機能の使用の設定と取得
    var isUseChangePassword : Boolean
        get() { return prefs.getBoolean("UseChangePassword", false) }
        set(value) { prefs.edit().putBoolean("UseChangePassword", value).apply() }

    // カンマ区切りでパスワードポリシの値を取得
    var passwordPolicy : String
        get() { return prefs.getString("PasswordPolicy", "0,0,0,0,0,0")!! }
        set(value) { prefs.edit().putString("PasswordPolicy", value).apply() }

    // カンマ区切りでweblinkのパスワードポリシの値を取得
    var passwordPolicyWeblink : String
        get() { return prefs.getString("PasswordPolicyWeblink", "0,0,0,0,0,0")!! }
        set(value) { prefs.edit().putString("PasswordPolicyWeblink", value).apply() }

    /* ■■■■■■■■■■□□□ キャッシュ情報の保存と取得 □□□■■■■■■■■■■ */
    // キャッシュ機能の保存と取得
    fun saveUseCache(value : String) {
        //　設定が変化したら
        val newValue =  value == "1"
        // Compares with the isUseCache read at construction, so a change made through another
        // instance after this one was built is not seen here.
        if (isUseCache != newValue) {
            // ハンドラが存在すれば通知
            KpUIHandler.infoHandler?.sendEmptyMessage(0)

            // The cache is deleted before the new flag is stored, so turning caching on or off
            // both start from an empty cache.
            KpRealm.deleteCache()
       }
        // Stored on every call, also when the value did not change.
        prefs.edit().putBoolean("IsUseCache", newValue).apply()
    }

    /* ■■■■■■■■■■□□□ 自動ログアウトの設定、取得、タイムアウト時間の設定 □□□■■■■■■■■■■ */
    fun saveAutoSignOut(value : String) {
        // 共通設定の結果保存
        prefs.edit().putBoolean("IsAutoSignOut", value == "1").apply()

        // ハンドラが存在すれば通知
        KpUIHandler.infoHandler?.sendEmptyMessage(1)
    }

    // 自動サインアウトタイマーの設定
    fun setAutoSignOutTimer(expireTime : Long, context : Context) {
        // 共通設定の結果保存
        prefs.edit().putLong("AutoSignOutTimer", expireTime).apply()

        // ハンドラにメッセージがあれば、クリア
        KpUIHandler.signOutHandler?.removeMessages(0)

        // 共通設定の取得
        val isAutoSignOut = KpPreferences(context).isAutoSignOut

        // 自動サインアウトの設定、ハンドラは存在するか
        if (isAutoSignOut) {
            // expireTime is multiplied by 1000 to give the delay in milliseconds, so 600 becomes
            // 600000. A fresh KpPreferences is read just above because this instance's
            // isAutoSignOut is fixed at construction and may predate saveAutoSignOut. Removing
            // message 0 first makes repeated calls restart the timer rather than queue extra
            // messages.
            KpUIHandler.signOutHandler?.sendMessageDelayed(Message().apply { what = 0 }, expireTime * 1000)
        }
    }

    // ログアウト時の情報クリア
    fun clearWithLogout(_loginStatus : Int) {
        // 　ログイン状態の設定
        loginStatus = _loginStatus

        // アカウント情報を保存しなかった場合、パスワードを保存しなかった場合は消去
        if (!isSaveAccountInfo) {
            // アカウント情報を空にする
            saveAccountInfo("", "", "")
        } else if (!isSavePassword) {
            // パスワード保存の指示がない場合には、パスワードを消去
            password = ""
        }

        // ハンドラにメッセージがあれば、クリア
        KpUIHandler.signOutHandler?.removeMessages(0)
    }

    /* ■■■■■■■■■■□□□ グラフ情報の保存と取得 □□□■■■■■■■■■■ */
    var chartAccessTime : String
        get() { return prefs.getString("ChartAccessTime", "")!! }
        set(value) { prefs.edit().putString("ChartAccessTime", value).apply() }

    /* ■■■■■■■■■■□□□ 写真画像データの品質を取得/保存 □□□■■■■■■■■■■ */
    var imageQuality : Int
        get() { return prefs.getInt("ImageQuality", 95) }
        set(value) { prefs.edit().putInt("ImageQuality", value).apply() }

    // トップメニューのタイプ
    var topMenuType : Int
        get() { return prefs.getInt("TopMenuType", OemDifference.DFT_TOP_STYLE) }
        set(value) { prefs.edit().putInt("TopMenuType", value).apply() }

    // ログのダウンロード
    var isDownLoadLog : Boolean
        get() { return prefs.getBoolean("IsDownLoadLog", false) }
        set(value) { prefs.edit().putBoolean("IsDownLoadLog", value).apply() }

    // ファイルの自動ロック
    var isFileAutoLock : Boolean
        get() { return prefs.getBoolean("IsFileAutoLock", false) }
        set(value) { prefs.edit().putBoolean("IsFileAutoLock", value).apply() }

    // カレンダーの週の始まり
    var calStartWeekDay : Int
        get() { return prefs.getInt("CalStartWeekDay", 1) }
        set(value) { prefs.edit().putInt("CalStartWeekDay", value).apply() }

    // トークの受信を、名前・画像で表示
    var dispIncomingName : Int
        get() { return prefs.getInt("DispIncomingName", 1) }
        set(value) { prefs.edit().putInt("DispIncomingName", value).apply() }

    // トークの受信メッセージを、左・右に寄せて表示
    var dispIncomingPosition : Int
        get() { return prefs.getInt("DispPosition", 1) }
        set(value) { prefs.edit().putInt("DispPosition", value).apply() }

    // 利用可能な API バージョン
    var acceptApiVersions : String
        get() { return prefs.getString("AcceptApiVersions", "")!! }
        set(value) { prefs.edit().putString("AcceptApiVersions", value).apply() }

    /***
     機能使用可否フラグの取得
     ***/
    // メール送信の使用可否フラグ
    var isEnabledSendMail : Boolean
        get() { return prefs.getBoolean("FuncSendMail", false) }
        set(value) { prefs.edit().putBoolean("FuncSendMail", value).apply() }

    // プッシュ通知の使用可否フラグ
    var isEnabledNotification : Boolean
        get() { return prefs.getBoolean("FuncNotification", false) }
        set(value) { prefs.edit().putBoolean("FuncNotification", value).apply() }

    // PDFビュアーの使用可否フラグ
    var isUsePdfViewer : Boolean
        get() { return prefs.getBoolean("FuncPdfViewer", false) }
        set(value) { prefs.edit().putBoolean("FuncPdfViewer", value).apply() }

    // PDFページ数
    var pdfPageCount : Int
        get() { return prefs.getInt("PdfPageCount", 0) }
        set(value) { prefs.edit().putInt("PdfPageCount", value).apply() }

    /**
     * Plain int with default 0; nothing here checks its range.
     */
    var pdfNoteFont : Int
        get() { return prefs.getInt("PdfNoteFont", 0) }
        set(value) { prefs.edit().putInt("PdfNoteFont", value).apply() }

    // PDF手書きの使用可否フラグの保存
    fun saveEnabledPdfNote(value : String) {
        // Inverted encoding shared by all saveEnabled functions: "0" stores true (enabled), and
        // any other value stores false.
        prefs.edit().putBoolean("FuncPdfNote", value == "0").apply()

        // PDFの設定を消去
        if (value == "1")
            // Only "1" also deletes saved PDF write data; a value such as an empty string disables
            // the flag without deleting anything.
            PdfEditorControl.deletePdfWrite(context)
    }

     /**
      * Counts as enabled when the key is absent.
      */
     var isEnabledCallLog : Boolean
        get() { return prefs.getBoolean("FuncCallLog", true) }
        set(value) { prefs.edit().putBoolean("FuncCallLog", value).apply() }

    // Web ダウンロード関連
     var isEnabledWebDownload : Boolean
        get() { return prefs.getBoolean("FuncWebDownload", false) }
        set(value) { prefs.edit().putBoolean("FuncWebDownload", value).apply() }

     /**
      * The web publishing limits are plain stored values with defaults; the setters store whatever
      * they get and do not compare initial values with maximums.
      */
     var fileWebPublicMaxSize : Long
        get() { return prefs.getLong("FileWebPublicMaxSize", 536870912) }
        set(value) { prefs.edit().putLong("FileWebPublicMaxSize", value).apply() }

     var fileWebPublicInitDay : Int
        get() { return prefs.getInt("FileWebPublicInitDay", 1) }
        set(value) { prefs.edit().putInt("FileWebPublicInitDay", value).apply() }

     var fileWebPublicMaxDay : Int
        get() { return prefs.getInt("FileWebPublicMaxDay", 90) }
        set(value) { prefs.edit().putInt("FileWebPublicMaxDay", value).apply() }

     var fileWebPublicDLInitCount : Int
        get() { return prefs.getInt("FileWebPublicDLInitCount", 1) }
        set(value) { prefs.edit().putInt("FileWebPublicDLInitCount", value).apply() }

     var fileWebPublicDLMaxCount : Int
        get() { return prefs.getInt("FileWebPublicDLMaxCount", 100) }
        set(value) { prefs.edit().putInt("FileWebPublicDLMaxCount", value).apply() }

    // 外部アプリとのファイル連携 SendTo
    var isEnabledSendFileToOtherApp : Boolean
        get() { return prefs.getBoolean("FuncSendFileToOtherApp", false) }
        set(value) { prefs.edit().putBoolean("FuncSendFileToOtherApp", value).apply() }

    var isEnabledKingSoftOfficeSmartBiz : Boolean
        get() { return prefs.getBoolean("FuncKingSoftOfficeSmartBiz", false) }
        set(value) { prefs.edit().putBoolean("FuncKingSoftOfficeSmartBiz", value).apply() }

    var isEnabledAcceptFileFromOtherApp : Boolean
        get() { return prefs.getBoolean("FuncAcceptFileFromOtherApp", false) }
        set(value) { prefs.edit().putBoolean("FuncAcceptFileFromOtherApp", value).apply() }

    // カレンダーの使用可否フラグの保存
    fun saveEnabledCalendar(value : String) {
        // As in the other saveEnabled functions, "0" stores enabled.
        prefs.edit().putBoolean("FuncCalendar", value == "0").apply()

        if (value == "1")
            // Only the disabling value "1" sends message 6 to the change-function handler, and
            // only if that handler is set.
            KpUIHandler.changeFuncHandler?.sendEmptyMessage(6)
    }

    // 個人別電話帳の使用可否フラグの保存
    fun  saveEnabledPhoneBook(value : String) {
        // Same encoding as the other flags: "0" enables, anything else disables.
        prefs.edit().putBoolean("FuncPhoneBook", value == "0").apply()

        if (value == "1")
            // Message 7 goes out only when the value is "1".
            KpUIHandler.changeFuncHandler?.sendEmptyMessage(7)
    }

    // 共有機能の使用可否フラグ
    var isEnabledShare : Boolean
        get() { return prefs.getBoolean("FuncShare", true) }
        set(value) { prefs.edit().putBoolean("FuncShare", value).apply() }

    // アルバムの使用可否フラグの保存
    fun saveEnabledAlbum(value : String) {
        prefs.edit().putBoolean("FuncAlbum", value == "0").apply()

        if ((value == "1")) {
            KpUIHandler.changeFuncHandler?.sendEmptyMessage(2)
            // After message 2 is sent, KpRealm.deleteUpFolder is called with 0; memo and record
            // follow the same steps with 1 and 2.
            KpRealm.deleteUpFolder(0)
        }
    }

    // メモの使用可否フラグの保存
    fun saveEnabledMemo(value : String) {
        prefs.edit().putBoolean("FuncMemo", value == "0").apply()

        if ((value == "1")) {
            KpUIHandler.changeFuncHandler?.sendEmptyMessage(4)
            // Runs only on "1", after message 4 has been sent.
            KpRealm.deleteUpFolder(1)
        }
    }

    // 業務日報の使用可否フラグの保存
    fun saveEnabledRecord(value : String) {
        prefs.edit().putBoolean("FuncRecord", value == "0").apply()

        if ((value == "1")) {
            KpUIHandler.changeFuncHandler?.sendEmptyMessage(5)
            // Runs only on "1", after message 5 has been sent.
            KpRealm.deleteUpFolder(2)
        }
    }

    // バインダ機能の使用可否フラグの保存
    fun saveEnabledBinder(value : String) {
        prefs.edit().putBoolean("FuncBinder", value == "0").apply()

        if (value == "1")
            // No data is deleted for binder; only message 3 is sent.
            KpUIHandler.changeFuncHandler?.sendEmptyMessage(3)
    }

    // トークの使用可否フラグの保存
    fun saveEnabledChat(value : String) {
        prefs.edit().putBoolean("FuncChat", value == "0").apply()

        if (value == "1")
            // No data is deleted for chat; only message 1 is sent.
            KpUIHandler.changeFuncHandler?.sendEmptyMessage(1)
    }

    // オフライン機能の保存と取得
     var isEnabledOffline : Boolean
        get() { return prefs.getBoolean("FuncOffline", true) }
        set(value) { prefs.edit().putBoolean("FuncOffline", value).apply() }

    // オフラインログの保存と取得
    var isEnabledOfflineLog : Boolean
        get() { return prefs.getBoolean("FuncOfflineLog", true) }
        set(value) { prefs.edit().putBoolean("FuncOfflineLog", value).apply() }

    // オフラインの参照方法
    var offlineMyFolderUseCacheExpire : Int
        get() { return prefs.getInt("OfflineMyFolderUseCacheExpire", 1) }
        set(value) { prefs.edit().putInt("OfflineMyFolderUseCacheExpire", value).apply() }

    // オフライン有効期限の保存と取得
    var offlineMyFolderTime : Long
        get() { return prefs.getLong("offlineMyFolderTime", 1) }
        set(value) { prefs.edit().putLong("offlineMyFolderTime", value).apply() }

    // オフライン参照可否
    var isUseOfflineMyFolder : Boolean
        get() { return prefs.getBoolean("UseOfflineMyFolder", true) }
        set(value) { prefs.edit().putBoolean("UseOfflineMyFolder", value).apply() }

    // オフライン参照可否 (共有フォルダ)
    var isUseOfflineShareFolder : Boolean
        get() { return prefs.getBoolean("UseOfflineShareFolder", true) }
        set(value) { prefs.edit().putBoolean("UseOfflineShareFolder", value).apply() }

    /** 付加機能の保存と取得
     ***/
    // 通話録音の有無を保存
    fun saveRequiredCallRecording(headerValue : String) {
        // Only the FUSION provider build handles this header; on other builds nothing is stored
        // and RequiredCallRecording keeps its previous value.
        if (OemDifference.PROVIDE_CODE != KpOemId.FUSION)
            return

        // 値から、 parameter を認識し、有であれば、録音モードのみとする
        if ("1" == headerValue) {
            prefs.edit().putBoolean("RequiredCallRecording", true).apply()

            // Uses the value read at construction, before the write above, so the call items are
            // reset only when this instance saw recording as not required.
            if (!isRequiredCallRecording) {
                // Item 08 is turned on and the other eight items off, leaving 08 as the only
                // enabled call item.
                var type = KpPrefsCallType(context)
                // 項目 08 のみ有効にし、それ以外は無効化
                type.setCallItem("01", false)
                type.setCallItem("07", false)
                type.setCallItem("02", false)
                type.setCallItem("03", false)
                type.setCallItem("04", false)
                type.setCallItem("05", false)
                type.setCallItem("06", false)
                type.setCallItem("08", true)
                type.setCallItem("09", false)
            }
        } else {
            // Any value other than "1" clears the requirement but leaves the call items as they
            // were.
            prefs.edit().putBoolean("RequiredCallRecording", false).apply()
        }
    }

    /**
     * Stored under the key IppEnabled, which differs from the property name; trace writes by that
     * key.
     */
    var isEnabledIpPBX : Boolean
        get() { return prefs.getBoolean("IppEnabled", false) }
        set(value) { prefs.edit().putBoolean("IppEnabled", value).apply() }

    /**
     * With nothing stored, OemDifference.isSureAx supplies the value, so the default differs
     * between OEM builds.
     */
    var isConfirmGps : Boolean
        get() { return prefs.getBoolean("ConfirmGps", OemDifference.isSureAx) }
        set(value) { prefs.edit().putBoolean("ConfirmGps", value).apply() }

}
