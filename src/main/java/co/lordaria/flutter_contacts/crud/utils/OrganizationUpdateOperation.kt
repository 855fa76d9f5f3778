/*
 * Turns an OrganizationProperty into one UPDATE on the Data row named by its data id. After the id
 * is parsed, each of the seven organization columns is added, trimmed, only when
 * OrganizationProperty.hasText accepts it; no type or label is written. Skipped columns are absent
 * from the update, so their stored values stay as they were.
 */
package co.lordaria.flutter_contacts.crud.utils

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import models.OrganizationProperty

/**
 * Builds an UPDATE ContentProviderOperation for an organization.
 * Used with: Data entries of type CommonDataKinds.Organization
 */
internal object OrganizationUpdateOperation : Function1<OrganizationProperty, ContentProviderOperation> {

    override fun invoke(organization: OrganizationProperty): ContentProviderOperation {
        // A missing or non-numeric id throws IllegalStateException; a numeric one is normalized,
        // so "0012" selects row "12".
        val dataId = organization.dataIdRef?.id?.toLongOrNull()?.toString()
            ?: throw IllegalStateException("Cannot update organization without dataId in metadata")

        // The id is bound to the "_ID = ?" placeholder, so at most one Data row is changed.
        return ContentProviderOperation
            .newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(
                "${ContactsContract.Data._ID} = ?",
                arrayOf(dataId)
            )
            .apply {
                // The trimmed value is what gets stored: if company is " Acme " and hasText
                // accepts it, "Acme" is written.
                if (OrganizationProperty.hasText(organization.company))
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        organization.company?.trim()
                    )
                if (OrganizationProperty.hasText(organization.title))
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.TITLE,
                        organization.title?.trim()
                    )
                if (OrganizationProperty.hasText(organization.department))
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                        organization.department?.trim()
                    )
                if (OrganizationProperty.hasText(organization.jobDescription))
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION,
                        organization.jobDescription?.trim()
                    )
                if (OrganizationProperty.hasText(organization.symbol))
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.SYMBOL,
                        organization.symbol?.trim()
                    )
                if (OrganizationProperty.hasText(organization.phoneticName))
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME,
                        organization.phoneticName?.trim()
                    )
                // The checks are independent of each other, so any subset of the seven columns may
                // end up in the update.
                if (OrganizationProperty.hasText(organization.officeLocation))
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION,
                        organization.officeLocation?.trim()
                    )
            }
            .build()
    }
}
