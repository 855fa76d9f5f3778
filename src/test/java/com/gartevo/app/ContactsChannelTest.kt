package com.gartevo.app

import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import channel.MethodCall
import com.android.providers.blockednumber.BlockedNumberProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Android's provider when the app is not the default dialer. */
class RefusingBlockedNumbers : BlockedNumberProvider() {
    /**
     * Every insert fails, so any blockNumbers call ends in a SecurityException.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw SecurityException("not the default dialer")
}

@RunWith(RobolectricTestRunner::class)
class ContactsChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Sends as Dart does and waits for the reply the handler posts back to the main thread. */
    private fun send(method: String, args: Any? = null): Any? {
        // The sentinel tells "no reply yet" apart from a null reply, which means not implemented.
        var reply: Any? = "no reply"
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send("com.gartevo.app/contacts", MethodCall(method, args)) { reply = it }
        // Tries up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds.
        // After that it returns whatever it has, which is the sentinel if nothing came.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reply != "no reply") return reply
            Thread.sleep(10)
        }
        return reply
    }

    @Test
    fun blocksListsChecksAndUnblocksNumbers() {
        Robolectric.setupContentProvider(BlockedNumberProvider::class.java, "com.android.blockednumber")
        // With the SIM country set to us, "650-555-1234" can be turned into +16505551234.
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us")
        // The non-string 7 in the list does not fail the call; only the string ends up stored, as
        // the listing shows.
        assertEquals(listOf(null), send("blockNumbers", mapOf("numbers" to listOf("650-555-1234", 7))))
        assertEquals(listOf(listOf(mapOf("original" to "650-555-1234", "e164" to "+16505551234"))), send("getBlockedNumbers"))
        assertEquals(listOf(true), send("isBlocked", mapOf("number" to "650-555-1234")))
        assertEquals(listOf(null), send("unblockNumbers", mapOf("numbers" to listOf("650-555-1234"))))
        assertEquals(listOf(false), send("isBlocked", mapOf("number" to "650-555-1234")))

        Robolectric.setupContentProvider(RefusingBlockedNumbers::class.java, "com.android.blockednumber")
        // The SecurityException becomes error code security_error, with the message prefixed by
        // the method name and null details.
        assertEquals(listOf("security_error", "Failed to handle blockNumbers: not the default dialer", null), send("blockNumbers", mapOf("numbers" to listOf("1"))))
    }

    @Test
    fun failuresUnknownMethodsAndTheContactsScreen() {
        // No provider: unblock's reply bundle is null, and the NullPointerException becomes an error reply.
        val error = send("unblockNumbers", mapOf("numbers" to listOf("1"))) as List<*>
        assertEquals("flutter_contacts_error", error[0])
        // With no provider, isBlocked answers false rather than an error.
        assertEquals(listOf(false), send("isBlocked", mapOf("number" to "1")))
        assertNull(send("getContacts"))

        // editContact replies with a null success and starts ACTION_EDIT on the contacts URI with
        // the id appended.
        assertEquals(listOf(null), send("editContact", mapOf("id" to "42")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.intent.action.EDIT", started.action)
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42"), started.data)
    }
}
