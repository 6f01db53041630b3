/*
 * Persists the game library and emulator settings in a private SharedPreferences file, and each
 * load method reads back exactly what its matching save method wrote. Games go into one key as a
 * JSON array, and settings go into separate typed keys. Loads fall back to defaults when data is
 * absent or malformed, and saves use apply.
 */
package com.obnevio.neonps2.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

class AppStateStore(context: Context) {
    private val prefs = context.getSharedPreferences("neon_ps2_state", Context.MODE_PRIVATE)

    fun loadGames(): List<GameEntry> {
        // The whole parse sits in one runCatching, so one bad entry (a missing key, an unknown
        // enum name or invalid JSON) discards the entire list. lastDiagnostic is never stored, so
        // it always loads as null.
        val raw = prefs.getString(KEY_GAMES, null) ?: return emptyList()
        return runCatching {
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    add(
                        GameEntry(
                            id = item.getString("id"),
                            title = item.getString("title"),
                            uri = item.optString("uri").takeIf(String::isNotBlank)?.let(Uri::parse),
                            displayPath = item.getString("displayPath"),
                            format = GameFormat.valueOf(item.getString("format")),
                            sizeBytes = if (item.has("sizeBytes") && !item.isNull("sizeBytes")) {
                                // A null sizeBytes was dropped on save, because org.json removes a
                                // key put with a null value, so this check restores it as null.
                                item.getLong("sizeBytes")
                            } else {
                                null
                            },
                            playability = Playability.valueOf(item.getString("playability")),
                            region = item.optString("region", "自动"),
                        ),
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    fun saveGames(games: List<GameEntry>) {
        val array = JSONArray()
        // A null uri is written as an empty string, which loadGames turns back into null.
        games.forEach { game ->
            array.put(
                JSONObject()
                    .put("id", game.id)
                    .put("title", game.title)
                    .put("uri", game.uri?.toString().orEmpty())
                    .put("displayPath", game.displayPath)
                    .put("format", game.format.name)
                    .put("sizeBytes", game.sizeBytes)
                    .put("playability", game.playability.name)
                    .put("region", game.region),
            )
        }
        prefs.edit().putString(KEY_GAMES, array.toString()).apply()
    }

    fun loadSettings(): EmulatorSettings = EmulatorSettings(
        biosLabel = normalizedBiosLabel(prefs.getString(KEY_BIOS_LABEL, null)),
        biosUri = prefs.getString(KEY_BIOS_URI, null)?.takeIf(String::isNotBlank),
        renderer = runCatching {
            // An unrecognized stored name makes valueOf throw, which falls back to Vulkan.
            Renderer.valueOf(prefs.getString(KEY_RENDERER, Renderer.Vulkan.name) ?: Renderer.Vulkan.name)
        }.getOrDefault(Renderer.Vulkan),
        resolutionScale = prefs.getInt(KEY_RESOLUTION_SCALE, 2).coerceIn(1, 6),
        frameLimiter = prefs.getBoolean(KEY_FRAME_LIMITER, true),
        widescreenPatch = prefs.getBoolean(KEY_WIDESCREEN, true),
        fastBoot = prefs.getBoolean(KEY_FAST_BOOT, true),
    )

    fun saveSettings(settings: EmulatorSettings) {
        // A null biosUri is stored as an empty string and loaded back as null.
        prefs.edit()
            .putString(KEY_BIOS_LABEL, settings.biosLabel)
            .putString(KEY_BIOS_URI, settings.biosUri.orEmpty())
            .putString(KEY_RENDERER, settings.renderer.name)
            .putInt(KEY_RESOLUTION_SCALE, settings.resolutionScale)
            .putBoolean(KEY_FRAME_LIMITER, settings.frameLimiter)
            .putBoolean(KEY_WIDESCREEN, settings.widescreenPatch)
            .putBoolean(KEY_FAST_BOOT, settings.fastBoot)
            .apply()
    }

    /**
     * Null, blank or "No BIOS selected" all map to the default label that EmulatorSettings uses.
     */
    private fun normalizedBiosLabel(label: String?): String {
        val cleaned = label?.takeIf(String::isNotBlank).orEmpty()
        return if (cleaned == "No BIOS selected") "未选择 BIOS" else cleaned.ifBlank { "未选择 BIOS" }
    }

    /**
     * Renaming a key orphans saved data, which then loads as defaults.
     */
    private companion object {
        const val KEY_GAMES = "games"
        const val KEY_BIOS_LABEL = "bios"
        const val KEY_BIOS_URI = "bios_uri"
        const val KEY_RENDERER = "renderer"
        const val KEY_RESOLUTION_SCALE = "resolution_scale"
        const val KEY_FRAME_LIMITER = "frame_limiter"
        const val KEY_WIDESCREEN = "widescreen"
        const val KEY_FAST_BOOT = "fast_boot"
    }
}
