package asia.keepdata.comlibrary.dataclass

import android.graphics.drawable.Drawable

/**
 * One entry of an app list: the apps that can open a file, or the ways to place a call.
 *
 * @param id : Int 項目ID (一覧の位置、又は発信方法の種別)
 */
class OtherAppInfo(val id: Int) {
    var itemIcon: Drawable? = null
    var itemName: String = ""
    // パッケージ名
    var itemDetail: String = ""
    // 発信用のURI、%s に電話番号が入る
    var appUri: String = ""
    var enabled: Boolean = false
    // サービスエラー時にエラーを表示するかどうか
    var displayError: Boolean = false
}
