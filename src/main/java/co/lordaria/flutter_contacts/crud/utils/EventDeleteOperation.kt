package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.EventProperty
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for an event.
 * Used with: Data entries of type CommonDataKinds.Event
 */
internal object EventDeleteOperation : Function1<EventProperty, ContentProviderOperation> {

    override fun invoke(event: EventProperty): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "event" are specific to
        // this builder.
        val dataId = ContactFieldReader.requireDataId(event.dataIdRef, "event")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
