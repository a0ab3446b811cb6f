/*
 * Mutable value holders for shortcut link data and for error code and message pairs.
 */
package asia.keepdata.httplibrary.dataclass

class InternalData {
    data class ShortCutInfo(
        var linkType: String = "",
        var ownerID: String = "",
        var linkFullPath: String = "",
        var resourceUrl: String = ""
    ){
        /**
         * True only when linkType is "0" or "2"; any other value, including the default, reads as
         * not a folder.
         */
        val isFolder: Boolean get() {
            return linkType == "0" || linkType == "2"
        }
    }


    data class ErrorInfo(
        var code: String = "",
        var message: String = ""
    )
}
