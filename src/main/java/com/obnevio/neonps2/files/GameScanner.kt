/*
 * Turns a picked document into a GameEntry. createEntry asks the ContentResolver for the display
 * name and size. createEntryFromName then maps the extension to a format, maps the format to a
 * playability, and derives the id and title from the name. The object keeps no state. classify and
 * isLikelyGameFile also work alone on bare file names.
 */
package com.obnevio.neonps2.files

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.obnevio.neonps2.data.GameEntry
import com.obnevio.neonps2.data.GameFormat
import com.obnevio.neonps2.data.Playability
import java.security.MessageDigest
import java.util.Locale

object GameScanner {
    private val ps2Extensions = setOf("iso", "bin", "cue", "chd", "cso", "nrg")
    private val archiveExtensions = setOf("zip", "rar", "7z")

    fun createEntry(
        resolver: ContentResolver,
        uri: Uri,
        fallbackName: String = uri.lastPathSegment ?: "未知游戏"
    ): GameEntry {
        // use closes the cursor. A null or empty cursor gives an OpenableMeta with both fields
        // null, so fallbackName is used and the size stays null.
        val metadata = resolver.query(uri, null, null, null, null).use { cursor ->
            if (cursor == null || !cursor.moveToFirst()) return@use OpenableMeta()
            // getColumnIndex returns -1 for a missing column, which is why both indexes are
            // checked against zero.
            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            OpenableMeta(
                name = if (nameIndex >= 0) cursor.getString(nameIndex) else null,
                size = if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) cursor.getLong(sizeIndex) else null
            )
        }
        return createEntryFromName(metadata.name ?: fallbackName, uri, metadata.size)
    }

    fun createEntryFromName(name: String, uri: Uri? = null, sizeBytes: Long? = null): GameEntry {
        val format = classify(name)
        // This when is used as an expression, so it must name every GameFormat value; a new format
        // needs a branch here.
        val playability = when (format) {
            GameFormat.Iso, GameFormat.CueBin, GameFormat.Chd, GameFormat.Cso, GameFormat.Nrg -> Playability.DiagnosticOnly
            GameFormat.Archive -> Playability.NeedsExtraction
            GameFormat.Unknown -> Playability.Unsupported
        }
        return GameEntry(
            id = stableId(name),
            title = titleFromFileName(name),
            uri = uri,
            displayPath = name,
            format = format,
            sizeBytes = sizeBytes,
            playability = playability
        )
    }

    fun classify(name: String): GameFormat {
        // A name with no dot gives an empty extension and falls to Unknown. For example,
        // "Game.ISO" becomes "iso" and maps to Iso, while "x.tar.gz" becomes "gz" and maps to
        // Unknown.
        val extension = name.substringAfterLast('.', "").lowercase(Locale.US)
        return when {
            extension == "iso" -> GameFormat.Iso
            extension == "bin" || extension == "cue" -> GameFormat.CueBin
            extension == "chd" -> GameFormat.Chd
            extension == "cso" -> GameFormat.Cso
            extension == "nrg" -> GameFormat.Nrg
            extension in archiveExtensions -> GameFormat.Archive
            else -> GameFormat.Unknown
        }
    }

    /**
     * Accepts the same extensions classify recognizes, so it is true exactly when classify would
     * not return Unknown.
     */
    fun isLikelyGameFile(name: String): Boolean {
        val extension = name.substringAfterLast('.', "").lowercase(Locale.US)
        return extension in ps2Extensions || extension in archiveExtensions
    }

    private fun titleFromFileName(name: String): String {
        // Example: "Final_Fantasy-X.v2.iso" loses its extension to become "Final_Fantasy-X.v2".
        // Runs of _, - and . become spaces, giving "Final Fantasy X v2". A name like ".iso" ends
        // up blank and gets the default title.
        return name.substringBeforeLast('.', name)
            .replace(Regex("[_\\-.]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
            .ifBlank { "未命名 PS2 游戏" }
    }

    private fun stableId(value: String): String {
        // The name's UTF-8 bytes are hashed with SHA-1. Only the first 8 digest bytes are kept,
        // giving a 16-character hex id. Masking with 0xff makes a negative byte such as -1 print
        // as "ff".
        val digest = MessageDigest.getInstance("SHA-1").digest(value.encodeToByteArray())
        return digest.take(8).joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
    }

    private data class OpenableMeta(
        val name: String? = null,
        val size: Long? = null
    )
}
