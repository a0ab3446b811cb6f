package asia.keepdata.login

import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import asia.keepdata.AppTest
import asia.keepdata.activity.LoginActivity
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.dataclass.SettingInfo
import asia.keepdata.databinding.ActivityLoginBinding
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.nio.file.Files
import java.nio.file.Path

/** Shared steps of the login-area tests. */
abstract class LoginBase : AppTest() {

    fun form(login: LoginActivity): ActivityLoginBinding =
        ActivityLoginBinding.bind(login.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

    /** Fills the phone form and taps sign-in. */
    fun submit(login: LoginActivity, user: String, password: String) {
        val f = form(login)
        f.etUserId.setText(user)
        f.etPassword.setText(password)
        f.btnSignIn.performClick()
    }

    /** The alert in front, once one shows. */
    fun awaitAlert(): AlertDialog {
        var alert: AlertDialog? = null
        waitFor {
            alert = ShadowDialog.getLatestDialog() as? AlertDialog
            alert?.isShowing == true
        }
        return alert!!
    }

    fun alertMessage(): String = awaitAlert().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Waits until the progress dialog of a dialog's request has closed, as a user must. */
    fun awaitProgressGone(fm: FragmentManager) = waitFor { fm.findFragmentByTag("tag_progress") == null }

    fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * Restarts the server stand-in on [dir] (made when null) after [edit] has changed the accounts
     * file, and points the app's server settings at its new port.
     */
    fun restartServer(dir: Path? = null, edit: (String) -> String): Path {
        server.stop()
        val data = dir ?: Files.createTempDirectory("stubdata")
        val accounts = data.resolve("accounts.txt")
        if (!Files.exists(accounts)) Files.copy(Path.of("stubs/server/accounts.txt"), accounts)
        Files.writeString(accounts, edit(Files.readString(accounts)))
        server = StubServer.start(0, data)
        val port = server.port().toString()
        KpPreferences(app).saveServerInfo(SettingInfo("127.0.0.1", port, "127.0.0.1", port, false, "", "", "", ""))
        return data
    }

    /** Sets taro's suspension column in an accounts file: 1 suspended, 2 password change required. */
    fun taroState(accounts: String, state: Int) =
        accounts.replace(Regex("(\\|Taro Yamada\\|[^|]*\\|1\\|)0\\|"), "$1$state|")
}
