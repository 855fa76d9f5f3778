/*
 * Builds one UPDATE for a single website row in the Data table, selected by its numeric data id,
 * writing URL from website.value untrimmed and the type/label pair resolved through WebsiteLabels.
 */
package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import labels.WebsiteLabels
import models.WebsiteProperty
import org.slf4j.helpers.AppHelpers

/**
 * Builds an UPDATE ContentProviderOperation for a website.
 * Used with: Data entries of type CommonDataKinds.Website
 */
internal object WebsiteUpdateOperation : Function1<WebsiteProperty, ContentProviderOperation> {

    override fun invoke(website: WebsiteProperty): ContentProviderOperation {
        val pair = WebsiteLabels.typeAndLabel(
            website.typedLabel.type,
            website.typedLabel.label
        )
        // Missing or non-numeric ids raise IllegalStateException before the builder exists; "0099"
        // is normalized to "99".
        val dataId = website.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update website without dataId in metadata")

        // Matching uses a bound "_ID = ?" argument, so at most one Data row is changed.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .withValue(ContactsContract.CommonDataKinds.Website.URL, website.value)
            .apply {
                // Applies the type/label pair to the builder
                AppHelpers.putTypeAndLabel(this, pair)
            }
            .build()
    }
}
