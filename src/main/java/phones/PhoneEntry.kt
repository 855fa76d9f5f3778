package phones

/** A blocked number as Dart receives it. */
data class PhoneEntry(val original: String, val e164: String?) {
    fun toMap(): Map<String, String?> = mapOf("original" to original, "e164" to e164)
}
