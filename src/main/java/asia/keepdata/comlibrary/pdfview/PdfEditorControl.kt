/*
 * Manages annotation layers drawn over a PDF's pages. It keeps every layer across all pages, the
 * subset shown on the current page, and an undo/redo history of layer additions and removals, and
 * it tracks each page's size and whether that page has items. Layers are serialized to an XML
 * document by getDrawXMLInfo. srcXmlDrawInfo holds the last saved or loaded XML, and comparing the
 * current XML against it tells whether the drawing changed. Saving goes either to an app-private
 * local file named from the folder id, or to the storage server through a background thread that
 * posts its result back on the main dispatcher. readFromFile reverses the local save: it parses
 * the XML with SAX into PageInfo entries and DrawLayer objects, and drawingDisplayByPage then puts
 * the current page's layers into the layout.
 */
package asia.keepdata.comlibrary.pdfview

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toast

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.common.KpPreferences
import asia.keepdata.comlibrary.common.KpUtils
import asia.keepdata.comlibrary.dialog.CommonDialog
import asia.keepdata.comlibrary.dialog.MyProgressDialog
import asia.keepdata.comlibrary.httpclass.HttpErrorHandle
import asia.keepdata.httplibrary.KpHttpService
import asia.keepdata.httplibrary.dataclass.FolderInfo

import java.io.IOException

import javax.xml.parsers.SAXParserFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.xml.sax.Attributes
import org.xml.sax.SAXException
import org.xml.sax.ext.DefaultHandler2

/**
 * Holds the editing state for one PDF's drawing layers; the context is used for dialogs, private
 * file I/O, string resources and preferences.
 */
class PdfEditorControl(private val context:Context) {
    companion object{
        /**
         * Results of getFilePermission: PERM_READONLY hides the network save option in
         * saveAndUpload, and pdfUpload refuses to reuse the source file name for anything other
         * than PERM_EDIT.
         */
        private const val PERM_EDIT = 1
        private const val PERM_NOT_EDIT = 0
        private const val PERM_READONLY = -1

        /**
         * Deletes every app-private file whose name starts with "pdfdraw_", which covers all files
         * named by getLocalDrawInfoFileName, not only the current PDF's; it runs before each local
         * save and after a successful upload.
         */
        fun deletePdfWrite(context: Context) {
            val listfiles = context.fileList()
            for (fname: String in listfiles) {
                if (fname.startsWith("pdfdraw_")) {
                    context.deleteFile(fname)
                }
            }
        }
    }

    /**
     * Keyed by page number as a decimal string; entries come only from setPageInfo or from parsing
     * a saved file, and getDrawXMLInfo writes out only the pages whose hasItems is true.
     */
    private val mapPageInfo = HashMap<String, PageInfo>()
    private var mOnLayerChangedListener: OnLayerChangedListener? = null
    private var dstFullPath:String? = null
    private var pdfData: FolderInfo? = null
    private var result = 0
    /**
     * Progress dialog for the upload; it is created only when null and is dismissed and cleared on
     * the main thread once the upload returns, so repeated starts reuse one dialog.
     */
    internal var mDlgProg: MyProgressDialog? = null

    /**
     * Assigning the default color also notifies the listener; the assignment in init happens
     * before any listener can be set, so nothing is notified then.
     */
    var color = Color.RED
        set(value) {
            field = value
            mOnLayerChangedListener?.colorChanged(field)
        }
    var bkgColor = Color.WHITE
    var fontType: Typeface = Typeface.SANS_SERIF
    /**
     * Font size and stroke width are stored at half the scale the layers use; the getters double
     * them, e.g. setFontSize(10) makes getFontSize return 20.
     */
    private var fontSize = 20
    private var strokeWidth = 3
    var drawMode = DrawUtil.PDFDRAWMODE.DRAG
    /**
     * Index into listLayerShowing of the current layer, or -1 for none; each hit-test method
     * resets it to its own result.
     */
    private var curIndex = -1
    /**
     * Index of the last applied history entry; entries after it can be redone and are discarded
     * when a new action is recorded.
     */
    private var curHistIndex = -1
    internal var srcXmlDrawInfo = ""
    private var srcFileName = ""
    internal var fileUpType = "1" //0: overwrite, 1: save as

    private var curPageNo = -1
    /**
     * listLayerAll holds layers of every page in insertion order; listLayerShowing holds the
     * current page's layers, where the last one is treated as topmost by the hit tests.
     */
    private val listLayerAll: ArrayList<DrawLayer>
    private val listLayerShowing: ArrayList<DrawLayer>
    private val listHistory: ArrayList<History>
    private var mPrefs: KpPreferences

    init {
        // Baseline is the XML with only the root tags, which equals what getDrawXMLInfo returns
        // while no page has items, so updatedDrawing starts out false.
        srcXmlDrawInfo = getDrawXMLInfo(StringBuilder())
        curPageNo = -1
        color = Color.RED
        bkgColor = Color.WHITE
        fontSize = 20
        strokeWidth = 3
        drawMode = DrawUtil.PDFDRAWMODE.DRAG
        curIndex = -1
        listLayerAll = ArrayList()
        listLayerShowing = ArrayList()
        listHistory = ArrayList()
        curHistIndex = -1
        mPrefs = KpPreferences(context)
    }

    interface OnLayerChangedListener {
        fun colorChanged(color: Int)
        fun layerDeleted(layer: DrawLayer)
        fun layerReAdded(layer: DrawLayer)
    }

    /**
     * One undoable action: isAdded true means the layer was added and undo removes it, false means
     * it was removed and undo adds it back.
     */
    private inner class History(var layer: DrawLayer, var isAdded: Boolean)

    /**
     * Page size from setPageInfo or from the page element's attributes; written back as the width
     * and height attributes on save.
     */
    private inner class PageInfo(var width: Int, var height: Int) {
        var pageno = 0
        var hasItems = false
    }

    fun setOnLayerChangedListener(l: OnLayerChangedListener?) {
        mOnLayerChangedListener = l
    }

    /**
     * Makes pageno current and records its size only the first time the page is seen; later calls
     * with other sizes keep the first size.
     */
    fun setPageInfo(pageno:Int, width:Int, height:Int) {
        curPageNo = pageno
        if (!mapPageInfo.containsKey(curPageNo.toString())) {
            mapPageInfo[curPageNo.toString()] = PageInfo(width, height)
        }
    }

    /**
     * Marks the current page as having items when count > 0; if setPageInfo was never called for
     * curPageNo there is no entry, and that page's layers will not be written by getDrawXMLInfo.
     */
    private fun changePageInfo(count:Int) {
        Log.d("PDFViewLog","changePageInfo:$curPageNo $count")
        if (mapPageInfo.containsKey(curPageNo.toString())) {
            val pageinfo:PageInfo = mapPageInfo[curPageNo.toString()]!!
            pageinfo.hasItems = count > 0
        }
    }

    fun setPdfData(pdfData: FolderInfo) {
        this.pdfData = pdfData
        srcFileName = pdfData.fName!!
    }

    /**
     * Requires setPdfData first. A read-only user, or a resource under the backup folder, gets
     * PERM_READONLY. An owner or edit-permitted user gets PERM_EDIT unless another user holds the
     * lock or the file is a copy source, both of which give PERM_READONLY. Everyone else gets
     * PERM_NOT_EDIT.
     */
    fun getFilePermission():Int {
        return when {
            pdfData!!.isReadOnlyUser || pdfData!!.resourceName!!.startsWith("/FOLDER/BackupFolder") -> (PERM_READONLY)
            pdfData!!.isOwner(mPrefs.userId) || pdfData!!.isEditPermission -> {
                if (pdfData!!.isOtherLocking(mPrefs.userId)) {
                    PERM_READONLY
                } else {
                    if (pdfData!!.isCopySrcFile) {
                        PERM_READONLY
                    } else {
                        PERM_EDIT
                    }
                }
            }
            else -> {
                PERM_NOT_EDIT
            }
        }
    }

    fun getCurrentColor():Int {
        val layer = currentLayer()
        return if (layer != null) {
            layer.color
        } else {
            color
        }
    }

    /**
     * With hasAlpha false the alpha is dropped because Color.rgb returns an opaque color, e.g.
     * 0x80FF0000 becomes 0xFFFF0000; for non-text or no current layer the default background is
     * returned as is.
     */
    fun getCurrentBkgColor(hasAlpha:Boolean):Int {
        val bkgColor:Int
        val layer = currentLayer()
        if ((layer != null) && layer.isText) {
            bkgColor = if (hasAlpha) {
                layer.textBgColor
            } else {
                val tc = layer.textBgColor
                Color.rgb(Color.red(tc), Color.green(tc), Color.blue(tc))
            }
        } else {
            bkgColor = this.bkgColor
        }
        return bkgColor
    }

    fun setStrokeWidth(newStroke: Int) {
        strokeWidth = newStroke
    }

    /**
     * Returns the layer-scale value, e.g. the default 3 gives 6.
     */
    fun getStrokeWidth():Int {
        return strokeWidth * 2
    }

    /**
     * Takes the stroke of the topmost selected layer, already in layer scale, or the doubled
     * default when nothing is selected; it pre-fills the color picker.
     */
    private fun getSelectedStrokeWidth():Int {
        for (i in listLayerShowing.size - 1 downTo 0) {
            if (listLayerShowing[i].isSelected()) {
                return listLayerShowing[i].strokeWidth
            }
        }
        return getStrokeWidth()
    }

    fun getCurrentFontType(): Typeface {
        val layer = currentLayer()
        return if ((layer != null) && layer.isText) {
            layer.fontType
        } else {
            fontType
        }
    }

    fun getFontSize() : Int {
        return fontSize * 2
    }

    fun getCurrentTextSize(): Int {
        val layer = currentLayer()
        return if ((layer != null) && layer.isText) {
            layer.textSize
        } else {
            getFontSize()
        }
    }

    fun setFontSize(newSize: Int) {
        fontSize = newSize
    }

    /**
     * Only layers on the current page receive the matrix; layers on other pages keep whatever they
     * had.
     */
    fun setBaseMatrix(matrix: Matrix) {
        for (i in listLayerShowing.indices) {
            listLayerShowing[i].setBaseMatrix(matrix)
        }
    }

    /**
     * The new layer is appended to both lists, becoming topmost and current. With addToHist, redo
     * entries beyond curHistIndex are dropped first, e.g. with 5 entries and curHistIndex 2,
     * entries 4 and 3 are removed, the new one lands at 3 and curHistIndex becomes 3. undo and
     * redo pass false so the history is left untouched.
     */
    fun add(layer: DrawLayer, addToHist: Boolean) {
        listLayerAll.add(layer)
        listLayerShowing.add(layer)
        changePageInfo(listLayerShowing.size)
        curIndex = listLayerShowing.size - 1
        mOnLayerChangedListener?.layerReAdded(layer)
        if (addToHist) {
            for (i in listHistory.size - 1 downTo curHistIndex + 1) {
                listHistory.removeAt(i)
            }
            listHistory.add(History(layer, true))
            curHistIndex = listHistory.size - 1
        }
    }

    fun removeCurrentLayer(canUndo: Boolean) {
        remove(curIndex, canUndo)
    }

    /**
     * Out-of-range indexes are ignored. With canUndo the removal is recorded after dropping redo
     * entries. Otherwise the layer's first history entry is erased, and curHistIndex moves down
     * when that entry was at or before it, so it still points at the same action. curIndex is not
     * changed here.
     */
    private fun remove(index:Int, canUndo: Boolean) {
        Log.d("PDFViewLog","remove:$index$canUndo")
        if ((index < 0) || (index >= listLayerShowing.size)) {
            return
        }
        val layer = listLayerShowing.removeAt(index)
        changePageInfo(listLayerShowing.size)
        listLayerAll.remove(layer)
        layer.setSelected(false)
        mOnLayerChangedListener?.layerDeleted(layer)
        if (canUndo) {
            for (i in listHistory.size - 1 downTo curHistIndex + 1) {
                listHistory.removeAt(i)
            }
            listHistory.add(History(layer, false))
            curHistIndex = listHistory.size - 1
        } else {
            val histIndex = indexOfHistory(layer)
            if ((histIndex < 0) || (histIndex >= listHistory.size)) {
                return
            }
            listHistory.removeAt(histIndex)
            if (histIndex <= curHistIndex) {
                curHistIndex--
            }
        }
    }

    /**
     * True when the current XML differs from the baseline set at construction, local save,
     * successful upload or readFromFile.
     */
    fun updatedDrawing():Boolean {
        return srcXmlDrawInfo != getDrawXMLInfo()
    }

    /**
     * Checks from the topmost layer down, so overlapping shapes resolve to the uppermost; curIndex
     * is set to the hit or -1, which is what currentLayer then returns.
     */
    fun isOnSelectedTextShape(touchX:Float, touchY:Float):Boolean {
        curIndex = -1
        for (i in listLayerShowing.size - 1 downTo 0) {
            if (listLayerShowing[i].isSelected()) {
                if (listLayerShowing[i].isText) {
                    if (listLayerShowing[i].isOnShape(touchX, touchY)) {
                        curIndex = i
                        break
                    }
                }
            }
        }
        return (curIndex >= 0)
    }

    fun isOnTextShape(touchX:Float, touchY:Float):Boolean {
        curIndex = -1
        for (i in listLayerShowing.size - 1 downTo 0) {
            if (listLayerShowing[i].isText) {
                if (listLayerShowing[i].isOnShape(touchX, touchY)) {
                    curIndex = i
                    break
                }
            }
        }
        return (curIndex >= 0)
    }

    fun isOnSelectedShape(touchX:Float, touchY:Float):Boolean {
        curIndex = -1
        for (i in listLayerShowing.size - 1 downTo 0) {
            if (listLayerShowing[i].isSelected()) {
                if (listLayerShowing[i].isOnShape(touchX, touchY)) {
                    curIndex = i
                    break
                }
            }
        }
        Log.d("PDFViewLog", "isOnSelectedShape:$curIndex")
        return (curIndex >= 0)
    }

    /**
     * True only when at least one layer is selected and every selected layer is text; the picker
     * then shows colors only.
     */
    private fun isOnlyTextSelected():Boolean {
        val idx = listLayerShowing.size - 1
        var bFound = false
        for (i in idx downTo 0) {
            if (listLayerShowing[i].isSelected()) {
                if (!listLayerShowing[i].isText) {
                    return false
                }
                bFound = true
            }
        }
        return bFound
    }

    fun currentLayer(): DrawLayer? {
        if ((curIndex < 0) || (curIndex >= listLayerShowing.size)) {
            return null
        }
        return listLayerShowing[curIndex]
    }

    /**
     * On confirmation the picker's color becomes the default color (notifying the listener) and
     * its stroke becomes the default stroke, then both are applied to every selected layer.
     */
    fun changeColor() {
        val colorPickerDialog = ColorPickerDialog(context, object :ColorPickerDialog.OnColorChangedListener{
            override fun colorChanged(color: Int, stroke: Int) {
                this@PdfEditorControl.color = color
                setStrokeWidth(stroke)
                changeSelectedColorAndStroke(color, stroke)
            }
        }, color, getSelectedStrokeWidth())

        colorPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        colorPickerDialog.setOnlyShowColor(isOnlyTextSelected())
        colorPickerDialog.show()
    }

    /**
     * Reverses the entry at curHistIndex and steps back one. A removed layer is restored through
     * add without history, so it comes back as the topmost layer rather than at its earlier
     * position.
     */
    fun undo() {
        if (curHistIndex < 0 || curHistIndex >= listHistory.size) {
            return
        }
        val hist = listHistory[curHistIndex]
        if (hist.isAdded) {
            listLayerShowing.remove(hist.layer)
            changePageInfo(listLayerShowing.size)
            listLayerAll.remove(hist.layer)
            mOnLayerChangedListener?.layerDeleted(hist.layer)
        } else {
            add(hist.layer, false)
        }
        curHistIndex--
    }

    /**
     * Re-applies the entry just after curHistIndex and steps forward; does nothing when there is
     * nothing left to redo.
     */
    fun redo() {
        if (curHistIndex + 1 < 0) {
            return
        }
        if (curHistIndex + 1 >= listHistory.size) {
            return
        }
        val hist = listHistory[curHistIndex + 1]
        if (hist.isAdded) {
            add(hist.layer, false)
        } else {
            listLayerShowing.remove(hist.layer)
            changePageInfo(listLayerShowing.size)
            listLayerAll.remove(hist.layer)
            mOnLayerChangedListener?.layerDeleted(hist.layer)
        }
        curHistIndex++
    }

    /**
     * The stroke is doubled into layer scale, e.g. a picker value of 4 becomes 8, matching
     * getStrokeWidth.
     */
    fun changeSelectedColorAndStroke(newColor: Int, newstroke: Int) {
        for (i in listLayerShowing.size - 1 downTo 0) {
            if (listLayerShowing[i].isSelected()) {
                listLayerShowing[i].color = newColor
                listLayerShowing[i].strokeWidth = newstroke * 2
            }
        }
    }

    /**
     * Walks downward so that removing index i does not shift the indexes still to be visited; each
     * removal becomes its own history entry.
     */
    fun removeSelectedLayer() {
        for (i in listLayerShowing.size - 1 downTo 0) {
            if (listLayerShowing[i].isSelected()) {
                remove(i, true)
            }
        }
    }

    fun convertSelected(layer: DrawLayer) {
        for (i in listLayerShowing.indices) {
            listLayerShowing[i].changeSelect(layer)
        }
    }

    fun unSelectAll() {
        for (i in listLayerShowing.indices) {
            listLayerShowing[i].setSelected(false)
        }
    }

    /**
     * Rebuilds the shown list for pageno. Every layer view is detached from the layout, and only
     * layers on that page are re-added and deselected. The history is cleared, so undo never
     * reaches across pages. The topmost shown layer becomes current. Each layer must be a View for
     * the cast.
     */
    fun drawingDisplayByPage(mainLayout: FrameLayout, pageno:Int) {
        curPageNo = pageno
        listLayerShowing.clear()
        listHistory.clear()
        curHistIndex = -1
        for (i in listLayerAll.indices) {
            val layer = listLayerAll[i]
            mainLayout.removeView(layer as View)
            if (layer.isShowingOnPage(pageno)) {
                mainLayout.addView(layer)
                listLayerShowing.add(layer)
                layer.setSelected(false)
            }
        }
        curIndex = listLayerShowing.size - 1
        changePageInfo(listLayerShowing.size)
    }

    /**
     * Matches by identity and returns the first entry for the layer, or -1.
     */
    private fun indexOfHistory(layer:DrawLayer):Int {
        for (i in listHistory.indices) {
            if (listHistory[i].layer === layer) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns without a dialog when the XML equals the baseline and no layers exist. Local save is
     * always offered; network save only when the permission is not PERM_READONLY.
     */
    fun saveAndUpload() {
        if (!updatedDrawing() && listLayerAll.size <=0) {   //No edit
            return
        }

        var saveNet: String? = null
        var actSaveNet:DialogInterface.OnClickListener? = null
        if (getFilePermission() != PERM_READONLY) {
            saveNet = context.getString(R.string.popMenu_pdf_save)
            actSaveNet = DialogInterface.OnClickListener { _, _ ->
                pdfUpload()
            }
        }

        CommonDialog.showCommonDialog(context, context.getString(R.string.btn_com_save), null,
            context.getString(R.string.popMenu_pdf_local_save), DialogInterface.OnClickListener { _, _ ->
                if (pdfSaveToLocalFile() == 0) {
                    CommonDialog.alert(context, 0, context.getString(R.string.pdf_local_save_success))
                } else {
                    CommonDialog.alert(context, 0, context.getString(R.string.pdf_local_save_failed))
                }
        }, saveNet, actSaveNet, context.getString(R.string.btn_com_cancel))
    }

    /**
     * Page keys are decoded to Int and sorted numerically, so page 2 is written before page 10,
     * which string order would reverse. Each page with items becomes a page element carrying
     * number, width and height, and it contains the saveToXML output of every layer in
     * listLayerAll on that page, in insertion order.
     */
    internal  fun getDrawXMLInfo():String {
        val pageinfo = StringBuilder()
        val nos:MutableSet<String> = mapPageInfo.keys
        val pageList: ArrayList<Int> = ArrayList()
        for (no:String in nos) {
            pageList.add(Integer.decode(no))
        }
        pageList.sortWith(kotlin.Comparator{ a, b ->
            if ((a == null) || (b == null)) {
                0
            } else {
                val aint = a as Int
                val bint = b as Int
                if (aint < bint) -1 else (if (aint == bint) 0 else 1)
            }
        })
        for (no:Int in pageList) {
            Log.d("PDFViewLog", "PdfEditorControl.save:$no")
            val info = mapPageInfo[no.toString()]
            if (info!!.hasItems) {
                pageinfo.append("<")
                pageinfo.append(DrawUtil.XML_PAGE)
                pageinfo.append(" ")
                pageinfo.append(DrawUtil.XML_PAGE_NO)
                pageinfo.append("=\"")
                pageinfo.append(no)
                pageinfo.append("\" ")
                pageinfo.append(DrawUtil.XML_PAGE_WIDTH)
                pageinfo.append("=\"")
                pageinfo.append(info.width.toString())
                pageinfo.append("\" ")
                pageinfo.append(DrawUtil.XML_PAGE_HEIGHT)
                pageinfo.append("=\"")
                pageinfo.append(info.height.toString())
                pageinfo.append("\"")
                pageinfo.append(">")
                for (i in listLayerAll.indices) {
                    if (listLayerAll[i].isShowingOnPage(no)) {
                        pageinfo.append(listLayerAll[i].saveToXML())
                    }
                }
                pageinfo.append(DrawUtil.outputEndXmlTag(DrawUtil.XML_PAGE))
            }
        }
        return getDrawXMLInfo(pageinfo)
    }

    /**
     * Wraps the page elements in the XML declaration and the root start and end tags.
     */
    private fun getDrawXMLInfo(pageinfo: StringBuilder):String {
        return StringBuilder()
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>")
            .append(DrawUtil.outputStartXmlTag(DrawUtil.XML_PDF))
            .append(pageinfo)
            .append(DrawUtil.outputEndXmlTag(DrawUtil.XML_PDF))
            .toString()
    }

    /**
     * Clears every local drawing file first. With no layers nothing is written, so no file
     * remains, the baseline is updated and 0 is returned. Otherwise the XML is written as UTF-8 to
     * the private file and becomes the new baseline; an IOException returns -1 and leaves the
     * baseline unchanged.
     */
    fun pdfSaveToLocalFile():Int {
        deletePdfWrite(context)
        if (listLayerAll.size <= 0) {
            srcXmlDrawInfo = getDrawXMLInfo()
            return 0
        }

        try {
            val draw = getDrawXMLInfo()
            context.openFileOutput(getLocalDrawInfoFileName(), Context.MODE_PRIVATE).use { outputStream ->
                outputStream.write(draw.toByteArray())
            }
            srcXmlDrawInfo = draw
        } catch (e: IOException) {
            return -1
        }

        return 0
    }

    /**
     * dstFullPath must already be set by pdfUpload. Accepting switches to overwrite mode, shows
     * progress and starts the upload thread; the upload's 409 reply also leads back here.
     */
    internal fun confOverWrite() {
        CommonDialog.showCommonDialog(context, context.getString(R.string.title_confirm),
            context.getString(R.string.confirm_file_existed, srcFileName), context.getString(R.string.btn_over_write), DialogInterface.OnClickListener { _, _ ->
                fileUpType = "0"
                if (mDlgProg == null) {
                    val prog = context.getString(R.string.progress_net)
                    mDlgProg = CommonDialog.progress(context, prog)
                }
                DrawInfoUploadThread().start()
        }, context.getString(R.string.btn_com_cancel)
        )
    }

    /**
     * Prompts for a name pre-filled with the source name; keeping the same name without PERM_EDIT
     * returns silently and leaves the dialog open.
     */
    private fun pdfUpload() {
        srcFileName = pdfData!!.fName!!
        val inputDialog = CommonDialog.showInputDialog(context, R.mipmap.icon_pdf, R.string.popMenu_pdf_save, srcFileName)
        CommonDialog.setOnDialogClickListener(object:CommonDialog.OnDialogClickListener{
            override fun onClick(which: Int, fileName: String, itemIds: ArrayList<Int>) {
                KpUtils.hideSoftInput(context, inputDialog.window?.decorView?.windowToken)
                if ((getFilePermission() != PERM_EDIT)&&(fileName == srcFileName)) {
                    return
                }

                inputDialog.dismiss()
                // The target is the parent directory of fullPath plus the new name, e.g.
                // "/a/b/doc.pdf" with "new.pdf" gives "/a/b/new.pdf"; without any slash the whole
                // fullPath is used as the directory.
                val lastindex = pdfData!!.fullPath!!.lastIndexOf("/")
                dstFullPath = if (lastindex == -1) {
                    pdfData!!.fullPath
                } else {
                    pdfData!!.fullPath!!.substring(0, lastindex)
                }
                dstFullPath += "/$fileName"

                // The same name asks to overwrite; a new name uploads in save-as mode and becomes
                // the source name for later saves.
                if (fileName == srcFileName) {
                    confOverWrite()
                } else {
                    srcFileName = fileName
                    fileUpType = "1"
                    if (mDlgProg == null) {
                        val prog = context.getString(R.string.progress_net)
                        mDlgProg = CommonDialog.progress(context, prog)
                    }
                    DrawInfoUploadThread().start()
                }
            }
        })

        val btnCancel = inputDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        btnCancel.setOnClickListener {v->
            KpUtils.hideSoftInput(context, v.windowToken)
            inputDialog.dismiss()
        }
    }

    /**
     * Runs the network call off the main thread. The folder id prefix is stripped, and the request
     * path gets "/SHAREPDF" for shared resources or "/PDF" otherwise, e.g. dstFullPath
     * "/a/new.pdf" gives "/PDF/a/new.pdf". The edit permission flag is sent only in overwrite
     * mode.
     */
    private inner class DrawInfoUploadThread: Thread() {
        override fun run() {
            result = 0
            var dstpath4Service = pdfData!!.folderId
            val isShared = (pdfData != null)&&(pdfData!!.resourceName?.startsWith("/SHAREFILE")?:false)
            val reqPath: String
            if (isShared) {
                dstpath4Service = dstpath4Service.replace("/SHAREFILE/", "")
                reqPath = "/SHAREPDF$dstFullPath"
            } else {
                dstpath4Service = dstpath4Service.replace("/FILE/", "")
                reqPath = "/PDF$dstFullPath"
            }
            var perm = false
            if (fileUpType == "0") {    //Overwrite
                perm = pdfData!!.isEditPermission
            }

            val prefs = KpPreferences(context)
            val service = KpHttpService(context,
                String.format("%s:%s", prefs.storageServerName, prefs.storageServerPort))
            val ret = service.uploadPdfDrawInfo(reqPath, dstpath4Service, fileUpType,
                perm, prefs.userId, prefs.userName, prefs.authorization, getDrawXMLInfo())

            // Results are handled on the main thread. The mode is reset to save-as for the next
            // upload. On 200 the uploaded state becomes the baseline and local drawing files are
            // deleted; on 409 the user is asked to overwrite; on 401 the user is signed out; other
            // codes show a toast.
            CoroutineScope(Dispatchers.Main).launch {
                if (mDlgProg != null) {
                    mDlgProg!!.dismiss()
                    mDlgProg = null
                }

                fileUpType = "1"
                if (ret.statusCode == 200) {
                    srcXmlDrawInfo = getDrawXMLInfo()
                    deletePdfWrite(context)
                    CommonDialog.alert(context, 0, context.getString(R.string.pdf_save_success))
                } else if (ret.statusCode == 409) {
                    confOverWrite()
                } else if ((ret.statusCode == 409001)||(ret.statusCode == 409002)) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.message_copying_conflict_current_file_wait), Toast.LENGTH_LONG
                    ).show()
                } else {
                    when (ret.statusCode) {
                        400 -> {
                            Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show()
                        }
                        401 -> {
                            HttpErrorHandle.doSignOut(context, 2)
                        }
                        999 -> {
                            Toast.makeText(context, R.string.network_error_ex_css, Toast.LENGTH_LONG).show()
                        }
                        else -> {
                            Toast.makeText(context, R.string.server_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the name from the folder id with its prefix removed, e.g. "/FILE/abc" gives
     * "pdfdraw_abc.info"; replace removes every occurrence of the prefix text, not just a leading
     * one.
     */
    private fun getLocalDrawInfoFileName(): String {
        val fid = pdfData!!.folderId
        var fidLocal = ""
        if (fid.startsWith("/SHAREFILE")) {
            fidLocal = fid.replace("/SHAREFILE/", "")
        } else {
            fidLocal = fid.replace("/FILE/", "")
        }

        return "pdfdraw_$fidLocal.info"
    }

    /**
     * Returns 1 when this PDF's file exists, compared case-insensitively. Otherwise it returns
     * minus the number of other drawing files, so 0 means there are none. Files counted before the
     * match do not affect a 1 result.
     */
    fun checkLocalDrawInfoFile():Int {
        var count = 0
        for (fname:String in context.fileList()) {
            if (fname.equals(getLocalDrawInfoFileName(), true)) {
                return 1
            }
            if (fname.startsWith("pdfdraw_")) {
                count--
            }
        }
        return count
    }

    /**
     * Opens the file twice: first to store its text as the baseline, then to parse it into pages
     * and layers. Any exception is only logged, so state parsed before the failure stays in place.
     */
    fun readFromFile() {
        try {
            context.openFileInput(getLocalDrawInfoFileName()).use { fis ->
                val data = ByteArray(fis.available())
                fis.read(data)
                srcXmlDrawInfo = data.toString(Charsets.UTF_8)
            }

            val saxParserFactory = SAXParserFactory.newInstance()
            val saxParser = saxParserFactory.newSAXParser()
            val parserHandler = SAXParserHandler()
            context.openFileInput(getLocalDrawInfoFileName()).use { saxParser.parse(it, parserHandler) }
        } catch (e:Exception) {
            Log.d("PDFViewLog", "Error in readFromFile():$e")
        }
    }

    /**
     * SAX callbacks rebuild the saved state. sb gathers each element's text and is cleared at
     * every start tag. A layer is created at an item start and added to listLayerAll at its end; a
     * page is created at a page start and stored in mapPageInfo at its end.
     */
    private inner class SAXParserHandler : DefaultHandler2() {
        var sb:StringBuilder? = null
        var layer: DrawLayer? = null
        var pageinfo: PageInfo? = null

        @Throws(SAXException::class)
        override fun startDocument() {
            try {
                sb = StringBuilder()
            } catch (e: Exception) {
                throw SAXException(e)
            }
        }

        /**
         * A page element's number, width and height attributes must parse as ints; hasItems is set
         * because only pages with items are saved. An item must sit inside a page, since it takes
         * that page's number, and it starts with an identity matrix.
         */
        override fun startElement(namespaceURI:String, localName:String, qName:String, attributes:Attributes) {
            sb!!.setLength(0)
            when {
                DrawUtil.XML_PAGE.equals(qName, true) -> {
                    pageinfo = PageInfo(attributes.getValue(DrawUtil.XML_PAGE_WIDTH).toInt(),
                        attributes.getValue(DrawUtil.XML_PAGE_HEIGHT).toInt())
                    pageinfo!!.pageno = attributes.getValue(DrawUtil.XML_PAGE_NO).toInt()
                    pageinfo!!.hasItems = true
                }
                DrawUtil.XML_ITEM.equals(qName, true) -> {
                    layer = DrawLayer(
                        context, attributes.getValue(
                            DrawUtil.XML_ITEM_TYPE
                        ), Matrix(), pageinfo!!.pageno
                    )
                }
            }
        }

        @Throws(SAXException::class)
        override fun endElement(namespaceURI:String, localName:String, qName:String) {
            when {
                // The text holds four integers in alpha, red, green, blue order, matching the
                // Color.argb arguments.
                DrawUtil.XML_COLOR.equals(qName, true) -> {
                    val rgb = sb.toString().split(DrawUtil.XML_SPLIT).toTypedArray()
                    layer?.color = Color.argb(rgb.get(0).toInt(), rgb.get(1).toInt(), rgb.get(2).toInt(), rgb.get(3).toInt())
                }
                DrawUtil.XML_FONT.equals(qName, true) -> {
                    layer?.setFontType(sb!!.toString().toInt())
                }
                // The same element holds the text size for text layers and the stroke width for
                // every other type.
                DrawUtil.XML_WEIGHT.equals(qName, true) -> {
                    if ("text".equals(layer?.drawType, true)) {
                        layer?.textSize = sb!!.toString().toInt()
                    } else {
                        layer?.strokeWidth = sb!!.toString().toInt()
                    }
                }
                // Start, middle and end points are passed as point indexes 0, 2 and 2, except that
                // a curvilinear end uses 1.
                DrawUtil.XML_START.equals(qName, true) -> {
                    val point = sb.toString().split(DrawUtil.XML_SPLIT).toTypedArray()
                    layer?.setCurPoint(point.get(0).toFloat(), point.get(1).toFloat(), 0)
                }
                DrawUtil.XML_MIDDLE.equals(qName, true) -> {
                    val point = sb.toString().split(DrawUtil.XML_SPLIT).toTypedArray()
                    layer?.setCurPoint(point.get(0).toFloat(), point.get(1).toFloat(), 2)
                }
                DrawUtil.XML_END.equals(qName, true) -> {
                    val point = sb.toString().split(DrawUtil.XML_SPLIT).toTypedArray()
                    if ("curvilinear" == layer?.drawType) {
                        layer?.setCurPoint(point.get(0).toFloat(), point.get(1).toFloat(), 1)
                    } else {
                        layer?.setCurPoint(point.get(0).toFloat(), point.get(1).toFloat(), 2)
                    }
                }
                // Rectangles are rebuilt from the left-top (index 0) and right-bottom (index 2)
                // corners; the other two corners carry nothing needed and are skipped.
                DrawUtil.XML_LEFTTOP.equals(qName, true) -> {
                    if ("rect".equals(layer?.drawType, true)) {
                        val point = sb.toString().split(DrawUtil.XML_SPLIT).toTypedArray()
                        layer?.setCurPoint(point.get(0).toFloat(), point.get(1).toFloat(), 0)
                    }
                }
                DrawUtil.XML_RIGHTTOP.equals(qName, true) -> {
                }
                DrawUtil.XML_RIGHTBOTTOM.equals(qName, true) -> {
                    if ("rect".equals(layer?.drawType, true)) {
                        val point = sb.toString().split(DrawUtil.XML_SPLIT).toTypedArray()
                        layer?.setCurPoint(point.get(0).toFloat(), point.get(1).toFloat(), 2)
                    }
                }
                DrawUtil.XML_LEFTBOTTOM.equals(qName, true) -> {
                }
                DrawUtil.XML_TEXT.equals(qName, true) -> {
                    layer?.text = sb.toString()
                }
                DrawUtil.XML_BGCOLOR.equals(qName, true) -> {
                    val bgcolor = sb.toString().split(DrawUtil.XML_SPLIT).toTypedArray()
                    layer?.textBgColor = Color.argb(bgcolor.get(0).toInt(), bgcolor.get(1).toInt(), bgcolor.get(2).toInt(), bgcolor.get(3).toInt())
                }
                DrawUtil.XML_PAGE.equals(qName, true) -> {
                    this@PdfEditorControl.mapPageInfo[pageinfo!!.pageno.toString()] = pageinfo!!
                }
                DrawUtil.XML_ITEM.equals(qName, true) -> {
                    this@PdfEditorControl.listLayerAll.add(layer!!)
                }
            }
        }

        @Throws(SAXException::class)
        override fun characters(ch:CharArray, start:Int, length:Int) {
            sb!!.append(ch, start, length)
        }
    }
}
