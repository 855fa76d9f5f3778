package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.NoteProperty
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for a note.
 * Used with: Data entries of type CommonDataKinds.Note
 */
internal object NoteDeleteOperation : Function1<NoteProperty, ContentProviderOperation> {

    override fun invoke(note: NoteProperty): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "note" are specific to
        // this builder.
        val dataId = ContactFieldReader.requireDataId(note.dataIdRef, "note")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
