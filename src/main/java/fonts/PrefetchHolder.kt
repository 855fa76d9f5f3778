/*
 * Holds a FlutterLoader and adds no behavior of its own.
 */
package fonts

import io.flutter.embedding.engine.loader.FlutterLoader

class PrefetchHolder(val loader: FlutterLoader)
