package co.lordaria.flutter_contacts.crud.models.properties

object PropertyChecks {
    /** True when the text is non-blank. */
    fun hasText(s: String?): Boolean = !s.isNullOrBlank()
}
