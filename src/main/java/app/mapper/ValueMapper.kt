/*
 * One-method interface that maps any nullable value to another nullable value.
 */
package app.mapper

interface ValueMapper {
    fun apply(v: Any?): Any?
}
