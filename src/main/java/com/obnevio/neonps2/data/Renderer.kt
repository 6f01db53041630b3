/*
 * Lists the renderers a user can pick, each with a display label.
 */
package com.obnevio.neonps2.data

enum class Renderer(val label: String) {
    Vulkan("Vulkan")
}
