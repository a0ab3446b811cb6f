/*
 * Builds two settings dialogs from stored preferences and writes the user's choices back only when
 * OK is pressed; Cancel discards them. settingCallMethodDialog shows one checkbox for each call
 * type code that prefsCallType contains. Four of those codes also have a radio group for a
 * sub-choice, stored under the code followed by "1". The checkboxes are disabled when
 * isRequiredCallRecording is set. settingIncomingNameDialog maps stored integers 0 to 2 onto radio
 * buttons for the caller name display and its position. Each call inflates a fresh binding, so
 * nothing is kept between calls.
 */
package asia.keepdata.comlibrary.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpPrefsCallType
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.DialogCallMethodBinding
import asia.keepdata.comlibrary.databinding.DialogCallNameDisplayBinding

object SettingCallDialog {
    fun settingCallMethodDialog(context: Context) {
        val pref = KpPreferences(context)
        val prefsCallType = KpPrefsCallType(context)

        with(DialogCallMethodBinding.inflate(LayoutInflater.from(context))) {
            // 01
            if (prefsCallType.contains("01"))
                // A code missing from prefsCallType hides its checkbox, and the OK handler then
                // skips it, so its stored value stays as it was.
                with(ckCallStandard) {
                    isChecked = prefsCallType.getCallItem("01")
                    // When recording is required the checkbox keeps its stored state and cannot be
                    // changed, but the radio groups below stay editable.
                    isEnabled = !pref.isRequiredCallRecording
                }
            else ckCallStandard.visibility = View.GONE
            // 07
            if (prefsCallType.contains("07") && pref.isEnabledIpPBX)
                // This entry also needs isEnabledIpPBX; with that off it is hidden even when code
                // 07 exists, and its stored value is not touched on OK.
                with(ckCallIpPhone) {
                    isChecked = prefsCallType.getCallItem("07")
                    isEnabled = !pref.isRequiredCallRecording
                }
            else ckCallIpPhone.visibility = View.GONE
            // 02
            if (prefsCallType.contains("02")) {
                with(ckCall050plus) {
                    // The local isChecked shadows the checkbox property, so setChecked is called
                    // explicitly; the sub-choice group is shown only while the box is checked.
                    val isChecked = prefsCallType.getCallItem("02")
                    setChecked(isChecked)
                    isEnabled = !pref.isRequiredCallRecording
                    rg050plus.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
                // A true "021" selects the second radio button and anything else the first; on OK
                // the same key is written back from whether the second is checked.
                val checkId = if (prefsCallType.getCallItem("021")) R.id.rb050plus2 else R.id.rb050plus1
                rg050plus.check(checkId)
            }
            else {
                ckCall050plus.visibility = View.GONE
                rg050plus.visibility = View.GONE
            }
            // Keeps the group's visibility in step with later clicks; it is attached after
            // setChecked above, so it does not fire for the initial state.
            ckCall050plus.setOnCheckedChangeListener { buttonView, isChecked -> rg050plus.visibility = if (isChecked) View.VISIBLE else View.GONE }
            // 03
            if (prefsCallType.contains("03"))
                with(ckCallMobileChoice) {
                    isChecked = prefsCallType.getCallItem("03")
                    isEnabled = !pref.isRequiredCallRecording
                }
            else ckCallMobileChoice.visibility = View.GONE
            // 04
            if (prefsCallType.contains("04"))
                with(ckCallMobileChoice050) {
                    isChecked = prefsCallType.getCallItem("04")
                    isEnabled = !pref.isRequiredCallRecording
                }
            else ckCallMobileChoice050.visibility = View.GONE
            // 05
            if (prefsCallType.contains("05")) {
                with(ckCallSmartalk) {
                    val isChecked = prefsCallType.getCallItem("05")
                    setChecked(isChecked)
                    isEnabled = !pref.isRequiredCallRecording
                    rgSmartalk.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
                // Same scheme as "021": a true "051" selects the second button, anything else the
                // first.
                val checkId = if (prefsCallType.getCallItem("051")) R.id.rbSmartalk2 else R.id.rbSmartalk1
                rgSmartalk.check(checkId)
            }
            else {
                ckCallSmartalk.visibility = View.GONE
                rgSmartalk.visibility = View.GONE
            }
            ckCallSmartalk.setOnCheckedChangeListener { buttonView, isChecked -> rgSmartalk.visibility = if (isChecked) View.VISIBLE else View.GONE }
            // 08
            if (prefsCallType.contains("08"))
                with(ckCallRecorder) {
                    isChecked = prefsCallType.getCallItem("08")
                    isEnabled = !pref.isRequiredCallRecording
                }
            else ckCallRecorder.visibility = View.GONE
            // 06
            if (prefsCallType.contains("06")) {
                with(ckCallSip) {
                    val isChecked = prefsCallType.getCallItem("06")
                    setChecked(isChecked)
                    isEnabled = !pref.isRequiredCallRecording
                    rgSip.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
                val checkId = if (prefsCallType.getCallItem("061")) R.id.rbSip2 else R.id.rbSip1
                rgSip.check(checkId)
            }
            else {
                ckCallSip.visibility = View.GONE
                rgSip.visibility = View.GONE
            }
            ckCallSip.setOnCheckedChangeListener { _, isChecked -> rgSip.visibility = if (isChecked) View.VISIBLE else View.GONE }
            // 09
            if (prefsCallType.contains("09")) {
                with(ckLalaCall) {
                    val isChecked = prefsCallType.getCallItem("09")
                    setChecked(isChecked)
                    isEnabled = !pref.isRequiredCallRecording
                    rgLalaCall.visibility = if (isChecked) View.VISIBLE else View.GONE
                }
                val checkId = if (prefsCallType.getCallItem("091")) R.id.rbLalaCall2 else R.id.rbLalaCall1
                rgLalaCall.check(checkId)
            }
            else {
                ckLalaCall.visibility = View.GONE
                rgLalaCall.visibility = View.GONE
            }
            ckLalaCall.setOnCheckedChangeListener { buttonView, isChecked -> rgLalaCall.visibility = if (isChecked) View.VISIBLE else View.GONE }

            // The OK lambda captures the binding's views and reads them when the button is
            // pressed, not when the dialog is built.
            AlertDialog.Builder(context).apply {
                setIcon(OemDifference.titleIcon)
                setTitle(R.string.set_call_method)
                setView(root)
                setPositiveButton(R.string.btn_com_ok) { _, _ ->
                    // 01
                    if (ckCallStandard.visibility == View.VISIBLE)
                        // Visibility decides what is saved: only entries shown when the dialog
                        // opened are written, each with its current checked state.
                        prefsCallType.setCallItem("01", ckCallStandard.isChecked)
                    // 07
                    if (ckCallIpPhone.visibility == View.VISIBLE)
                        prefsCallType.setCallItem("07", ckCallIpPhone.isChecked)
                    // 02
                    if (ckCall050plus.visibility == View.VISIBLE) {
                        prefsCallType.setCallItem("02", ckCall050plus.isChecked)
                        // The sub-choice is written even when the checkbox is unchecked, taken
                        // from whichever radio button is selected at that moment.
                        prefsCallType.setCallItem("021", rg050plus.checkedRadioButtonId == R.id.rb050plus2)
                    }
                    // 03
                    if (ckCallMobileChoice.visibility == View.VISIBLE)
                        prefsCallType.setCallItem("03", ckCallMobileChoice.isChecked)
                    // 04
                    if (ckCallMobileChoice050.visibility == View.VISIBLE)
                        prefsCallType.setCallItem("04", ckCallMobileChoice050.isChecked)
                    // 05
                    if (ckCallSmartalk.visibility == View.VISIBLE) {
                        prefsCallType.setCallItem("05", ckCallSmartalk.isChecked)
                        prefsCallType.setCallItem("051", rgSmartalk.checkedRadioButtonId == R.id.rbSmartalk2)
                    }
                    // 08
                    if (ckCallRecorder.visibility == View.VISIBLE)
                        prefsCallType.setCallItem("08", ckCallRecorder.isChecked)
                    // 06
                    if (ckCallSip.visibility == View.VISIBLE) {
                        prefsCallType.setCallItem("06", ckCallSip.isChecked)
                        prefsCallType.setCallItem("061", rgSip.checkedRadioButtonId == R.id.rbSip2)
                    }

                    if (ckLalaCall.visibility == View.VISIBLE) {
                        prefsCallType.setCallItem("09", ckLalaCall.isChecked)
                        prefsCallType.setCallItem("091", rgLalaCall.checkedRadioButtonId == R.id.rbLalaCall2)
                    }
                }
                // A null listener just closes the dialog, so nothing changed in it is saved.
                setNegativeButton(R.string.btn_com_cancel, null)
            } .create().show()
        }
    }

    fun settingIncomingNameDialog(context: Context) {
        val preferences = KpPreferences(context)
        with(DialogCallNameDisplayBinding.inflate(LayoutInflater.from(context))) {
            // Stored values 0, 1 and 2 map to the three name options; for example 2 checks
            // rbCallDisp3 and hides the position group.
            val checkId = when(preferences.dispIncomingName) {
                0-> R.id.rbCallDisp1
                1-> R.id.rbCallDisp2
                2-> R.id.rbCallDisp3
                else->null
            }
            // Unknown stored values leave the radio groups untouched
            if (checkId != null) {
                rgCallerNameDisp.check(checkId)
                // The position group is hidden for the third name option and shown for the other
                // two, matching the listener below.
                rgDispPosition.visibility = if (checkId == R.id.rbCallDisp3) View.GONE else View.VISIBLE
            }

            val positionId =  when(preferences.dispIncomingPosition) {
                0-> R.id.rbDispPosition1
                1-> R.id.rbDispPosition2
                2-> R.id.rbDispPosition3
                else->null
            }
            // An unknown stored position leaves the position buttons as inflated.
            if (positionId != null) {
                rgDispPosition.check(positionId)
            }

            // Only rbCallDisp3 needs a listener: checking it hides the position group, and
            // unchecking it, which happens when another name option is picked, shows it again.
            rbCallDisp3.setOnCheckedChangeListener { buttonView, isChecked -> rgDispPosition.visibility = if (isChecked) View.GONE else View.VISIBLE }

            androidx.appcompat.app.AlertDialog.Builder(context).apply {
                setIcon(OemDifference.titleIcon)
                setTitle(R.string.set_display_caller_by_toast)
                setView(root)
                // If no button in a group is checked, checkedRadioButtonId is -1 and the else
                // branch stores 2, so an unknown stored value can become 2 after OK. The position
                // is saved even while its group is hidden.
                setPositiveButton(R.string.btn_com_ok) { _, _ ->
                    preferences.dispIncomingName = when(rgCallerNameDisp.checkedRadioButtonId) {
                        R.id.rbCallDisp1-> 0
                        R.id.rbCallDisp2-> 1
                        R.id.rbCallDisp3-> 2
                        else-> 2
                    }
                    preferences.dispIncomingPosition = when(rgDispPosition.checkedRadioButtonId) {
                        R.id.rbDispPosition1-> 0
                        R.id.rbDispPosition2-> 1
                        R.id.rbDispPosition3-> 2
                        else-> 2
                    }
                }
                setNegativeButton(R.string.btn_com_cancel, null)
            } .create().show()
        }
    }
}
