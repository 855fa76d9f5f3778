// Stand-in for Flutter's engine: no Dart VM runs; it only holds the messenger that the Dart side
// (here the start command and the tests) sends its calls over.
package io.flutter.embedding.engine

import android.content.Context
import channel.DartMessenger

class FlutterEngine(val context: Context) {
    class DartExecutor {
        val binaryMessenger = DartMessenger()
    }

    val dartExecutor = DartExecutor()
}
