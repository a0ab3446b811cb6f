/*
 * Builds and runs the dialogs that create a shared download link ("web link") for a list of
 * FolderInfo items, then show what the server returns. createWebLink first rejects lists over the
 * item cap and any file over the size limit from KpPreferences, then collects expiry days, a
 * download count and a password flag. createWebLinkAsync sends these to KpHttpService off the main
 * thread and, on HTTP 200, passes the returned path, password and expiry to showWebLinkResult. The
 * result dialog can copy the details to the clipboard or hand them to a mail app as two separate
 * messages. Each text resource id is picked once from the OemDifference checks.
 */
package asia.keepdata.comlibrary.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.DialogWebLinkBinding
import asia.keepdata.comlibrary.httpclass.HttpAsyncModel
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ウェブリンク作成ダイアログ
 */

object WebLinkDialog {

    /**
     * Each of these ids is resolved once, when the object is first used: the first OemDifference
     * check that is true decides the variant, and the plain resource is the fallback.
     */
    private val titleWebLinkId =
        if(OemDifference.isInet()) R.string.title_web_link_for_Inet else if(OemDifference.isBizCube()) R.string.title_web_link_for_BizCube else R.string.title_web_link
    private val messageWebLinkOverMaxCountId =
        if(OemDifference.isInet()) R.string.message_web_link_over_max_count_for_Inet else if(OemDifference.isBizCube()) R.string.message_web_link_over_max_count_for_BizCube else R.string.message_web_link_over_max_count
    private val messageWebLinkOversizeId =
        if(OemDifference.isInet()) R.string.message_web_link_oversize_for_Inet else if(OemDifference.isBizCube()) R.string.message_web_link_oversize_for_BizCube else R.string.message_web_link_oversize
    private val labelWebLinkId =
        if(OemDifference.isInet()) R.string.label_web_link_for_Inet else if(OemDifference.isBizCube()) R.string.label_web_link_for_BizCube else R.string.label_web_link
    private val labelPasswordDetailId =
        if(OemDifference.isInet()) R.string.label_password_detail_for_Inet else if(OemDifference.isBizCube()) R.string.label_password_detail_for_BizCube else R.string.label_password_detail
    private val labelWebLinkResultId =
        if(OemDifference.isInet()) R.string.label_web_link_result_for_Inet else if(OemDifference.isBizCube()) R.string.label_web_link_result_for_BizCube else R.string.label_web_link_result
    private val labelDownloadUrlId =
        if(OemDifference.isInet()) R.string.label_download_url_for_Inet else if(OemDifference.isBizCube()) R.string.label_download_url_for_BizCube else R.string.label_download_url
    private val labelDownloadPasswordId =
        if(OemDifference.isInet()) R.string.label_download_password_for_Inet else if(OemDifference.isBizCube()) R.string.label_download_password_for_BizCube else R.string.label_download_password
    private val titleWebLinkResultId =
        if(OemDifference.isInet()) R.string.title_web_link_result_for_Inet else if(OemDifference.isBizCube()) R.string.title_web_link_result_for_BizCube else R.string.title_web_link_result
    internal val messageWebLinkFailedId =
        if(OemDifference.isInet()) R.string.message_web_link_failed_for_Inet else if(OemDifference.isBizCube()) R.string.message_web_link_failed_for_BizCube else R.string.message_web_link_failed
    private val webLinkMailSubject1Id =
        if(OemDifference.isInet()) R.string.web_link_mail_subject1_for_Inet else if(OemDifference.isBizCube()) R.string.web_link_mail_subject1_for_BizCube else R.string.web_link_mail_subject1
    private val webLinkMailSubject2Id =
        if(OemDifference.isInet()) R.string.web_link_mail_subject2_for_Inet else if(OemDifference.isBizCube()) R.string.web_link_mail_subject2_for_BizCube else R.string.web_link_mail_subject2
    private val messageCloseConfirmId =
        if(OemDifference.isInet()) R.string.message_close_confirm_for_Inet else if(OemDifference.isBizCube()) R.string.message_close_confirm_for_BizCube else R.string.message_close_confirm

    /**
     * Upper bound on how many items one request may cover; a list of 101 items is refused before
     * any size check.
     */
    private const val WEB_LINK_MAX_COUNT = 100

    /**
     * ウェブリンク作成ダイアログ
     *
     * @param context     コンテキスト
     * @param linkItems   作成対象のアイテムリスト
     */
    fun createWebLink(context: Context, linkItems: ArrayList<FolderInfo>) {

        // Supplies the limits and defaults used below: the maximum file size, the day and
        // download-count defaults and maxima, and later the server and authorization values.
        val pref = KpPreferences(context)
        // 1. 最大項目数チェック
        if (linkItems.size > WEB_LINK_MAX_COUNT) {
            // Only an alert is shown and nothing else is built, so the user must reduce the
            // selection and start again.
            CommonDialog.alert(context, titleWebLinkId,
                context.getString(messageWebLinkOverMaxCountId))
            return
        }

        // 2. 最大サイズチェック
        var replaceStr = ""
        // Comma-separated server keys of the selected files, for example "/a.txt,/b.txt". It is
        // only used when no file is oversized, so the index-based separator never leaves a leading
        // comma.
        var filesKey = ""
        // 1. サイズ超過チェック
        linkItems.forEachIndexed { index, fileInfo ->
            if (fileInfo.fileSize > pref.fileWebPublicMaxSize) {
                // Oversized file names are gathered one per line so that a single alert can list
                // every offending file.
                replaceStr += "\n" + fileInfo.fName
            } else {
                if (index > 0) {
                    filesKey += ","
                }
                // The two prefixes are removed in turn, so "/FILE/x.txt" becomes "/x.txt" and
                // "/SHAREFILE/x.txt" becomes "/x.txt". Anything else is kept as it is.
                filesKey += fileInfo.resourceName.removePrefix("/FILE").removePrefix("/SHAREFILE")
            }
        }
        // A single oversized file blocks the whole request. The message receives the size limit
        // and the newline-separated list of names.
        if (replaceStr.isNotEmpty()) {
            CommonDialog.alert(context, titleWebLinkId,
                context.getString(
                    messageWebLinkOversizeId,
                    pref.fileWebPublicMaxSize, replaceStr
                )
            )
            return
        }

        // 3. ダイアログアイテム生成
        val dialogBinding = DialogWebLinkBinding.inflate(LayoutInflater.from(context))
        // The same layout serves both dialogs. Here the expiry and download-limit rows are shown,
        // and the three generic labels carry the hints for days, count and password.
        dialogBinding.tvWebLinkLabel.setText(labelWebLinkId)
        dialogBinding.llValidDay.visibility = View.VISIBLE
        dialogBinding.llDownloadLimit.visibility = View.VISIBLE
        // The fields start from the preference defaults. The hint texts show the maxima that
        // checkInputValue enforces on OK.
        dialogBinding.etValidDay.setText(pref.fileWebPublicInitDay.toString())
        dialogBinding.tvLabel1.text = context.getString(
            R.string.label_valid_day_detail,
            pref.fileWebPublicMaxDay
        )
        dialogBinding.etDownloadLimit.setText(pref.fileWebPublicDLInitCount.toString())
        dialogBinding.tvLabel2.text = context.getString(
            R.string.label_download_limit_detail,
            pref.fileWebPublicDLMaxCount
        )
        dialogBinding.tvLabel3.setText(labelPasswordDetailId)

        // 4. ダイアログ表示
        val dialog = AlertDialog.Builder(context)
            .setTitle(titleWebLinkId)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.btn_com_ok, null)
            .setNegativeButton(R.string.btn_com_cancel, null)
            .create()
        // The dialog must be shown before getButton returns its buttons. Replacing their click
        // listeners keeps OK from closing the dialog automatically, so invalid input can be
        // reported in place.
        dialog.show()
        // 入力値を確認してウェブリンクを作成
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // 1. 入力値チェック
            val inputStr1 = dialogBinding.etValidDay.text.trim().toString()
            // Expiry days are checked before the download count, and only the first failure is
            // shown in tvErrMsg. The dialog stays open for correction.
            if (!checkInputValue(inputStr1, pref.fileWebPublicMaxDay)) {
                dialogBinding.tvErrMsg.visibility = View.VISIBLE
                dialogBinding.tvErrMsg.text = context.getString(
                    R.string.message_check_valid_day,
                    pref.fileWebPublicMaxDay
                )
                return@setOnClickListener
            }
            val inputStr2 = dialogBinding.etDownloadLimit.text.trim().toString()
            if (!checkInputValue(inputStr2, pref.fileWebPublicDLMaxCount)) {
                dialogBinding.tvErrMsg.visibility = View.VISIBLE
                dialogBinding.tvErrMsg.text = context.getString(
                    R.string.message_check_download_limit,
                    pref.fileWebPublicDLMaxCount
                )
                return@setOnClickListener
            }
            // Both values passed, so any earlier error text is cleared before the request starts.
            dialogBinding.tvErrMsg.visibility = View.GONE
            dialogBinding.tvErrMsg.text = ""
            // 2. ウェブリンク作成
            val passWordFlg = dialogBinding.ckLinkPass.isChecked
            // The trimmed strings are sent as they are. This dialog stays open until
            // createWebLinkAsync finishes and dismisses it.
            createWebLinkAsync(
                dialog, context, pref, inputStr1, inputStr2,
                passWordFlg, filesKey
            )
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            // The keyboard is hidden first, using the button's window token, so it does not stay
            // on screen after the dialog closes.
            KpUtils.hideSoftInput(context, it.windowToken)
            // ダイアログをクローズする
            dialog.dismiss()
        }

    }

    /**
     * 作成結果表示
     *
     * @param context       コンテキスト
     * @param inputValidDay 入力値　有効期限日数
     * @param downloadUrl   ダウンロードアドレス
     * @param downloadPass  ダウンロード時のパスワード
     * @param downloadLimit ダウンロード有効期限
     */
    internal fun showWebLinkResult(
        context: Context,
        inputValidDay: Int,
        downloadUrl: String,
        downloadPass: String,
        downloadLimit: String
    ) {
        // Only the server name and port are read from the preferences, to build the full link.
        val pref = KpPreferences(context)
        // 3. ダイアログアイテム生成
        val dialogBinding = DialogWebLinkBinding.inflate(LayoutInflater.from(context))
        // The create layout is reused: the three generic labels now name the URL, the password and
        // the limit, and the hidden result text views are made visible.
        dialogBinding.tvWebLinkLabel.setText(labelWebLinkResultId)
        dialogBinding.tvLabel1.setText(labelDownloadUrlId)
        dialogBinding.tvDownloadUrl.visibility = View.VISIBLE
        dialogBinding.tvDownloadUrl.text = context.getString(
            R.string.web_link_result, String.format("https://%s:%s%s",
                OemDifference.webLinkServerName(pref.authServerName),
                pref.authServerPort,
                downloadUrl))
        dialogBinding.tvLabel2.setText(labelDownloadPasswordId)
        dialogBinding.tvPassword.visibility = View.VISIBLE
        dialogBinding.tvPassword.text = context.getString(
            R.string.web_link_result, downloadPass)
        // The validity is shown in hours, so an input of 7 days displays 168.
        dialogBinding.tvLabel3.text = context.getString(
            R.string.web_link_download_limit, inputValidDay * 24)
        dialogBinding.tvDownloadLimit.visibility = View.VISIBLE
        // The server's expiry string is parsed with this day-name, day-month-year, time and zone
        // pattern. It is then reformatted with the localized format resource.
        val expired = downloadLimit.toDate("EEE, dd MMM yyyy HH:mm:ss zzz")
        val dlLimitFormat = context.getString(R.string.web_link_download_date_format)
        val dlLimitDate = expired?.toString(dlLimitFormat)
        dialogBinding.tvDownloadLimit.text =
            context.getString(R.string.web_link_result, dlLimitDate)

        // 4. ダイアログ表示
        val dialog = AlertDialog.Builder(context)
            .setTitle(titleWebLinkResultId)
            .setView(dialogBinding.root)
            .setNeutralButton(R.string.menu_close, null)
            .setPositiveButton(R.string.btn_clipboard, null)
            .setNegativeButton(R.string.btn_sendmail, null)
            .setCancelable(false)
            .create()
        // setCancelable(false) means back and outside taps do nothing. The dialog closes only
        // through the neutral button after confirmation, so the link details are not lost by
        // accident.
        dialog.show()
        // クリップボードにコピー
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            copyToClipboard(context, dialogBinding)
        }
        // メール送信(パスワード)＋(ダウンロード)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            sendMail(context, dialogBinding)
        }
        // ダイアログをクローズする
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            // The result dialog is dismissed only when the confirmation's positive button is
            // pressed. Any other choice keeps the link details on screen.
            CommonDialog.alert(context, R.string.title_confirm,
                context.getString(messageCloseConfirmId),
                { _, which ->
                    if(which == DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss()
                    }
                }, true)
        }
    }

    /**
     * ウェブリンク作成(画面項目チェック)
     *
     * @param inputStr  入力文字列
     * @param maxValue  チェック値
     */
    private fun checkInputValue(inputStr: String, maxValue : Int) : Boolean {
        // Empty input counts as 0 and so fails. The accepted range is 1 to maxValue inclusive, so
        // with a maximum of 30, "30" passes while "0" and "31" fail.
        val inputValue: Int = if(inputStr.isEmpty()) 0 else inputStr.toInt()
        return (1 <= inputValue && inputValue <= maxValue)

    }

    /**
     * ウェブリンク作成API呼び出し
     *
     * @param parentDialog   親ダイアログ
     * @param context        コンテキスト
     * @param prefs          ユーザ情報
     * @param validDay       入力チェック後の有効期限日数
     * @param downLimit      入力チェック後のダウンロード可能回数
     * @param hasPass        true:ダウンロード時パスワード必要/false:パス無
     * @param filesKey       ウェブリンク対象ファイルキー
     */
    private fun createWebLinkAsync(
        parentDialog: Dialog, context: Context, prefs: KpPreferences,
        validDay: String, downLimit: String, hasPass: Boolean, filesKey: String
    ) {
        // 0. ネットワーク接続チェック
        if (!KpUtils.isNetworkAvailable(context)) {
            // Without a network no request is made, and the create dialog stays open so the user
            // can retry.
            CommonDialog.toastNetWorkerErr(context)
            return
        }

        // The coroutine runs on the main thread so the progress dialog and the later dialogs are
        // touched from the UI thread. Only the HTTP call is moved to Dispatchers.Default.
        CoroutineScope(Dispatchers.Main).launch {
            val progress = CommonDialog.progress(
                context,
                context.getString(R.string.progress_net)
            )
            // The storage server address is passed as "name:port" with no scheme. The result URL,
            // by contrast, is built from the auth server values.
            val url = String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort)
            val kpHttpService = KpHttpService(context, url)

            // 1. ウェブリンク取得
            val webLink = withContext(Dispatchers.Default) {
                // The authorization from the preferences, the validated day and count strings, the
                // password flag and the comma-joined file keys form the request.
                kpHttpService.createWebLink(
                    prefs.authorization,
                    validDay, downLimit, hasPass, filesKey
                )
            }
            // 2. 取得後処理
            progress.dismiss()
            // 3. 後処理
            when (webLink.statusCode) {
                // Response headers are stored only on success. Every other status goes to
                // HttpErrorHandle with the variant-specific failure message.
                HttpURLConnection.HTTP_OK -> {
                    // API成功の場合、ヘッダ情報を保存する
                    HttpAsyncModel.setHeaderInfo(context, webLink.respHeaders)
                    // On 200 the result is taken as non-null. Its first element is the expiry date
                    // string, the second the download path and the third the password, which is
                    // why they are passed out of order.
                    val webLinkResult = webLink.webLinkResult!!
                    // This parse cannot fail here, because checkInputValue already parsed the same
                    // string.
                    val inputValidDay = validDay.toInt()
                    showWebLinkResult(context, inputValidDay,
                        webLinkResult.second,
                        webLinkResult.third,
                        webLinkResult.first)
                }
                else -> HttpErrorHandle.common(
                    context,
                    webLink.statusCode, context.getString(messageWebLinkFailedId)
                )
            }
            // ダイアログをクローズする
            parentDialog.dismiss()
        }

    }

    /**
     * ウェブリンク作成結果を表示ダイアログをクリップボードにコピー 
     *
     * @param context  コンテキスト
     * @param dlgView  ダイアログ
     * 
     */
    private fun copyToClipboard(context: Context, dlgView: DialogWebLinkBinding) {
        // The labels and values are joined in on-screen order, one per line: URL, password, then
        // limit. The text is copied under the clip label "web link".
        val textWebLinkResult = dlgView.tvLabel1.text.toString() + "\n" +
                dlgView.tvDownloadUrl.text.toString() + "\n" +
                dlgView.tvLabel2.text.toString() + "\n" +
                dlgView.tvPassword.text.toString() + "\n" +
                dlgView.tvLabel3.text.toString() + "\n" +
                dlgView.tvDownloadLimit.text.toString()
        KpUtils.copyToClipboard(context, textWebLinkResult, "web link")
    }

    /**
     * メール送信
     *     パスワードのメールとダウンロード情報のメールを順に作成する
     * @param context   コンテキスト
     * @param dlgView   ダイアログアイテム
     */
    private fun sendMail(context: Context, dlgView: DialogWebLinkBinding) {
        // The link details and the password are split into separate texts, so the URL mail never
        // contains the password.
        val items1 = dlgView.tvLabel1.text.toString() + "\n" +
                dlgView.tvDownloadUrl.text.toString() + "\n" +
                dlgView.tvLabel3.text.toString() + "\n" +
                dlgView.tvDownloadLimit.text.toString() + "\n"
        val items2 = dlgView.tvLabel2.text.toString() + "\n" +
                dlgView.tvPassword.text.toString() + "\n"
        try {
            // A bare "mailto:" URI targets mail apps only and leaves the recipient for the user to
            // fill in.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(webLinkMailSubject2Id))
            intent.putExtra(Intent.EXTRA_TEXT, items2)
            val title = context.getString(R.string.label_password)
            context.startActivity(
                Intent.createChooser(
                    intent,
                    context.getString(R.string.select_app_send_param,title)
                )
            )

            // The same Intent is reused, and putExtra overwrites the subject and text. The second
            // chooser therefore carries the link details, started right after the password
            // chooser.
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(webLinkMailSubject1Id))
            intent.putExtra(Intent.EXTRA_TEXT, items1)
            val title2 = context.getString(OemDifference.menuWebLink)
            context.startActivity(
                Intent.createChooser(
                    intent,
                    context.getString(R.string.select_app_send_param,title2)
                )
            )
        } catch (e: Exception) {
            // A failure from either chooser launch is only printed, and the result dialog stays
            // open.
            e.printStackTrace()
        }
    }

}
