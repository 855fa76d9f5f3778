package metadata

/** Where a stored property lives: its Data row _id, as text. */
data class PropertyMetadata(val id: String?)

object PropertyMetadataCompanion {
    fun fromJson(json: Map<String, Any>): PropertyMetadata = PropertyMetadata(json["dataId"]?.toString())
}
