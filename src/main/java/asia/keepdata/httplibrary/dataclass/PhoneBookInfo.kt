/*
 * Holds one contact or contact group entry, derives its display labels, turns it into XML and
 * passes it between Android components as a Parcelable. One class serves both kinds of entry: a
 * non-empty groupName makes the display properties show group fields instead of the person's name
 * and phone number. getPhoneBookXml writes the contact fields and getPhoneGroupXml writes the
 * group fields, both through the document, element and elementText extensions on an XmlSerializer.
 * writeToParcel and CREATOR.createFromParcel must use the same field order, because parcel values
 * carry no names.
 */
package asia.keepdata.httplibrary.dataclass

import android.os.Parcel
import android.os.Parcelable
import android.util.Xml
import asia.keepdata.httplibrary.extensions.document
import asia.keepdata.httplibrary.extensions.element
import asia.keepdata.httplibrary.extensions.elementText

/**
 * Flags are stored as strings: noDelete "0" means the entry can be deleted and editPermission "1"
 * means it can be edited. createFromParcel passes values in the order of these constructor
 * parameters, so reordering them breaks unparceling.
 */
data class PhoneBookInfo(
        var nameSei: String = "", var nameMei: String = "", var nameKana: String = "",
        var phoneNumber1: String = "", var phoneNumber2: String = "", var phoneNumber3: String = "",
        var mailAddress1: String = "", var mailAddress2: String = "", var mailAddress3: String = "",
        var zipNumber: String = "", var address: String = "",
        var company: String = "", var organize: String = "", var position: String = "",
        var url: String = "", var memo: String = "",
        var groupIndex: String = "",
        var groupName: String = "", var groupDetail: String = "",
        var noDelete: String = "0",
        var isNewGroup: Boolean = false,
        var image: String = "",
        var keyID: String = "0",
        var shareRange: String = "0",
        var shareTarget1: String = "",
        var editPermission: String = "1",
        var isOwner: Boolean = false,
        var authorId: String = "",
        var authorName: String = ""
) : Parcelable {

    /**
     * Example: with an empty groupName, nameSei "A" and nameMei "B", this gives "A B"; with
     * groupName "G", it gives "G".
     */
    val topName: String get() = if(groupName.isNotEmpty()) groupName else fullName()

    val bottomName: String get() {
        return if(groupName.isNotEmpty() ) groupDetail
        else {
            // For a contact, this shows the first non-empty phone slot. If phoneNumber1 is empty
            // and phoneNumber2 is "0312", it yields "0312". It yields "" when no slot is set.
            val numberList = phoneNumberList()
            if (numberList.isNotEmpty()) numberList[0] else ""
        }
    }

    fun fullName(): String{
        // A space is added only when both parts are set, so there is never a leading or trailing
        // space. Returns "" when both parts are empty.
        return if( nameSei.isEmpty() ) nameMei
        else if( nameMei.isEmpty() ) nameSei else java.lang.String.format("%s %s", nameSei, nameMei)
    }

    /**
     * Keeps slot order but skips empty slots, so the list holds zero to three items. An index may
     * not match the field number: if only phoneNumber3 is set, it lands at index 0.
     */
    fun phoneNumberList(): ArrayList<String>{
        val list = arrayListOf<String>()
        if(phoneNumber1.isNotEmpty()) list.add(phoneNumber1)
        if(phoneNumber2.isNotEmpty()) list.add(phoneNumber2)
        if(phoneNumber3.isNotEmpty()) list.add(phoneNumber3)
        return list
    }

    /**
     * Same rule as phoneNumberList: empty mail slots are skipped and the remaining order is kept.
     */
    fun mailList(): ArrayList<String>{
        val list = arrayListOf<String>()
        if(mailAddress1.isNotEmpty()) list.add(mailAddress1)
        if(mailAddress2.isNotEmpty()) list.add(mailAddress2)
        if(mailAddress3.isNotEmpty()) list.add(mailAddress3)
        return list
    }

    /**
     * Only the exact string "0" allows deletion; any other value, including "", blocks it.
     */
    fun canDeleted() = noDelete == "0"

    /**
     * 編集許可を持っているか
     */
    val isEditPermission get() = editPermission == "1"

    /** 連絡先情報をXMLにする */
    fun getPhoneBookXml() : String{
        // A new serializer is made on each call, and the string returned is whatever the document
        // extension builds from it.
        val serizlizer = Xml.newSerializer()
        return serizlizer.document {
            // Several tag names differ from their property names (mailaddres1, mailnumber for
            // zipNumber, title for position, keyid for keyID), so renaming a property leaves the
            // XML unchanged. Group fields, noDelete, isNewGroup, isOwner and the author fields are
            // not written.
            element("PhoneBookItem") {
                elementText("name_sei", nameSei)
                elementText("name_mei", nameMei)
                elementText("name_kana", nameKana)
                elementText("phonenumber1", phoneNumber1)
                elementText("phonenumber2", phoneNumber2)
                elementText("phonenumber3", phoneNumber3)
                elementText("mailaddres1", mailAddress1)
                elementText("mailaddres2", mailAddress2)
                elementText("mailaddres3", mailAddress3)
                elementText("mailnumber", zipNumber)
                elementText("address", address)
                elementText("company", company)
                elementText("organize", organize)
                elementText("title", position)
                elementText("url", url)
                elementText("memo", memo)
                elementText("groupIndex", groupIndex)
                elementText("image", image)
                elementText("keyid", keyID)
                elementText("shareRange", shareRange)
                elementText("shareTarget1", shareTarget1)
                elementText("editpermission", editPermission)
            }
        }
    }

    /** 連絡先グループ情報をXMLにする */
    fun getPhoneGroupXml() : String{
        val serizlizer = Xml.newSerializer()
        return serizlizer.document {
            // Holds only group-level fields plus the sharing and permission values. It uses the
            // same keyid, shareRange, shareTarget1 and editpermission tag names as the contact
            // XML.
            element("PhoneGroupItem") {
                elementText("groupName", groupName)
                elementText("groupDetail", groupDetail)
                elementText("noDelete", noDelete)
                elementText("keyid", keyID)
                elementText("shareRange", shareRange)
                elementText("shareTarget1", shareTarget1)
                elementText("editpermission", editPermission)
            }
        }
    }



    override fun describeContents(): Int {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0
    }

    /**
     * Writes all 29 properties in constructor order. The two Booleans go in as 1 or 0 with
     * writeInt. Adding a property needs a matching write here, a read in createFromParcel and the
     * same constructor position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nameSei)
        parcel.writeString(nameMei)
        parcel.writeString(nameKana)
        parcel.writeString(phoneNumber1)
        parcel.writeString(phoneNumber2)
        parcel.writeString(phoneNumber3)
        parcel.writeString(mailAddress1)
        parcel.writeString(mailAddress2)
        parcel.writeString(mailAddress3)
        parcel.writeString(zipNumber)
        parcel.writeString(address)
        parcel.writeString(company)
        parcel.writeString(organize)
        parcel.writeString(position)
        parcel.writeString(url)
        parcel.writeString(memo)
        parcel.writeString(groupIndex)
        parcel.writeString(groupName)
        parcel.writeString(groupDetail)
        parcel.writeString(noDelete)
        parcel.writeInt(if(isNewGroup) 1 else 0)
        parcel.writeString(image)
        parcel.writeString(keyID)
        parcel.writeString(shareRange)
        parcel.writeString(shareTarget1)
        parcel.writeString(editPermission)
        parcel.writeInt(if(isOwner) 1 else 0)
        parcel.writeString(authorId)
        parcel.writeString(authorName)
    }

    companion object CREATOR : Parcelable.Creator<PhoneBookInfo> {
        override fun createFromParcel(parcel: Parcel): PhoneBookInfo {
            // Reads each value in exactly the order it was written and passes them positionally. A
            // readInt result other than 0 becomes true. The !! operators throw if a string slot
            // comes back null.
            return PhoneBookInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        /**
         * Returns an array of the requested size with every element null, as the
         * Parcelable.Creator contract expects.
         */
        override fun newArray(size: Int): Array<PhoneBookInfo?> {
            return arrayOfNulls(size)
        }
    }


}
