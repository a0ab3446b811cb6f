package asia.keepdata.comlibrary.dataclass

import android.os.Parcel
import android.os.Parcelable

/**
 * What a viewer or editor screen is opened with, passed in its arguments under "data_info".
 *
 * @param fileName : String 表示するファイル名
 * @param resName : String クラウドのリソース名 (新規作成時は空)
 * @param localPath : String ダウンロード済みのローカルパス (新規作成時は空)
 * @param fullPath : String クラウドのフルパス、又は新規作成先のフォルダ
 */
data class IntentInfo(
    var fileName: String,
    var resName: String = "",
    var localPath: String = "",
    var fullPath: String = ""
) : Parcelable {
    // Parcelableの実装
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The field order here must match the read order in createFromParcel.
        parcel.writeString(fileName)
        parcel.writeString(resName)
        parcel.writeString(localPath)
        parcel.writeString(fullPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IntentInfo> {
            override fun createFromParcel(parcel: Parcel): IntentInfo {
                return IntentInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<IntentInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
    //Parcelableはここまで
}
