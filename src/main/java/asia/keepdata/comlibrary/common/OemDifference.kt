package asia.keepdata.comlibrary.common

import android.content.res.Resources
import asia.keepdata.BuildConfig
import asia.keepdata.comlibrary.R

/**
 * The providers (OEM variants) the app is built for. OemDifference.PROVIDE_CODE names this
 * build's one.
 */
enum class KpOemId {
    OCE,
    KEEPDATA,
    FLEXWP,
    ENET,
    FUSION,
    K_OPTI
}

/**
 * What differs between the OEM variants of the app: default settings, icons, labels, the theme and
 * the switches that show or hide parts of the screens. This build is the variant of isDataBasket,
 * as its application id says; the flags of the other variants are false.
 */
object OemDifference {

    val isDataBasket: Boolean = BuildConfig.APPLICATION_ID == "asia.keepdata.databasket"
    val isSureAx: Boolean = false
    fun isBizCube(): Boolean = false
    fun isInet(): Boolean = false

    val PROVIDE_CODE: KpOemId = KpOemId.KEEPDATA

    /**
     * Tablet layouts are used on screens whose smallest width is 600dp or more.
     */
    fun isTablet(): Boolean {
        return Resources.getSystem().configuration.smallestScreenWidthDp >= 600
    }

    /* Default settings */

    // The servers are entered by the user in the server settings.
    const val DFT_AUTH_SERVER_NAME = ""
    const val DFT_AUTH_SERVER_PORT = "443"
    const val DFT_STORAGE_SERVER_NAME = ""
    const val DFT_STORAGE_SERVER_PORT = "443"

    /**
     * The top menu's default look: 0 is a list, any other value tiles.
     */
    const val DFT_TOP_STYLE = 1

    /* Switches */

    // The company code has no field of its own: it is typed as "user@company".
    fun dispCorpId(): Boolean = false
    fun dispPasswordReset(): Boolean = true
    fun dispPrivacyPolicy(): Boolean = true
    fun dispServerInfo(): Boolean = true
    fun dispIncomingLog(): Boolean = true
    fun dispIncomingToast(): Boolean = true
    fun dispPushMessage(): Boolean = true
    fun dispTrash(): Boolean = true
    fun useBusyoInsteadOfGroup(): Boolean = false

    /**
     * True opens helpUrl in the browser; false shows it in the app's help screen.
     */
    fun starHelpByIntent(): Boolean = false

    /**
     * The help menu item: 0 shown, 1 disabled, 2 hidden.
     */
    fun helpStyle(): Int = 0

    /**
     * The top menu's look: 0 list, 1 tiles, 2 the user's choice (KpPreferences.topMenuType).
     */
    fun topStyle(): Int = 2

    /**
     * Whether the files of FileTypeAnalyzer.isDocuWorks may still be opened in other apps when
     * sending files to other apps is restricted.
     */
    val canToDocuWorks: Boolean = false

    /**
     * The host name put in web download links.
     */
    fun webLinkServerName(authServerName: String): String = authServerName

    /* Theme and labels */

    val appLoginTheme: Int = R.style.LoginTheme
    val appName: Int = R.string.app_name
    val appTitle: Int = R.string.app_name
    val userAgentName: Int = R.string.user_agent_name
    val helpUrl: Int = R.string.oem_help_url
    val labelKigyoCode: Int = R.string.oem_label_kigyo_code
    val menuShareFolder: Int = R.string.folder_share
    val menuWebLink: Int = R.string.title_web_link
    val messagePersonalInfo: Int = R.string.oem_message_personal_info
    // Takes the department name.
    val phoneGroupBusyoName: Int = R.string.oem_phone_group_busyo_name
    val shareRangeKigyo: Int = R.string.oem_share_range_kigyo
    val shareRangeBusyo: Int = R.string.oem_share_range_busyo
    val shareRangePersonal: Int = R.string.oem_share_range_personal
    val titleSelectBusyo: Int = R.string.oem_title_select_busyo
    val logActionWebLink: Int = R.string.oem_log_action_web_link
    val logActionWebUpLink: Int = R.string.oem_log_action_web_up_link

    /* Icons */

    val titleIcon: Int = R.mipmap.ic_launcher
    val titleIconForTab: Int = R.mipmap.ic_launcher
    val launcherIcon: Int = R.mipmap.ic_launcher

    // The top menu (bitmaps: they are decoded with BitmapFactory).
    val iconTopMenuShare: Int = R.mipmap.oem_ic_top_share
    val iconTopMenuChat: Int = R.mipmap.oem_ic_top_chat
    val iconTopMenuAlbum: Int = R.mipmap.oem_ic_top_album
    val iconTopMenuBinder: Int = R.mipmap.oem_ic_top_binder
    val iconTopMenuTextMemo: Int = R.mipmap.oem_ic_top_memo
    val iconTopMenuVoice: Int = R.mipmap.oem_ic_top_voice
    // The main screen draws today's date over this one.
    val iconTopMenuCalendar: Int = R.mipmap.ic_calendar
    val iconTopMenuPhoneBook: Int = R.mipmap.oem_ic_top_phone_book

    val calTodayIcon: Int = R.mipmap.oem_ic_cal_today
    val createEventIcon: Int = R.mipmap.oem_ic_create_event
    val createCameraIcon: Int = R.mipmap.oem_ic_create_camera
    val createVideoIcon: Int = R.mipmap.oem_ic_create_video
    val createMemoIcon: Int = R.mipmap.oem_ic_create_memo
    val createVoiceIcon: Int = R.mipmap.oem_ic_create_voice

    // The access and call log types.
    val iconFolderLog: Int = R.mipmap.icon_folder
    val iconFileLog: Int = R.mipmap.icon_other
    val iconSchedule: Int = R.mipmap.ic_calendar
    val iconPhonebook: Int = R.mipmap.oem_ic_top_phone_book
    val iconPbGroup: Int = R.mipmap.oem_ic_log_pb_group
    val iconCall: Int = R.mipmap.oem_ic_log_call_out
    val iconIncoming: Int = R.mipmap.oem_ic_log_call_in
    val iconUnknown: Int = R.mipmap.oem_ic_log_unknown

    // Share permissions: green is the user's own range, yellow may be edited, red is read-only.
    val icPermissionGreen: Int = R.mipmap.oem_ic_permission_green
    val icPermissionRed: Int = R.mipmap.ic_permission_red

    /**
     * The owner's icon when others may edit; isLocked picks the variant for a locked file.
     */
    fun icPermissionGreenYellow(isLocked: Boolean): Int {
        return if (isLocked) R.mipmap.oem_ic_permission_green_yellow_lock else R.mipmap.oem_ic_permission_green_yellow
    }

    /**
     * The owner's icon when others may not edit; isLocked picks the variant for a locked file.
     */
    fun icPermissionGreenRed(isLocked: Boolean): Int {
        return if (isLocked) R.mipmap.oem_ic_permission_green_red_lock else R.mipmap.oem_ic_permission_green_red
    }

    /**
     * Another user's item that may be edited; isLocked picks the variant for a locked file.
     */
    fun icPermissionYellow(isLocked: Boolean): Int {
        return if (isLocked) R.mipmap.oem_ic_permission_yellow_lock else R.mipmap.oem_ic_permission_yellow
    }

    /**
     * The tablet's left tabs: 0 calendar, 1 phone book, 2 settings.
     */
    fun mainLeftTabIcon(tagId: Int): Int {
        return when (tagId) {
            0 -> R.mipmap.ic_calendar
            1 -> R.mipmap.oem_ic_top_phone_book
            else -> R.mipmap.oem_ic_tab_setting
        }
    }

    /**
     * The tablet's right tabs: 0 share, 1 chat, 2 album, 3 binder, 4 memo, 5 recorder,
     * 6 uploading files, 7 information, 8 offline.
     */
    fun mainRightTabIcon(index: Int): Int {
        return when (index) {
            0 -> R.mipmap.oem_ic_top_share
            1 -> R.mipmap.oem_ic_top_chat
            2 -> R.mipmap.oem_ic_top_album
            3 -> R.mipmap.oem_ic_top_binder
            4 -> R.mipmap.oem_ic_top_memo
            5 -> R.mipmap.oem_ic_top_voice
            6 -> R.mipmap.oem_ic_tab_upload
            7 -> R.mipmap.oem_ic_tab_info
            else -> R.mipmap.oem_ic_tab_offline
        }
    }

    /**
     * The search button; isActive picks the variant shown while a search is open.
     */
    fun searchIcon(isActive: Boolean): Int {
        return if (isActive) R.mipmap.oem_ic_search_on else R.mipmap.oem_ic_search
    }

    /**
     * The calendar's month buttons: true the previous month, false the next.
     */
    fun selMonthIcon(isPrevious: Boolean): Int {
        return if (isPrevious) R.mipmap.oem_ic_month_prev else R.mipmap.oem_ic_month_next
    }

    /**
     * The recorder's button: true to start recording, false to stop.
     */
    fun recVoiceIcon(isReady: Boolean): Int {
        return if (isReady) R.mipmap.oem_ic_rec_start else R.mipmap.oem_ic_rec_stop
    }

    /**
     * The colour resource of the line under a folder list's path, by top menu index
     * (2 album, 4 memo, 5 recorder, others the folders).
     */
    fun lineColor(topMenuId: Int): Int {
        return when (topMenuId) {
            2 -> R.color.oem_line_album
            4 -> R.color.oem_line_memo
            5 -> R.color.oem_line_audio
            else -> R.color.oem_line_folder
        }
    }
}
