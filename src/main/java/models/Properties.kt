/*
 * Value classes, one for each kind of contact property. Each has an optional PropertyMetadata
 * whose id is the Data row that ContactFieldReader.requireDataId must find before a delete can be
 * built. Most of them carry a typed Label. Only the email and phone entries carry a primary flag.
 * The only logic here is EventProperty's date formatting with Locale.ROOT and
 * OrganizationProperty.hasText, which hands its work to PropertyChecks.
 */
package models

import co.lordaria.flutter_contacts.crud.models.properties.PropertyChecks
import labels.Label
import metadata.PropertyMetadata
import java.util.Locale

// Contact properties as the update and delete builders receive them.

class AddressProperty(
    val typedLabel: Label,
    val dataIdRef: PropertyMetadata?,
    val formattedAddress: String? = null,
    val street: String? = null,
    val poBox: String? = null,
    val neighborhood: String? = null,
    val city: String? = null,
    val region: String? = null,
    val postcode: String? = null,
    val country: String? = null
)

class EmailEntry(val value: String, val typedLabel: Label, val isPrimary: Boolean, val dataIdRef: PropertyMetadata?)

class PhoneEntry(val value: String, val typedLabel: Label, val isPrimary: Boolean, val dataIdRef: PropertyMetadata?)

/** A date with an optional year. */
class EventProperty(val year: Int?, val month: Int, val day: Int, val typedLabel: Label, val dataIdRef: PropertyMetadata?) {
    /** yyyy-MM-dd, or --MM-dd without a year. */
    fun value(): String =
        if (year == null) String.format(Locale.ROOT, "--%02d-%02d", month, day)
        else String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day)
}

/**
 * Has no label and no primary flag, only the text and its row reference.
 */
class NoteProperty(val value: String, val dataIdRef: PropertyMetadata?)

class OrganizationProperty(
    val dataIdRef: PropertyMetadata?,
    val company: String? = null,
    val title: String? = null,
    val department: String? = null,
    val jobDescription: String? = null,
    val symbol: String? = null,
    val phoneticName: String? = null,
    val officeLocation: String? = null
) {
    companion object {
        /**
         * Passes the string to PropertyChecks.hasText, which decides what counts as text, for
         * example whether a blank string counts.
         */
        fun hasText(s: String?): Boolean = PropertyChecks.hasText(s)
    }
}

class RelationProperty(val value: String, val typedLabel: Label, val dataIdRef: PropertyMetadata?)

class SocialMediaProperty(val value: String, val typedLabel: Label, val dataIdRef: PropertyMetadata?)

class WebsiteProperty(val value: String, val typedLabel: Label, val dataIdRef: PropertyMetadata?)
