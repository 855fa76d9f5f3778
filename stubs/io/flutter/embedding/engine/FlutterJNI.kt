// Stand-in for Flutter's FlutterJNI (native in the engine): remembers that the default font
// manager was prefetched.
package io.flutter.embedding.engine

class FlutterJNI {
    var defaultFontManagerPrefetched = false

    fun prefetchDefaultFontManager() {
        defaultFontManagerPrefetched = true
    }
}
