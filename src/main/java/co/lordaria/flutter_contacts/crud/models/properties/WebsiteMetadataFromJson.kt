/*
 * Function value that maps a JSON map to PropertyMetadata by calling
 * PropertyMetadataCompanion.fromJson.
 */
package co.lordaria.flutter_contacts.crud.models.properties

import kotlin.jvm.internal.FunctionReferenceImpl
import metadata.PropertyMetadata
import metadata.PropertyMetadataCompanion

/**
 * Declared internal, so only this module can create it; the receiver argument is handed to
 * FunctionReferenceImpl and never read by invoke.
 */
internal class WebsiteMetadataFromJson(receiver: Any?) : FunctionReferenceImpl(1, receiver, PropertyMetadataCompanion::class.java, "fromJson", "fromJson(Ljava/util/Map;)Lco/lordaria/flutter_contacts/crud/models/properties/PropertyMetadata;", 0), kotlin.jvm.functions.Function1<kotlin.collections.Map<String, kotlin.Any>, Any?> {
  override fun invoke(json: kotlin.collections.Map<String, kotlin.Any>): PropertyMetadata {
    return PropertyMetadataCompanion.fromJson(json)
  }
}
