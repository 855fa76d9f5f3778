package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.PhoneEntry
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for a phone number.
 * Used with: Data entries of type CommonDataKinds.Phone
 */
internal object PhoneDeleteOperation : Function1<PhoneEntry, ContentProviderOperation> {

    override fun invoke(entry: PhoneEntry): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "phone" are specific to
        // this builder.
        val dataId = ContactFieldReader.requireDataId(entry.dataIdRef, "phone")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
