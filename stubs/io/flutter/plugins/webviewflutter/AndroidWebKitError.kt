// Stand-in for webview_flutter_android's pigeon error class (the Flutter plugin is not available
// here): an error with a code, a message and details, as sent to Dart.
package io.flutter.plugins.webviewflutter

class AndroidWebKitError(val code: String, override val message: String? = null, val details: Any? = null) : Throwable()
