package asia.keepdata.comlibrary.dataclass

import asia.keepdata.httplibrary.dataclass.EventInfo
import asia.keepdata.httplibrary.dataclass.FolderInfo
import asia.keepdata.httplibrary.extensions.toDate

/**
 * Sort orders for the list screens.
 */
object CompareObjects {

    /**
     * sortId as in the sort dialogs: 0/1 name, 2/3 update (or deleted) date, 4/5 size, even
     * ascending and odd descending. The entry named parentName stays first and folders come
     * before files whatever the order. An empty parentName means the list has no parent entry.
     */
    class FileList(private val parentName: String, private val sortId: Int) : Comparator<FolderInfo> {
        private val byKey: Comparator<FolderInfo> = when (sortId / 2) {
            1 -> compareBy { it.updateDate.toDate(DATE_PATTERN)?.time ?: 0L }
            2 -> compareBy { it.fileSize }
            else -> compareBy { it.fName }
        }
        private val comparator: Comparator<FolderInfo> =
            compareBy<FolderInfo> { parentName.isEmpty() || it.fName != parentName }
                .thenBy { it.fileType != "folder" }
                .then(if (sortId % 2 == 1) byKey.reversed() else byKey)

        override fun compare(o1: FolderInfo, o2: FolderInfo): Int {
            return comparator.compare(o1, o2)
        }

        companion object {
            // LastModified の形式
            private const val DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz"
        }
    }

    /**
     * Events of a day: all-day events first, then by start and then by end time.
     */
    class EventList : Comparator<EventInfo> {
        private val comparator: Comparator<EventInfo> =
            compareBy<EventInfo> { !it.isAllDay }
                .thenBy { it.startTime().timeInMillis }
                .thenBy { it.endTime().timeInMillis }

        override fun compare(o1: EventInfo, o2: EventInfo): Int {
            return comparator.compare(o1, o2)
        }
    }
}
