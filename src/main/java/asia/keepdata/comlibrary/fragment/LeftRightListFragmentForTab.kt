/*
 * Hosts one child list for a tab and picks it by OpenType. onCreate reads the type from the
 * arguments, falling back to BINDER_MEMO when there are none, and onCreateView then puts a
 * ChatListFragment (CHAT_MEMO) or a BinderListFragment (any other type) into
 * left_fragment_container through childFragmentManager. The remaining lifecycle overrides only log
 * and call super.
 */
package asia.keepdata.comlibrary.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpConstants.OpenType
import asia.keepdata.comlibrary.common.KpPreferences

class LeftRightListFragmentForTab : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(openType: OpenType): LeftRightListFragmentForTab {
            val tab = LeftRightListFragmentForTab()
            tab.arguments = Bundle().apply {
                putSerializable("open_type", openType)
            }
            return tab
        }
    }
    private val logger: Logger = Logger(this::class.java.simpleName)
    private var mPrefs: KpPreferences? = null
    private lateinit var mContent: View
    /**
     * Used as is when no arguments are set, so a fragment built without newInstance shows the
     * binder list.
     */
    private var mOpenType = OpenType.BINDER_MEMO

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so mOpenType is settled before the child list is
        // chosen.
        if (arguments != null) {
            mOpenType = arguments!!.getSerializable("open_type") as OpenType
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        logger.d("onCreateView")
        // This tab adds no items to the options menu.
        setHasOptionsMenu(false)
        mPrefs = KpPreferences(context!!)

        mContent = inflater.inflate(R.layout.fragment_com_list2_for_tab, container, false)
        // Only CHAT_MEMO gets the chat list; every other type, including the default, falls to the
        // binder list below.
        if (mOpenType == OpenType.CHAT_MEMO) {
            childFragmentManager.beginTransaction().replace(R.id.left_fragment_container, ChatListFragment.newInstance("/CHATROOMLIST")).commit()
        } else {
            childFragmentManager.beginTransaction().replace(R.id.left_fragment_container, BinderListFragment.newInstance("/MEMOCAT/.MEMO.")).commit()
        }

        return mContent
    }

    /**
     * These lifecycle overrides add logging only.
     */
    override fun onStart() {
        logger.d("onStart")
        super.onStart()
    }

    override fun onResume() {
        logger.d("onResume")
        super.onResume()
    }

    override fun onPause() {
        logger.d("onPause")
        super.onPause()
    }

    override fun onStop() {
        logger.d("onStop")
        super.onStop()
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        super.onDestroyView()
    }
}
