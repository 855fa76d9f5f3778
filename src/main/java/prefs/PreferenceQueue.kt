package prefs

import android.content.SharedPreferences
import java.util.ArrayDeque

/** String queue persisted under [key], each item followed by [separator]. */
class PreferenceQueue(val preferences: SharedPreferences, val key: String, val separator: String) {
    val queue = ArrayDeque<String>()
}
