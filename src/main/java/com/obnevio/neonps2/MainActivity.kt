/*
 * Builds one scrolling screen in code with an import button, a BIOS picker, three checkbox
 * settings, a resolution slider, a renderer label and a list of game rows. Both pickers go through
 * openDocument and return in onActivityResult, which either records a BIOS choice in settings or
 * adds a game to the library kept by AppStateStore. Each settings change replaces the immutable
 * settings value and saves it at once. showGames re-inspects every game against the current
 * settings before renderGames draws the rows. A row tap boots through nativeBridge when it
 * supports the game, else through diagnosticEngine.
 */
package com.obnevio.neonps2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.obnevio.neonps2.data.AppStateStore
import com.obnevio.neonps2.data.EmulatorSettings
import com.obnevio.neonps2.data.GameEntry
import com.obnevio.neonps2.emulator.DiagnosticPs2Engine
import com.obnevio.neonps2.emulator.NativePs2Bridge
import com.obnevio.neonps2.emulator.Ps2Engine
import com.obnevio.neonps2.files.GameScanner

/**
 * The library, the settings and the game list on one screen. A tap on a game boots it.
 */
class MainActivity : Activity() {
    /**
     * Assigned first thing in onCreate, and every other method reads it, so nothing may touch it
     * earlier.
     */
    private lateinit var store: AppStateStore
    private val diagnosticEngine = DiagnosticPs2Engine()
    private val nativeBridge = NativePs2Bridge()
    /**
     * The settingBox lambdas copy from this field at the moment of the click, so changes to
     * different boxes accumulate instead of overwriting each other.
     */
    private var settings = EmulatorSettings()
    /**
     * Holds the list as last shown, each entry carrying its lastDiagnostic; imports and boots
     * build on it.
     */
    private var games: List<GameEntry> = emptyList()
    private lateinit var biosButton: Button
    private lateinit var gameList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = AppStateStore(this)
        settings = store.loadSettings()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(Button(this).apply {
            text = "导入游戏"
            setOnClickListener { openDocument(RequestGame) }
        })
        biosButton = Button(this).apply {
            text = settings.biosLabel
            setOnClickListener { openDocument(RequestBios) }
        }
        root.addView(biosButton)
        root.addView(settingBox("帧率限制", settings.frameLimiter) { settings.copy(frameLimiter = it) })
        root.addView(settingBox("宽屏补丁", settings.widescreenPatch) { settings.copy(widescreenPatch = it) })
        root.addView(settingBox("快速启动", settings.fastBoot) { settings.copy(fastBoot = it) })
        val scaleLabel = TextView(this).apply { text = "分辨率倍数：${settings.resolutionScale}x" }
        root.addView(scaleLabel)
        // Progress 0..5 maps to a scale of 1..6, so progress 4 shows and saves 5x.
        root.addView(SeekBar(this).apply {
            max = 5
            progress = settings.resolutionScale - 1
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is ignored, so progress set from code also saves, which the tests
                    // use.
                    saveSettings(settings.copy(resolutionScale = progress + 1))
                    scaleLabel.text = "分辨率倍数：${settings.resolutionScale}x"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
            })
        })
        root.addView(TextView(this).apply { text = "渲染器：${settings.renderer.label}" })
        gameList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(gameList)
        setContentView(ScrollView(this).apply { addView(root) })
        // Stored games get fresh diagnostics against the settings just loaded.
        showGames(store.loadGames())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or an empty result leaves settings and library unchanged.
        if (resultCode != RESULT_OK) return
        val uri = data?.data ?: return
        // The entry is built for both request codes; for a BIOS only its displayPath is used, as
        // the label.
        val entry = GameScanner.createEntry(contentResolver, uri)
        if (requestCode == RequestBios) {
            saveSettings(settings.copy(biosUri = uri.toString(), biosLabel = entry.displayPath))
            biosButton.text = settings.biosLabel
            // Re-inspects every game, so missing-BIOS warnings disappear from the rows at once.
            showGames(games)
            return
        }
        // Decided by the file name's suffix, so notes.txt gets this toast and is never stored.
        if (!GameScanner.isLikelyGameFile(entry.displayPath)) {
            Toast.makeText(this, "不是可识别的 PS2 游戏文件：${entry.displayPath}", Toast.LENGTH_LONG).show()
            return
        }
        // Read access is kept across restarts so stored game URIs can still be opened; only
        // accepted games get it.
        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A game with the same id is replaced and moved to the end: importing Alpha.iso, Beta.bin,
        // then Alpha.iso again lists Beta first.
        games = games.filterNot { it.id == entry.id } + entry
        store.saveGames(games)
        showGames(games)
    }

    private fun openDocument(requestCode: Int) {
        // Any MIME type is offered; filtering happens afterwards by file name.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    /**
     * change gets the new checked state and returns the updated copy that saveSettings stores.
     */
    private fun settingBox(label: String, checked: Boolean, change: (Boolean) -> EmulatorSettings) =
        CheckBox(this).apply {
            text = label
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> saveSettings(change(isChecked)) }
        }

    private fun saveSettings(newSettings: EmulatorSettings) {
        settings = newSettings
        store.saveSettings(settings)
    }

    private fun showGames(list: List<GameEntry>) {
        games = list.map { it.copy(lastDiagnostic = diagnosticEngine.inspect(this, it, settings)) }
        renderGames()
    }

    private fun renderGames() {
        gameList.removeAllViews()
        games.forEach { game ->
            val diagnostic = game.lastDiagnostic
            // A null size shows "大小未知" instead of a formatted size.
            val size = game.sizeBytes?.let { Formatter.formatFileSize(this, it) } ?: "大小未知"
            gameList.addView(TextView(this).apply {
                // One line each for title, "format · size", message and every warning; a null
                // message is skipped by listOfNotNull.
                text = listOfNotNull(game.title, "${game.format.label} · $size", diagnostic?.message)
                    .plus(diagnostic?.warnings.orEmpty())
                    .joinToString("\n")
                setPadding(0, 24, 0, 24)
                setOnClickListener { boot(game) }
            })
        }
    }

    private fun boot(game: GameEntry) {
        val engine: Ps2Engine = if (nativeBridge.supports(game)) nativeBridge else diagnosticEngine
        val diagnostic = engine.boot(this, game, settings)
        Toast.makeText(this, diagnostic.message, Toast.LENGTH_LONG).show()
        // Only the tapped game's diagnostic is replaced, in memory; nothing is saved here.
        games = games.map { if (it.id == game.id) it.copy(lastDiagnostic = diagnostic) else it }
        renderGames()
    }

    private companion object {
        /**
         * Tells the two pickers apart in onActivityResult.
         */
        const val RequestGame = 1
        const val RequestBios = 2
    }
}
