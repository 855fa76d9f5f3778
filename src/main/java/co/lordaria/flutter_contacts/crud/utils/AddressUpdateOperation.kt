/*
 * Turns an AddressProperty into one UPDATE on the contacts Data table, aimed at a single row by
 * its data id. The type/label pair is resolved first through AddressLabels, then the id is parsed,
 * then each postal column is added only when it has text, and the pair is applied last. Skipped
 * columns are left out of the update, so the stored row keeps its existing values there.
 */
package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import co.lordaria.flutter_contacts.crud.models.properties.PropertyChecks
import labels.AddressLabels
import models.AddressProperty
import org.slf4j.helpers.AppHelpers

/**
 * Builds an UPDATE ContentProviderOperation for an address.
 * Used with: Data entries of type CommonDataKinds.StructuredPostal
 */
internal object AddressUpdateOperation : Function1<AddressProperty, ContentProviderOperation> {

    override fun invoke(address: AddressProperty): ContentProviderOperation {
        val pair = AddressLabels.typeAndLabel(
            address.typedLabel.type,
            address.typedLabel.label
        )
        // The id is round-tripped through Long so only numeric ids pass: "0042" becomes "42",
        // while null, "abc" or " 42" yield null and raise IllegalStateException before any builder
        // is created.
        val dataId = address.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update address without dataId in metadata")

        // The id travels as a bound argument for the "_ID = ?" placeholder, so the update matches
        // at most the one Data row with that id.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .apply {
                // Each column is written trimmed and only when PropertyChecks.hasText accepts it;
                // a value that fails the check does not clear the column, it is simply not part of
                // the update.
                if (PropertyChecks.hasText(address.formattedAddress))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                        address.formattedAddress?.trim()
                    )
                if (PropertyChecks.hasText(address.street))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        address.street?.trim()
                    )
                if (PropertyChecks.hasText(address.poBox))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                        address.poBox?.trim()
                    )
                if (PropertyChecks.hasText(address.neighborhood))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
                        address.neighborhood?.trim()
                    )
                if (PropertyChecks.hasText(address.city))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        address.city?.trim()
                    )
                if (PropertyChecks.hasText(address.region))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        address.region?.trim()
                    )
                if (PropertyChecks.hasText(address.postcode))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        address.postcode?.trim()
                    )
                if (PropertyChecks.hasText(address.country))
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        address.country?.trim()
                    )
                // Applies the type/label pair to the builder
                AppHelpers.putTypeAndLabel(this, pair)
            }
            .build()
    }
}
