/*
 * Sets what an engine exposes: a name, whether it can boot natively, inspect and boot that both
 * return an EngineDiagnostic for a game, and pause, resume and stop.
 */
package com.obnevio.neonps2.emulator

import android.content.Context
import com.obnevio.neonps2.data.EmulatorSettings
import com.obnevio.neonps2.data.EngineDiagnostic
import com.obnevio.neonps2.data.GameEntry

interface Ps2Engine {
    val name: String
    val supportsNativeBoot: Boolean
    fun inspect(context: Context, game: GameEntry, settings: EmulatorSettings): EngineDiagnostic
    fun boot(context: Context, game: GameEntry, settings: EmulatorSettings): EngineDiagnostic
    fun pause()
    fun resume()
    fun stop()
}
