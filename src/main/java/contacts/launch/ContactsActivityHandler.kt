/*
 * Answers the open, edit and insert calls by handing a DataLoadAction an intent built from the
 * optional id.
 */
package contacts.launch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract.Contacts
import app.dispatch.DataLoadAction
import app.models.ResultSink
import channel.MethodCall
import contacts.handlers.BaseContactsHandler
import java.util.concurrent.ExecutorService

/** Opens the system contacts screens (view, edit, insert) and replies null once started. */
class ContactsActivityHandler(context: Context, executor: ExecutorService) : BaseContactsHandler(context, executor) {
    override fun invokeCall(call: MethodCall, handler: ResultSink) {
        // When id is absent, view and edit target the whole Contacts table instead of one contact.
        val id = call.argument<String>("id")
        val contact = if (id == null) Contacts.CONTENT_URI else Uri.withAppendedPath(Contacts.CONTENT_URI, id)
        // Any method other than editContact or insertContact falls to view, so openContact and
        // unknown names both open a contact; insert ignores the id.
        when (call.method) {
            "editContact" -> DataLoadAction(this, 23, Intent(Intent.ACTION_EDIT, contact), handler).run()
            "insertContact" -> DataLoadAction(this, 8, Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI), handler).run()
            else -> DataLoadAction(this, 2, Intent(Intent.ACTION_VIEW, contact), handler).run()
        }
    }
}
