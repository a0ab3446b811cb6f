package asia.keepdata.login

import androidx.fragment.app.FragmentManager
import asia.keepdata.AppTest

/** Shared steps of the login-area tests. */
abstract class LoginBase : AppTest() {

    /** Waits until the progress dialog of a dialog's request has closed, as a user must. */
    fun awaitProgressGone(fm: FragmentManager) = waitFor { fm.findFragmentByTag("tag_progress") == null }

    fun s(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Sets taro's suspension column in an accounts file: 1 suspended, 2 password change required. */
    fun taroState(accounts: String, state: Int) =
        accounts.replace(Regex("(\\|Taro Yamada\\|[^|]*\\|1\\|)0\\|"), "$1$state|")
}
