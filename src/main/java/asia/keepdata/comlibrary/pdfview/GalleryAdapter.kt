/*
 * Binds one thumbnail cell per entry of the download queue's dlList, showing that entry's local
 * image, a 1-based page number and a green highlight for the current page. Each ImageView is
 * tagged with its image path before loadBitmap is called, so the later image callback can find the
 * view by that tag in the RecyclerView. A recycled cell that now carries another tag is left
 * alone. Taps are reported to the delegate with the 0-based position.
 */
package asia.keepdata.comlibrary.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import asia.keepdata.comlibrary.R
import asia.keepdata.comlibrary.databinding.PdfGalleyItemBinding

class GalleryAdapter(context: Context, gallery: RecyclerView, dlQueue: DownLoadQueue?): RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    interface GalleryAdapterDelegate{
        fun doHolderItemViewOnClickListener(pos: Int)
    }

    var delegate: GalleryAdapterDelegate? = null

    private var mContext: Context? = context

    private val mGallery: RecyclerView = gallery

    /**
     * Holds a 1-based page number. setCurPageNo only stores it, so the highlight changes only
     * after the cells are bound again.
     */
    private var curPageNo = 1

    private val _inflater = LayoutInflater.from(context)
    private var _dlQueue: DownLoadQueue? = dlQueue

    class ViewHolder(itemView: PdfGalleyItemBinding) : RecyclerView.ViewHolder(itemView.root) {
        val viewBinding = itemView
    }

    fun setCurPageNo(curPageNo: Int) {
        this.curPageNo = curPageNo
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = PdfGalleyItemBinding.inflate(_inflater, parent, false)
        return ViewHolder(binding)
    }

    /**
     * Needs both the queue and dlList to be non-null, or the !! throws.
     */
    override fun getItemCount(): Int {
        return _dlQueue!!.dlList!!.size
    }

    override fun onBindViewHolder(holder: GalleryAdapter.ViewHolder, position: Int) {
        val dlq = _dlQueue!!.dlList!![position]

        val url = dlq.jpgLocalPath

        holder.viewBinding.pdfThumnail.tag = url

            val bitmap: Bitmap? = _dlQueue!!.loadBitmap(mContext,
                url, object : DownLoadQueue.ImageCallback {
                // Runs once the image is ready. Codes 404 and 7 get fixed icons, and any other
                // code shows the given bitmap, which may be null.
                override fun imageCallback(imageBitmap: Bitmap?, imageUrl: String, retCode: Int) {
                    // Looking the view up by tag, rather than keeping the holder, stops a recycled
                    // cell from showing another page's image.
                    val v: View? = mGallery.findViewWithTag(imageUrl)
                    val view = if (v is ImageView) v else null
                    if (view != null) {
                        if (retCode == 404)
                            view.setImageBitmap(BitmapFactory.decodeResource(mContext!!.resources, R.mipmap.icon_pdfthumbnail))
                        else if (retCode == 7)
                            view.setImageBitmap(BitmapFactory.decodeResource(mContext!!.resources, R.mipmap.icon_pagenotsupported))
                        else
                            view.setImageBitmap(imageBitmap)

                        view.invalidate()
                    }
                }
            })

            //表示できるBitmapがない場合は、ダウンロード終了時にコールバックで表示される
            if (dlq.resultCode == 0 && bitmap != null) {
                // The bitmap is shown at once only when the entry's result code is 0 and
                // loadBitmap returned a bitmap. Otherwise the chosen icon stays until the callback
                // replaces it.
                holder.viewBinding.pdfThumnail.setImageBitmap(bitmap)
            } else if (dlq.resultCode == 404) {
                holder.viewBinding.pdfThumnail.setImageResource(R.mipmap.icon_pdfthumbnail)
            } else if (dlq.resultCode == 7) {
                holder.viewBinding.pdfThumnail.setImageResource(R.mipmap.icon_pagenotsupported)
            } else {
                //キューに入っている
                holder.viewBinding.pdfThumnail.setImageResource(R.mipmap.icon_process)
            }

        holder.viewBinding.pdfPage.text = (position + 1).toString()
        // position is 0-based, so current page 3 highlights position 2.
        if (position == curPageNo - 1)
            holder.viewBinding.pdfPage.setTextColor(Color.GREEN)
        else
            holder.viewBinding.pdfPage.setTextColor(Color.WHITE)

        // The position is captured at bind time and passed to the delegate unchanged.
        holder.itemView.setOnClickListener {
            delegate?.doHolderItemViewOnClickListener(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}
