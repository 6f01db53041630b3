/*
 * Adapts disc-image game entries to a native PS2 core. inspect classifies an entry and gathers
 * warnings. boot either hands the document URI straight to VirtualMachineManager.launchGame or,
 * for CHD, NRG and CUE/BIN, first produces a local file path on a background thread. Those
 * preparation paths copy or convert the image into launch-cache under filesDir, writing a .tmp
 * file and renaming it into place, and reuse a cached file whose length matches the size expected
 * from game.sizeBytes. preparePlayCore runs on the UI thread before every launch and pushes
 * directories and settings to the native side.
 */
package com.obnevio.neonps2.emulator

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.obnevio.neonps2.data.AppStateStore
import com.obnevio.neonps2.data.EmulatorSettings
import com.obnevio.neonps2.data.EngineDiagnostic
import com.obnevio.neonps2.data.GameEntry
import com.obnevio.neonps2.data.GameFormat
import com.obnevio.neonps2.files.CueParser
import com.ralbenor.play.EmulatorActivity
import com.ralbenor.play.NativeInterop
import com.ralbenor.play.SettingsManager
import com.ralbenor.play.VirtualMachineManager
import java.io.File
import java.io.InputStream
import java.io.OutputStream

class NativePs2Bridge : Ps2Engine {
    override val name = "内置 Play! 核心"
    override val supportsNativeBoot = true

    // Offset of the 2048-byte user data inside a raw 2352-byte sector.
    private data class Raw2352Layout(val dataOffset: Int)

    /**
     * Preference keys written by preparePlayCore, and the sector geometry used when probing and
     * converting images.
     */
    private companion object {
        const val Tag = "NativePs2Bridge"
        const val PrefFrameLimiter = "ps2.limitframerate"
        const val PrefWidescreen = "renderer.widescreen"
        const val PrefGsHandler = "video.gshandler"
        const val PrefResolutionScale = "renderer.opengl.resfactor"
        const val PrefForceBilinear = "renderer.opengl.forcebilineartextures"
        const val PrefPresentationMode = "renderer.presentationmode"
        const val PrefAudioOutput = "audio.enableoutput"
        const val PrefSpuBlockCount = "audio.spublockcount"
        const val GsHandlerVulkan = 1
        /**
         * Probe sizes cap how much of the file is read into memory while looking for the
         * signature: 128 KiB for BIN and 2 MiB for NRG.
         */
        const val RawProbeSize = 128 * 1024
        const val RawSectorSize = 2352
        const val IsoSectorSize = 2048L
        /**
         * Each offset is one byte past the start of the primary volume descriptor in sector 16,
         * where "CD001" follows the type byte. For raw mode 1 (16-byte header) it is 16*2352+16+1
         * = 0x9311, for raw mode 2 (24-byte header) 16*2352+24+1 = 0x9319, and for a plain ISO
         * 16*2048+1 = 0x8001.
         */
        const val RawMode1PrimaryVolumeDescriptorOffset = 0x9311
        const val RawMode2PrimaryVolumeDescriptorOffset = 0x9319
        const val IsoPrimaryVolumeDescriptorOffset = 0x8001
        const val NrgProbeSize = 2 * 1024 * 1024
    }

    /**
     * Builds a new set on every call; formats outside these five make inspect report the entry as
     * not bootable.
     */
    fun supports(game: GameEntry): Boolean {
        return game.format in setOf(GameFormat.Iso, GameFormat.CueBin, GameFormat.Chd, GameFormat.Cso, GameFormat.Nrg)
    }

    /**
     * Does no I/O: bootable needs only a supported format and a non-null uri, so an unreadable
     * file or a missing companion BIN only surfaces later, in boot.
     */
    override fun inspect(context: Context, game: GameEntry, settings: EmulatorSettings): EngineDiagnostic {
        val supported = supports(game)
        val bootable = supported && game.uri != null
        // The unsupported check comes first, so an unsupported entry with no URI gets the
        // unsupported message.
        val message = when {
            !supported -> "此文件类型不能直接交给内置 Play! 核心。"
            game.uri == null -> "此游戏条目没有 Android 文档 URI。"
            game.format == GameFormat.Chd -> "CHD 镜像已识别，将通过 APK 内置 Play! 核心启动。"
            game.format == GameFormat.CueBin -> "BIN/CUE 镜像已识别，将通过 APK 内置 Play! 核心启动。"
            else -> "镜像已识别，将通过 APK 内置 Play! 核心启动。"
        }
        return EngineDiagnostic(
            bootable = bootable,
            message = message,
            detectedFormat = game.format,
            warnings = buildList {
                if (game.format == GameFormat.Chd) add("CHD 不会再跳转外部模拟器，启动请求会进入 APK 内置 Play! native 库。")
                if (game.format == GameFormat.CueBin) add("CUE/BIN 会在需要时复制到应用私有缓存，避免 Android 文档权限挡住配套文件。")
                // This is only a warning; the BIOS state never affects bootable.
                if (!hasBios(settings)) add("Play! 核心使用自身启动流程，不强制读取本应用选择的 BIOS。")
            },
        )
    }

    /**
     * Returns at once in both branches. For prepared formats the returned diagnostic only says
     * that work has started, and the outcome is shown later by the launch itself or by a Toast.
     */
    override fun boot(context: Context, game: GameEntry, settings: EmulatorSettings): EngineDiagnostic {
        val diagnostic = inspect(context, game, settings)
        if (!diagnostic.bootable) return diagnostic
        // An Activity is needed for runOnUiThread and for the launch; any other Context makes the
        // result non-bootable.
        val activity = context as? Activity
            ?: return diagnostic.copy(bootable = false, message = "启动内置 Play! 核心需要 Activity 上下文。")

        // These formats need file copying or conversion, so that work runs on a plain thread
        // instead of the caller's thread.
        if (game.format == GameFormat.Chd || game.format == GameFormat.Nrg || game.format == GameFormat.CueBin) {
            Thread {
                // If preparing the path fails, the message or exception class name is shown as a
                // long Toast on the UI thread, after the diagnostic below has already been
                // returned.
                runCatching {
                    val launchPath = when (game.format) {
                        GameFormat.Chd -> prepareChdLaunchPath(activity, game)
                        GameFormat.Nrg -> prepareNrgLaunchPath(activity, game)
                        GameFormat.CueBin -> prepareCueBinLaunchPath(activity, game)
                        else -> error("Unsupported prepared launch format: ${game.format}")
                    }
                    // Native setup and the launch are posted back to the UI thread once the local
                    // path exists.
                    activity.runOnUiThread {
                        preparePlayCore(activity, settings)
                        VirtualMachineManager.launchGame(activity, launchPath, null)
                    }
                }.onFailure { error ->
                    activity.runOnUiThread {
                        Toast.makeText(activity, "${game.format.label} 缓存/启动失败：${error.message ?: error.javaClass.simpleName}", Toast.LENGTH_LONG).show()
                    }
                }
            }.start()
            // bootable stays true from inspect even though the launch has not happened yet.
            return diagnostic.copy(
                message = "正在处理 ${game.format.label} 到应用私有目录，完成后会自动启动 ${game.title}。",
            )
        }

        // The remaining formats (ISO and CSO) launch synchronously from the content URI string;
        // any exception becomes a non-bootable diagnostic carrying the message or the class name.
        return runCatching {
            preparePlayCore(activity, settings)
            // inspect only reports bootable when uri is non-null, so this requireNotNull cannot
            // fail here.
            VirtualMachineManager.launchGame(activity, requireNotNull(game.uri).toString(), null)
            diagnostic.copy(
                message = "正在通过 APK 内置 Play! 核心启动 ${game.title}。",
            )
        }.getOrElse { error ->
            diagnostic.copy(
                bootable = false,
                message = "内置 Play! 核心启动失败：${error.message ?: error.javaClass.simpleName}",
            )
        }
    }

    /**
     * CueBin covers both halves of the pair, so the extension picks the path. A .cue sheet is
     * rebuilt in the cache with its BINs, a .bin is converted if raw, and anything else launches
     * from its URI. Example: displayPath "Game.cue" goes to prepareCueLaunchPath.
     */
    private fun prepareCueBinLaunchPath(context: Context, game: GameEntry): String {
        val sourceName = game.displayPath.ifBlank { game.title }
        return when {
            sourceName.endsWith(".cue", ignoreCase = true) -> prepareCueLaunchPath(context, game)
            sourceName.endsWith(".bin", ignoreCase = true) -> prepareBinLaunchPath(context, game)
            else -> requireNotNull(game.uri).toString()
        }
    }

    /**
     * Only raw 2352-byte images are converted; when detectRaw2352Layout returns null, the BIN is
     * launched from its URI unchanged.
     */
    private fun prepareBinLaunchPath(context: Context, game: GameEntry): String {
        val uri = requireNotNull(game.uri)
        val rawLayout = detectRaw2352Layout(context, uri) ?: return uri.toString()
        val cacheDir = File(context.filesDir, "launch-cache").apply { mkdirs() }
        val sourceName = game.displayPath.ifBlank { game.title }
        // Swaps the extension for .iso. Example: id "a1" with "Game.bin" gives "a1_Game.iso".
        val fileName = safeCacheName("${game.id}_$sourceName").substringBeforeLast('.', "${game.id}_$sourceName") + ".iso"
        val targetFile = File(cacheDir, fileName)
        // Each 2352-byte sector yields 2048 bytes, and integer division drops a partial sector.
        // Example: 235,200 bytes are 100 sectors, giving 204,800 bytes.
        val expectedSize = game.sizeBytes?.let { it / RawSectorSize * IsoSectorSize }
        // A cache hit needs a known source size; when sizeBytes is null, the image is converted
        // again on every launch.
        if (targetFile.exists() && expectedSize != null && targetFile.length() == expectedSize) {
            Log.i(Tag, "Launching BIN from cached ISO: ${targetFile.absolutePath}")
            return targetFile.absolutePath
        }
        // Converting into a .tmp file and renaming afterwards keeps an interrupted conversion from
        // taking the final name.
        val localTarget = File(cacheDir, "${targetFile.name}.tmp")
        context.contentResolver.openInputStream(uri).use { input ->
            requireNotNull(input) { "无法打开 BIN 文件。" }
            localTarget.outputStream().use { output ->
                convertRaw2352ToIso(input, output, rawLayout.dataOffset)
            }
        }
        // File.renameTo's behaviour with an existing target depends on the platform, so the old
        // file is removed first; a failed rename is raised as an error.
        if (targetFile.exists()) targetFile.delete()
        if (!localTarget.renameTo(targetFile)) error("无法保存 BIN 转换缓存文件。")
        Log.i(Tag, "Launching BIN from converted ISO: ${targetFile.absolutePath}")
        return targetFile.absolutePath
    }

    /**
     * Copies each BIN the sheet references into a per-game directory and writes a rewritten sheet
     * beside them. The core can then open the companions by plain name from a real path, not
     * through document permissions.
     */
    private fun prepareCueLaunchPath(context: Context, game: GameEntry): String {
        val uri = requireNotNull(game.uri)
        val cueText = context.contentResolver.openInputStream(uri).use { input ->
            requireNotNull(input) { "无法打开 CUE 文件。" }
            // The whole sheet is read into memory as UTF-8 text.
            input.bufferedReader().use { it.readText() }
        }
        val cueSheet = CueParser.parse(cueText)
        // A sheet with no referenced files is launched from its URI as it is.
        if (cueSheet.referencedFiles.isEmpty()) return uri.toString()

        val cacheRoot = File(File(context.filesDir, "launch-cache"), "cue-bin")
        // One directory per game.id keeps same-named BINs of different games apart.
        val cacheDir = File(cacheRoot, game.id).apply { mkdirs() }
        // Companion BINs must themselves be imported entries; they are looked up in the saved game
        // list, not next to the cue file.
        val allGames = AppStateStore(context.applicationContext).loadGames()
        val copiedNames = mutableMapOf<String, String>()

        // The first missing companion aborts preparation with an error naming it; files already
        // copied stay in the cache.
        cueSheet.referencedFiles.forEach { referencedName ->
            val binGame = findCueCompanion(game, referencedName, allGames)
                ?: error("请同时导入 CUE 引用的 BIN 文件：$referencedName")
            // Keys are names exactly as written in the sheet, and values are the flattened,
            // sanitised names on disk, for use by rewriteCueFileNames.
            val targetName = sanitizeFileName(referencedName)
            val targetFile = File(cacheDir, targetName)
            copyGameUriToFile(context, binGame, targetFile)
            copiedNames[referencedName] = targetName
        }

        val cueName = sanitizeFileName(game.displayPath.ifBlank { "${game.title}.cue" })
        val cueFile = File(cacheDir, cueName)
        // The sheet is rewritten on every launch, while a BIN copy is skipped when its size
        // already matches.
        cueFile.writeText(rewriteCueFileNames(cueText, copiedNames))
        Log.i(Tag, "Launching CUE from private cache: ${cueFile.absolutePath}")
        return cueFile.absolutePath
    }

    /**
     * Matching has two stages. First it takes any entry with a URI whose file name, after the last
     * / or \, equals the referenced name ignoring case. Failing that, it takes the one .bin CueBin
     * entry whose title equals the cue entry's title; singleOrNull gives null when several
     * qualify. Example: "Disc/Track 01.bin" matches displayPath "Track 01.BIN".
     */
    private fun findCueCompanion(cueGame: GameEntry, referencedName: String, allGames: List<GameEntry>): GameEntry? {
        val referencedBase = referencedName.substringAfterLast('/').substringAfterLast('\\')
        return allGames.firstOrNull { candidate ->
            candidate.uri != null && candidate.displayPath.substringAfterLast('/')
                .substringAfterLast('\\').equals(referencedBase, ignoreCase = true)
        } ?: allGames.singleOrNull { candidate ->
            candidate.uri != null && candidate.format == GameFormat.CueBin &&
                candidate.displayPath.endsWith(".bin", ignoreCase = true) &&
                candidate.title.equals(cueGame.title, ignoreCase = true)
        }
    }

    /**
     * Uses the same size check, .tmp write and rename as the other caches; when sizeBytes is null,
     * the copy is always redone.
     */
    private fun copyGameUriToFile(context: Context, game: GameEntry, targetFile: File) {
        val expectedSize = game.sizeBytes
        if (targetFile.exists() && expectedSize != null && targetFile.length() == expectedSize) return
        val localTarget = File(targetFile.parentFile, "${targetFile.name}.tmp")
        context.contentResolver.openInputStream(requireNotNull(game.uri)).use { input ->
            requireNotNull(input) { "无法打开 ${game.displayPath}。" }
            localTarget.outputStream().use { output -> input.copyTo(output, bufferSize = 128 * 1024) }
        }
        if (targetFile.exists()) targetFile.delete()
        if (!localTarget.renameTo(targetFile)) error("无法保存 ${targetFile.name}。")
    }

    private fun rewriteCueFileNames(cueText: String, copiedNames: Map<String, String>): String {
        // Group 1 is the text up to the opening quote, group 2 the quoted name, and group 3 the
        // closing quote plus the rest of the line, such as the file type. Only the name is
        // replaced, and unquoted FILE names are left as written.
        val fileLine = Regex("""(?i)^(\s*FILE\s+")([^"]+)(".*)$""")
        // lineSequence splits on CRLF, LF or CR, and the lines are re-joined with LF only.
        return cueText.lineSequence().joinToString("\n") { line ->
            val match = fileLine.find(line) ?: return@joinToString line
            val originalName = match.groupValues[2]
            // An exact key is tried first, then a case-insensitive one; a name that was not copied
            // keeps its original line.
            val privateName = copiedNames[originalName]
                ?: copiedNames.entries.firstOrNull { it.key.equals(originalName, ignoreCase = true) }?.value
                ?: return@joinToString line
            match.groupValues[1] + privateName + match.groupValues[3]
        }
    }

    private fun prepareChdLaunchPath(context: Context, game: GameEntry): String {
        val uri = requireNotNull(game.uri)
        if (uri.scheme == "file") {
            closeActiveLaunchDescriptor()
            Log.i(Tag, "Launching CHD from file URI: ${uri.path}")
            return requireNotNull(uri.path)
        }

        resolveReadableSharedPath(game)?.let { file ->
            closeActiveLaunchDescriptor()
            Log.i(Tag, "Launching CHD from readable shared path: ${file.absolutePath}")
            return file.absolutePath
        }

        Log.i(Tag, "Launching CHD from private cache")
        return preparePrivateLaunchFile(context, game)
    }

    /**
     * Checks two spellings of the Download folder by name. Each check is wrapped in runCatching,
     * so an exception counts as not found. When sizeBytes is null, any readable file with that
     * name is accepted.
     */
    private fun resolveReadableSharedPath(game: GameEntry): File? {
        val sourceName = game.displayPath.ifBlank { game.title }
        val candidates = listOf(
            File("/sdcard/Download", sourceName),
            File("/storage/emulated/0/Download", sourceName),
        )
        return candidates.firstOrNull { file ->
            runCatching {
                file.isFile && file.canRead() &&
                    (game.sizeBytes == null || file.length() == game.sizeBytes)
            }.getOrDefault(false)
        }
    }

    private fun preparePrivateLaunchFile(context: Context, game: GameEntry): String {
        val uri = requireNotNull(game.uri)
        closeActiveLaunchDescriptor()
        val directory = File(context.filesDir, "launch-cache").apply { mkdirs() }
        val sourceName = game.displayPath.ifBlank { game.title }
        // Ensures a .chd extension: "a1_Game.chd" stays as it is, and "a1_Game" becomes
        // "a1_Game.chd".
        val fileName = safeCacheName("${game.id}_$sourceName").let {
            if (it.endsWith(".chd", ignoreCase = true)) it else "$it.chd"
        }
        val targetFile = File(directory, fileName)
        val expectedSize = game.sizeBytes
        if (targetFile.exists() && expectedSize != null && targetFile.length() == expectedSize) {
            return targetFile.absolutePath
        }

        val localTarget = File(directory, "$fileName.tmp")
        context.contentResolver.openInputStream(uri).use { input ->
            requireNotNull(input) { "无法打开 CHD 文件。" }
            localTarget.outputStream().use { output -> input.copyTo(output, bufferSize = 128 * 1024) }
        }
        if (targetFile.exists()) targetFile.delete()
        if (!localTarget.renameTo(targetFile)) {
            error("无法保存 CHD 缓存文件。")
        }
        return targetFile.absolutePath
    }

    private fun prepareNrgLaunchPath(context: Context, game: GameEntry): String {
        val uri = requireNotNull(game.uri)
        val cacheDir = File(context.filesDir, "launch-cache").apply { mkdirs() }
        val sourceName = game.displayPath.ifBlank { game.title }
        val fileName = safeCacheName("${game.id}_$sourceName").let {
            // Forces .iso: "a1_Game.nrg" becomes "a1_Game.iso".
            if (it.endsWith(".iso", ignoreCase = true)) it else it.substringBeforeLast('.', it) + ".iso"
        }
        val targetFile = File(cacheDir, fileName)
        // The probe opens its own stream; the copy below opens the URI again from the start.
        val dataOffset = detectNrgPayloadOffset(context, uri)
        // Only whole 2048-byte sectors after the payload start are kept. Example: size 1,000,000
        // with offset 307,200 leaves 692,800 bytes, minus 692,800 % 2048 = 576, giving 692,224. A
        // payload of zero or less makes this null, which disables the cache check and copies to
        // end of stream.
        val expectedSize = game.sizeBytes?.let { sourceSize ->
            val payloadSize = sourceSize - dataOffset
            if (payloadSize <= 0) null else payloadSize - (payloadSize % IsoSectorSize)
        }

        if (targetFile.exists() && expectedSize != null && targetFile.length() == expectedSize) {
            Log.i(Tag, "Launching NRG from cached ISO: ${targetFile.absolutePath}")
            return targetFile.absolutePath
        }

        val localTarget = File(cacheDir, "$fileName.tmp")
        context.contentResolver.openInputStream(uri).use { input ->
            requireNotNull(input) { "无法打开 NRG 文件。" }
            // skipFully and copyExactly both raise an error if the stream ends early; copyExactly
            // stops after the last whole sector.
            skipFully(input, dataOffset)
            localTarget.outputStream().use { output ->
                if (expectedSize == null) {
                    input.copyTo(output, bufferSize = 128 * 1024)
                } else {
                    copyExactly(input, output, expectedSize)
                }
            }
        }
        if (targetFile.exists()) targetFile.delete()
        if (!localTarget.renameTo(targetFile)) error("无法保存 NRG 转换缓存文件。")
        Log.i(Tag, "Launching NRG from converted ISO: ${targetFile.absolutePath}")
        return targetFile.absolutePath
    }

    // Finds the ISO 9660 volume descriptor ("CD001") and derives where the sector-aligned payload starts.
    private fun detectNrgPayloadOffset(context: Context, uri: Uri): Long {
        context.contentResolver.openInputStream(uri).use { input ->
            requireNotNull(input) { "无法读取 NRG 文件。" }
            val buffer = ByteArray(NrgProbeSize)
            val read = readUpTo(input, buffer)
            // An empty stream gives offset 0.
            if (read <= 0) return 0L
            val signature = "CD001".encodeToByteArray()
            // Only the first NrgProbeSize bytes (or the whole file, if shorter) are scanned. If no
            // match is found, the offset is 0 and the whole file is copied.
            for (index in 0..read - signature.size) {
                if (signature.indices.all { buffer[index + it] == signature[it] }) {
                    // The match must sit at 16 sectors plus one byte from a 2048-aligned start.
                    // Example: "CD001" at index 339,969 gives 339,969 - 32,769 = 307,200 = 150 *
                    // 2048, which is accepted. Unaligned or too-early matches are skipped and the
                    // scan goes on.
                    val payloadStart = index - IsoPrimaryVolumeDescriptorOffset
                    if (payloadStart >= 0 && payloadStart % IsoSectorSize.toInt() == 0) {
                        return payloadStart.toLong()
                    }
                }
            }
        }
        return 0L
    }

    // Returns null for plain 2048-byte images or unrecognised data.
    private fun detectRaw2352Layout(context: Context, uri: Uri): Raw2352Layout? {
        // Only three fixed positions are tested. The plain-ISO position comes first, so an image
        // with the signature at 0x8001 is never converted even if a raw position also matches.
        context.contentResolver.openInputStream(uri).use { input ->
            requireNotNull(input) { "无法读取 BIN 文件。" }
            val buffer = ByteArray(RawProbeSize)
            val read = readUpTo(input, buffer)
            if (read <= 0) return null
            val signature = "CD001".encodeToByteArray()
            return when {
                matchesAt(buffer, read, IsoPrimaryVolumeDescriptorOffset, signature) -> null
                // In a mode 2 form 1 sector, 24 bytes of sync, header and subheader come before
                // the user data; in a mode 1 sector, 16 bytes of sync and header do.
                matchesAt(buffer, read, RawMode2PrimaryVolumeDescriptorOffset, signature) -> Raw2352Layout(24)
                matchesAt(buffer, read, RawMode1PrimaryVolumeDescriptorOffset, signature) -> Raw2352Layout(16)
                else -> null
            }
        }
    }

    private fun matchesAt(buffer: ByteArray, read: Int, offset: Int, signature: ByteArray): Boolean {
        // Bounds are checked against the bytes actually read, so a file shorter than offset plus
        // signature length does not match.
        if (offset < 0 || offset + signature.size > read) return false
        return signature.indices.all { buffer[offset + it] == signature[it] }
    }

    /**
     * From each full 2352-byte sector, writes the 2048 user-data bytes starting at dataOffset and
     * discards the rest of the sector.
     */
    private fun convertRaw2352ToIso(input: InputStream, output: OutputStream, dataOffset: Int) {
        val sector = ByteArray(RawSectorSize)
        while (true) {
            // A partial sector, at end of stream or after a read of 0 bytes, is dropped.
            if (readUpTo(input, sector) < sector.size) return
            output.write(sector, dataOffset, IsoSectorSize.toInt())
        }
    }

    // A document provider's stream may hand over fewer bytes a read than asked for, so this reads
    // until the buffer is full or the stream ends, and returns how many bytes it holds.
    private fun readUpTo(input: InputStream, buffer: ByteArray): Int {
        var total = 0
        while (total < buffer.size) {
            val read = input.read(buffer, total, buffer.size - total)
            if (read <= 0) break
            total += read
        }
        return total
    }

    /**
     * skip may return 0 before the end, so the code then reads into a scratch buffer, where -1
     * marks end of stream and raises an error.
     */
    private fun skipFully(stream: InputStream, bytesToSkip: Long) {
        var remaining = bytesToSkip
        val scratch = ByteArray(8192)
        while (remaining > 0) {
            val skipped = stream.skip(remaining)
            if (skipped > 0) {
                remaining -= skipped
                continue
            }
            val read = stream.read(scratch, 0, minOf(scratch.size.toLong(), remaining).toInt())
            if (read < 0) error("数据提前结束。")
            remaining -= read
        }
    }

    /**
     * Each read asks for at most the remaining count, so exactly bytesToCopy bytes are written;
     * end of stream before that raises an error.
     */
    private fun copyExactly(input: InputStream, output: OutputStream, bytesToCopy: Long) {
        var remaining = bytesToCopy
        val buffer = ByteArray(128 * 1024)
        while (remaining > 0) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            if (read < 0) error("数据提前结束。")
            output.write(buffer, 0, read)
            remaining -= read
        }
    }

    override fun pause() = Unit

    override fun resume() = Unit

    /**
     * Stopping only calls closeActiveLaunchDescriptor; the native virtual machine is not touched
     * here.
     */
    override fun stop() {
        closeActiveLaunchDescriptor()
    }

    private fun closeActiveLaunchDescriptor() = Unit

    /**
     * Every launch path calls this on the UI thread right before VirtualMachineManager.launchGame.
     * Directories, assets and the content resolver go to native code first. The VM is created only
     * when none exists, so repeated launches reuse it.
     */
    private fun preparePlayCore(activity: Activity, settings: EmulatorSettings) {
        val appContext = activity.applicationContext
        NativeInterop.setFilesDirPath(appContext.filesDir.absolutePath)
        NativeInterop.setCacheDirPath(appContext.cacheDir.absolutePath)
        NativeInterop.setAssetManager(activity.assets)
        NativeInterop.setContentResolver(appContext.contentResolver)
        EmulatorActivity.RegisterPreferences()

        if (!NativeInterop.isVirtualMachineCreated()) {
            NativeInterop.createVirtualMachine()
        }

        // Registration gives the boolean keys their defaults. The set calls below then override
        // them: frame limiter, widescreen and resolution scale come from settings, while audio
        // output, the GS handler, presentation mode and SPU block count are always fixed to the
        // constants here.
        SettingsManager.registerPreferenceBoolean(PrefFrameLimiter, true)
        SettingsManager.registerPreferenceBoolean(PrefWidescreen, true)
        SettingsManager.registerPreferenceBoolean(PrefForceBilinear, false)
        SettingsManager.registerPreferenceBoolean(PrefAudioOutput, true)

        SettingsManager.setPreferenceBoolean(PrefFrameLimiter, settings.frameLimiter)
        SettingsManager.setPreferenceBoolean(PrefWidescreen, settings.widescreenPatch)
        SettingsManager.setPreferenceBoolean(PrefAudioOutput, true)
        SettingsManager.setPreferenceInteger(PrefGsHandler, GsHandlerVulkan)
        SettingsManager.setPreferenceInteger(PrefResolutionScale, settings.resolutionScale)
        SettingsManager.setPreferenceInteger(PrefPresentationMode, 1)
        SettingsManager.setPreferenceInteger(PrefSpuBlockCount, 400)
        // Called once, after every value above has been written.
        NativeInterop.notifyPreferencesChanged()
    }

    /**
     * A BIOS counts as chosen when a URI is set, or when the label is non-blank and equals neither
     * placeholder label.
     */
    private fun hasBios(settings: EmulatorSettings): Boolean {
        return !settings.biosUri.isNullOrBlank() || (
            settings.biosLabel.isNotBlank() &&
                settings.biosLabel != "未选择 BIOS" &&
                settings.biosLabel != "No BIOS selected"
            )
    }

    /**
     * Unlike sanitizeFileName, this keeps any directory part, flattened with "_":
     * "a1_Disc/Game.chd" becomes "a1_Disc_Game.chd". A blank result becomes "disc".
     */
    private fun safeCacheName(name: String): String {
        return name
            .replace(Regex("[\\\\/:*?\"<>|]"), "_")
            .ifBlank { "disc" }
    }

    /**
     * Keeps only the last path segment: "Disc\Track 01.bin" becomes "Track 01.bin", and a blank
     * result becomes "disc.bin".
     */
    private fun sanitizeFileName(name: String): String {
        return name.substringAfterLast('/').substringAfterLast('\\')
            .replace(Regex("""[\\/:*?"<>|]"""), "_")
            .ifBlank { "disc.bin" }
    }

}
