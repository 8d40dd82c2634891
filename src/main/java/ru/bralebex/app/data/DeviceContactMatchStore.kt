/*
 * Persists phone-and-name matches keyed by user ID as one JSON string in a private
 * SharedPreferences file, alongside a last-sync timestamp and a phonebook fingerprint. save
 * replaces the whole stored map and load rebuilds it, so callers pass the complete set each time.
 */
package ru.bralebex.app.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

class DeviceContactMatchStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("bralebex_device_contacts", Context.MODE_PRIVATE)

    fun load(): Map<String, DeviceContactMatch> {
        val raw = prefs.getString(KEY_MATCHES, null) ?: return emptyMap()
        // Malformed stored JSON makes the whole load return an empty map instead of throwing.
        return runCatching {
            val json = JSONObject(raw)
            buildMap {
                val keys = json.keys()
                while (keys.hasNext()) {
                    val userID = keys.next()
                    // Values that are not JSON objects, or that have a blank phone, are skipped. A
                    // missing name becomes an empty string.
                    val value = json.optJSONObject(userID) ?: continue
                    val phone = value.optString("phone")
                    if (phone.isBlank()) continue
                    put(
                        userID,
                        DeviceContactMatch(
                            phone = phone,
                            name = value.optString("name")
                        )
                    )
                }
            }
        }.getOrDefault(emptyMap())
    }

    fun save(matches: Map<String, DeviceContactMatch>) {
        val json = JSONObject()
        matches.forEach { (userID, match) ->
            json.put(
                userID,
                JSONObject()
                    .put("phone", match.phone)
                    .put("name", match.name)
            )
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString(KEY_MATCHES, json.toString()).apply()
    }

    /**
     * Reads 0 until a value has been set.
     */
    var lastSyncAt: Long
        get() = prefs.getLong(KEY_LAST_SYNC, 0L)
        set(value) {
            prefs.edit().putLong(KEY_LAST_SYNC, value).apply()
        }

    var phonebookFingerprint: String
        get() = prefs.getString(KEY_PHONEBOOK_FINGERPRINT, "").orEmpty()
        set(value) {
            prefs.edit().putString(KEY_PHONEBOOK_FINGERPRINT, value).apply()
        }

    companion object {
        private const val KEY_MATCHES = "matches"
        private const val KEY_LAST_SYNC = "last_sync_at"
        private const val KEY_PHONEBOOK_FINGERPRINT = "phonebook_fingerprint"
    }
}
