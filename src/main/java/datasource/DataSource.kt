/*
 * Declares a source whose close may throw IOException.
 */
package datasource

import java.io.IOException

interface DataSource {
    @Throws(IOException::class)
    fun close()
}
