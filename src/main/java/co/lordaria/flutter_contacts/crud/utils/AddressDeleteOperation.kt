package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import models.AddressProperty
import operations.ContactFieldReader

/**
 * Builds a DELETE ContentProviderOperation for an address.
 * Used with: Data entries of type CommonDataKinds.StructuredPostal
 */
internal object AddressDeleteOperation : Function1<AddressProperty, ContentProviderOperation> {

    override fun invoke(address: AddressProperty): ContentProviderOperation {
        // Every delete builder goes through this same lookup and delete path. Only the entry and
        // the kind name passed in differ.
        val dataId = ContactFieldReader.requireDataId(address.dataIdRef, "address")
        return ContactFieldReader.buildDeleteOperation(dataId)
    }
}
