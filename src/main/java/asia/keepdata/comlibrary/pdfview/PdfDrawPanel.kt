package asia.keepdata.comlibrary.pdfview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import asia.keepdata.comlibrary.databinding.PdfDrawPanelBinding

/**
 * The note tool bar of the PDF viewer (pdf_draw_panel inflated into this layout). Its buttons pick
 * the editor's draw mode and run its colour, delete, undo, redo and save actions.
 */
class PdfDrawPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val mBinding = PdfDrawPanelBinding.inflate(LayoutInflater.from(context), this, true)
    private var pdfeditor: PdfEditorControl? = null

    /**
     * Each mode button with the draw mode it selects.
     */
    private val modeButtons: List<Pair<ImageButton, DrawUtil.PDFDRAWMODE>> = listOf(
        mBinding.btndrag to DrawUtil.PDFDRAWMODE.DRAG,
        mBinding.btnselect to DrawUtil.PDFDRAWMODE.SELECT,
        mBinding.btnline to DrawUtil.PDFDRAWMODE.LINE,
        mBinding.btnstraight to DrawUtil.PDFDRAWMODE.STRAIGHT,
        mBinding.btnCurveline to DrawUtil.PDFDRAWMODE.CURVE_LINE,
        mBinding.btnrect to DrawUtil.PDFDRAWMODE.RECT,
        mBinding.btnmoji to DrawUtil.PDFDRAWMODE.TEXT
    )

    init {
        for ((button, mode) in modeButtons) {
            button.setOnClickListener {
                pdfeditor?.drawMode = mode
                resetDrawImageButton()
            }
        }
        mBinding.btncolor.setOnClickListener { pdfeditor?.changeColor() }
        mBinding.btndelete.setOnClickListener { pdfeditor?.removeSelectedLayer() }
        mBinding.btnundo.setOnClickListener { pdfeditor?.undo() }
        mBinding.btnredo.setOnClickListener { pdfeditor?.redo() }
        mBinding.btnsave.setOnClickListener { pdfeditor?.saveAndUpload() }
    }

    /**
     * The panel drives this editor; null detaches it, after which the buttons do nothing.
     */
    fun setPdfeditor(editor: PdfEditorControl?) {
        pdfeditor = editor
        editor?.let { mBinding.btncolor.setColor(it.color) }
        resetDrawImageButton()
    }

    /**
     * Marks the button of the editor's current draw mode as selected, and only that one.
     */
    fun resetDrawImageButton() {
        val mode = pdfeditor?.drawMode
        for ((button, buttonMode) in modeButtons) {
            button.isSelected = buttonMode == mode
        }
    }

    fun getViewBinding(): PdfDrawPanelBinding {
        return mBinding
    }
}
