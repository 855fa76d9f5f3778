package contacts

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** Keys of the preset-id store and the lookups over its id sets. */
object IdPreferences {
    val countKey = longPreferencesKey("preset_ids_count")
    val optimizedIdsKey = stringPreferencesKey("preset_ids_last")

    fun findKeyFor(prefs: MutablePreferences, path: String): Preferences.Key<*>? =
        prefs.asMap().entries.firstOrNull { (it.value as? Set<*>)?.contains(path) == true }?.key

    /** Rewrites every set holding path without it; the count is left as it is. */
    @Suppress("UNCHECKED_CAST")
    fun removeId(prefs: MutablePreferences, path: String) {
        for ((key, value) in prefs.asMap().entries.toList()) {
            if (value is Set<*> && path in value) prefs[key as Preferences.Key<Set<String>>] = (value as Set<String>) - path
        }
    }
}
