package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import labels.PhoneLabels
import models.PhoneEntry
import org.slf4j.helpers.AppHelpers

/**
 * Builds an UPDATE ContentProviderOperation for a phone number.
 * Used with: Data entries of type CommonDataKinds.Phone
 */
internal object PhoneUpdateOperation : Function1<PhoneEntry, ContentProviderOperation> {

    override fun invoke(entry: PhoneEntry): ContentProviderOperation {
        val pair = PhoneLabels.typeAndLabel(
            entry.typedLabel.type,
            entry.typedLabel.label
        )
        // The id must parse as a Long or IllegalStateException is thrown. "015" selects row 15.
        val dataId = entry.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update phone without dataId in metadata")

        // The number is written untrimmed and with no text check, so whatever entry.value holds
        // replaces the stored number.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, entry.value)
            .apply {
                // Applies the type/label pair and the primary flag to the builder
                AppHelpers.putTypeAndLabel(this, pair)
                AppHelpers.putIsPrimary(this, entry.isPrimary)
            }
            .build()
    }
}
