/*
 * Checks what NativePs2Bridge.inspect accepts and which warnings it adds for each format and for a
 * missing BIOS.
 */
package com.obnevio.neonps2.emulator

import android.net.Uri
import com.obnevio.neonps2.data.EmulatorSettings
import com.obnevio.neonps2.files.GameScanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativePs2BridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val bridge = NativePs2Bridge()
    private val uri = Uri.parse("content://x/game")

    /**
     * Uses a BIOS label by default, so only a missing URI or the format changes the result.
     */
    private fun inspect(name: String, uri: Uri? = this.uri) =
        bridge.inspect(app, GameScanner.createEntryFromName(name, uri), EmulatorSettings(biosLabel = "scph.bin"))

    @Test
    fun inspectRefusesAnEntryWithoutAUriOrInAnUnsupportedFormat() {
        // An entry with no URI is refused before its format is looked at.
        assertEquals("此游戏条目没有 Android 文档 URI。", inspect("a.iso", null).message)
        assertFalse(inspect("a.iso", null).bootable)
        // Archives are refused with their own message.
        assertEquals("此文件类型不能直接交给内置 Play! 核心。", inspect("a.7z").message)
        assertFalse(inspect("a.7z").bootable)
        // CSO needs no notes: bootable with an empty warning list.
        assertTrue(inspect("a.cso").bootable)
        assertEquals(emptyList<String>(), inspect("a.cso").warnings)
    }

    @Test
    fun inspectNotesHowChdAndBinCueAreHandled() {
        // CHD and CUE are bootable but each carry exactly one note on how they are handled.
        val chd = inspect("a.chd")
        assertEquals("CHD 镜像已识别，将通过 APK 内置 Play! 核心启动。", chd.message)
        assertTrue(chd.warnings.single().startsWith("CHD 不会再跳转外部模拟器"))
        val cue = inspect("a.cue")
        assertEquals("BIN/CUE 镜像已识别，将通过 APK 内置 Play! 核心启动。", cue.message)
        assertTrue(cue.warnings.single().startsWith("CUE/BIN 会在需要时复制到应用私有缓存"))
        // Default settings, which have no BIOS, add a single note instead of refusing.
        val noBios = bridge.inspect(app, GameScanner.createEntryFromName("a.iso", uri), EmulatorSettings())
        assertTrue(noBios.warnings.single().startsWith("Play! 核心使用自身启动流程"))
    }
}
