/*
 * EventInfo holds one calendar event, with its start and end split into year, 1-based month, day,
 * hour and minute ints next to detail, sharing and ownership strings. Calendars move into the ints
 * through initDate or the setStart/EndYmdHhMm setters, and startTime and endTime rebuild Calendars
 * from them, which dispEventTime then formats. The same fields travel between Android components
 * through writeToParcel and CREATOR, which must keep one field order, and getEventXml writes a
 * subset as a CalendarEventInfo XML document.
 */
package asia.keepdata.httplibrary.dataclass

import android.os.Parcel
import android.os.Parcelable
import android.util.Xml
import asia.keepdata.httplibrary.extensions.document
import asia.keepdata.httplibrary.extensions.element
import asia.keepdata.httplibrary.extensions.elementText
import asia.keepdata.httplibrary.extensions.toDate
import asia.keepdata.httplibrary.extensions.toString
import java.util.Calendar
import java.util.Locale

/**
 * A startYear or endYear of 0 marks that side as unset, so startTime and endTime fall back to
 * times based on the current clock. The booleans hasAm and hasPm are carried only through the
 * parcel.
 */
data class EventInfo(
    var isAllDay: Boolean = false,
    var startYear: Int = 0,
    var startMonth: Int = 0,
    var startDay: Int = 0,
    var beginHour: Int = 0,
    var beginMin: Int = 0,
    var endYear: Int = 0,
    var endMonth: Int = 0,
    var endDay: Int = 0,
    var endHour: Int = 0,
    var endMin: Int = 0,
    var half: String = "",
    var eventDetail: String = "",
    var position: String = "",
    var keyID: String = "0",
    var shareRange: String = "0",
    var shareTarget1: String = "",
    var shareTarget2: String = "",
    var shareTarget3: String = "",
    var editPermission: String = "1",
    var ownerId: String = "",
    var ownerName: String = "",
    var authorId: String = "",
    var authorName: String = "",
    var dayCode: String = "",
    var hasAm: Boolean = false,
    var hasPm: Boolean = false
) : Parcelable {

    /**
     * Sets the start on the given date, one hour after the current hour, at minute 0, and the end
     * one hour after the start. Calendar is lenient by default, so an hour past 23 rolls into the
     * next day. At 23:10, for example, the start becomes 00:00 and the end 01:00 on the day after
     * dateStr.
     */
    fun initDate(dateStr: String) {
        val tgtCal = Calendar.getInstance()
        // If toDate yields null for a string that does not fit yyyy/MM/dd, the !! throws a
        // NullPointerException.
        tgtCal.time = dateStr.toDate("yyyy/MM/dd")!!
        val current = Calendar.getInstance()
        // 1時間たしておく
        tgtCal[Calendar.HOUR_OF_DAY] = current[Calendar.HOUR_OF_DAY] + 1
        // Seconds and milliseconds keep the values from when the Calendar was made, because only
        // the hour and minute are reset.
        tgtCal[Calendar.MINUTE] = 0
        setStartYmdHhMm(tgtCal)
        tgtCal.add(Calendar.HOUR_OF_DAY, 1)
        setEndYmdHhMm(tgtCal)
    }

    /**
     * Builds a fresh Calendar for the start. With startYear 0 it is the next full hour, so at
     * 14:35 it gives 15:00 today. All-day events are forced to 00:00, whichever branch ran.
     */
    fun startTime(): Calendar {
        val sDateCal = Calendar.getInstance()
        if (startYear == 0) {
            sDateCal[Calendar.HOUR_OF_DAY] = sDateCal[Calendar.HOUR_OF_DAY] + 1
            sDateCal[Calendar.MINUTE] = 0
        } else {
            sDateCal.set(Calendar.YEAR, startYear)
            sDateCal.set(Calendar.MONTH, startMonth - 1)
            sDateCal.set(Calendar.DAY_OF_MONTH, startDay)
            sDateCal.set(Calendar.HOUR_OF_DAY, beginHour)
            sDateCal.set(Calendar.MINUTE, beginMin)
        }
        if (isAllDay) {
            sDateCal[Calendar.HOUR_OF_DAY] = 0
            sDateCal[Calendar.MINUTE] = 0
        }
        return sDateCal
    }

    /**
     * The end counterpart of startTime. Its fallback is two hours ahead, one hour after the
     * fallback start, so at 14:35 it gives 16:00. All-day events end at 23:59.
     */
    fun endTime(): Calendar {
        val eDateCal = Calendar.getInstance()
        if (endYear == 0) {
            eDateCal[Calendar.HOUR_OF_DAY] = eDateCal[Calendar.HOUR_OF_DAY] + 2
            eDateCal[Calendar.MINUTE] = 0
        } else {
            eDateCal.set(Calendar.YEAR, endYear)
            eDateCal.set(Calendar.MONTH, endMonth - 1)
            eDateCal.set(Calendar.DAY_OF_MONTH, endDay)
            eDateCal.set(Calendar.HOUR_OF_DAY, endHour)
            eDateCal.set(Calendar.MINUTE, endMin)
        }
        if (isAllDay) {
            eDateCal[Calendar.HOUR_OF_DAY] = 23
            eDateCal[Calendar.MINUTE] = 59
        }
        return eDateCal
    }

    /**
     * Calendar.MONTH counts from 0, so March reads as 2 and is stored as 3. startTime and endTime
     * subtract the 1 again.
     */
    fun setStartYmdHhMm(sDateCal: Calendar) {
        startYear = sDateCal[Calendar.YEAR]
        startMonth = sDateCal[Calendar.MONTH] + 1
        startDay = sDateCal[Calendar.DAY_OF_MONTH]
        beginHour = sDateCal[Calendar.HOUR_OF_DAY]
        beginMin = sDateCal[Calendar.MINUTE]
    }

    /**
     * Same mapping as setStartYmdHhMm, written to the end fields.
     */
    fun setEndYmdHhMm(eDateCal: Calendar) {
        endYear = eDateCal[Calendar.YEAR]
        endMonth = eDateCal[Calendar.MONTH] + 1
        endDay = eDateCal[Calendar.DAY_OF_MONTH]
        endHour = eDateCal[Calendar.HOUR_OF_DAY]
        endMin = eDateCal[Calendar.MINUTE]
    }

    /**
     * The start always shows only HH:mm, and the end shows as much date as differs. In a Japanese
     * locale a different year gives "yyyy/MM/dd HH:mm", and another month or day keeps "MM/dd
     * HH:mm". Other locales use "MMM dd, yyyy HH:mm" or "MMM dd HH:mm". Same-day events show just
     * "HH:mm - HH:mm".
     */
    fun dispEventTime(): String {
        val isJapan = Locale.getDefault().language == Locale.JAPAN.language
        var tformat = "MM/dd HH:mm"
        // The comparisons use the raw fields, not the Calendars from startTime and endTime.
        if (startYear != endYear) {
            tformat =
                if (isJapan) "yyyy/MM/dd HH:mm" else "MMM dd, yyyy HH:mm"
        } else if (startMonth != endMonth) {
            if (!isJapan) {
                tformat = "MMM dd HH:mm"
            }
        } else if (startDay != endDay) {
            if (!isJapan) {
                tformat = "MMM dd HH:mm"
            }
        } else {
            tformat = "HH:mm"
        }
        return String.format(
            "%s - %s",
            startTime().toString("HH:mm"),
            endTime().toString(tformat)
        )
    }

    /**
     * Only the exact string "1" grants edit permission, and "1" is also the default.
     */
    val isEditPermission: Boolean get() {
        return editPermission == "1"
    }

    /**
     * A plain string comparison, so an empty ownerId matches an empty currUserId.
     */
    fun isOwner(currUserId: String): Boolean {
        return ownerId == currUserId
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans go out as 1 or 0 ints. Any change to this order or to the field types must be made
     * the same way in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isAllDay) 1 else 0)
        out.writeInt(startYear)
        out.writeInt(startMonth)
        out.writeInt(startDay)
        out.writeInt(beginHour)
        out.writeInt(beginMin)
        out.writeInt(endYear)
        out.writeInt(endMonth)
        out.writeInt(endDay)
        out.writeInt(endHour)
        out.writeInt(endMin)
        out.writeString(half)
        out.writeString(eventDetail)
        out.writeString(position)
        out.writeString(keyID)
        out.writeString(shareRange)
        out.writeString(shareTarget1)
        out.writeString(shareTarget2)
        out.writeString(shareTarget3)
        out.writeString(editPermission)
        out.writeString(ownerId)
        out.writeString(ownerName)
        out.writeString(authorId)
        out.writeString(authorName)
        out.writeString(dayCode)
        out.writeInt(if (hasAm) 1 else 0)
        out.writeInt(if (hasPm) 1 else 0)
    }

    // event data as XML
    fun getEventXml(): String {
        // Years are written unpadded and every other number as two digits, so month 3 becomes "03"
        // and minute 5 becomes "05". half, owner, author, dayCode, hasAm and hasPm are left out.
        val serializer = Xml.newSerializer()
        return serializer.document {
            element("CalendarEventInfo") {
                elementText("startyear", startYear.toString())
                elementText("startmonth", String.format("%02d", startMonth))
                elementText("startday", String.format("%02d", startDay))
                elementText("endyear", endYear.toString())
                elementText("endmonth", String.format("%02d", endMonth))
                elementText("endday", String.format("%02d", endDay))
                elementText("beginHour", String.format("%02d", beginHour))
                elementText("endHour", String.format("%02d", endHour))
                elementText("beginMin", String.format("%02d", beginMin))
                elementText("endMin", String.format("%02d", endMin))
                elementText("isAllday", if (isAllDay) "1" else "0")
                elementText("eventDetail", eventDetail)
                elementText("position", position)
                elementText("keyid", keyID)
                elementText("shareRange", shareRange)
                elementText("shareTarget1", shareTarget1)
                elementText("shareTarget2", shareTarget2)
                elementText("shareTarget3", shareTarget3)
                elementText("editpermission", editPermission)
            }
        }
    }

    /**
     * The companion is named CREATOR so that the Parcelable machinery can find it as a static
     * field. Its reads mirror writeToParcel one for one.
     */
    companion object CREATOR : Parcelable.Creator<EventInfo> {
        override fun createFromParcel(parcel: Parcel): EventInfo {
            return EventInfo(
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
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
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an empty array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<EventInfo?> {
            return arrayOfNulls(size)
        }
    }
}
