/*
 * Holds a parsed CUE sheet's distinct file names and its TRACK count.
 */
package com.obnevio.neonps2.files

data class CueSheet(val referencedFiles: List<String>, val tracks: Int)
