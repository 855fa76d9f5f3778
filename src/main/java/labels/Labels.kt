/*
 * Converts between label names and ContactsContract type constants for each field kind.
 * LabelCompanion reads a Label from a map. Each LabelTypes object maps names to constants and
 * constants back to names, and sends any unknown name to its custom type.
 */
package labels

import android.provider.ContactsContract.CommonDataKinds.BaseTypes
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.Im
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Relation
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal
import android.provider.ContactsContract.CommonDataKinds.Website

/** A label name plus an optional custom text. */
data class Label(val type: String, val label: String?)

object LabelCompanion {
    /**
     * A missing or non-String type throws on the cast, and so does a non-String label.
     */
    fun fromJson(json: Map<String, Any>): Label = Label(json["type"] as String, json["label"] as String?)
}

/** Label names and their ContactsContract type constants; any other name is the custom type. */
open class LabelTypes(private val customType: Int, vararg types: Pair<String, Int>) {
    /**
     * If a name repeats, mapOf keeps the last pair. Example: PhoneLabels.typeAndLabel("mobile",
     * "x") gives (TYPE_MOBILE, null) and drops the text, while typeAndLabel("gym", null) gives
     * (TYPE_CUSTOM, "gym").
     */
    private val types = mapOf(*types)

    /** (type constant, null) for a known name, else (custom type, label or the name itself). */
    fun typeAndLabel(type: String, label: String?): Pair<Int, String?> =
        types[type]?.let { it to null } ?: (customType to (label ?: type))

    /**
     * Scans entries in insertion order. A null, custom or unlisted constant gives "custom",
     * because no object lists its custom type under a name. "custom" is not a listed name either,
     * so typeAndLabel("custom", null) stores "custom" as the label text.
     */
    fun labelName(type: Int?): String = types.entries.firstOrNull { it.value == type }?.key ?: "custom"
}

/**
 * "faxOther" maps to TYPE_OTHER_FAX, so this name differs from the constant's wording.
 */
object PhoneLabels : LabelTypes(
    BaseTypes.TYPE_CUSTOM, "home" to Phone.TYPE_HOME, "mobile" to Phone.TYPE_MOBILE, "work" to Phone.TYPE_WORK,
    "faxWork" to Phone.TYPE_FAX_WORK, "faxHome" to Phone.TYPE_FAX_HOME, "pager" to Phone.TYPE_PAGER,
    "other" to Phone.TYPE_OTHER, "callback" to Phone.TYPE_CALLBACK, "car" to Phone.TYPE_CAR,
    "companyMain" to Phone.TYPE_COMPANY_MAIN, "isdn" to Phone.TYPE_ISDN, "main" to Phone.TYPE_MAIN,
    "faxOther" to Phone.TYPE_OTHER_FAX, "radio" to Phone.TYPE_RADIO, "telex" to Phone.TYPE_TELEX,
    "ttyTdd" to Phone.TYPE_TTY_TDD, "workMobile" to Phone.TYPE_WORK_MOBILE, "workPager" to Phone.TYPE_WORK_PAGER,
    "assistant" to Phone.TYPE_ASSISTANT, "mms" to Phone.TYPE_MMS
)

/**
 * Only four email names are known; every other name becomes custom.
 */
object EmailLabels : LabelTypes(
    BaseTypes.TYPE_CUSTOM, "home" to Email.TYPE_HOME, "work" to Email.TYPE_WORK, "other" to Email.TYPE_OTHER,
    "mobile" to Email.TYPE_MOBILE
)

/**
 * Addresses know only home, work and other.
 */
object AddressLabels : LabelTypes(
    BaseTypes.TYPE_CUSTOM, "home" to StructuredPostal.TYPE_HOME, "work" to StructuredPostal.TYPE_WORK,
    "other" to StructuredPostal.TYPE_OTHER
)

/**
 * "homepage" and "home" are distinct website types.
 */
object WebsiteLabels : LabelTypes(
    BaseTypes.TYPE_CUSTOM, "homepage" to Website.TYPE_HOMEPAGE, "blog" to Website.TYPE_BLOG,
    "profile" to Website.TYPE_PROFILE, "home" to Website.TYPE_HOME, "work" to Website.TYPE_WORK,
    "ftp" to Website.TYPE_FTP, "other" to Website.TYPE_OTHER
)

/**
 * Events know anniversary, birthday and other; anything else is custom.
 */
object EventLabels : LabelTypes(
    BaseTypes.TYPE_CUSTOM, "anniversary" to Event.TYPE_ANNIVERSARY, "other" to Event.TYPE_OTHER,
    "birthday" to Event.TYPE_BIRTHDAY
)

/**
 * Names are camelCase forms of the Relation constants, such as "referredBy" for TYPE_REFERRED_BY.
 */
object RelationLabels : LabelTypes(
    BaseTypes.TYPE_CUSTOM, "assistant" to Relation.TYPE_ASSISTANT, "brother" to Relation.TYPE_BROTHER,
    "child" to Relation.TYPE_CHILD, "domesticPartner" to Relation.TYPE_DOMESTIC_PARTNER,
    "father" to Relation.TYPE_FATHER, "friend" to Relation.TYPE_FRIEND, "manager" to Relation.TYPE_MANAGER,
    "mother" to Relation.TYPE_MOTHER, "parent" to Relation.TYPE_PARENT, "partner" to Relation.TYPE_PARTNER,
    "referredBy" to Relation.TYPE_REFERRED_BY, "relative" to Relation.TYPE_RELATIVE,
    "sister" to Relation.TYPE_SISTER, "spouse" to Relation.TYPE_SPOUSE
)

/** Im protocols (PROTOCOL); any other network is custom, named in CUSTOM_PROTOCOL. */
object SocialMediaLabels : LabelTypes(
    Im.PROTOCOL_CUSTOM, "aim" to Im.PROTOCOL_AIM, "msn" to Im.PROTOCOL_MSN, "yahoo" to Im.PROTOCOL_YAHOO,
    "skype" to Im.PROTOCOL_SKYPE, "qq" to Im.PROTOCOL_QQ, "googleTalk" to Im.PROTOCOL_GOOGLE_TALK,
    "icq" to Im.PROTOCOL_ICQ, "jabber" to Im.PROTOCOL_JABBER, "netMeeting" to Im.PROTOCOL_NETMEETING
)
