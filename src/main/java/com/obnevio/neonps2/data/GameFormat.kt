/*
 * Lists game image formats with display labels, persisted by constant name.
 */
package com.obnevio.neonps2.data

enum class GameFormat(val label: String) {
    Iso("ISO"),
    CueBin("BIN/CUE"),
    Chd("CHD"),
    Cso("CSO"),
    Nrg("NRG"),
    Archive("压缩包"),
    Unknown("未知"),
}
