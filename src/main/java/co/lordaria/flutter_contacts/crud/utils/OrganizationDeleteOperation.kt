package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.OrganizationProperty
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for an organization.
 * Used with: Data entries of type CommonDataKinds.Organization
 */
internal object OrganizationDeleteOperation : Function1<OrganizationProperty, ContentProviderOperation> {

    override fun invoke(organization: OrganizationProperty): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "organization" differ
        // from the other delete builders.
        val dataId = ContactFieldReader.requireDataId(organization.dataIdRef, "organization")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
