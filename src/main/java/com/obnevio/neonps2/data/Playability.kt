/*
 * Lists playability states persisted by constant name, so renaming one breaks loading.
 */
package com.obnevio.neonps2.data

enum class Playability {
    Ready,
    NeedsExtraction,
    Unsupported,
    DiagnosticOnly,
}
