package asia.keepdata.comlibrary.dialog

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.DialogCreateDeviceBinding
import asia.keepdata.httplibrary.common.HttpPreferences

/**
 * Shows this device's id, which the server must know before the device may sign in. Create makes
 * a new id, OK stores the id shown and Cancel keeps the stored one.
 *
 * mode 0 is the sign-in that the server refused for an unknown device: when no id is stored yet,
 * one is made at once so that there is an id to register. Any other mode shows the stored id as
 * it is.
 */
class CreateDeviceDialog : DialogFragment() {

    private var mDeviceId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogNoTitle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // Only OK or Cancel closes the dialog.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        val httpPrefs = HttpPreferences(requireContext())
        mDeviceId = httpPrefs.deviceId
        if (mDeviceId.isEmpty() && arguments?.getInt(ARG_MODE) == 0) {
            mDeviceId = KpUtils.createUUID(UUID_PREFIX)
        }

        with(DialogCreateDeviceBinding.inflate(inflater, container, false)) {
            tvDeviceId.text = mDeviceId

            btnCreateDeviceId.setOnClickListener {
                mDeviceId = KpUtils.createUUID(UUID_PREFIX)
                tvDeviceId.text = mDeviceId
            }

            btnOK.setOnClickListener {
                httpPrefs.deviceId = mDeviceId
                dismiss()
            }

            btnCancel.setOnClickListener {
                dismiss()
            }

            return root
        }
    }

    companion object {
        private const val ARG_MODE = "mode"
        // The same prefix as the ids made at sign-in
        private const val UUID_PREFIX = "dc01"

        fun newInstance(mode: Int): CreateDeviceDialog {
            return CreateDeviceDialog().apply {
                arguments = Bundle().apply { putInt(ARG_MODE, mode) }
            }
        }
    }
}
