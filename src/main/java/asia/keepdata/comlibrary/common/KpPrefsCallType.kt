/*
 * Keeps one Boolean per calling method, plus per-method error-display flags, in the private
 * preference file prefs_callType, and turns the enabled methods into OtherAppInfo entries for a
 * call picker. initCallItems must run first. It seeds defaults per OEM from
 * OemDifference.PROVIDE_CODE and deletes the keys of methods that OEM does not offer, while
 * keeping values already saved. After that, setCallItem can only change keys that exist, and
 * loadCallList reads them back in a fixed order. Every public method reads or writes the same
 * SharedPreferences instance, so a change made through one path is seen by the others.
 */
package asia.keepdata.comlibrary.common

import android.content.Context
import android.content.SharedPreferences
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.dataclass.OtherAppInfo

class KpPrefsCallType(_context: Context) {

    private val context = _context
    private val prefs: SharedPreferences = _context.getSharedPreferences("prefs_callType", Context.MODE_PRIVATE)

    /**
     * Keys in the preference file. The two-digit keys switch a calling method on or off. The
     * three-digit ERRDISP keys hold the value that loadCallList copies into that method's
     * displayError.
     */
    companion object {
        const val CALL_STANDARD = "01" // 標準
        const val CALL_050PLUS = "02" // 050plus
        const val ERRDISP_NO_050PLUS = "021" // サービスエラーの時に非表示にする
        const val CALL_MOBILE_CHOICE = "03" // モバイルチョイス
        const val CALL_MOBILE_CHOICE_050 = "04" // モバイルチョイス(050番号)
        const val CALL_SMART_TALK = "05" // スマートトーク
        const val ERRDISP_NO_SMARTALK = "051" // サービスエラーの時に非表示にする
        const val CALL_SIP = "06" // 携帯電話アプリ通話(業務)
        const val ERRDISP_NO_SIP = "061" // サービスエラーの時に非表示にする
        const val CALL_RECORDING = "08" // 通話録音
        const val CALL_LALA_CALL = "09" // 業務用ららコール
        const val ERRDISP_NO_LALACALL = "091" // サービスエラーの時に非表示にする
        const val CALL_IP_PHONE = "07" // IP電話アプリ通話
    }

    /**
     * Returns true for OCE without reading the file. Otherwise it returns true only when the file
     * holds exactly one key and that key is CALL_STANDARD. The stored value is not checked, so a
     * stored false still counts.
     */
    fun isCallStandardOnly(): Boolean {

        if (OemDifference.PROVIDE_CODE == KpOemId.OCE) {
            // 選択項目が提供されない
            return true
        }

        if (prefs.all.size != 1 || !prefs.contains(CALL_STANDARD)) {
            return false
        }

        return true
    }

    /**
     * Defaults go through one editor that is applied at the end, but each remove call applies its
     * own edit at once. Defaults are written only for absent keys, so saved user choices survive
     * re-runs. Example for FLEXWP on an empty file: CALL_STANDARD is true, CALL_050PLUS is false
     * with ERRDISP_NO_050PLUS true, the mobile choice, mobile choice 050 and smart talk keys are
     * false, CALL_LALA_CALL is false, and the recording and SIP keys are removed. loadCallList
     * then returns only the standard entry.
     */
    fun initCallItems() {

        val editor = prefs.edit()

        // OCE never gets a CALL_STANDARD key, which matches isCallStandardOnly returning true for
        // it without looking.
        if (!prefs.contains(CALL_STANDARD)) {
            if (OemDifference.PROVIDE_CODE != KpOemId.OCE) {
                // デフォルトでONとする
                editor.putBoolean(CALL_STANDARD, true)
            }
        }

        if (OemDifference.PROVIDE_CODE == KpOemId.OCE ||
            OemDifference.PROVIDE_CODE == KpOemId.KEEPDATA ||
            OemDifference.PROVIDE_CODE == KpOemId.FLEXWP ||
            OemDifference.PROVIDE_CODE == KpOemId.ENET) {
            if (!prefs.contains(CALL_050PLUS)) {
                // デフォルトでFLEXWP以外はON
                editor.putBoolean(CALL_050PLUS, (OemDifference.PROVIDE_CODE != KpOemId.FLEXWP))
                // The error flag is seeded only together with CALL_050PLUS, so when CALL_050PLUS
                // already exists the flag keeps its stored value.
                if (OemDifference.PROVIDE_CODE == KpOemId.OCE) {
                    editor.putBoolean(ERRDISP_NO_050PLUS, false)
                } else {
                    editor.putBoolean(ERRDISP_NO_050PLUS, true)
                }
            }
        } else {
            remove(CALL_050PLUS)
            remove(ERRDISP_NO_050PLUS)
        }

        if (OemDifference.PROVIDE_CODE == KpOemId.FUSION ||
            OemDifference.PROVIDE_CODE == KpOemId.KEEPDATA ||
            OemDifference.PROVIDE_CODE == KpOemId.FLEXWP ||
            OemDifference.PROVIDE_CODE == KpOemId.ENET) {
            if (!prefs.contains(CALL_MOBILE_CHOICE)) {
                // デフォルトでFLEXWP以外はON
                editor.putBoolean(CALL_MOBILE_CHOICE, (OemDifference.PROVIDE_CODE != KpOemId.FLEXWP))
            }
            if (!prefs.contains(CALL_MOBILE_CHOICE_050)) {
                // デフォルトでFLEXWP以外はON
                editor.putBoolean(CALL_MOBILE_CHOICE_050, (OemDifference.PROVIDE_CODE != KpOemId.FLEXWP))
            }
            if (!prefs.contains(CALL_SMART_TALK)) {
                // デフォルトでFLEXWP以外はON
                editor.putBoolean(CALL_SMART_TALK, (OemDifference.PROVIDE_CODE != KpOemId.FLEXWP))

                // スマートトークの時はサービスエラーでも一応表示する
                editor.putBoolean(ERRDISP_NO_SMARTALK, true)
            }
        } else {
            remove(CALL_MOBILE_CHOICE)
            remove(CALL_MOBILE_CHOICE_050)
            remove(CALL_SMART_TALK)
            remove(ERRDISP_NO_SMARTALK)
        }

        // Recording and SIP are seeded off even for FUSION; the user has to turn them on through
        // setCallItem.
        if (OemDifference.PROVIDE_CODE == KpOemId.FUSION) {
            if (!prefs.contains(CALL_RECORDING)) {
                val useCallRec = false
                editor.putBoolean(CALL_RECORDING, useCallRec)
            }
            if (!prefs.contains(CALL_SIP)) {
                editor.putBoolean(CALL_SIP, false)
                // FUSIONはSIPに問題があっても一応表示する
                editor.putBoolean(ERRDISP_NO_SIP, true)
            }
        } else {
            remove(CALL_RECORDING)
            remove(CALL_SIP)
        }

        if (OemDifference.PROVIDE_CODE == KpOemId.K_OPTI ||
            OemDifference.PROVIDE_CODE == KpOemId.KEEPDATA ||
            OemDifference.PROVIDE_CODE == KpOemId.FLEXWP) {
            if (!prefs.contains(CALL_LALA_CALL)) {
                editor.putBoolean(CALL_LALA_CALL, (OemDifference.PROVIDE_CODE != KpOemId.FLEXWP))

                // サービスエラーでも一応表示する
                editor.putBoolean(ERRDISP_NO_LALACALL, true)
            }
        } else {
            remove(CALL_LALA_CALL)
            remove(ERRDISP_NO_LALACALL)
        }

        editor.apply()
    }

    /**
     * Missing keys read as false.
     */
    fun getCallItem(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    /**
     * Ignores keys absent from the file, so only keys seeded by initCallItems can be toggled;
     * calling it before initCallItems does nothing.
     */
    fun setCallItem(key: String, value: Boolean) {
        if (!prefs.contains(key)) { return }
        prefs.edit().putBoolean(key, value).apply()
    }

    fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    /**
     * A null key clears every entry in this file, including the standard key and all error flags.
     */
    fun remove(key: String?) {
        if (key == null) {
            prefs.edit().clear().apply()
        } else {
            prefs.edit().remove(key).apply()
        }
    }

    /**
     * Builds the list in a fixed order (standard, 050plus, mobile choice, mobile choice 050, smart
     * talk, recording, SIP, lala call) and adds only the methods whose key is true. Each appUri
     * carries a %s where the number is inserted. displayError comes from the matching ERRDISP key,
     * or is fixed at false for methods without one. Returns an empty list when no method is on.
     */
    fun loadCallList(): ArrayList<OtherAppInfo> {

        val callItemList: ArrayList<OtherAppInfo> = ArrayList()

        if (prefs.contains(CALL_STANDARD) && getCallItem(CALL_STANDARD)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.STANDARD.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_standard)
            appInfo.appUri = "tel:%s"
            appInfo.enabled = true
            appInfo.displayError = false // サービスエラーの時は非表示
            callItemList.add(appInfo)
        }

        if (prefs.contains(CALL_050PLUS) && getCallItem(CALL_050PLUS)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.ZERO50_PLUS.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_050plus)
            appInfo.appUri = "com050voipbiz://keypad?%s"
            appInfo.enabled = true
            appInfo.displayError = getCallItem(ERRDISP_NO_050PLUS)
            callItemList.add(appInfo)
        }

        if (prefs.contains(CALL_MOBILE_CHOICE) && getCallItem(CALL_MOBILE_CHOICE)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.MOBILE_CHOICE.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_mobile_choice)
            appInfo.appUri = "tel:003766%s"
            appInfo.enabled = true
            appInfo.displayError = false // サービスエラーの時は非表示
            callItemList.add(appInfo)
        }

        if (prefs.contains(CALL_MOBILE_CHOICE_050) && getCallItem(CALL_MOBILE_CHOICE_050)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.MOBILE_CHOICE_050.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_mobile_choice_050)
            appInfo.appUri = "tel:003767%s"
            appInfo.enabled = true
            appInfo.displayError = false  // サービスエラーの時は非表示
            callItemList.add(appInfo)
        }

        if (prefs.contains(CALL_SMART_TALK) && getCallItem(CALL_SMART_TALK)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.SMARTALK.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_smartalk)
            appInfo.appUri = "smartalk://%s"
            appInfo.enabled = true
            appInfo.displayError = getCallItem(ERRDISP_NO_SMARTALK)
            callItemList.add(appInfo)
        }

        if (prefs.contains(CALL_RECORDING) && getCallItem(CALL_RECORDING)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.RECORDING.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_call_recording)
            appInfo.appUri = "tel:0037690%s"
            appInfo.enabled = true
            appInfo.displayError = false // サービスエラーの時は非表示
            callItemList.add(appInfo)
        }

        if (prefs.contains(CALL_SIP) && getCallItem(CALL_SIP)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.SIP.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_age_phone_business)
            appInfo.appUri = "sip://%s"
            appInfo.enabled = true
            appInfo.displayError = getCallItem(ERRDISP_NO_SIP)
            callItemList.add(appInfo)
        }

        if (prefs.contains(CALL_LALA_CALL) && getCallItem(CALL_LALA_CALL)) {
            var appInfo = OtherAppInfo(KpConstants.CallWith.LALACALL.rawValue)
            appInfo.itemName = context.getString(R.string.call_with_biz_lala_call)
            appInfo.appUri = "businesslalacall://keypad?tel=%s"
            appInfo.enabled = true
            appInfo.displayError = getCallItem(ERRDISP_NO_LALACALL)
            callItemList.add(appInfo)
        }

        return callItemList
    }
}
