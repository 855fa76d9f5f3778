/*
 * Turns a JSON map into a Label by forwarding to LabelCompanion.fromJson, packaged as a function
 * object.
 */
package co.lordaria.flutter_contacts.crud.models.properties

import kotlin.jvm.internal.FunctionReferenceImpl
import labels.Label
import labels.LabelCompanion

internal class EventLabelFromJson(receiver: Any?) : FunctionReferenceImpl(1, receiver, LabelCompanion::class.java, "fromJson", "fromJson(Ljava/util/Map;)Lco/lordaria/flutter_contacts/crud/models/labels/Label;", 0), kotlin.jvm.functions.Function1<kotlin.collections.Map<String, kotlin.Any>, Any?> {
  /**
   * Nothing is checked or copied here, so any failure on a bad map comes from fromJson.
   */
  override fun invoke(json: kotlin.collections.Map<String, kotlin.Any>): Label {
    return LabelCompanion.fromJson(json)
  }
}
