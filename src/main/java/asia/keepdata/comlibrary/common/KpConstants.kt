package asia.keepdata.comlibrary.common

/**
 * Keys and enums shared by the screens, the dialogs and the async models.
 */
object KpConstants {

    /**
     * Bundle key of the folder id a list fragment opens.
     */
    const val ARG_FOLDER_ID = "folder_id"

    /**
     * What a host screen opens. Passed through bundles with putSerializable.
     */
    enum class OpenType {
        ALBUM_IMPORT,
        AUDIO,
        AUDIO_PLAY,
        BINDER_MEMO,
        BINDER_MEMO_LIST,
        CHAT_MEMO,
        CHAT_MESSAGE_LIST,
        EVENT,
        EVENT_LIST,
        LOG_LIST,
        HTML,
        MEMO,
        PB_IMAGE_SELECT,
        PB_LIST,
        PDF_VIEW,
        VIDEO_PLAY
    }

    /**
     * The operation a menu item, a server call or an error message belongs to.
     */
    enum class ActionId {
        // Files and folders
        ADD_FAVORITE,
        COPY,
        COPY_FROM_OTHER,
        CUT_OUT,
        DELETE_FILE,
        DELETE_UPLOAD,
        LINK,
        LOCK_FILE,
        LOCK_OPEN_FILE,
        MAKE_FOLDER,
        MOVE_FROM_TRASH,
        MOVE_TO_TRASH,
        OPEN_FILE,
        OPEN_IN_FILE,
        OPEN_POSITION,
        PASTE_FILE,
        PERMISSION,
        SEND_MAIL,
        // Calendar events
        ADD_EVENT,
        UPDATE_EVENT,
        DELETE_EVENT,
        // Phone book
        ADD_GROUP,
        ADD_PHONE,
        UPDATE_GROUP,
        DELETE_GROUP,
        UPDATE_PHONE,
        DELETE_PHONE
    }

    /**
     * How a chat or binder list is read: the current entries, or the older ones grouped by year,
     * by month, or as the memos of one month.
     */
    enum class ReadingType {
        NORMAL,
        OLD_YEARS,
        OLD_MONTHS,
        OLD_MEMO
    }

    /**
     * The call-out services. rawValue is the number of the service's key in KpPrefsCallType
     * (CALL_STANDARD "01", CALL_050PLUS "02" ...).
     */
    enum class CallWith(val rawValue: Int) {
        STANDARD(1),
        ZERO50_PLUS(2),
        MOBILE_CHOICE(3),
        MOBILE_CHOICE_050(4),
        SMARTALK(5),
        SIP(6),
        RECORDING(8),
        LALACALL(9)
    }
}
