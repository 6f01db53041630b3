/*
 * CueParser keeps quoted FILE names in first-seen order, drops repeats and unquoted names, reads
 * keywords in any case, and counts only two of the three TRACK lines.
 */
package com.obnevio.neonps2.files

import org.junit.Assert.assertEquals
import org.junit.Test

class CueParserTest {
    @Test
    fun takesQuotedFileNamesOnceInOrderAndCountsTracks() {
        val sheet = CueParser.parse(
            """
            FILE "Disc (Track 1).bin" BINARY
              TRACK 01 MODE2/2352
            file "b.bin" BINARY
              track 02 AUDIO
            FILE "Disc (Track 1).bin" BINARY
            FILE unquoted.bin BINARY
              TRACK 03
            """.trimIndent(),
        )
        assertEquals(CueSheet(listOf("Disc (Track 1).bin", "b.bin"), 2), sheet)
    }
}
