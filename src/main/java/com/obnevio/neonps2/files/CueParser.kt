/*
 * Scans CUE text line by line. It collects quoted FILE names, dropping duplicates but keeping
 * first-seen order, and counts TRACK lines into a CueSheet.
 */
package com.obnevio.neonps2.files

object CueParser {
    /**
     * Only quoted names match, so an unquoted FILE line adds nothing.
     */
    private val fileRegex = Regex("""(?i)^\s*FILE\s+"([^"]+)"""")
    private val trackRegex = Regex("""(?i)^\s*TRACK\s+\d+\s+""")

    fun parse(text: String): CueSheet {
        val files = mutableListOf<String>()
        var tracks = 0
        text.lineSequence().forEach { line ->
            fileRegex.find(line)?.groupValues?.getOrNull(1)?.let(files::add)
            if (trackRegex.containsMatchIn(line)) tracks++
        }
        return CueSheet(files.distinct(), tracks)
    }
}
