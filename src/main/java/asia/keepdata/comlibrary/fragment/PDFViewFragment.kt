/*
 * Shows a PDF one page at a time, each page being a JPEG the storage server renders, in a
 * full-screen ImageView. It adds pinch zoom, drag panning, flick or arrow paging, a thumbnail
 * strip and an annotation layer run by PdfEditorControl. A page request goes through displayFile.
 * displayFile first tries a copy already fetched by the background download queue
 * (dispImageFromLocal). Otherwise it downloads the page in a coroutine and hands it to
 * createDownLoadList and imageDiaplay. imageDiaplay decodes the bitmap and positions it. Three
 * matrices share the positioning state: mBaseMatrix holds only a centring translation, mSuppMatrix
 * holds the user's zoom and pan, and mDisplayMatrix is base followed by supp. mDisplayMatrix is
 * rebuilt and pushed to both the ImageView and the editor after every change. Touches on the root
 * view are routed by the editor's draw mode.
 */
package asia.keepdata.comlibrary.fragment

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Typeface
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import asia.keepdata.comlibrary.Logger
import asia.keepdata.comlibrary.MyApplication
import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.databinding.FragmentPdfviewBinding
import asia.keepdata.comlibrary.databinding.PdfTextChangeViewBinding
import asia.keepdata.comlibrary.dataclass.IntentInfo
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.MyProgressDialog
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import asia.keepdata.comlibrary.pdfview.BgDownLoadPdfThread
import asia.keepdata.comlibrary.pdfview.ColorPickerDialog
import asia.keepdata.comlibrary.pdfview.DownLoadQueue
import asia.keepdata.comlibrary.pdfview.DrawLayer
import asia.keepdata.comlibrary.pdfview.DrawUtil
import asia.keepdata.comlibrary.pdfview.GalleryAdapter
import asia.keepdata.comlibrary.pdfview.PdfEditorControl
import asia.keepdata.comlibrary.pdfview.RotateBitmap
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo

import java.io.File
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Must be created through newInstance so that the file_info argument exists, because
 * initAndButtonAction and displayFile read openFileInfo and pdfFileInfo without checks.
 */
class PDFViewFragment : Fragment() {
    private val logger = Logger(javaClass.simpleName)
    /**
     * Main-looper handler that WaitDownLoadThread uses to get back onto the UI thread once a
     * background download can continue.
     */
    private val mNotifyHandler: Handler = Handler(Looper.getMainLooper())
    private var mDlgProg: MyProgressDialog? = null
    /**
     * Source of resourceName, fName and timeStamp for every page request and local path; it is
     * assigned from openFileInfo in both onCreate and initAndButtonAction.
     */
    private lateinit var pdfFileInfo: FolderInfo
    lateinit var mBinding: FragmentPdfviewBinding
    private lateinit var mPrefs: KpPreferences

    /**
     * One-based page currently shown. totalPage stays 1 until createDownLoadList reads the page
     * count from preferences on the first successful download.
     */
    private var curPageNo = 1
    private var totalPage = 1
    /**
     * Zero-based index of the page being loaded (page number minus one), written by displayFile
     * and read back by the download callback and runProcWaitDownLoadFinished.
     */
    var mCurDlIndex = 0
    var textColor = 0
    var bkgColor = 0
    private var textSize = 0
    var displayBitmap: Bitmap? = null
    /**
     * False while a page is loading. showPage ignores requests until it is true again, which stops
     * flicks or taps from stacking up downloads.
     */
    var isDisplayEnd = false
    /**
     * Viewport size from KpUtils.getDisplaySizePDF. It is refreshed on each page decode and in
     * getProperBaseMatrix, and it bounds panning and fitting.
     */
    private var vPoint = Point()
    private var dlQueue : DownLoadQueue? = null
    private var bgDlPdfThread : BgDownLoadPdfThread? = null
    private var mGestureDetector: GestureDetector? = null
    private var mScaleGestureDetector: ScaleGestureDetector? = null
    /**
     * Last touch point. The drag and select handlers compute each move relative to it and then
     * reset it, so every MOVE applies only the increment since the previous event.
     */
    private val start = PointF()
    /**
     * Fit scale computed by getProperBaseMatrix; onScaleEnd snaps back to it when a pinch leaves
     * the image smaller.
     */
    private var minScale = 1f
    private var actionMode = 0
    private var gAdapter : GalleryAdapter? = null
    private lateinit var openFileInfo: FolderInfo
    private var pdfeditor: PdfEditorControl? = null
    /**
     * Result of checkLocalDrawInfoFile. A value of 1 means a saved note was loaded at start-up. A
     * negative value makes the first press of the note button ask for confirmation, and it is set
     * to 0 once confirmed so the question is not repeated.
     */
    private var hasLocalPdfNote = 0
    private var drawlayer: DrawLayer? = null
    /**
     * Scale recorded by the last fitImageToScreen. onDoubleTap compares the current scale with it
     * to decide between fitting and original size; 0 forces the next double tap to fit.
     */
    private var scaleForDoubleTap = 0f

    /**
     * The image is drawn with mBaseMatrix then mSuppMatrix. Keeping the user's zoom and pan in
     * mSuppMatrix lets a new page or rotation recompute the base and reset the zoom on its own.
     */
    private val mBaseMatrix = Matrix()
    private val mSuppMatrix = Matrix()
    private val mDisplayMatrix = Matrix()
    /**
     * Holds the decoded bitmap whose width and height drive all fit and centring calculations.
     */
    private val mBitmapDisplayed = RotateBitmap()
    /**
     * True only for the first page load of this fragment. It makes download errors appear as an
     * alert dialog instead of a toast.
     */
    var isStartView = false
    private var fontType : Typeface = Typeface.SANS_SERIF

    companion object {
        private const val NONE = 0
        private const val DRAG = 1
        /**
         * Point sizes offered in the text-note dialog. Text layers store twice the chosen size, so
         * the dialog halves the layer size to find the matching entry.
         */
        private val FONT_SIZES = arrayOf(6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72)

        /**
         * Packs both objects as parcelables; onCreate reads back only file_info.
         */
        @JvmStatic
        fun newInstance(dataInfo: IntentInfo, fileInfo: FolderInfo): PDFViewFragment {
            return PDFViewFragment().also {
                it.arguments = Bundle().also { args ->
                    args.putParcelable("data_info", dataInfo)
                    args.putParcelable("file_info", fileInfo)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.d("onCreate")
        super.onCreate(savedInstanceState)
        // openFileInfo and pdfFileInfo start as the same object taken from the arguments.
        arguments?.let {
            openFileInfo = it.getParcelable("file_info")!!
            pdfFileInfo = openFileInfo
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

        setHasOptionsMenu(true)
        // Preferences supply the server address, authorization, page count and note options used
        // throughout the fragment.
        mPrefs = KpPreferences(context!!)

        mBinding = FragmentPdfviewBinding.inflate(inflater, container, false)

        // Both listeners are property initializers, so they already exist when the detectors are
        // built here.
        mGestureDetector = GestureDetector(activity, mGestureListener)
        mScaleGestureDetector = ScaleGestureDetector(activity!!, onScaleGestureListener)

        // Must run before any touch arrives, because the touch listener below reads
        // pdfeditor.drawMode, which is created in initAndButtonAction.
        initAndButtonAction()

        mBinding.root.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(event == null) return false
                val action = event.action
                return when {
                    // Drag mode is checked first, then draw, then select. Panning and zooming
                    // therefore happen only in drag mode, and any other mode leaves the touch
                    // unconsumed.
                    DrawUtil.isDragMode(pdfeditor?.drawMode!!) -> {
                        onTouchEventDrag(event, action)
                    }
                    DrawUtil.isDrawMode(pdfeditor?.drawMode!!) -> {
                        // Starting a new shape clears any current selection first.
                        pdfeditor?.unSelectAll()
                        onTouchEventDraw(event, action)
                    }
                    DrawUtil.isSelectMode(pdfeditor?.drawMode!!) -> {
                        onTouchEventSelect(event, action)
                    }
                    else -> false
                }
            }
        })

        // The queue starts with no page list. The first displayFile therefore always goes to the
        // network, and createDownLoadList builds the list after that first success.
        dlQueue = DownLoadQueue()
        isStartView = true
        mBinding.ivDisplayImage.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // MATRIX scale type is required for the imageMatrix assignments made everywhere else to
        // take effect.
        mBinding.ivDisplayImage.scaleType = ImageView.ScaleType.MATRIX

        // Loads the initial page (curPageNo is 1 here).
        displayFile(curPageNo)

        return mBinding.root
    }

    private fun initAndButtonAction() {
        // Panels start hidden. Flick paging starts on, and the arrows stay hidden while flick is
        // selected.
        mBinding.bottomPanel.visibility = View.GONE
        mBinding.titlePanel.visibility = View.GONE
        mBinding.txtFileName.text = pdfFileInfo.fName
        mBinding.drawPanel.visibility = View.GONE
        mBinding.iBtnNote.isSelected = false
        mBinding.iBtnFlick.isSelected = true
        pdfFileInfo = openFileInfo

        // With notes disabled in preferences the note button is hidden, which also skips loading
        // any saved note below.
        if (!mPrefs.isEnabledPdfNote) {
            mBinding. iBtnNote.visibility = View.GONE
        }

        pdfeditor = PdfEditorControl(context!!)
        pdfeditor!!.setOnLayerChangedListener(onLayerChangedListener)
        pdfeditor!!.setPdfData(openFileInfo)
        mBinding.drawPanel.setPdfeditor(pdfeditor)
        // When a saved note exists it is read and note mode is entered straight away, with flick
        // paging turned off and disabled.
        if (mBinding.iBtnNote.visibility == View.VISIBLE) {
            hasLocalPdfNote = pdfeditor!!.checkLocalDrawInfoFile()
            if (hasLocalPdfNote == 1) {
                pdfeditor!!.readFromFile()
                mBinding.iBtnNote.isSelected = true
                mBinding.drawPanel.visibility = View.VISIBLE
                mBinding.iBtnFlick.isSelected = false
                mBinding.iBtnFlick.isEnabled = false
            }
        }

        // Turning flick off shows the arrows, except the left one on page 1 and the right one on
        // the last page. Turning it on hides both, and onFling then does the paging.
        mBinding.iBtnFlick.setOnClickListener {
            mBinding.iBtnFlick.isSelected = !(it.isSelected)
            if (!(it.isSelected)) {
                if(curPageNo != 1) {
                    mBinding.btnLeft.visibility = View.VISIBLE
                }
                if(curPageNo != totalPage) {
                    mBinding.btnRight.visibility = View.VISIBLE
                }
            } else {
                mBinding.btnLeft.visibility = View.GONE
                mBinding.btnRight.visibility = View.GONE
            }
        }

        // Toggles note mode. Only the first enable with hasLocalPdfNote below zero asks for
        // confirmation. OK enables note mode and records 0, and Cancel reverts the button.
        mBinding.iBtnNote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mBinding.iBtnNote.isSelected = !(v.isSelected)
                if (v.isSelected && hasLocalPdfNote < 0) {
                    val builder = android.app.AlertDialog.Builder(context)
                    builder.setTitle(R.string.title_confirm)
                    builder.setMessage(context!!.getString(R.string.pdf_open_confrim_msg))
                    builder.setCancelable(false)
                    builder.setPositiveButton(R.string.btn_com_ok) { _, _ ->
                        contolButtonStatus(true)
                        hasLocalPdfNote = 0
                    }
                    builder.setNegativeButton(R.string.btn_com_cancel) { _, _ ->
                        mBinding.iBtnNote.isSelected = false
                    }
                    val dialog: android.app.AlertDialog = builder.create()
                    dialog.show()
                } else {
                    contolButtonStatus(v.isSelected)
                }
            }

            // Entering note mode shows the draw panel and locks flick off. Leaving hides the
            // panel, unlocks flick without reselecting it, forces DRAG mode, clears the selection
            // and resets the drawing buttons so touches pan and zoom again.
            private fun contolButtonStatus(isChecked: Boolean) {
                if(isChecked && mPrefs.isEnabledPdfNote) {
                    mBinding.drawPanel.visibility = View.VISIBLE
                    mBinding.iBtnFlick.isSelected = false
                    mBinding.iBtnFlick.isEnabled = false
                } else {
                    mBinding.drawPanel.visibility = View.GONE
                    mBinding.iBtnFlick.isEnabled = true
                    pdfeditor?.drawMode = DrawUtil.PDFDRAWMODE.DRAG
                    pdfeditor?.unSelectAll()
                    mBinding.drawPanel.resetDrawImageButton()
                }
            }
        })

        mBinding.btnLeft.visibility = View.GONE
        mBinding.btnLeft.setOnClickListener {
            // showPage clamps out-of-range numbers, so pressing the arrow at an edge only
            // re-clamps.
            showPage(curPageNo -1)
        }

        mBinding.btnRight.visibility = View.GONE
        mBinding.btnRight.setOnClickListener {
            showPage(curPageNo +1)
        }

        mBinding.btnSelectPage.setOnClickListener {
            showPageSelectDlg()
        }
    }

    /**
     * 指定ページのPDFファイルを取得してListに実装
     * @param curPageNo 表示ページ数
     */
    private fun displayFile(curPageNo : Int) {
        // Blocks further showPage calls until this load ends in a display, an error or a network
        // failure.
        isDisplayEnd = false
        mCurDlIndex = curPageNo - 1
        mBinding.tvErrorDisp.visibility = View.GONE
        mBinding.ivDisplayImage.visibility = View.VISIBLE
        // Once the queue has its page list, the background copy is tried first. A true result
        // means the page was shown, an error was shown, or a wait for the background thread has
        // started.
        if (dlQueue?.dlList != null) {
            if (dispImageFromLocal(mCurDlIndex)) return
        }

        // Without a network connection this only shows a toast and re-enables paging, leaving the
        // current page on screen.
        if (!KpUtils.isNetworkAvailable(requireContext())) {
            CommonDialog.toastNetWorkerErr(context!!)
            isDisplayEnd = true
            return
        }

        // The server path depends on the resource: "/SHAREFILE/x.pdf" with page 3 becomes
        // "/SHAREPDF/SHAREFILE/x.pdf?pageno=3", and any other resource gets the "/PDF" prefix.
        val reqPath = if (pdfFileInfo.resourceName.startsWith("/SHAREFILE")) {
            "/SHAREPDF" + pdfFileInfo.resourceName
        } else {
            "/PDF" + pdfFileInfo.resourceName
        }

        val disppath = "$reqPath?pageno=$curPageNo"

        // Local JPEG path for this page: for fName report.pdf and page 3 the ".pdf" suffix is
        // replaced, giving report-3.jpg under MyApplication.pathTemp.
        val localPath = (MyApplication.pathTemp + "/" + pdfFileInfo.fName).replaceFirst(
            this.getSuffix(pdfFileInfo.fName).toRegex(), "-$curPageNo.jpg"
        )

        var mDlgImageLoading: MyProgressDialog? = null
        val activity = activity
        if (activity != null) {
            // 通信中ダイアログ表示
            mDlgImageLoading = CommonDialog.progress(activity, getString(R.string.progress_net))
        }

        // The context is captured on the main thread before switching dispatchers, since the
        // fragment may detach during the download.
        val ctx = requireContext()
        // The download runs off the main thread against the host and port from preferences,
        // sending the stored authorization and the file's timeStamp.
        CoroutineScope(Dispatchers.Default).launch {
            val service = KpHttpService(ctx, String.format("%s:%s", mPrefs.storageServerName, mPrefs.storageServerPort))
            val fileInfo= service.downloadFile(disppath, localPath, 0, mPrefs.authorization, "1", pdfFileInfo.timeStamp, "")

            CoroutineScope(Dispatchers.Main).launch {
                // this code is under the Main thread (UI thread)
                mDlgImageLoading?.dismiss()
                // The progress dialog is dismissed first, so it closes even when the fragment has
                // already been removed and the result is dropped.
                if (!isAdded) return@launch
                // A status of 200 is success. Any other value goes to pdfDownloadDialog.
                if (fileInfo.statusCode == 200) {
                    // On success the page is registered with the download queue (the first success
                    // builds the queue) and then shown as page mCurDlIndex + 1.
                    createDownLoadList(mCurDlIndex, localPath, 0)
                    imageDiaplay(localPath, mCurDlIndex + 1)
                } else {
                    // On the first load the error appears as an alert; on later page changes it
                    // appears as a toast.
                    pdfDownloadDialog(fileInfo.statusCode, !isStartView)
                    isDisplayEnd = true
                }
            }
        }
    }

    /**
     * The first call builds the queue for all pages, the thumbnail strip and the background
     * download thread. Later calls mark entry dlIndex as downloaded when result is 0 and restart
     * the background thread from that index.
     */
    fun createDownLoadList(dlIndex : Int, fileLocalPath: String, result: Int) {
        if (dlQueue?.dlList == null) {
            // The page count comes from preferences only here, so arrows, clamping and the page
            // dialog use 1 until the first page succeeds.
            totalPage = mPrefs.pdfPageCount
            dlQueue?.createDlList(
                pdfFileInfo,
                totalPage,
                fileLocalPath,
                context
            )
            gAdapter = GalleryAdapter(context!!, mBinding.tmbGallery, dlQueue)
            gAdapter!!.delegate = (object : GalleryAdapter.GalleryAdapterDelegate {
                override fun doHolderItemViewOnClickListener(pos: Int) {
                    // Thumbnail positions are zero-based, so a tap on position 4 shows page 5.
                    showPage(pos+1)
                }
            })

            mBinding.tmbGallery.layoutManager = LinearLayoutManager(activity,
                RecyclerView.HORIZONTAL, false)
            mBinding.tmbGallery.adapter = gAdapter
            bgDlPdfThread = BgDownLoadPdfThread(context, dlQueue)
            // PDFダウンロードスレッドをスタート
            bgDlPdfThread!!.setSlideFile(false)
            // The background thread starts downloading from the page just shown.
            bgDlPdfThread!!.startThread(dlIndex)
        } else {
            if (result == 0) {
                val dl = dlQueue?.dlList?.get(dlIndex)!!
                dl.setDownloaded(0, dl.jpgLocalPath, context)
                dlQueue?.dlList?.set(dlIndex, dl)
            }
            bgDlPdfThread!!.startThread(dlIndex)
        }
    }

    /**
     * ダウンロード済みのBitmapファイルからPDF表示
     * @param dlIndex 表示している中身
     * @return 表示できたらtrue
     */
    private fun dispImageFromLocal(dlIndex : Int): Boolean {
        // Any resultCode other than -1 is treated as a finished background download of this page.
        val dl = dlQueue?.dlList?.get(dlIndex)!!
        val file = File(dl.jpgLocalPath)
        // ダウンロード済み確認
        if (dl.resultCode != -1) {
            // ダウンロード状況を確認してダウンロード停止中の場合ダウンロード再開
            if (bgDlPdfThread!!.isDownloadStop && bgDlPdfThread!!.canReStart()) {
                bgDlPdfThread!!.startThread(dlIndex)
            }
            // ダウンロード済みの場合
            if (file.exists()) {
                // 中身を表示
                imageDiaplay(dl.jpgLocalPath, (dlIndex + 1))
            } else {
                // ファイルが削除されたためエラー表示
                mBinding.ivDisplayImage.setImageBitmap(null)
                mBinding.ivDisplayImage.visibility = View.GONE
                mBinding.tvErrorDisp.visibility = View.VISIBLE
                setUIUpdateByPage(dlIndex + 1)
                isDisplayEnd = true
            }
            return true
        }
        // 再ダウンロードのために一旦PDFダウンロードスレットを停止
        bgDlPdfThread!!.stopThread()
        // If the thread has stopped but cannot restart yet, a progress dialog is shown and
        // WaitDownLoadThread polls until it can. It then calls displayFile again. Returning true
        // keeps displayFile from starting its own download in that case.
        if (bgDlPdfThread!!.isDownloadStop && !bgDlPdfThread!!.canReStart()) {
            // 中身をダウンロード済み通知を待つダイアログ表示
            if (mDlgProg == null) {
                mDlgProg = CommonDialog.progress(context!!, context!!.getString(R.string.progress_net))
            }
            WaitDownLoadThread().start()
            //ダウンロード済み通知待ちスレっど開始
            return true
        }
        // False sends displayFile on to download this page directly.
        return false
    }

    /**
     * PDFファイルをダウンロードした後に表示
     * @param filePath Bitmapファイルパス
     * @param curDlPageNo ダウンロードを実装している中身
     */
    fun imageDiaplay (filePath :String ,curDlPageNo : Int) {
        try {
            // The previous page's bitmap is recycled before the next one is decoded.
            if (displayBitmap != null) {
                displayBitmap!!.recycle()
                displayBitmap = null
            }
            mBinding.ivDisplayImage.setImageBitmap(null)
            // curPageNo still holds the previous page here (setUIUpdateByPage updates it later),
            // so going back slides one way and going forward the other; reloading the same page
            // has no animation.
            if (curDlPageNo < curPageNo) {
                mBinding.ivDisplayImage.setAnimation(AnimationUtils.loadAnimation(context, R.anim.show_prev_page))
            } else if (curDlPageNo > curPageNo) {
                mBinding.ivDisplayImage.setAnimation(AnimationUtils.loadAnimation(context, R.anim.show_next_page))
            }

            val options = BitmapFactory.Options()
            // First decode pass reads only the image bounds, so the sample size can be chosen
            // before pixels are allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filePath, options)
            vPoint = KpUtils.getDisplaySizePDF(activity!!)
            // Sample size is half the larger image-to-viewport ratio, rounded up. For a 2480x3508
            // page on a 1080x1920 viewport the ratios are 2.296 and 1.827, half of 2.296 is 1.148,
            // and the result is 2. Results of 0 or 1 decode at full size.
            val inSampleSize = Math.max(options.outHeight / vPoint.y.toFloat(), options.outWidth / vPoint.x.toFloat()) / 2
            options.inSampleSize = if ((inSampleSize - inSampleSize.toInt()) > 0) inSampleSize.toInt() + 1 else inSampleSize.toInt()
            options.inJustDecodeBounds = false
            displayBitmap = BitmapFactory.decodeFile(filePath, options)
            if (displayBitmap != null) {
                mBinding.ivDisplayImage.setImageBitmap(displayBitmap)
                mBitmapDisplayed.setBitmap(displayBitmap)
                // Passing true also resets mSuppMatrix, so every new page starts fitted and
                // centred and the previous zoom is discarded.
                getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix, true)
                mDisplayMatrix.set(mBaseMatrix)
                mDisplayMatrix.postConcat(mSuppMatrix)
                mBinding.ivDisplayImage.imageMatrix = mDisplayMatrix
                // Runs before the editor calls, so curPageNo is already the new page when the
                // editor draws that page's layers.
                setUIUpdateByPage(curDlPageNo)
                pdfeditor?.drawingDisplayByPage(mBinding.layerPanel, curPageNo)
                // The editor receives the same matrix as the image, so its shapes line up with the
                // page.
                pdfeditor?.setBaseMatrix(mDisplayMatrix)
                pdfeditor?.setPageInfo(curPageNo, mBitmapDisplayed.width, mBitmapDisplayed.height)
                // The draw panel is raised above the image and layers so its buttons stay
                // reachable.
                mBinding.drawPanel.bringToFront()
            } else {
                Toast.makeText(context, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, R.string.bitmap_decode_error, Toast.LENGTH_LONG).show()
        }
        // Set on every path, including decode failures, so paging never stays blocked after a
        // display attempt.
        isDisplayEnd = true
    }

    /**
     * Commits the new page number and updates the label (for example "3 / 10"), the thumbnail
     * scroll position and highlight, and the arrows. An arrow is shown only when flick is off and
     * the page is not at that end.
     */
    fun setUIUpdateByPage(curDlPageNo: Int) {
        curPageNo = curDlPageNo
        mBinding.btnSelectPage.text = String.format("%d / %d", curPageNo, totalPage)
        mBinding.tmbGallery.layoutManager?.scrollToPosition(curDlPageNo - 1)
        gAdapter?.setCurPageNo(curPageNo)
        gAdapter?.notifyDataSetChanged()
        mBinding.btnLeft.visibility =
            if (curPageNo != 1 && !(mBinding.iBtnFlick.isSelected)) View.VISIBLE else View.GONE
        mBinding.btnRight.visibility =
            if (curPageNo != totalPage && !(mBinding.iBtnFlick.isSelected)) View.VISIBLE else View.GONE
    }

    /**
     * このページに移動
     * @param pageno1 ページ番号
     */
    private fun showPage(pageno1: Int) {
        var pageno = pageno1
        // Requests arriving while a page is loading are dropped, not queued.
        if (!isDisplayEnd) {
            return
        }
        // The target is clamped into 1..totalPage. With five pages, requesting 6 while on page 5
        // clamps to 5 and then returns at the end check without reloading. Requesting the current
        // middle page reloads it.
        if (pageno < 1) {
            pageno = 1
        } else if (pageno > totalPage) {
            pageno = totalPage
        }
        if (curPageNo <= 1 && pageno <= 1) {
            curPageNo = 1
            return
        }
        if (curPageNo >= totalPage && pageno >= totalPage) {
            curPageNo = totalPage
            return
        }
        // Any page change after the first load makes later download errors show as toasts.
        isStartView = false
        displayFile(pageno)
    }

    private fun showPageSelectDlg()
    {
        // One label per page. The current page is preselected at index curPageNo - 1, and choosing
        // index i shows page i + 1.
        val titles = arrayOfNulls<CharSequence>(totalPage)
        for (i in 0 until totalPage) titles[i] = getString(R.string.label_page,i + 1)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.label_page_goto)
        builder.setSingleChoiceItems(titles, curPageNo - 1) { di, i ->
            showPage(i + 1)
            di.dismiss()
        }
        builder.create().show()
    }

    private fun onTouchEventDrag(event: MotionEvent, action: Int): Boolean {
        // The gesture detector sees every event, even before a bitmap exists, so taps, double taps
        // and flicks still work.
        mGestureDetector?.onTouchEvent(event)
        if (displayBitmap == null) {
            return false
        }
        // A second finger cancels panning so the pinch is handled only by the scale detector.
        if (event.pointerCount > 1) {
            actionMode = NONE
        }
        mScaleGestureDetector?.onTouchEvent(event)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                start[event.x] = event.y
                actionMode = DRAG
            }
            MotionEvent.ACTION_MOVE -> {
                if (actionMode == DRAG) {
                    // Single-finger panning works only while flick is off; with flick on, the
                    // moves are left for fling detection.
                    if (!(mBinding.iBtnFlick.isSelected))
                    {
                        // Scaled size uses the display matrix's horizontal scale; mValues[2] and
                        // mValues[5] are its x and y translation.
                        val currentScale = getScale(mDisplayMatrix)
                        val scaledWidth = (displayBitmap!!.width * currentScale).toInt()
                        val scaledHeight = (displayBitmap!!.height * currentScale).toInt()
                        val mValues = FloatArray(9)
                        mDisplayMatrix.getValues(mValues)
                        val mPrevTransX = mValues[2].toInt()
                        val mPrevTransY = mValues[5].toInt()
                        var transX = event.x - start.x
                        var transY = event.y - start.y
                        // A move is dropped when the image already lies entirely past that edge.
                        // With scaled width 2000 and translation -2100 the right edge is at -100,
                        // so further leftward moves are ignored. A left edge beyond the viewport
                        // width blocks rightward moves in the same way.
                        if (0 > scaledWidth + mPrevTransX && 0 > transX) {
                            transX = 0f
                        } else if (mPrevTransX > vPoint.x && transX > 0) {
                            transX = 0f
                        }
                        if (0 > scaledHeight + mPrevTransY && 0 > transY) {
                            transY = 0f
                        } else if (mPrevTransY > vPoint.y && transY > 0) {
                            transY = 0f
                        }
                        mSuppMatrix.postTranslate(transX, transY)
                        mDisplayMatrix.reset()
                        mDisplayMatrix.set(mBaseMatrix)
                        mDisplayMatrix.postConcat(mSuppMatrix)
                        mBinding.ivDisplayImage.imageMatrix = mDisplayMatrix
                        pdfeditor?.setBaseMatrix(mDisplayMatrix)
                        start[event.x] = event.y
                        return true
                    }
                }
                // A two-finger move while flick is on switches flick off and shows the arrows, so
                // pinch zooming moves the viewer into pan mode.
                if(event.pointerCount > 1) {
                    if (mBinding.iBtnFlick.isSelected)
                    {
                        mBinding.iBtnFlick.isSelected = false
                        if(curPageNo != 1) {
                            mBinding.btnLeft.visibility = View.VISIBLE
                        }
                        if(curPageNo != totalPage) {
                            mBinding.btnRight.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Lifting or adding a finger ends the drag, so the next single-finger move starts from
            // a fresh ACTION_DOWN point.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_POINTER_DOWN -> actionMode = NONE
        }
        // Consuming the event keeps the rest of this touch sequence coming to the listener.
        return true
    }

    private fun onTouchEventSelect(event: MotionEvent, action: Int): Boolean {
        if (displayBitmap == null) {
            return false
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A press on an already selected shape starts moving it. A press anywhere else
                // clears the selection and starts a rubber-band "rect" layer in the layer panel.
                actionMode = NONE
                start[event.x] = event.y
                // 選択モードの場合選択されたランダムラインがあるかをチェックするため、
                // 選択されていないランダムライン範囲に入れる場合DRAG操作できません。
                if (pdfeditor?.isOnSelectedShape(start.x, start.y)!!) {
                    actionMode = DRAG
                } else {
                    pdfeditor?.unSelectAll()
                    drawlayer = DrawLayer(
                        context!!,
                        "rect",
                        mDisplayMatrix,
                        curPageNo
                    )
                    drawlayer!!.setCurPoint(
                        start.x,
                        start.y,
                        MotionEvent.ACTION_DOWN
                    )
                    mBinding.layerPanel.addView(drawlayer)
                    drawlayer!!.invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                // Releasing a rubber band hands its rectangle to the editor to select the shapes
                // inside, then removes the temporary layer. Releasing after a move resets the
                // moved layer.
                if (actionMode == NONE) {
                    if (pdfeditor != null) {
                        pdfeditor!!.convertSelected(drawlayer!!)
                    }
                    mBinding.layerPanel.removeView(drawlayer)
                } else {
                    pdfeditor?.currentLayer()?.reset()
                }
                actionMode = NONE
            }
            MotionEvent.ACTION_MOVE -> {
                // The rubber band grows to the finger, or the selected layer receives the previous
                // and current points so it moves by the increment.
                if (actionMode == NONE) {
                    drawlayer?.setCurPoint(event.x, event.y, MotionEvent.ACTION_MOVE)
                    drawlayer?.invalidate()
                } else {
                    pdfeditor?.currentLayer()?.dispatchTouchMove(
                        start.x,
                        start.y, event.x, event.y
                    )
                }
                start[event.x] = event.y
            }
            else -> {}
        }
        // Fed after the selection logic, so a single tap can still clear the selection and a
        // double tap can open the text editor.
        mGestureDetector?.onTouchEvent(event)
        return true
    }

    private fun onTouchEventDraw(event: MotionEvent, action: Int): Boolean {
        if (displayBitmap == null) {
            return false
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // A new layer of the type matching the current draw mode is created with the
                // current display matrix and page, initialised from the editor and registered with
                // it.
                val drawType = DrawUtil.getDrawType(pdfeditor?.drawMode)
                drawlayer = DrawLayer(
                    context!!,
                    drawType,
                    mDisplayMatrix,
                    curPageNo
                )
                drawlayer!!.init(pdfeditor!!)
                drawlayer!!.setCurPoint(
                    event.x,
                    event.y,
                    MotionEvent.ACTION_DOWN
                )
                pdfeditor?.add(drawlayer!!, true)
                mBinding.drawPanel.bringToFront()
            }
            MotionEvent.ACTION_MOVE -> {
                drawlayer?.setCurPoint(event.x, event.y, MotionEvent.ACTION_MOVE)
                drawlayer?.invalidate()
            }
            // A finished text layer opens the text dialog straight away. Every shape except a
            // curve line returns the editor to SELECT mode, so other tools draw one shape each
            // while curves allow repeated strokes.
            MotionEvent.ACTION_UP -> {
                drawlayer!!.setCurPoint(event.x, event.y, MotionEvent.ACTION_UP)
                drawlayer!!.invalidate()
                if (drawlayer!!.isText) changeText(null, false)
                if(!drawlayer!!.isCurveLine) {
                    pdfeditor?.drawMode = DrawUtil.PDFDRAWMODE.SELECT
                    mBinding.drawPanel.resetDrawImageButton()
                }
            }
        }
        return true
    }

    private val onScaleGestureListener: ScaleGestureDetector.OnScaleGestureListener = object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        // Each scale step multiplies the user matrix around the pinch focus, and the display
        // matrix is rebuilt from base then supp.
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = detector.scaleFactor
            mSuppMatrix.postScale(
                scale, scale,
                detector.focusX, detector.focusY
            )
            mDisplayMatrix.reset()
            mDisplayMatrix.set(mBaseMatrix)
            mDisplayMatrix.postConcat(mSuppMatrix)
            mBinding.ivDisplayImage.imageMatrix = mDisplayMatrix
            pdfeditor?.setBaseMatrix(mDisplayMatrix)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Because the base matrix has no scale, the supp scale is the zoom. Below the fit
            // scale, supp is replaced by the same scale-and-pivot that getProperBaseMatrix uses,
            // which puts the page back in its fitted, centred position.
            if (getScale(mSuppMatrix) < minScale) {
                val width = mBitmapDisplayed.width.toFloat()
                val height = mBitmapDisplayed.height.toFloat()
                mSuppMatrix.setScale(
                    minScale, minScale,
                    (vPoint.x - width * minScale) / 2.0f,
                    (vPoint.y - height * minScale) / 2.0f
                )
            }
            mDisplayMatrix.set(mBaseMatrix)
            mDisplayMatrix.postConcat(mSuppMatrix)
            mBinding.ivDisplayImage.imageMatrix = mDisplayMatrix
            pdfeditor?.setBaseMatrix(mDisplayMatrix)
        }
    }

    private val mGestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_MIN_DISTANCE = 100
        private val SWIPE_THRESHOLD_VELOCITY = 200
        /**
         * Notified when a tap occurs with the down [MotionEvent]
         * that triggered it. This will be triggered immediately for
         * every down event. All other events should be preceded by this.
         *
         * @param e The down motion event.
         */
        override fun onDown(e: MotionEvent): Boolean {
            Log.d("PDFViewLog", "Action = onDown")
            return super.onDown(e)
        }

        /**
         *
         * Notified of a fling event when it occurs with the initial on down [MotionEvent]
         * and the matching up [MotionEvent]. The calculated velocity is supplied along
         * the x and y axis in pixels per second.
         *
         * @param e1 The first down motion event that started the fling.
         * @param e2 The move motion event that triggered the current onFling.
         * @param velocityX The velocity of this fling measured in pixels per second
         * along the x axis.
         * @param velocityY The velocity of this fling measured in pixels per second
         * along the y axis.
         * @return true if the event is consumed, false if the event should continue to propagate
         * up the view hierarchy (in which case [.onScroll] will be called).
         *
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            Log.d("PDFViewLog", "Action = onFling")
            // Flicks change pages only while flick mode is selected. Returning false leaves the
            // event for other handling.
            if (!(mBinding.iBtnFlick.isSelected)) return false
            try {
                // A horizontal travel of more than 100 px at more than 200 px/s pages: a leftward
                // flick goes forward and a rightward flick goes back. A null start event throws
                // inside the try and is caught, so no page changes.
                if (e1!!.x - e2.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // 左へフリック
                    showPage(curPageNo + 1)
                } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { // 右へフリック
                    showPage(curPageNo - 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Notified when a single-tap occurs.
         *
         * Unlike [OnGestureListener.onSingleTapUp], this
         * will only be called after the detector is confident that the user's
         * first tap is not followed by a second tap leading to a double-tap
         * gesture.
         *
         * @param e The down motion event of the single-tap.
         * @return true if the event is consumed, else false
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            Log.d("PDFViewLog", "Action = onSingleTapConfirmed")
            // In select mode a confirmed tap clears the selection; otherwise it shows or hides the
            // title and bottom panels together.
            if (DrawUtil.isSelectMode(pdfeditor?.drawMode!!)) {
                pdfeditor?.unSelectAll()
            } else {
                if (mBinding.titlePanel.visibility == View.VISIBLE) {
                    mBinding.titlePanel.visibility = View.GONE
                    mBinding.bottomPanel.visibility = View.GONE
                } else {
                    mBinding.titlePanel.visibility = View.VISIBLE
                    mBinding.bottomPanel.visibility = View.VISIBLE
                }
            }
            return true
        }

        /**
         * Notified when a double-tap occurs.
         *
         * @param e The down motion event of the first tap of the double-tap.
         * @return true if the event is consumed, else false
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            Log.d("PDFViewLog", "Action = onDoubleTap")
            if (displayBitmap == null) {
                return false
            }
            // In drag mode a double tap toggles between fit-to-screen and original size. Loading a
            // page sets scaleForDoubleTap to 0, so the first double tap on a new page always fits.
            if (DrawUtil.isDragMode(pdfeditor?.drawMode!!)) {
                if (scaleForDoubleTap == getScale(mDisplayMatrix)) { // 画面に合わせた拡大率の場合
                    showOrigSize(e) // 画像の原寸で表示
                } else {
                    fitImageToScreen() // 画面に合わせて拡大
                }
            } else if (DrawUtil.isSelectMode(pdfeditor?.drawMode!!)) {
                // In select mode a double tap opens the text dialog for the text shape under the
                // finger, if there is one.
                changeText(e, true)
            }
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * Keeps the views in the layer panel in step with the editor's layer list, and keeps the color
     * button showing the editor's current color.
     */
    private val onLayerChangedListener = object : PdfEditorControl.OnLayerChangedListener {
        override fun layerDeleted(layer: DrawLayer) {
            mBinding.layerPanel.removeView(layer)
        }

        override fun layerReAdded(layer: DrawLayer) {
            mBinding.layerPanel.addView(layer)
            // A re-added layer is placed under the draw panel again.
            mBinding.drawPanel.bringToFront()
        }

        override fun colorChanged(color: Int) {
            mBinding.drawPanel.getViewBinding().btncolor.setColor(color)
        }
    }

    /**
     * Runs on the main thread once the background download can continue. It closes the wait dialog
     * and repeats displayFile for the pending page, which goes back through dispImageFromLocal.
     */
    val runProcWaitDownLoadFinished: Runnable = Runnable {
        // ダウンロード済み通知の後の処理
        if (mDlgProg != null) {
            mDlgProg!!.dismiss()
            mDlgProg = null
        }
        displayFile(mCurDlIndex + 1)
    }

    // 中身がダウンロード済み通知待ち
    private inner class WaitDownLoadThread : Thread() {
        override fun run() {
            // Polls every 500 ms while the background thread is stopped and not yet restartable;
            // an interrupt just starts the next check.
            while (bgDlPdfThread!!.isDownloadStop && !bgDlPdfThread!!.canReStart()) {
                try {
                    sleep(500)
                } catch (ignored: InterruptedException) {
                }
            }
            mNotifyHandler.post(runProcWaitDownLoadFinished)
        }
    }

    /**
     * Fits the whole page in the viewport without the 2x limit used by getProperBaseMatrix. For a
     * 1000x1400 bitmap on a 1080x1920 viewport, scaleX is 1.08 and scaleY 1.371, so 1.08 is used.
     */
    private fun fitImageToScreen() {
        val width = mBitmapDisplayed.width.toFloat()
        val height = mBitmapDisplayed.height.toFloat()
        val scaleX = vPoint.x / width
        val scaleY = vPoint.y / height
        val scale = if (scaleX < scaleY) scaleX else scaleY
        mSuppMatrix.reset()
        mSuppMatrix.postScale(
            scale, scale,
            (vPoint.x - width * scale) / 2,
            (vPoint.y - height * scale) / 2
        )
        mDisplayMatrix.set(mBaseMatrix)
        mDisplayMatrix.postConcat(mSuppMatrix)
        val mValues = FloatArray(9)
        mDisplayMatrix.getValues(mValues)
        val mPrevTransX = mValues[Matrix.MTRANS_X]
        val mPrevTransY = mValues[Matrix.MTRANS_Y]
        // An axis whose scaled size is not smaller than the viewport gets its translation
        // cancelled, putting that edge at 0. A smaller axis is corrected from the gap (viewport
        // minus scaled size) / 2, combined with the sign of its current translation.
        val transX =
            if (width * scale < vPoint.x) (mPrevTransX - (vPoint.x - width * scale) / 2) * mPrevTransX / Math.abs(
                mPrevTransX
            ) else -mPrevTransX
        val transY =
            if (height * scale < vPoint.y) (mPrevTransY - (vPoint.y - height * scale) / 2) * mPrevTransY / Math.abs(
                mPrevTransY
            ) else -mPrevTransY
        mSuppMatrix.postTranslate(transX, transY)
        mDisplayMatrix.set(mBaseMatrix)
        mDisplayMatrix.postConcat(mSuppMatrix)
        mBinding.ivDisplayImage.imageMatrix = mDisplayMatrix
        pdfeditor?.setBaseMatrix(mDisplayMatrix)
        // Recorded so the next double tap at this scale switches to original size.
        scaleForDoubleTap = scale
    }

    private fun showOrigSize(e: MotionEvent) {
        val mValues = FloatArray(9)
        mDisplayMatrix.getValues(mValues)
        val mScale = mValues[Matrix.MSCALE_X]
        val mPrevTransX = mValues[Matrix.MTRANS_X]
        val mPrevTransY = mValues[Matrix.MTRANS_Y]
        // Takes a point from the tap position relative to the current translation, divided by the
        // current scale, and sets a translation that moves it towards the viewport centre.
        val tmpTransX = mPrevTransX + (e.x - mPrevTransX) / mScale
        val tmpTransY = mPrevTransY + (e.y - mPrevTransY) / mScale
        val transX = vPoint.x / 2f - tmpTransX
        val transY = vPoint.y / 2f - tmpTransY
        // Scale 1 in the display matrix shows one decoded-bitmap pixel per screen pixel, which may
        // still be subsampled from the server image.
        mSuppMatrix.setScale(1f, 1f)
        mSuppMatrix.postTranslate(transX, transY)
        mDisplayMatrix.set(mBaseMatrix)
        mDisplayMatrix.postConcat(mSuppMatrix)
        mBinding.ivDisplayImage.imageMatrix = mDisplayMatrix
        pdfeditor?.setBaseMatrix(mDisplayMatrix)
        // Cleared so the next double tap fits the page again.
        scaleForDoubleTap = 0f
    }

    /**
     * Reads only the horizontal scale. Every scale applied in this code is uniform, so it stands
     * for the zoom.
     */
    private fun getScale(matrix: Matrix): Float {
        val mValues = FloatArray(9)
        matrix.getValues(mValues)
        return mValues[Matrix.MSCALE_X]
    }

    /**
     * The result is the centring translation tx = (viewport - size*scale) / 2 in matrix, plus
     * (when setScale is true) a scale about that same pivot in mSuppMatrix. Combined, a bitmap x
     * maps to scale*x + tx. For a 1000x1400 bitmap on 1080x1920 the scale is min(1.08, 1.371) =
     * 1.08, tx is 0 and ty is 204. Scale is capped at 2.
     */
    private fun getProperBaseMatrix(RotateBitmap: RotateBitmap?, matrix: Matrix, setScale: Boolean) {
        scaleForDoubleTap = 0f
        vPoint = KpUtils.getDisplaySizePDF(activity!!)
        val w = RotateBitmap!!.width.toFloat()
        val h = RotateBitmap.height.toFloat()
        val scale = Math.min(
            Math.min(vPoint.x / w, 2.0f), Math.min(
                vPoint.y / h, 2.0f
            )
        )
        // The fit scale also becomes the lower bound enforced when a pinch ends.
        minScale = scale
        if (setScale) {
            mSuppMatrix.reset()
            mSuppMatrix.postScale(
                scale, scale,
                (vPoint.x - w * scale) / 2,
                (vPoint.y - h * scale) / 2
            )
        }
        matrix.reset()
        matrix.postTranslate(
            (vPoint.x - w * scale) / 2, (vPoint.y
                    - h * scale) / 2
        )
    }

    /**
     * A new viewport size recomputes the fit for the current bitmap and discards any zoom or pan.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix, true)
        mDisplayMatrix.set(mBaseMatrix)
        mDisplayMatrix.postConcat(mSuppMatrix)
        mBinding.ivDisplayImage.imageMatrix = mDisplayMatrix
        pdfeditor?.setBaseMatrix(mDisplayMatrix)
    }

    /**
     * Called by the host with the pressed key, not by the framework. Back is consumed only when
     * notes are enabled and the drawing has changed, so the save question can be asked first.
     */
    fun onKeyDown(keyCode: Int): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mPrefs.isEnabledPdfNote) {
                // ローカル保存オプションが無い場合、KEYCODE_BACKのシステムイベントを上位に流す。
                return false
            } else if (pdfeditor?.updatedDrawing()!!) {
                confirmLocalSave()
                return true
            }
        }
        return false
    }

    /**
     * Yes saves the note (0 means success), shows the result and finishes the activity when that
     * alert is dismissed. No finishes without saving. The cancel label is passed with no handler.
     */
    private fun confirmLocalSave() {
        CommonDialog.showCommonDialog(
            context!!,
            context!!.getString(R.string.title_confirm),
            context!!.getString(R.string.pdf_local_save_msg),
            context!!.getString(R.string.btn_com_yes),
            { _, _ ->
                val ret = pdfeditor?.pdfSaveToLocalFile()!!
                val msg = if (ret == 0) context!!.getString(R.string.pdf_local_save_success) else context!!.getString(R.string.pdf_local_save_failed)
                CommonDialog.alert(context!!, 0, msg, { _, _ ->
                    activity!!.finish() })
            },
            context!!.getString(R.string.btn_com_no),
            { _, _ -> activity!!.finish()
            },
            context!!.getString(R.string.btn_com_cancel)
        )
    }

    override fun onDestroy() {
        if (displayBitmap != null) {
            // Releases the page bitmap, the queue's bitmaps and the background thread, and
            // detaches the editor from the draw panel.
            displayBitmap!!.recycle()
            displayBitmap = null
        }
        mBinding.ivDisplayImage.setImageBitmap(null)
        dlQueue?.releaseBitmap()
        bgDlPdfThread?.stopThread()
        mBinding.drawPanel.setPdfeditor(null)
        super.onDestroy()
    }

    private fun changeText(e: MotionEvent?, isDoubleTap: Boolean) {
        // A shape just drawn always opens the dialog. A double tap opens it only when it hits the
        // selected text shape or, failing that, any text shape.
        var isShow = true
        if (isDoubleTap) {
            isShow = pdfeditor!!.isOnSelectedTextShape(e!!.x, e.y)
            if (!isShow) {
                isShow = pdfeditor!!.isOnTextShape(e.x, e.y)
            }
        }
        if (isShow) {
            pdfeditor?.currentLayer()?.setSelected(true)
            val viewBinding = PdfTextChangeViewBinding.inflate(LayoutInflater.from(context))
            // Editing keeps the layer's font, while a new note uses the preferred font: 0 gives
            // sans serif and any other value gives serif.
            fontType = if(isDoubleTap) pdfeditor!!.getCurrentFontType()!! else if (mPrefs.pdfNoteFont == 0) Typeface.SANS_SERIF else Typeface.SERIF
            textSize = pdfeditor!!.getCurrentTextSize()
            textColor = pdfeditor!!.getCurrentColor()
            bkgColor = pdfeditor!!.getCurrentBkgColor(false)
            viewBinding.txtContent.setText(pdfeditor?.currentLayer()?.text)
            viewBinding.txtContent.typeface = fontType
            viewBinding.txtContent.textSize = textSize.toFloat()
            viewBinding.txtContent.setTextColor(textColor)
            viewBinding.txtContent.setBackgroundColor(bkgColor)
            viewBinding.spinnerFontList.prompt = getString(R.string.pdfnote_font)
            // The font choice is shown only when the server's accepted API versions include "2.5".
            if (!(mPrefs.acceptApiVersions.contains("2.5"))) {
                viewBinding.spinnerFontList.visibility = View.GONE
            }
            val fontNameList = arrayOf<String>(getString(R.string.pdfnote_font_gothic),  getString(R.string.pdfnote_font_mincho))
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(context!!, R.layout.spinner_item, fontNameList)
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            viewBinding.spinnerFontList.adapter = adapter
            viewBinding.spinnerFontList.setSelection(if(fontType == Typeface.SANS_SERIF) 0 else 1)
            viewBinding.spinnerFontList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                    fontType = if (position == 1) {
                        Typeface.SERIF
                    } else {
                        Typeface.SANS_SERIF
                    }

                    viewBinding.txtContent.typeface = fontType
                }
                override fun onNothingSelected(arg0: AdapterView<*>?) {
                }
            }

            val sizeAdapter = ArrayAdapter(context!!, R.layout.spinner_item, FONT_SIZES)
            sizeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            viewBinding.spinnerSizeList.adapter = sizeAdapter

            // Layer sizes are stored doubled, so a layer size of 24 selects 12, which is index 5.
            // A size with no match leaves the spinner at its first entry.
            for (i in FONT_SIZES.indices) {
                if (textSize/2 == FONT_SIZES[i]) {
                    viewBinding.spinnerSizeList.setSelection(i)
                    break
                }
            }

            viewBinding.spinnerSizeList.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // From here on textSize holds the undoubled spinner value, and it is
                        // doubled again when written to the layer.
                        textSize = FONT_SIZES[position]
                        viewBinding.txtContent.textSize = textSize.toFloat()
                    }

                    override fun onNothingSelected(arg0: AdapterView<*>?) {}
                }

            viewBinding.btnSizeSmall.setOnClickListener {
                val position = viewBinding.spinnerSizeList.selectedItemPosition
                // The smaller and bigger buttons step the spinner within its range, which also
                // updates the preview through the listener above.
                if (position > 0) viewBinding.spinnerSizeList.setSelection(position - 1)
            }

            viewBinding.btnSizeBig.setOnClickListener {
                val position = viewBinding.spinnerSizeList.selectedItemPosition
                if (position < FONT_SIZES.size - 1) viewBinding.spinnerSizeList.setSelection(
                    position + 1
                )
            }

            viewBinding.btnbkgcolor.setColor(bkgColor)
            viewBinding.btnbkgcolor.setOnClickListener {
                val mColorPicker = ColorPickerDialog(context, object : ColorPickerDialog.OnColorChangedListener {
                    override fun colorChanged(color: Int, width: Int) {
                        bkgColor = color
                        viewBinding.btnbkgcolor.setColor(color)
                        viewBinding.txtContent.setBackgroundColor(color)
                    }
                }, bkgColor, 2)
                mColorPicker.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mColorPicker.setOnlyShowColor(true)
                mColorPicker.show()
            }

            viewBinding.btntextcolor.setColor(textColor)
            viewBinding.btntextcolor.setOnClickListener {
                val mColorPicker = ColorPickerDialog(context, object : ColorPickerDialog.OnColorChangedListener {
                    override fun colorChanged(color: Int, width: Int) {
                        textColor = color
                        viewBinding.btntextcolor.setColor(color)
                        viewBinding.txtContent.setTextColor(color)
                    }
                }, textColor, 2)
                mColorPicker.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mColorPicker.setOnlyShowColor(true)
                mColorPicker.show()
            }

            val builder = AlertDialog.Builder(context)
            builder.setView(viewBinding.root)
            builder.setPositiveButton(R.string.btn_com_conf) { di, i ->
                val text = viewBinding.txtContent.text.toString().trim { it <= ' ' }
                pdfeditor?.fontType = fontType
                pdfeditor?.setFontSize(textSize)
                pdfeditor?.bkgColor = bkgColor
                pdfeditor?.color = textColor
                // Confirming an empty text removes the layer. Otherwise the layer gets NORMAL
                // style for sans serif or BOLD for serif, a doubled size, the text and both
                // colors.
                if ("" == text) {
                    pdfeditor?.removeCurrentLayer(isDoubleTap)
                } else {
                    pdfeditor?.currentLayer()?.setFontType(if(fontType == Typeface.SANS_SERIF) Typeface.NORMAL else Typeface.BOLD)
                    pdfeditor?.currentLayer()?.textSize = (textSize * 2)
                    pdfeditor?.currentLayer()?.text = text
                    pdfeditor?.currentLayer()?.textBgColor = bkgColor
                    pdfeditor?.currentLayer()?.color = textColor
                }
            }
            builder.setNegativeButton(R.string.btn_com_cancel, DialogInterface.OnClickListener { di, i ->
                if (pdfeditor?.currentLayer() == null) {
                    return@OnClickListener
                }
                val text = pdfeditor?.currentLayer()?.text
                if ("" == text) {
                    pdfeditor?.removeCurrentLayer(isDoubleTap)
                }
            })
            val dialog = builder.create()
            // Dismissing the dialog without a button follows the same rule as Cancel.
            dialog.setOnCancelListener {
                if (pdfeditor?.currentLayer() == null) {
                    return@setOnCancelListener
                }
                val text = pdfeditor?.currentLayer()?.text
                if ("" == text) {
                    pdfeditor?.removeCurrentLayer(isDoubleTap)
                }
            }
            dialog.show()
        }
    }

    /**
     * Returns the suffix from the last dot, dot included ("a.b.pdf" gives ".pdf"); a name that is
     * null or has no dot gives "".
     */
    private fun getSuffix(fileName: String?): String {
        if (fileName == null) return ""
        val point = fileName.lastIndexOf(".")
        return if (point != -1) fileName.substring(point) else ""
    }

    fun pdfDownloadDialog(result: Int, isToast: Boolean) {
        val msgId : Int
        // 401 signs the user out and shows no message.
        if (result == 401)
        {
            HttpErrorHandle.doSignOut(context!!, 2)
            return
        }
        // Maps the status to a message: 404 deleted, 409 changed (worded differently during
        // viewing), 400 and 999 their own texts, anything else a generic server error.
        msgId = when(result) {
            404 -> R.string.pdf_file_deleted
            409 -> if (isToast) R.string.pdf_file_changed_while_viewing else R.string.pdf_file_changed
            400 -> R.string.server_error
            999 -> R.string.network_error_ex_css
            else ->  R.string.pdf_server_error
        }
        // Later page loads get a long toast; the initial load gets an alert with an OK button.
        if (isToast) {
            Toast.makeText(context, msgId, Toast.LENGTH_LONG).show()
        } else {
            AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(R.string.btn_com_ok, null)
                .show()
        }
    }
}
