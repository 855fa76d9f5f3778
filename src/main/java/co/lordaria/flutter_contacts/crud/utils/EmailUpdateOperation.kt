package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import labels.EmailLabels
import models.EmailEntry
import org.slf4j.helpers.AppHelpers

/**
 * Builds an UPDATE ContentProviderOperation for an email.
 * Used with: Data entries of type CommonDataKinds.Email
 */
internal object EmailUpdateOperation : Function1<EmailEntry, ContentProviderOperation> {

    override fun invoke(entry: EmailEntry): ContentProviderOperation {
        val pair = EmailLabels.typeAndLabel(
            entry.typedLabel.type,
            entry.typedLabel.label
        )
        // The id must parse as a Long or IllegalStateException is thrown. "15" and "015" both
        // select row 15.
        val dataId = entry.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update email without dataId in metadata")

        // The address is written untrimmed and with no text check, so whatever entry.value holds
        // replaces the stored value.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, entry.value)
            .apply {
                // Applies the type/label pair and the primary flag to the builder
                AppHelpers.putTypeAndLabel(this, pair)
                AppHelpers.putIsPrimary(this, entry.isPrimary)
            }
            .build()
    }
}
