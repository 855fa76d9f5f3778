/*
 * Builds one UPDATE that rewrites the NOTE column of a single Data row chosen by its numeric data
 * id; there is no type or label to resolve.
 */
package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import models.NoteProperty

/**
 * Builds an UPDATE ContentProviderOperation for a note.
 * Used with: Data entries of type CommonDataKinds.Note
 */
internal object NoteUpdateOperation : Function1<NoteProperty, ContentProviderOperation> {

    override fun invoke(note: NoteProperty): ContentProviderOperation {
        val dataId = note.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update note without dataId in metadata")

        // The note value is written as given, with no trimming or text check, and the row is
        // matched through a bound "_ID = ?" argument.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note.value)
            .build()
    }
}
