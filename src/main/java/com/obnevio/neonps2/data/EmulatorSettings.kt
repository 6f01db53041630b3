/*
 * Holds emulator configuration, and its defaults match what AppStateStore falls back to for
 * missing values.
 */
package com.obnevio.neonps2.data

data class EmulatorSettings(
    val biosLabel: String = "未选择 BIOS",
    val biosUri: String? = null,
    val renderer: Renderer = Renderer.Vulkan,
    val resolutionScale: Int = 2,
    val frameLimiter: Boolean = true,
    val widescreenPatch: Boolean = true,
    val fastBoot: Boolean = true,
)
