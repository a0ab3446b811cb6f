/*
 * Reads the EXIF block of a JPEG, pulls a name and description out of an XML user comment, and
 * writes them back together with GPS longitude and latitude. The constructor loads the TIFF EXIF
 * data once into mTiffExif and records whether a longitude is present; parserUserComment,
 * setGpsInfo and getGpsInfo all read that same snapshot. The expected order is construct, then
 * parserUserComment, then adjust mCommentInfo or isSaveGpsInfo, then saveUserComment. Saving
 * builds an output set from the snapshot, replaces the comment and GPS fields, and rewrites the
 * file losslessly to a copy, which replaces the source unless an output path was given.
 */
package asia.keepdata.comlibrary.common

import android.location.Location
import android.util.Xml
import androidx.exifinterface.media.ExifInterface
import asia.keepdata.comlibrary.Logger
import asia.keepdata.httplibrary.extensions.document
import asia.keepdata.httplibrary.extensions.element
import asia.keepdata.httplibrary.extensions.elementCdata
import java.io.File
import java.io.FileOutputStream
import java.io.StringReader
import org.apache.sanselan.Sanselan
import org.apache.sanselan.formats.jpeg.JpegImageMetadata
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter
import org.apache.sanselan.formats.tiff.TiffImageMetadata
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants
import org.apache.sanselan.formats.tiff.constants.GPSTagConstants
import org.apache.sanselan.formats.tiff.write.TiffOutputField
import org.apache.sanselan.formats.tiff.write.TiffOutputSet
import org.xmlpull.v1.XmlPullParser

class CameraExifInfo(val filePath: String) {
    private val logger = Logger(javaClass.simpleName)
    /**
     * Current comment; parserUserComment replaces it and saveUserComment serializes it into the
     * file.
     */
    var mCommentInfo = CommentInfo()
    /**
     * Stays null when loading fails; later calls that dereference it with !! throw, and their
     * catch blocks absorb the exception.
     */
    private var mTiffExif: TiffImageMetadata? = null

    var hasGpsInfo = false

    /**
     * Starts equal to hasGpsInfo; setGpsInfo reads it to decide whether GPS tags are written or
     * stripped.
     */
    var isSaveGpsInfo = false

    companion object {
        /**
         * Wraps both fields in CDATA under an ImageDescription root after passing them through
         * KpUtils.stringToAscII; parserImageCommentXml undoes this with ascIIToString.
         */
        private fun createImageCommentXml(commentInfo: CommentInfo): String {
            return Xml.newSerializer().document {
                element("ImageDescription") {
                    elementCdata("name", KpUtils.stringToAscII(commentInfo.name))
                    elementCdata("description", KpUtils.stringToAscII(commentInfo.description))
                }
            }
        }

        /**
         * Remembers the most recent start tag and assigns any text event that follows to the
         * matching field; unknown tags are ignored and missing ones stay empty.
         */
        private fun parserImageCommentXml(userComment: String): CommentInfo {
            val commentInfo = CommentInfo()
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(userComment))
            var eventType = parser.eventType
            var tagName = ""
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        tagName = parser.name
                    }
                    XmlPullParser.TEXT -> {
                        when (tagName) {
                            "name" -> commentInfo.name = KpUtils.ascIIToString(parser.text)
                            "description" -> commentInfo.description = KpUtils.ascIIToString(parser.text)
                        }
                    }
                }
                eventType = parser.next()
            }
            return commentInfo
        }
    }

    init {
        try {
            val file = File(filePath)
            // If no metadata is found, ExifInterface rewrites the file's attributes once and the
            // read is retried.
            var metadata = Sanselan.getMetadata(file)
            if (metadata == null) {
                ExifInterface(filePath).saveAttributes()
                metadata = Sanselan.getMetadata(file)
                if (metadata == null)
                    logger.e("CameraExifInfoのjpegMetadataはNULLです")
            }

            // Any exception here, including a failed cast, is logged and leaves mTiffExif null and
            // hasGpsInfo false.
            mTiffExif = (metadata as JpegImageMetadata).exif
            hasGpsInfo = getGpsInfo().first
            isSaveGpsInfo = hasGpsInfo
        } catch (e: Exception) {
            e.printStackTrace()
            logger.e("Get TiffExif failed!")
        }
    }

    /**
     * A non-empty input is taken as is; only when both of its fields are empty is the comment read
     * from the file, preferring the user comment tag over the XP comment.
     */
    fun parserUserComment(inputComment: CommentInfo) {
        mCommentInfo = CommentInfo()
        if (inputComment.name.isEmpty() && inputComment.description.isEmpty()) {
            try {
                val userCommentField = mTiffExif!!.findField(ExifTagConstants.EXIF_TAG_USER_COMMENT)
                var value: String?
                if (userCommentField == null) {
                    val xpCommentField = mTiffExif!!.findField(ExifTagConstants.EXIF_TAG_XPCOMMENT) ?: return
                    val data = xpCommentField.value as ByteArray
                    // Keep every other byte of the XP comment
                    val data1 = ByteArray(data.size / 2)
                    for (i in data.indices step 2) {
                        data1[i / 2] = data[i]
                    }
                    value = data1.toString(Charsets.UTF_8)
                } else
                    value = userCommentField.valueDescription

                // Drops the first and last character when the text starts with a quote, so 'abc'
                // becomes abc.
                if (!value.isNullOrEmpty() && value[0] == '\'')
                    value = value.substring(1, value.length - 1)
                if (!value.isNullOrEmpty())
                    mCommentInfo = parserImageCommentXml(value)
            } catch (e: Exception) {
                e.printStackTrace()
                logger.e("Parser userComment xml failed!")
            }
        } else
            mCommentInfo = inputComment
    }

    fun isChangedComment(title: String, comment: String): Boolean {
        // True when either field differs from the stored comment.
        return if (mCommentInfo.name != title) true else (mCommentInfo.description != comment)
    }

    fun saveUserComment(outPath: String?) {
        try {
            val userCommentType = byteArrayOf(0x41, 0x53, 0x43, 0x49, 0x49, 0, 0, 0)
            val xml = createImageCommentXml(mCommentInfo)
            val userCommentByte = xml.toByteArray()
            // The comment value is the fixed 8-byte prefix followed by the XML bytes, so 100 XML
            // bytes give a 108-byte field.
            val userCommentLength = userCommentByte.size + userCommentType.size
            val userCommentValue = ByteArray(userCommentLength)
            val index = userCommentType.size
            System.arraycopy(userCommentType, 0, userCommentValue, 0, index)
            System.arraycopy(userCommentByte, 0, userCommentValue, index, userCommentByte.size)
            val field = TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT, ExifTagConstants.FIELD_TYPE_UNDEFINED, userCommentLength, userCommentValue)

            val outSet = mTiffExif?.outputSet ?: TiffOutputSet()
            val exifDirectory = outSet.orCreateExifDirectory
            // Removing first keeps a single user comment field in the directory.
            exifDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT)
            exifDirectory.add(field)
            setGpsInfo(outSet)
            val file = File(filePath)
            var newPath = outPath
            if (newPath == null)
                // Without an output path the copy goes beside the source, for example a.jpg
                // becomes a-1.jpg, and a path without .jpg gets -1.jpg appended.
                newPath = if (filePath.contains(".jpg")) filePath.replace(".jpg", "-1.jpg") else "$filePath-1.jpg"
            FileOutputStream(newPath).use { outputStream ->
                ExifRewriter().updateExifMetadataLossless(file, outputStream, outSet)
                outputStream.flush()
            }

            // Replace the original file with the rewritten copy
            if (outPath == null) {
                // The rewriter reads the source while writing the copy, so the source can only be
                // deleted after the stream is closed.
                file.delete()
                val tempFile = File(newPath)
                tempFile.renameTo(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Longitude fields are always cleared first and then re-added from the original snapshot, so a
     * file that had a longitude keeps it while its latitude fields stay as they were.
     */
    private fun setGpsInfo(outSet: TiffOutputSet) {
        val exifDirectory = outSet.orCreateGPSDirectory

        exifDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF)
        exifDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE)

        val gpsInfo = getGpsInfo()

        if (isSaveGpsInfo) {
            if (gpsInfo.first) {
                exifDirectory.add(TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF, outSet.byteOrder, gpsInfo.second))
                exifDirectory.add(TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE, outSet.byteOrder, gpsInfo.third))
            } else {
                // When the status is -1 this blocks the calling thread for ten seconds, and fixes
                // are written only if the status then reads 0.
                if (LocationClientManager.locationStatus == -1)
                    Thread.sleep(1000 * 10)
                if (LocationClientManager.locationStatus == 0) {
                    exifDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LATITUDE_REF)
                    exifDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LATITUDE)

                    exifDirectory.add(TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LATITUDE_REF, outSet.byteOrder, if (LocationClientManager.latitude < 0.0) "S" else "N"))
                    // With FORMAT_SECONDS, 35.5 becomes "35:30:0", which splits into degrees,
                    // minutes and seconds. The reference carries the sign, so the value is unsigned.
                    val gpsLatitude = Location.convert(Math.abs(LocationClientManager.latitude), Location.FORMAT_SECONDS)
                    val gpsLatitudeArray = gpsLatitude.split(":")
                    exifDirectory.add(TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LATITUDE, outSet.byteOrder, arrayOf(gpsLatitudeArray[0].toDouble(), gpsLatitudeArray[1].toDouble(), gpsLatitudeArray[2].toDouble())))

                    exifDirectory.add(TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF, outSet.byteOrder, if (LocationClientManager.longitude < 0.0) "W" else "E"))
                    val gpsLongitude = Location.convert(Math.abs(LocationClientManager.longitude), Location.FORMAT_SECONDS)
                    val gpsLongitudeArray = gpsLongitude.split(":")
                    exifDirectory.add(TiffOutputField.create(GPSTagConstants.GPS_TAG_GPS_LONGITUDE, outSet.byteOrder, arrayOf(gpsLongitudeArray[0].toDouble(), gpsLongitudeArray[1].toDouble(), gpsLongitudeArray[2].toDouble())))
                }
            }
        } else {
            // With saving off, both latitude and longitude tags end up removed.
            exifDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LATITUDE_REF)
            exifDirectory.removeField(GPSTagConstants.GPS_TAG_GPS_LATITUDE)
        }
    }

    /**
     * Returns whether a usable longitude exists, its reference string and its component values; a
     * missing reference tag yields false, an empty string and an empty array.
     */
    private fun getGpsInfo(): Triple<Boolean, String, Array<Double>> {
        var gpsLongitudeRef = ""
        var hasNextGpsInfo = false
        var gpsLongitude: Array<Double> = arrayOf()
        try {
            val tagGpsLongitudeRef = mTiffExif!!.findField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE_REF) ?: return Triple(hasNextGpsInfo, gpsLongitudeRef, gpsLongitude)
            val longitudeRef = tagGpsLongitudeRef.stringValue
            gpsLongitude = mTiffExif!!.findField(GPSTagConstants.GPS_TAG_GPS_LONGITUDE).doubleArrayValue.toTypedArray()
            // Usable means fewer than three zero components: [139.0, 45.0, 0.0] has one zero and
            // counts, [0.0, 0.0, 0.0] does not.
            hasNextGpsInfo = gpsLongitude.filter { it == 0.toDouble() }.size < 3
            gpsLongitudeRef = longitudeRef
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Triple(hasNextGpsInfo, gpsLongitudeRef, gpsLongitude)
    }

    /**
     * Mutable pair that serves both as parsed result and as save input.
     */
    data class CommentInfo(var name: String = "", var description: String = "")
}
