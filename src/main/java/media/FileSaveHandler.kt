package media

import android.content.Context
import java.io.File

/** Saves bytes under a file name in the app's files folder, then replies. */
class FileSaveHandler(private val context: Context) : SuccessSender() {
    fun saveFile(fileName: String, bytes: ByteArray) = File(context.filesDir, fileName).writeBytes(bytes)
}
