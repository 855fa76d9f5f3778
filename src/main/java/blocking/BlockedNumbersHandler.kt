/*
 * Handles one of four blocked-number operations, picked by mode, against the system
 * BlockedNumberContract provider: 0 blocks the given numbers, 1 lists every blocked entry, 2
 * checks whether one number is blocked, and any other value unblocks the given numbers. Arguments
 * come from the MethodCall through CallArguments. Every branch ends by handing one value to
 * sendSuccess: null after blocking or unblocking, a list of maps after listing, a Boolean after a
 * check.
 */
package blocking

import android.content.ContentValues
import android.content.Context
import android.provider.BlockedNumberContract
import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import androidx.media3.common.CallArguments
import app.models.ResultSink
import contacts.handlers.BaseContactsHandler
import contacts.handlers.getStringOrNull
import phones.PhoneEntry
import channel.MethodCall
import java.util.Locale
import java.util.concurrent.ExecutorService

class BlockedNumbersHandler(
    context: Context,
    executor: ExecutorService,
    val mode: Int
) : BaseContactsHandler(context, executor) {
    override val errorCode: String = "security_error"

    override fun invokeCall(call: MethodCall, result: ResultSink) {
        when (mode) {
            0 -> {
                // Argument elements that are not strings are silently dropped by filterIsInstance,
                // so a mixed list blocks only its string entries.
                val numbers = (CallArguments.requireArgument(call, "call", result, "result", "numbers") as Iterable<*>)
                    .filterIsInstance<String>()
                for (original in numbers) {
                    // The country is looked up again for each number. The SIM country is preferred
                    // and the network country is the fallback when it is missing or empty.
                    // Locale.ROOT keeps uppercasing independent of the device locale.
                    val countryIso = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                        ?.let { tm -> tm.simCountryIso?.ifEmpty { null } ?: tm.networkCountryIso }
                        ?.uppercase(Locale.ROOT)
                    // e164 stays null when no country could be found. It is also null when
                    // formatNumberToE164 cannot format the number for that country.
                    val e164 = countryIso?.let { iso ->
                        PhoneNumberUtils.formatNumberToE164(original, iso)
                    }
                    val values = ContentValues().apply {
                        put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, original)
                        // The E.164 column is only set when formatting worked, so the stored row
                        // may hold the original number alone.
                        if (e164 != null) {
                            put(BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER, e164)
                        }
                    }
                    // Each number is a separate insert and its result is ignored, so numbers
                    // inserted before an exception stay blocked.
                    context.contentResolver.insert(
                        BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                        values
                    )
                }
                sendSuccess(result, null)
            }
            1 -> {
                val cursor = context.contentResolver.query(
                    BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                    arrayOf(
                        BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER,
                        BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER
                    ),
                    null,
                    null,
                    null
                )
                // A null cursor leaves entries null, which becomes an empty list below. An empty
                // cursor fails moveToFirst and also yields no entries.
                val entries = cursor?.use { row ->
                    val found = if (!row.moveToFirst()) {
                        emptyList<PhoneEntry?>()
                    } else {
                        buildList<PhoneEntry?> {
                            do {
                                val original = row.getStringOrNull(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER)
                                val e164 = row.getStringOrNull(BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER)
                                add(
                                    if (original != null || e164 != null) {
                                        PhoneEntry(
                                            original = original ?: e164 ?: "",
                                            e164 = e164
                                        )
                                    } else {
                                        null
                                    }
                                )
                            } while (row.moveToNext())
                        }
                    }
                    found.filterNotNull()
                }
                val numbers = (entries ?: emptyList()).map { it.toMap() }
                sendSuccess(result, numbers)
            }
            2 -> {
                // The provider decides the match itself, so the caller passes the number as given,
                // without normalising it.
                val isBlocked = BlockedNumberContract.isBlocked(
                    context,
                    CallArguments.requireArgument(call, "call", result, "result", "number") as String
                )
                sendSuccess(result, isBlocked)
            }
            else -> {
                val numbers = (CallArguments.requireArgument(call, "call", result, "result", "numbers") as Iterable<*>)
                    .filterIsInstance<String>()
                for (number in numbers) {
                    // Unblocking a number that has no entry removes nothing and does not stop the
                    // loop.
                    BlockedNumberContract.unblock(context, number)
                }
                sendSuccess(result, null)
            }
        }
    }
}
