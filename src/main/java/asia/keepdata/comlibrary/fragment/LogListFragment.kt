package asia.keepdata.comlibrary.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.adapter.LogListAdapter
import asia.keepdata.comlibrary.common.ResComm
import asia.keepdata.comlibrary.databinding.FragmentComListBinding
import asia.keepdata.comlibrary.httpclass.OtherAsyncModel
import asia.keepdata.httplibrary.dataclass.KpHttpRet
import asia.keepdata.httplibrary.extensions.toString
import java.util.Date

/**
 * A log list: with an empty log type the access log of one day, which the server filters by the
 * log settings; "CALLOUT" or "CALLIN" the call log of that direction.
 */
class LogListFragment : Fragment() {

    private val logger = Logger(javaClass.simpleName)

    private lateinit var mBinding: FragmentComListBinding
    private lateinit var mLogAdapter: LogListAdapter

    private var mLogType: String = ""
    private var mDateStr: String = Date().toString("yyyy/MM/dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            mLogType = bundle.getString(ARG_LOG_TYPE, "")
            // An empty date, as the call logs pass it, keeps today.
            val dateStr = bundle.getString(ARG_SELECT_DAY, "")
            if (dateStr.isNotEmpty()) mDateStr = dateStr
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        logger.d("onCreateView")

        mLogAdapter = LogListAdapter(requireContext())

        mBinding = FragmentComListBinding.inflate(inflater, container, false).also { binding ->
            binding.lSwipeRefresh.setColorSchemeColors(ResComm(requireContext()).colTeal600)
            binding.lSwipeRefresh.setOnRefreshListener {
                // The spinner is cleared at once; the request shows its own progress.
                binding.lSwipeRefresh.isRefreshing = false
                dispLogList()
            }
            binding.lvComList.adapter = mLogAdapter

            dispLogList()
        }
        return mBinding.root
    }

    internal fun dispLogList() {
        OtherAsyncModel(this).also { httpModel ->
            httpModel.getLogListAsync(mDateStr, mLogType)
            httpModel.setOnThreadEndListener(object : OtherAsyncModel.OnThreadEndListener {
                override fun onThreadEndResult(httpRet: KpHttpRet) {
                    mLogAdapter.setDataList(httpRet.logList)
                    // The label is shown only while there is nothing to list.
                    if (httpRet.logList.isEmpty()) {
                        mBinding.tvDefault.visibility = View.VISIBLE
                        mBinding.tvDefault.setText(R.string.log_list_no_log)
                    } else {
                        mBinding.tvDefault.visibility = View.GONE
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        logger.d("onDestroyView")
        super.onDestroyView()
    }

    companion object {
        private const val ARG_LOG_TYPE = "log_type"
        private const val ARG_SELECT_DAY = "select_day"

        @JvmStatic
        fun newInstance(logType: String, dateStr: String = ""): LogListFragment {
            return LogListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_LOG_TYPE, logType)
                    putString(ARG_SELECT_DAY, dateStr)
                }
            }
        }
    }
}
