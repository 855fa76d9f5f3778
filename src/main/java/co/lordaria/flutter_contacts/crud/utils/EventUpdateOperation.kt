/*
 * Builds one UPDATE for a single event row in the contacts Data table, selected by its numeric
 * data id, writing START_DATE from event.value() and the type/label pair resolved through
 * EventLabels.
 */
package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import labels.EventLabels
import models.EventProperty
import org.slf4j.helpers.AppHelpers

/**
 * Builds an UPDATE ContentProviderOperation for an event.
 * Used with: Data entries of type CommonDataKinds.Event
 */
internal object EventUpdateOperation : Function1<EventProperty, ContentProviderOperation> {

    override fun invoke(event: EventProperty): ContentProviderOperation {
        val pair = EventLabels.typeAndLabel(
            event.typedLabel.type,
            event.typedLabel.label
        )
        // Parsing to Long and back rejects missing or non-numeric ids with IllegalStateException
        // and normalizes leading zeros, so "007" is sent as "7".
        val dataId = event.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update event without dataId in metadata")

        // Only the start date and the label columns are set, so the row's other columns keep their
        // stored values.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.value())
            .apply {
                // Applies the type/label pair to the builder
                AppHelpers.putTypeAndLabel(this, pair)
            }
            .build()
    }
}
