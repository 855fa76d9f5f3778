/*
 * Builds one UPDATE for a single relation row in the Data table, chosen by its numeric data id,
 * writing the NAME column from relation.value and the type/label pair resolved through
 * RelationLabels.
 */
package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import labels.RelationLabels
import models.RelationProperty
import org.slf4j.helpers.AppHelpers

/**
 * Builds an UPDATE ContentProviderOperation for a relation.
 * Used with: Data entries of type CommonDataKinds.Relation
 */
internal object RelationUpdateOperation : Function1<RelationProperty, ContentProviderOperation> {

    override fun invoke(relation: RelationProperty): ContentProviderOperation {
        val pair = RelationLabels.typeAndLabel(
            relation.typedLabel.type,
            relation.typedLabel.label
        )
        // Ids that are null or do not parse as Long throw IllegalStateException; parsed ids are
        // re-rendered, so "0005" is sent as "5".
        val dataId = relation.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update relation without dataId in metadata")

        // Only the name and the label columns are set; the row's other columns are left as stored.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .withValue(ContactsContract.CommonDataKinds.Relation.NAME, relation.value)
            .apply {
                // Applies the type/label pair to the builder
                AppHelpers.putTypeAndLabel(this, pair)
            }
            .build()
    }
}
