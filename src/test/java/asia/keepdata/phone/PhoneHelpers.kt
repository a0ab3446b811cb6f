package asia.keepdata.phone

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** The first fragment of type [T] in the activity, child fragments included. */
inline fun <reified T : Fragment> FragmentActivity.findFragment(): T? =
    allFragments(supportFragmentManager.fragments).firstOrNull { it is T } as T?

fun allFragments(list: List<Fragment>): List<Fragment> =
    list.flatMap { f -> listOf(f) + if (f.isAdded) allFragments(f.childFragmentManager.fragments) else listOf() }
