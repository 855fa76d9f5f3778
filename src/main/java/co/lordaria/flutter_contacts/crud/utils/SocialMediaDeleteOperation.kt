package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.SocialMediaProperty
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for a social media entry.
 * Used with: Data entries of type CommonDataKinds.Im
 */
internal object SocialMediaDeleteOperation : Function1<SocialMediaProperty, ContentProviderOperation> {

    override fun invoke(socialMedia: SocialMediaProperty): ContentProviderOperation {
        // This is the shared delete path. Only the entry and the kind name "social media" differ
        // from the other delete builders.
        val dataId = ContactFieldReader.requireDataId(socialMedia.dataIdRef, "social media")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
