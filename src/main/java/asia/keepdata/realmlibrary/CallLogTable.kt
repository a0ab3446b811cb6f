/*
 * Realm record of one call; getCallLogXml renders it as a Log document whose Type comes from
 * callType and whose numbered elements carry the date, the given name, the number and callWith.
 */
package asia.keepdata.realmlibrary

import android.util.Xml
import asia.keepdata.httplibrary.extensions.document
import asia.keepdata.httplibrary.extensions.element
import asia.keepdata.httplibrary.extensions.elementText
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CallLogTable(@PrimaryKey var rowId: Int = 0) : RealmObject() {
    var callDate: String = ""
    var originalNumber: String = ""
    var telNumber: String = ""
    var callType: Int = 99
    var callWith: String = ""

    fun getCallLogXml(telName: String): String {
        return Xml.newSerializer().document {
            element("Log") {
                // The default 99 gives callin and 98 gives callinext; every other code gives
                // callout.
                elementText("Type", when (callType) {
                    99 -> "callin"
                    98 -> "callinext"
                    else -> "callout"
                })
                elementText("element1", callDate)
                elementText("element2", telName)
                elementText("element3", telNumber)
                elementText("element4", callWith)
            }
        }
    }
}
