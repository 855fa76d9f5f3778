/*
 * A location record whose toList returns its four fields in declaration order, displayName first.
 */
package app.models

data class LocationApi(
    val displayName: String?,
    val id: String,
    val livemode: Boolean,
    val metadata: HashMap<String, String?>,
) {
    fun toList(): List<Any?> {
        return listOf(
            displayName,
            id,
            livemode,
            metadata,
        )
    }
}
