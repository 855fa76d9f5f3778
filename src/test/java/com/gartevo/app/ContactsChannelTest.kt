package com.gartevo.app

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.BlockedNumberContract.BlockedNumbers
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import channel.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The blocked-numbers provider: rows of original and E.164 numbers. */
class FakeBlockedNumbers : ContentProvider() {
    val rows = mutableListOf<ContentValues>()
    var failInsert = false

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (failInsert) throw SecurityException("not the default dialer")
        rows += values!!
        return Uri.withAppendedPath(uri, rows.size.toString())
    }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
        rows.forEach { row -> addRow(p!!.map { row.getAsString(it) }) }
    }
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle = when (method) {
        "is_blocked" -> Bundle().apply { putBoolean("blocked", rows.any { it.getAsString(BlockedNumbers.COLUMN_ORIGINAL_NUMBER) == arg }) }
        else -> Bundle().apply { putInt("num_deleted", if (rows.removeIf { it.getAsString(BlockedNumbers.COLUMN_ORIGINAL_NUMBER) == arg }) 1 else 0) }
    }
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun getType(u: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class ContactsChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Sends as Dart does and waits for the reply the handler posts back to the main thread. */
    private fun send(method: String, args: Any? = null): Any? {
        var reply: Any? = "no reply"
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send("com.gartevo.app/contacts", MethodCall(method, args)) { reply = it }
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reply != "no reply") return reply
            Thread.sleep(10)
        }
        return reply
    }

    @Test
    fun blocksListsChecksAndUnblocksNumbers() {
        val provider = Robolectric.setupContentProvider(FakeBlockedNumbers::class.java, "com.android.blockednumber")
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us")
        assertEquals(listOf(null), send("blockNumbers", mapOf("numbers" to listOf("650-555-1234", 7))))
        assertEquals(listOf(listOf(mapOf("original" to "650-555-1234", "e164" to "+16505551234"))), send("getBlockedNumbers"))
        assertEquals(listOf(true), send("isBlocked", mapOf("number" to "650-555-1234")))
        assertEquals(listOf(null), send("unblockNumbers", mapOf("numbers" to listOf("650-555-1234"))))
        assertEquals(listOf(false), send("isBlocked", mapOf("number" to "650-555-1234")))

        provider.failInsert = true
        assertEquals(listOf("security_error", "Failed to handle blockNumbers: not the default dialer", null), send("blockNumbers", mapOf("numbers" to listOf("1"))))
    }

    @Test
    fun failuresUnknownMethodsAndTheContactsScreen() {
        // No provider: unblock's reply bundle is null, and the NullPointerException becomes an error reply.
        val error = send("unblockNumbers", mapOf("numbers" to listOf("1"))) as List<*>
        assertEquals("flutter_contacts_error", error[0])
        assertEquals(listOf(false), send("isBlocked", mapOf("number" to "1")))
        assertNull(send("getContacts"))

        assertEquals(listOf(null), send("editContact", mapOf("id" to "42")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.intent.action.EDIT", started.action)
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42"), started.data)
    }
}
