// Stand-in for Flutter's obfuscated platform-view object: e(flag) sets its flag.
package io.flutter.plugin.platform

class o_2 {
    var enabled = true

    fun e(flag: Boolean) {
        enabled = flag
    }
}
