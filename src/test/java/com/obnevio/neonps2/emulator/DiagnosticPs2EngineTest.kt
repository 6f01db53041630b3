/*
 * Checks what DiagnosticPs2Engine reports for entries built from file names and that its boot
 * never succeeds.
 */
package com.obnevio.neonps2.emulator

import com.obnevio.neonps2.TestFiles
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
class DiagnosticPs2EngineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val engine = DiagnosticPs2Engine()
    private val withBios = EmulatorSettings(biosUri = "content://x/scph.bin")

    @Test
    fun inspectReportsTheFirstMatchingProblem() {
        // Defaults to settings that have a BIOS URI, so only the file type decides the first
        // results.
        fun inspect(name: String, settings: EmulatorSettings = withBios) = engine.inspect(app, GameScanner.createEntryFromName(name), settings)
        // Even without a BIOS the archive message wins, so the archive check comes before the BIOS
        // check.
        assertEquals("检测到压缩包，请先解压镜像。", inspect("a.zip", EmulatorSettings()).message)
        assertEquals("不支持此文件类型。", inspect("a.txt").message)
        // A CHD is recognised but is not bootable here.
        assertEquals("CHD 镜像已识别，请通过 APK 内置 PS2 核心启动。", inspect("a.chd").message)
        assertFalse(inspect("a.chd").bootable)
        // With no BIOS URI and the placeholder label, the warning list starts with the
        // missing-BIOS notice.
        val noBios = inspect("a.iso", EmulatorSettings(biosLabel = "No BIOS selected"))
        assertEquals("已识别镜像格式，仍需要 BIOS 或核心支持。", noBios.message)
        assertFalse(noBios.bootable)
        assertTrue(noBios.warnings.first().startsWith("尚未配置 PS2 BIOS"))
        // A real label without any URI is enough to count as ready and bootable.
        val ready = inspect("a.iso", EmulatorSettings(biosLabel = "scph.bin"))
        assertEquals("镜像格式和 BIOS 设置已准备好，可交给原生核心。", ready.message)
        assertTrue(ready.bootable)
    }

    @Test
    fun inspectReadsACueSheetAndBootNeverBoots() {
        // Two TRACK lines, so the last warning counts 2 tracks and names a.bin.
        val uri = TestFiles.serve("a.cue", "FILE \"a.bin\" BINARY\n TRACK 01 MODE2/2352\n TRACK 02 AUDIO\n".toByteArray())
        val cue = GameScanner.createEntry(app.contentResolver, uri)
        assertEquals("CUE 引用了 a.bin，共 2 个音轨。", engine.inspect(app, cue, withBios).warnings.last())

        // boot appends " 诊断核心无法执行 PS2 CPU 代码。" to the inspect message and stays unbootable even
        // when inspect says ready.
        val boot = engine.boot(app, cue, withBios)
        assertFalse(boot.bootable)
        assertEquals("镜像格式和 BIOS 设置已准备好，可交给原生核心。 诊断核心无法执行 PS2 CPU 代码。", boot.message)
    }
}
