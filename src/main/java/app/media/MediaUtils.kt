/*
 * Collects helpers over Android content providers, bit readers and byte buffers. Each query
 * function reads at most the first row of a cursor inside use, so the cursor closes on every path.
 * queryGroup runs countGroupMembers as a second query when asked. skipBlockData gets its entry
 * count from readVarInt, and writeBuffer falls back to sliceBuffer before committing.
 */
package app.media

import accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.Groups
import android.provider.MediaStore
import androidx.media3.common.util.ParsableBitArray
import checks.ContactFieldReader
import com.google.common.base.Preconditions
import contacts.handlers.getStringOrEmpty
import contacts.handlers.getStringOrNull
import datasource.DataSource
import groups.ContactGroup
import io.ktor.utils.io.core.InsufficientSpaceException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import memory.ByteBufferUtils
import packet.WriteWindow

fun queryMediaMetadata(
    context: Context,
    uri: Uri,
    titleParam: String?,
    typeParam: String?,
    metadata: Boolean
): MutableMap<String, Any?> {
    // The uri key is always present; column data is merged in only when metadata is requested and
    // a first row exists.
    val result = mutableMapOf<String, Any?>("uri" to uri.toString())
    if (metadata) {
        val projectionList = listOf(
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.MIME_TYPE
        )
        val metaMap = context.contentResolver.query(
            uri,
            projectionList.toTypedArray(),
            null, null, null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val dataMap = mutableMapOf<String, Any?>()
                titleParam?.let { dataMap["title"] = it }
                typeParam?.let { dataMap["type"] = it }
                dataMap["hasHapticChannels"] = RingtoneManager.hasHapticChannels(context, uri)

                val columnToKeyList = listOf(
                    MediaStore.Audio.Media.TITLE to "mediaTitle",
                    MediaStore.Audio.Media.ARTIST to "artist",
                    MediaStore.Audio.Media.ALBUM to "album",
                    MediaStore.Audio.Media.DURATION to "duration",
                    MediaStore.Audio.Media.DISPLAY_NAME to "displayName",
                    MediaStore.Audio.Media.SIZE to "size",
                    MediaStore.Audio.Media.DATE_ADDED to "dateAdded",
                    MediaStore.Audio.Media.DATE_MODIFIED to "dateModified",
                    MediaStore.Audio.Media.MIME_TYPE to "mimeType"
                )

                columnToKeyList.forEach { (columnName, key) ->
                    val index = cursor.getColumnIndex(columnName)
                    // Absent columns (index -1) and null cells are skipped, so a missing key means
                    // no value; the four numeric columns are read as Long and the rest as String.
                    if (index >= 0 && !cursor.isNull(index)) {
                        dataMap[key] = when (key) {
                            "duration", "size", "dateAdded", "dateModified" -> cursor.getLong(index)
                            else -> cursor.getString(index)
                        }
                    }
                }
                if (dataMap.isNotEmpty()) dataMap else null
            } else null
        }
        metaMap?.let(result::putAll)
    }
    return result
}

fun DataSource?.closeQuietly() {
    // A null receiver does nothing, and only IOException from close is swallowed; other exceptions
    // still propagate.
    try {
        this?.close()
    } catch (e: IOException) {
        // ignore
    }
}

fun ByteBuffer.copyBufferTo(destination: ByteBuffer, sourceOffset: Int) {
    // Copies exactly destination.remaining() bytes from absolute sourceOffset, ignoring this
    // buffer's position; e.g. 4 bytes free and sourceOffset 10 copy bytes 10 to 13. Only
    // destination's position moves, and arraycopy is used only when both sides have writable
    // backing arrays.
    val byteCount = destination.remaining()
    if (hasArray() && !isReadOnly && destination.hasArray() && !destination.isReadOnly) {
        val destinationPosition = destination.position()
        System.arraycopy(array(), arrayOffset() + sourceOffset, destination.array(), destination.arrayOffset() + destinationPosition, byteCount)
        destination.position(destinationPosition + byteCount)
    } else {
        val dup = duplicate()
        dup.limit(sourceOffset + byteCount)
        dup.position(sourceOffset)
        destination.put(dup)
    }
}

fun countGroupMembers(resolver: ContentResolver, groupId: String): Int {
    val projection = listOf(CommonDataKinds.GroupMembership.CONTACT_ID)
    val selection = "${CommonDataKinds.GroupMembership.MIMETYPE} = ? AND ${CommonDataKinds.GroupMembership.GROUP_ROW_ID} = ?"
    val selectionArgs = arrayOf(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId)
    // Counts distinct non-empty contact ids among the group's membership rows, so duplicates count
    // once; e.g. ids 5, 5, empty and 7 give 2. A null cursor gives 0.
    val uniqueIds = resolver.query(
        Data.CONTENT_URI,
        projection.toTypedArray(),
        selection,
        selectionArgs,
        null
    )?.use { cursor ->
        val ids = if (!cursor.moveToFirst()) {
            emptyList<String>()
        } else {
            val idsList = mutableListOf<String>()
            do {
                idsList.add(cursor.getStringOrEmpty(CommonDataKinds.GroupMembership.CONTACT_ID))
            } while (cursor.moveToNext())
            idsList
        }
        ids.filter { it.isNotEmpty() }.toSet().size
    }
    return uniqueIds ?: 0
}

fun queryGroup(
    contentResolver: ContentResolver,
    groupId: String,
    includeMemberCount: Boolean
): ContactGroup? {
    val projection = listOf(
        Groups._ID,
        Groups.TITLE,
        Groups.ACCOUNT_TYPE,
        Groups.ACCOUNT_NAME
    )
    val selection = "${Groups._ID} = ? AND ${Groups.DELETED} = 0"
    val args = arrayOf(groupId)

    return contentResolver.query(Groups.CONTENT_URI, projection.toTypedArray(), selection, args, null)?.use { cursor ->
        if (!cursor.moveToFirst()) return@use null
        val id = cursor.getStringOrEmpty(Groups._ID)
        val title = cursor.getStringOrEmpty(Groups.TITLE)
        val accountType = cursor.getStringOrNull(Groups.ACCOUNT_TYPE)
        val accountName = cursor.getStringOrNull(Groups.ACCOUNT_NAME)
        // An Account is built only when both type and name are present; a half-filled pair yields
        // a group with no account.
        val account = if (accountType != null && accountName != null) {
            Account(accountType, accountName)
        } else null
        val memberCount = if (includeMemberCount) countGroupMembers(contentResolver, id) else null

        ContactGroup(id, title, account, memberCount)
    }
}

fun queryRingtoneType(context: Context, uri: Uri): String? {
    val projection = listOf(
        MediaStore.Audio.Media.IS_RINGTONE,
        MediaStore.Audio.Media.IS_NOTIFICATION,
        MediaStore.Audio.Media.IS_ALARM
    )
    return context.contentResolver.query(uri, projection.toTypedArray(), null, null, null)?.use { cursor ->
        if (!cursor.moveToFirst()) return@use null
        val ringtoneIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)
        val notificationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)
        val alarmIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)
        // Flags are tested as ringtone, then notification, then alarm, so a file marked both
        // ringtone and alarm reports ringtone; missing columns and values other than 1 fall
        // through to null.
        when {
            ringtoneIndex >= 0 && cursor.getInt(ringtoneIndex) == 1 -> "ringtone"
            notificationIndex >= 0 && cursor.getInt(notificationIndex) == 1 -> "notification"
            alarmIndex >= 0 && cursor.getInt(alarmIndex) == 1 -> "alarm"
            else -> null
        }
    }
}

fun lerp(start: Float, end: Float, progress: Float): Float {
    // Not clamped: progress 0 gives start, 1 gives end, and values outside 0..1 extrapolate; e.g.
    // lerp(10, 20, 0.25) = 7.5 + 5 = 12.5.
    return (1f - progress) * start + progress * end
}

// Reads an escape-coded value: a field of all ones is extended by the next field.
fun readVarInt(reader: ParsableBitArray, n0: Int, n1: Int, n2: Int): Int {
    // Widths up to 31 keep each 1 shl n a positive Int; both checkNoOverflow calls get whether a
    // Long sum survives conversion to Int.
    Preconditions.checkArgument(max(max(n0, n1), n2) <= 31)
    val max1 = (1 shl n0) - 1
    val max2 = (1 shl n1) - 1
    val sum12 = max1.toLong() + max2
    val max12 = sum12.toInt()
    ContactFieldReader.checkNoOverflow("checkedAdd", max1, max2, sum12 == max12.toLong())
    val max3 = 1 shl n2
    val sum123 = max12.toLong() + max3
    ContactFieldReader.checkNoOverflow("checkedAdd", max12, max3, sum123 == sum123.toInt().toLong())
    // Returns -1 whenever fewer bits remain than the next field needs. With widths 5, 8, 16,
    // fields 31 then 10 give 41, and the largest result is 31 + 255 + 65535 = 65821.
    if (reader.bitsLeft() < n0) return -1
    var result = reader.readBits(n0)
    if (result == max1) {
        if (reader.bitsLeft() < n1) return -1
        val next = reader.readBits(n1)
        result += next
        if (next == max2) {
            if (reader.bitsLeft() < n2) return -1
            val final = reader.readBits(n2)
            result += final
        }
    }
    return result
}

fun skipHeaderFlags(reader: ParsableBitArray) {
    // Skips fixed 3-bit and 8-bit fields, then two flags gate optional 5-bit and 6-bit fields, so
    // 13 to 24 bits go; both set gives 3 + 8 + 2 + 5 + 6 = 24.
    reader.skipBits(3)
    reader.skipBits(8)
    val hasBlockDimensions = reader.readBit()
    val hasBlockMapData = reader.readBit()
    if (hasBlockDimensions) {
        reader.skipBits(5)
    }
    if (hasBlockMapData) {
        reader.skipBits(6)
    }
}

fun skipBlockData(reader: ParsableBitArray) {
    // Mode 0 skips 6 bits; other modes take an entry count of readVarInt plus one, which is 0 when
    // readVarInt ran out of bits. Mode 1 entries are 7 bits each, and mode 3 consumes nothing past
    // the count.
    val mode = reader.readBits(2)
    if (mode == 0) {
        reader.skipBits(6)
    } else {
        val samplingCode = readVarInt(reader, 5, 8, 16) + 1
        if (mode == 1) {
            reader.skipBits(samplingCode * 7)
        } else if (mode == 2) {
            // This flag fixes the layout for all entries: set means multiplier 1 with 7-bit and
            // 8-bit fields, clear means multiplier 5 with 5-bit and 6-bit fields.
            val is12Bit = reader.readBit()
            val multiplier = if (is12Bit) 1 else 5
            val zeroRunBits = if (is12Bit) 7 else 5
            val valueBits = if (is12Bit) 8 else 6
            var i = 0
            while (i < samplingCode) {
                var first: Int
                if (reader.readBit()) {
                    reader.skipBits(7)
                    first = 0
                } else {
                    val zeroRun = reader.readBits(2)
                    // The wider field is read only when the 2-bit value is 3, since &&
                    // short-circuits; one more bit follows only if that field is non-zero.
                    if (zeroRun == 3 && reader.readBits(zeroRunBits) * multiplier != 0) {
                        reader.skipBit()
                    }
                    first = reader.readBits(valueBits) * multiplier
                    // Values 0 and 180 carry no extra bit; e.g. a 6-bit value 36 times 5 is 180,
                    // so only the trailing bit is skipped.
                    if (first != 0 && first != 180) reader.skipBit()
                    reader.skipBit()
                }
                // A set flag here makes this entry take the next index as well
                if (first != 0 && first != 180 && reader.readBit()) i++
                i++
            }
        }
    }
}

fun ByteBuffer.sliceBuffer(start: Int, byteCount: Int): ByteBuffer {
    // A duplicate keeps this buffer's position and limit unchanged while the slice shares its
    // content from start. The position is set before the limit, so start may not exceed the
    // current limit.
    val dup = duplicate()
    dup.position(start)
    dup.limit(start + byteCount)
    return dup.slice()
}

fun WriteWindow.writeBuffer(buffer: ByteBuffer) {
    val delta = buffer.remaining()
    // Fails before copying when space is short; e.g. 10 bytes against 8 free throws with 10 and 8.
    val remaining = limit - writePosition
    if (remaining < delta) {
        throw InsufficientSpaceException("buffer content", delta, remaining)
    }

    // An array-backed writable source is wrapped as a big-endian slice for ByteBufferUtils.copyTo,
    // and its position is then set to its limit to mark the bytes consumed; otherwise put advances
    // the source itself.
    if (buffer.hasArray() && !buffer.isReadOnly) {
        val bArray = buffer.array()
        val arrayOffset = buffer.arrayOffset() + buffer.position()
        val length = buffer.remaining()
        val tmpBuffer = ByteBuffer.wrap(bArray, arrayOffset, length).slice().order(ByteOrder.BIG_ENDIAN)
        ByteBufferUtils.copyTo(tmpBuffer, memory, 0, length, writePosition)
        buffer.position(buffer.limit())
    } else {
        memory.sliceBuffer(writePosition, buffer.remaining()).put(buffer)
    }

    // Commits delta, taken before the copy, since both paths leave the source with nothing
    // remaining.
    commitWritten(delta)
}
