/*
 * Builds a readiness report for a game without ever running it. inspect collects warnings from the
 * BIOS settings, the game's format and playability, and any CUE sheet it can read. It then picks
 * one status message. boot reruns inspect, so its warnings match, and then forces bootable off.
 * pause, resume and stop do nothing, and the engine keeps no state between calls.
 */
package com.obnevio.neonps2.emulator

import android.content.Context
import com.obnevio.neonps2.data.EmulatorSettings
import com.obnevio.neonps2.data.EngineDiagnostic
import com.obnevio.neonps2.data.GameEntry
import com.obnevio.neonps2.data.GameFormat
import com.obnevio.neonps2.data.Playability
import com.obnevio.neonps2.files.CueParser

/**
 * Inspection-only engine: it reports readiness but never runs game code, so boot always returns
 * bootable = false.
 */
class DiagnosticPs2Engine : Ps2Engine {
    override val name: String = "霓虹诊断核心"
    override val supportsNativeBoot: Boolean = false

    override fun inspect(context: Context, game: GameEntry, settings: EmulatorSettings): EngineDiagnostic {
        val cueWarnings = inspectCueSheet(context, game)
        val hasBios = hasBios(settings)
        val missing = mutableListOf<String>()
        // Each check appends on its own, so warnings pile up: an archive with no BIOS gets both
        // the BIOS warning and the archive warning.
        if (!hasBios) missing += "尚未配置 PS2 BIOS。部分游戏或真实 PS2 核心需要合法转储的 BIOS。"
        if (game.format == GameFormat.Archive) missing += "压缩包需要先解压，或由解压层处理后才能启动。"
        if (game.format == GameFormat.Chd) missing += "CHD 镜像格式已识别；启动时应交给 APK 内置 PS2 核心处理。"
        if (game.playability == Playability.DiagnosticOnly) missing += "此版本用于验证游戏库和导入流程。连接原生桥接层后即可运行游戏。"
        // CUE warnings come after the format and BIOS warnings, because they are appended last.
        missing += cueWarnings
        // CHD passes the format check but is then excluded, so bootable is true only for ISO,
        // CUE/BIN, CSO or NRG with a BIOS.
        val canBoot = game.format in setOf(GameFormat.Iso, GameFormat.CueBin, GameFormat.Chd, GameFormat.Cso, GameFormat.Nrg) && hasBios && game.format != GameFormat.Chd

        return EngineDiagnostic(
            bootable = canBoot,
            message = when {
                // The order of these branches decides the message. Archive is tested before the
                // unsupported check because it is not in the format set. CHD is tested before
                // BIOS, so a CHD with no BIOS still gets the CHD message.
                game.format == GameFormat.Archive -> "检测到压缩包，请先解压镜像。"
                game.format !in setOf(GameFormat.Iso, GameFormat.CueBin, GameFormat.Chd, GameFormat.Cso, GameFormat.Nrg) -> "不支持此文件类型。"
                game.format == GameFormat.Chd -> "CHD 镜像已识别，请通过 APK 内置 PS2 核心启动。"
                !hasBios -> "已识别镜像格式，仍需要 BIOS 或核心支持。"
                else -> "镜像格式和 BIOS 设置已准备好，可交给原生核心。"
            },
            detectedFormat = game.format,
            warnings = missing
        )
    }

    override fun boot(context: Context, game: GameEntry, settings: EmulatorSettings): EngineDiagnostic {
        // Calling inspect here means the CUE file is opened and parsed again on every boot.
        val preflight = inspect(context, game, settings)
        // Keeps the warnings from inspect but forces bootable off.
        return preflight.copy(bootable = false, message = "${preflight.message} 诊断核心无法执行 PS2 CPU 代码。")
    }

    override fun pause() = Unit
    override fun resume() = Unit
    override fun stop() = Unit

    private fun inspectCueSheet(context: Context, game: GameEntry): List<String> {
        // Only a CueBin entry whose name ends in .cue is read. A .bin file, which is also
        // classified as CueBin, gives no CUE warnings.
        if (game.format != GameFormat.CueBin || !game.displayPath.endsWith(".cue", ignoreCase = true)) return emptyList()
        val uri = game.uri ?: return emptyList()
        // runCatching turns any exception from opening, reading or parsing into a single warning.
        // If the exception has no message, a fallback text is used.
        return runCatching {
            context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { reader ->
                CueParser.parse(reader.readText())
            }
        }.fold(
            onSuccess = { sheet ->
                if (sheet == null) listOf("无法打开 CUE 文档。")
                else if (sheet.referencedFiles.isEmpty()) listOf("已解析 CUE，但未列出对应的 BIN 文件。")
                else listOf("CUE 引用了 ${sheet.referencedFiles.joinToString()}，共 ${sheet.tracks} 个音轨。")
            },
            onFailure = { error -> listOf("无法解析 CUE：${error.message ?: "未知读取错误"}。") }
        )
    }

    private fun hasBios(settings: EmulatorSettings): Boolean {
        // && binds tighter than ||, so a non-blank biosUri is enough on its own. Otherwise
        // biosLabel must be non-blank and differ from both placeholder labels.
        return !settings.biosUri.isNullOrBlank() || settings.biosLabel.isNotBlank() && settings.biosLabel != "未选择 BIOS" && settings.biosLabel != "No BIOS selected"
    }
}
