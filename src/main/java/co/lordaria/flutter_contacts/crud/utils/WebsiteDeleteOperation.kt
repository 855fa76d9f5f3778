package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.WebsiteProperty
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for a website.
 * Used with: Data entries of type CommonDataKinds.Website
 */
internal object WebsiteDeleteOperation : Function1<WebsiteProperty, ContentProviderOperation> {

    override fun invoke(website: WebsiteProperty): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "website" are specific
        // to this builder.
        val dataId = ContactFieldReader.requireDataId(website.dataIdRef, "website")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
