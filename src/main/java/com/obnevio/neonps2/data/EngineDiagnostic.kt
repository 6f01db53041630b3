/*
 * Records whether a game boots, with a message, the detected format and warnings.
 */
package com.obnevio.neonps2.data

data class EngineDiagnostic(
    val bootable: Boolean,
    val message: String,
    val detectedFormat: GameFormat,
    val warnings: List<String> = emptyList(),
)
