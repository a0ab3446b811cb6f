package asia.keepdata.comlibrary.common

import android.content.Context
import asia.keepdata.comlibrary.R
import asia.keepdata.httplibrary.dataclass.FolderInfo

/**
 * Splits a folder list into pages of R.integer.common_folder_list_page_size entries and keeps the
 * current page. Pages are numbered from 1; a new manager starts on page 1. An empty list has no
 * page: totalPageCount() is 0, getCurrPageNo() is 0 and every page request returns an empty list.
 */
class PageManager(context: Context, private val dataList: List<FolderInfo>) {

    private val pageSize = context.resources.getInteger(R.integer.common_folder_list_page_size)
    private var currPageNo = if (dataList.isEmpty()) 0 else 1

    fun totalPageCount(): Int {
        return (dataList.size + pageSize - 1) / pageSize
    }

    fun getCurrPageNo(): Int {
        return currPageNo
    }

    fun hasPrePage(): Boolean {
        return currPageNo > 1
    }

    fun hasNextPage(): Boolean {
        return currPageNo < totalPageCount()
    }

    fun getCurrDataList(): List<FolderInfo> {
        return getCurrDataList(currPageNo)
    }

    /**
     * Makes pageNo the current page and returns its entries. A number outside 1..totalPageCount()
     * is moved to the nearest page.
     */
    fun getCurrDataList(pageNo: Int): List<FolderInfo> {
        if (dataList.isEmpty()) {
            return emptyList()
        }
        currPageNo = pageNo.coerceIn(1, totalPageCount())
        val from = (currPageNo - 1) * pageSize
        return dataList.subList(from, minOf(from + pageSize, dataList.size)).toList()
    }

    fun toHeadPage(): List<FolderInfo> {
        return getCurrDataList(1)
    }

    fun toPrePage(): List<FolderInfo> {
        return getCurrDataList(currPageNo - 1)
    }

    fun toNextPage(): List<FolderInfo> {
        return getCurrDataList(currPageNo + 1)
    }

    fun toLastPage(): List<FolderInfo> {
        return getCurrDataList(totalPageCount())
    }
}
