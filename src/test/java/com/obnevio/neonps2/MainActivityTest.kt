/*
 * Drives MainActivity under Robolectric through its real launcher intent, feeding picker results
 * from TestFiles URIs and reading the view tree back by text. start builds a fresh activity each
 * call over the same application, so a second start in one test reads what the first stored. pick
 * taps a button, checks the document request and delivers a URI; bootPath taps a row and returns
 * the "gamePath" extra of the next started activity. The tests cover import and persistence,
 * settings with the BIOS choice, and how each image format reaches the launch path.
 */
package com.obnevio.neonps2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import com.ralbenor.play.SettingsManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(): MainActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails if the manifest's launcher entry names any other activity.
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
    }

    /**
     * Walks the tree depth first, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Returns the first view of type T whose text contains the fragment and throws when there is
     * none.
     */
    private inline fun <reified T : TextView> Activity.find(text: String): T =
        views(window.decorView).filterIsInstance<T>().first { it.text.contains(text) }

    /**
     * Game rows are the only texts holding " · ", from the "format · size" line renderGames
     * writes.
     */
    private fun Activity.rows() = views(window.decorView).filterIsInstance<TextView>().filter { it.text.contains(" · ") }

    private fun Activity.pick(buttonText: String, uri: Uri) {
        find<Button>(buttonText).performClick()
        val request = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        assertEquals("*/*", request.type)
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Tries up to 1000 times, idling the main looper and sleeping 10 ms, so results posted back to
     * the main thread after background work are seen; then fails with "timed out".
     */
    private fun <T : Any> waitFor(found: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }

    /** Taps the row and returns the path that the core was started with. */
    private fun Activity.bootPath(rowText: String): String {
        find<TextView>(rowText).performClick()
        return waitFor { shadowOf(this).nextStartedActivity }.getStringExtra("gamePath")!!
    }

    /**
     * 18 sectors of 2048 bytes (36864 bytes, shown as 36.86 kB) carrying "CD001" at 0x8001; the
     * fill changes per byte and per sector, so shifted or reordered sectors fail the array
     * comparisons.
     */
    private fun iso() = ByteArray(18 * 2048) { (it / 2048 + it).toByte() }.also { "CD001".toByteArray().copyInto(it, 0x8001) }

    @Test
    fun importsGamesRefusesOtherFilesAndKeepsTheLibraryAcrossRestarts() {
        val activity = start()
        val iso = TestFiles.serve("Alpha.iso", iso())
        activity.pick("导入游戏", iso)
        // 4096 bytes, formatted as "4.10 kB" in the row below.
        activity.pick("导入游戏", TestFiles.serve("Beta.bin", ByteArray(4096)))
        // Re-importing the same name replaces the earlier Alpha entry and moves it behind Beta.
        activity.pick("导入游戏", iso)
        activity.pick("导入游戏", TestFiles.serve("notes.txt", ByteArray(10)))

        assertTrue(ShadowToast.getTextOfLatestToast().contains("notes.txt"))
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri == iso && it.isReadPermission })
        // Rows come from a fresh activity, so they prove the library was stored: two rows, Beta
        // then Alpha.
        val rows = start().rows().map { it.text.toString() }
        assertEquals(2, rows.size)
        assertTrue(rows[0].startsWith("Beta\nBIN/CUE · 4.10 kB\n"))
        assertTrue(rows[1].startsWith("Alpha\nISO · 36.86 kB\n"))
    }

    @Test
    fun settingsSurviveARestartAndABiosChoiceClearsTheMissingBiosWarning() {
        val activity = start()
        activity.pick("导入游戏", TestFiles.serve("Alpha.iso", iso()))
        assertTrue(activity.find<TextView>("Alpha").text.contains("尚未配置 PS2 BIOS"))

        // The frame limiter starts checked, so one click turns it off, as the restart checks.
        activity.find<CheckBox>("帧率限制").performClick()
        // Progress 4 becomes a scale of 5, checked after restart as "5x".
        views(activity.window.decorView).filterIsInstance<SeekBar>().single().progress = 4
        // The BIOS button carries "未选择 BIOS" until a BIOS is picked, then the picked file's name.
        activity.pick("未选择 BIOS", TestFiles.serve("scph.bin", ByteArray(16)))
        assertFalse(activity.find<TextView>("Alpha").text.contains("尚未配置 PS2 BIOS"))

        val restarted = start()
        assertEquals("scph.bin", restarted.find<Button>("scph").text)
        assertFalse(restarted.find<CheckBox>("帧率限制").isChecked)
        assertTrue(restarted.find<CheckBox>("宽屏补丁").isChecked)
        assertEquals(4, views(restarted.window.decorView).filterIsInstance<SeekBar>().single().progress)
        restarted.find<TextView>("分辨率倍数：5x")
        restarted.find<TextView>("渲染器：Vulkan")
        assertFalse(restarted.find<TextView>("Alpha").text.contains("尚未配置 PS2 BIOS"))
    }

    @Test
    fun bootsAnIsoFromItsUriWithTheSettingsGivenToTheCore() {
        val activity = start()
        val uri = TestFiles.serve("Alpha.iso", iso())
        activity.pick("导入游戏", uri)
        // Progress 3 becomes a scale of 4, which the boot passes to SettingsManager as
        // "renderer.opengl.resfactor".
        views(activity.window.decorView).filterIsInstance<SeekBar>().single().progress = 3

        assertEquals(uri.toString(), activity.bootPath("Alpha"))
        assertEquals(4, SettingsManager.values["renderer.opengl.resfactor"])
        assertEquals("正在通过 APK 内置 Play! 核心启动 Alpha。", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.find<TextView>("Alpha").text.contains("正在通过 APK 内置 Play! 核心启动"))
    }

    @Test
    fun bootsARawMode2BinAsTheIsoOfItsUserData() {
        val iso = iso()
        // Each 2352-byte sector gets the matching 2048 bytes of the ISO at offset 24 and 0x55
        // elsewhere; the launched file must hold exactly those slices in order.
        val raw = ByteArray(iso.size / 2048 * 2352) { 0x55 }
        for (sector in 0 until iso.size / 2048) iso.copyInto(raw, sector * 2352 + 24, sector * 2048, sector * 2048 + 2048)
        val activity = start()
        activity.pick("导入游戏", TestFiles.serve("Raw.bin", raw))

        assertArrayEquals(iso, File(activity.bootPath("Raw")).readBytes())
    }

    @Test
    fun bootsAnNrgFromItsIsoPayload() {
        val iso = iso()
        val activity = start()
        // A 4096-byte zero header, the ISO, then the "NER5" trailer; only the ISO bytes may reach
        // the launched file.
        activity.pick("导入游戏", TestFiles.serve("Nero.nrg", ByteArray(4096) + iso + "NER5".toByteArray()))

        assertArrayEquals(iso, File(activity.bootPath("Nero")).readBytes())
    }

    @Test
    fun bootsAChdFromACopyInThePrivateCache() {
        // Starts with "MComprHD"; the file is expected in filesDir/launch-cache, byte for byte
        // unchanged.
        val chd = "MComprHD".toByteArray() + ByteArray(3000) { it.toByte() }
        val activity = start()
        activity.pick("导入游戏", TestFiles.serve("Compressed.chd", chd))

        val launched = File(activity.bootPath("Compressed"))
        assertEquals(File(activity.filesDir, "launch-cache"), launched.parentFile)
        assertArrayEquals(chd, launched.readBytes())
    }

    /**
     * Points into a "bin/" subfolder and uses CRLF line ends, both of which the launched copy
     * drops.
     */
    private val cue = "FILE \"bin/Track01.bin\" BINARY\r\n  TRACK 01 MODE2/2352\r\n    INDEX 01 00:00:00\r\n"

    @Test
    fun bootsACueFromASheetBesideCopiesOfItsBins() {
        val bin = ByteArray(5000) { (it % 7).toByte() }
        val activity = start()
        activity.pick("导入游戏", TestFiles.serve("Track01.bin", bin))
        activity.pick("导入游戏", TestFiles.serve("Disc.cue", cue.toByteArray()))

        // The row is found by its CUE warning; the launched sheet sits two levels below
        // launch-cache/cue-bin, with its FILE line rewritten to the bare name and LF line ends,
        // beside a copy of the bin.
        val sheet = File(activity.bootPath("CUE 引用了 bin/Track01.bin，共 1 个音轨。"))
        assertEquals(File(activity.filesDir, "launch-cache/cue-bin"), sheet.parentFile.parentFile)
        assertEquals("Disc.cue", sheet.name)
        assertTrue(sheet.readText().startsWith("FILE \"Track01.bin\" BINARY\n  TRACK 01"))
        assertArrayEquals(bin, File(sheet.parentFile, "Track01.bin").readBytes())
    }

    @Test
    fun aCueWithoutItsBinSaysWhichIsMissingAndLaunchesNothing() {
        val activity = start()
        activity.pick("导入游戏", TestFiles.serve("Disc.cue", cue.toByteArray()))
        activity.find<TextView>("Disc").performClick()

        // Waits for a toast naming the missing file as written in the sheet.
        waitFor { ShadowToast.getTextOfLatestToast().takeIf { it.contains("bin/Track01.bin") } }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anArchiveGetsTheDiagnosticEnginesMessageAndLaunchesNothing() {
        val activity = start()
        activity.pick("导入游戏", TestFiles.serve("Pack.zip", ByteArray(100)))
        activity.find<TextView>("Pack").performClick()

        // The diagnostic engine's inspect message plus its boot suffix, so the archive never
        // reaches nativeBridge.
        val message = "检测到压缩包，请先解压镜像。 诊断核心无法执行 PS2 CPU 代码。"
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        assertTrue(activity.find<TextView>("Pack").text.contains(message))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
