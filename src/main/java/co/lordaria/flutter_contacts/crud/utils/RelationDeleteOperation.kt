package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.RelationProperty
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for a relation.
 * Used with: Data entries of type CommonDataKinds.Relation
 */
internal object RelationDeleteOperation : Function1<RelationProperty, ContentProviderOperation> {

    override fun invoke(relation: RelationProperty): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "relation" are specific
        // to this builder.
        val dataId = ContactFieldReader.requireDataId(relation.dataIdRef, "relation")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
