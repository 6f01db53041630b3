/*
 * Checks how GameScanner classifies names and builds entries, from bare names and from content
 * URIs.
 */
package com.obnevio.neonps2.files

import android.net.Uri
import com.obnevio.neonps2.TestFiles
import com.obnevio.neonps2.data.GameFormat
import com.obnevio.neonps2.data.Playability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameScannerTest {
    @Test
    fun classifiesByTheLastSuffixOnlyAndAcceptsExactlyTheKnownFormats() {
        // Only the last suffix counts, in any case: "a.iso.zip" is an archive, "a.zip.txt" is
        // unknown, a lone "iso" without a dot is unknown, and both .bin and .cue mean CueBin.
        val expected = mapOf(
            "a.ISO" to GameFormat.Iso, "a.bin" to GameFormat.CueBin, "a.Cue" to GameFormat.CueBin, "a.chd" to GameFormat.Chd,
            "a.cso" to GameFormat.Cso, "a.nrg" to GameFormat.Nrg, "a.iso.zip" to GameFormat.Archive, "a.7z" to GameFormat.Archive,
            "a.rar" to GameFormat.Archive, "a.zip.txt" to GameFormat.Unknown, "iso" to GameFormat.Unknown,
        )
        expected.forEach { (name, format) ->
            assertEquals(name, format, GameScanner.classify(name))
            // isLikelyGameFile is true exactly for known formats, archives included.
            assertEquals(name, format != GameFormat.Unknown, GameScanner.isLikelyGameFile(name))
        }
    }

    @Test
    fun titlesAndIdsComeFromTheFileName() {
        // The extension is dropped and underscores, hyphens and dots become spaces:
        // "My_Game-v1.2.iso" gives "My Game v1 2".
        val entry = GameScanner.createEntryFromName("My_Game-v1.2.iso")
        assertEquals("My Game v1 2", entry.title)
        assertEquals(Playability.DiagnosticOnly, entry.playability)
        // A name of separators only gets the "未命名 PS2 游戏" fallback; a name without an extension
        // stays whole.
        assertEquals("未命名 PS2 游戏", GameScanner.createEntryFromName("__.iso").title)
        assertEquals("README", GameScanner.createEntryFromName("README").title)
        // The 16-character id depends on the file name only, not the URI, so re-imports of one
        // name collide by design of the test.
        assertEquals(entry.id, GameScanner.createEntryFromName("My_Game-v1.2.iso", Uri.parse("content://y/z")).id)
        assertNotEquals(entry.id, GameScanner.createEntryFromName("My_Game-v1.3.iso").id)
        assertEquals(16, entry.id.length)
    }

    @Test
    fun createEntryTakesNameAndSizeFromTheProviderElseTheLastSegment() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Name and size come from the provider's OpenableColumns row.
        val served = GameScanner.createEntry(resolver, TestFiles.serve("Served.chd", ByteArray(300)))
        assertEquals("Served.chd" to 300L, served.displayPath to served.sizeBytes)
        assertEquals(GameFormat.Chd, served.format)

        // With no provider row the last path segment names the entry and the size stays null.
        val fallback = GameScanner.createEntry(resolver, Uri.parse("file:///sdcard/Download/Other.nrg"))
        assertEquals("Other.nrg", fallback.displayPath)
        assertNull(fallback.sizeBytes)
    }
}
