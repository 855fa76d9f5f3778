package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import labels.SocialMediaLabels
import models.SocialMediaProperty

/**
 * Builds an UPDATE ContentProviderOperation for a social media entry.
 * Used with: Data entries of type CommonDataKinds.Im
 */
internal object SocialMediaUpdateOperation : Function1<SocialMediaProperty, ContentProviderOperation> {

    override fun invoke(socialMedia: SocialMediaProperty): ContentProviderOperation {
        // The resolved pair is written straight into the Im protocol columns rather than through
        // AppHelpers.putTypeAndLabel.
        val (typeConst, labelStr) = SocialMediaLabels.typeAndLabel(
            socialMedia.typedLabel.type,
            socialMedia.typedLabel.label
        )
        // The id must parse as a Long, otherwise IllegalStateException is thrown.
        val dataId = socialMedia.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update social media without dataId in metadata")

        // DATA, PROTOCOL and CUSTOM_PROTOCOL are all written on every update, so the stored custom
        // protocol is always replaced by labelStr.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .withValue(ContactsContract.CommonDataKinds.Im.DATA, socialMedia.value)
            .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, typeConst)
            .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, labelStr)
            .build()
    }
}
