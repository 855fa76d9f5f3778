/*
 * Bundles a Java reflect Type with its KClass and an optional KType.
 */
package reflect

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

data class TypeInfo(val reifiedType: Type, val type: KClass<*>, val kotlinType: KType?)
