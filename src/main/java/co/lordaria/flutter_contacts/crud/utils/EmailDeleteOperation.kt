package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.EmailEntry
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for an email.
 * Used with: Data entries of type CommonDataKinds.Email
 */
internal object EmailDeleteOperation : Function1<EmailEntry, ContentProviderOperation> {

    override fun invoke(entry: EmailEntry): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "email" are specific to
        // this builder.
        val dataId = ContactFieldReader.requireDataId(entry.dataIdRef, "email")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
