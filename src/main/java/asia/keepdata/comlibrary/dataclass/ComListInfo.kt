/*
 * Holds the three display strings and two icon values of one list row and writes them to and reads
 * them from a Parcel by hand.
 */
package asia.keepdata.comlibrary.dataclass

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * @param topValue : String 上段項目の表示文字列
 * @param middleValue : String 中段項目の表示文字列
 * @param bottomValue : String 下段項目の表示文字列
 * @param iconType : Int アイコン種別　iconPermission の設定により変化
 * @param iconPermission : Int アイコンの表示非表示　iconType の設定により変化
 */
data class ComListInfo(
    val topValue: String,
    val middleValue: String = "",
    val bottomValue: String = "",
    val iconType: Int = -1,
    val iconPermission: Int = -1
): Parcelable {
    // Parcelableの実装
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel, or fields end up in the
        // wrong properties.
        parcel.writeString(topValue)
        parcel.writeString(middleValue)
        parcel.writeString(bottomValue)
        parcel.writeInt(iconType)
        parcel.writeInt(iconPermission)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ComListInfo> {
            override fun createFromParcel(parcel: Parcel): ComListInfo {
                return ComListInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt())
            }

            override fun newArray(size: Int): Array<ComListInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
    //Parcelableはここまで
}
