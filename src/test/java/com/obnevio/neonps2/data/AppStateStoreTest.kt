/*
 * Round-trips games and settings through AppStateStore, then edits the stored preferences directly
 * to see how loading copes.
 */
package com.obnevio.neonps2.data

import android.content.Context
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStateStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("neon_ps2_state", Context.MODE_PRIVATE)

    @Test
    fun gamesSurviveASaveButOneMalformedEntryEmptiesTheList() {
        val games = listOf(
            GameEntry("a", "Alpha", Uri.parse("content://x/Alpha.iso"), "Alpha.iso", GameFormat.Iso, 4096L, Playability.DiagnosticOnly, "日本"),
            GameEntry("b", "Beta", null, "Beta.zip", GameFormat.Archive, null, Playability.NeedsExtraction),
        )
        AppStateStore(app).saveGames(games)
        assertEquals(games, AppStateStore(app).loadGames())

        // Swapping one playability name for an unknown one makes loadGames return an empty list
        // instead of dropping only that entry.
        val stored = prefs.getString("games", null)!!.replace("\"NeedsExtraction\"", "\"Gone\"")
        prefs.edit().putString("games", stored).commit()
        assertEquals(emptyList<GameEntry>(), AppStateStore(app).loadGames())
    }

    @Test
    fun settingsSurviveASaveAndStoredOddValuesLoadAsDefaults() {
        val settings = EmulatorSettings("scph.bin", "content://x/scph.bin", Renderer.Vulkan, 3, false, false, false)
        AppStateStore(app).saveSettings(settings)
        assertEquals(settings, AppStateStore(app).loadSettings())

        // A scale of 9 loads as 6, "No BIOS selected" as the default label, an empty bios_uri as
        // null, and the unknown "OpenGL" as the saved Vulkan; the false flags stay false.
        prefs.edit().putInt("resolution_scale", 9).putString("bios", "No BIOS selected").putString("bios_uri", "")
            .putString("renderer", "OpenGL").commit()
        assertEquals(settings.copy(biosLabel = "未选择 BIOS", biosUri = null, resolutionScale = 6), AppStateStore(app).loadSettings())
    }
}
