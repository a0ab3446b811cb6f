package asia.keepdata.comlibrary.dataclass

/**
 * The server and proxy settings entered together and stored by KpPreferences.saveServerInfo.
 */
data class SettingInfo(
    val authServerName: String,
    val authServerPort: String,
    val storageServerName: String,
    val storageServerPort: String,
    val isUseProxy: Boolean,
    val proxyServerName: String,
    val proxyServerPort: String,
    val proxyUserId: String,
    val proxyPassword: String
)
