/*
 * Shows a local HTML document in a WebView, or a help page when no document is given. newInstance
 * stores an IntentInfo in the fragment arguments, and onCreate reads it back. onCreateView then
 * inflates the binding, configures the WebView, and only after that chooses the URL to load. When
 * FileTypeAnalyzer.isEHtml accepts the file name, the file is unzipped and the resulting directory
 * is loaded; otherwise the local path is loaded directly. A progress dialog stays open from page
 * start to page finish.
 */
package asia.keepdata.comlibrary.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.FileTypeAnalyzer
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.OemDifference
import asia.keepdata.comlibrary.databinding.FragmentHtmlBinding
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.MyProgressDialog
import asia.keepdata.httplibrary.common.UtilsFile

class HtmlFragment : Fragment() {
    private val logger = Logger(this.javaClass.simpleName)
    private lateinit var mBinding: FragmentHtmlBinding
    /**
     * Null when the fragment has no "data_info" argument, in which case onCreateView loads the
     * help URL.
     */
    private var mDataInfo: IntentInfo? = null
    private var mPrefs: KpPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        arguments?.let {
            mDataInfo = it.getParcelable("data_info")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        logger.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logger.d("onCreateView")
        setHasOptionsMenu(true)
        mPrefs = KpPreferences(context!!)
        mBinding = FragmentHtmlBinding.inflate(inflater, container, false)
        mBinding.apply {
            // This must run before any loadUrl call so that the first page already uses these
            // settings and the client.
            setWebView()
            val item = mDataInfo
            if (item == null) {
                // OemDifference.helpUrl is a string resource id, so getString turns it into the
                // actual URL.
                webView.loadUrl(getString(OemDifference.helpUrl))
                return root
            }
            val url: String
            if (FileTypeAnalyzer.isEHtml(item.fileName)) {
                // The archive is extracted first; an empty path means extraction failed
                val dirPath = UtilsFile.unZip(item.localPath, UtilsFile.getFileNameNoExt(item.fileName))
                if (dirPath.isEmpty()) {
                    // The hosting activity is closed instead of showing an empty view. root is
                    // still returned because onCreateView must return a View.
                    activity!!.finish()
                    return root
                }
                url = "file://$dirPath"
            } else {
                url = "file://${item.localPath}"
            }
            webView.loadUrl(url)
        }
        return mBinding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        // The client captures this local variable. Later onPageStarted calls while a dialog is
        // already open do not create more dialogs, and clearing it in onPageFinished lets the next
        // page get a fresh one.
        var dlgProgress : MyProgressDialog? = null

        mBinding.webView.apply {
            // Scale 1 is the smallest initial scale. Together with overview mode and the wide
            // viewport below, the page opens zoomed out.
            this.setInitialScale(1)
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            settings.apply {
                setSupportZoom(true)
                builtInZoomControls = true
                loadWithOverviewMode = true
                useWideViewPort = true
                allowContentAccess = true
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Each link followed inside the view first resets the scale to 65 percent.
                    // Returning the super result leaves the load to the WebView itself.
                    view!!.setInitialScale(65)
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageStarted(view: WebView?, url: String?, favIcon: Bitmap?) {
                    if (dlgProgress == null) {
                        dlgProgress = CommonDialog.progress(this@apply.context, this@apply.context.getString(R.string.progress_net))
                    }
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    dlgProgress?.dismiss()
                    dlgProgress = null
                }
            }
        }
    }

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

    companion object {
        @JvmStatic
        fun newInstance(dataInfo: IntentInfo) =
            HtmlFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("data_info", dataInfo)
                }
            }
    }
}
