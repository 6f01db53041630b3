/*
 * Holds one library entry, and AppStateStore persists every field except lastDiagnostic, which
 * reloads as null.
 */
package com.obnevio.neonps2.data

import android.net.Uri

data class GameEntry(
    val id: String,
    val title: String,
    val uri: Uri?,
    val displayPath: String,
    val format: GameFormat,
    val sizeBytes: Long?,
    val playability: Playability,
    val region: String = "自动",
    val lastDiagnostic: EngineDiagnostic? = null,
)
