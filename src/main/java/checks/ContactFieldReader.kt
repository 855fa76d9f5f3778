/*
 * Throws an ArithmeticException naming the operation and its operands when the condition is false.
 */
package checks

object ContactFieldReader {
    fun checkNoOverflow(operation: String, a: Int, b: Int, condition: Boolean) {
        if (!condition) throw ArithmeticException("overflow: $operation($a, $b)")
    }
}
