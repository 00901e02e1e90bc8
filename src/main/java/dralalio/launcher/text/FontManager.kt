/*
 * Chooses, imports and stores the typefaces the launcher draws text with, keeping the choice in
 * shared preferences as a font type number plus, for imported fonts, a file name in the app's
 * private fonts directory. On construction it migrates an older single-file setting, builds a
 * FontSet and registers for activity results. The picker dialog and the import result both end by
 * writing preferences and then restarting, either the whole app or just the home activity after
 * rebuilding the FontSet. Imported files are size-checked, parsed, trimmed against a small cache
 * and only then made active.
 */
package dralalio.launcher.text

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Typeface
import android.net.Uri
import android.widget.Toast
import androidx.core.content.edit
import app.resources.ActivityResultHost
import app.resources.DebugLog
import app.resources.FontLoader
import app.resources.RestartMode
import app.resources.logError
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.purchase.PurchaseManager
import dralalio.launcher.settings.RootSettingsScreen
import dralalio.launcher.util.AppFlags
import dralalio.launcher.util.AppUtil
import dralalio.launcher.util.StringUtil
import dralalio.launcher.util.SwitchCaseException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Font type values used throughout: 0 system default, 1 imported custom font (premium only), 2
 * Rajdhani, 3 Fira Sans; a missing preference reads as 2.
 */
class FontManager(
    private val scope: LauncherCore,
    private val context: Context,
    private val prefs: SharedPreferences,
    private val purchases: PurchaseManager,
    private val host: ActivityResultHost
) : ActivityResultHost.Listener {
    /**
     * Assigned in init before the listener is registered, and reassigned only when a change is
     * applied without a full app restart.
     */
    lateinit var fontSet: FontSet

    init {
        // Migration runs first so that a font type it writes is already seen when the set is
        // built.
        migrateLegacyFont()
        refreshFontSet()
        host.register(this)
    }

    private fun setHybridMode(enabled: Boolean) {
        this.prefs.edit(commit = shouldCommitNow()) {
            putBoolean("dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE", enabled)
        }
        restartAfterFontChange()
    }

    private fun buildFontSet(): FontSet {
        val fontType = getFontType()
        // Any failure in the custom branch (not premium, no stored name, file missing or
        // unparsable) falls through to the built-in sets below, where type 1 ends in the else
        // branch.
        if (fontType == 1 && this.purchases.license.isPremium) {
            val fileName = getCustomFontFileName()
            if (fileName != null) {
                val customTypeface = loadTypefaceFromFile(File(getFontDir(), fileName))
                // Computed before the null check; it is only used once customTypeface is known to
                // be non-null.
                val boldTypeface = Typeface.create(customTypeface, Typeface.BOLD)
                if (customTypeface != null) {
                    return FontSet(
                        if (isHybridModeEnabled()) loadSansFont() else customTypeface,
                        customTypeface,
                        customTypeface,
                        boldTypeface,
                        customTypeface
                    )
                }
            }
        }
        if (fontType == 0) {
            val defaultTypeface = getDefaultTypeface()
            // Only five arguments are given, so the display slot falls back to the bold slot, here
            // the default typeface.
            return FontSet(
                defaultTypeface,
                defaultTypeface,
                defaultTypeface,
                Typeface.create("sans-serif-medium", Typeface.NORMAL),
                Typeface.create("sans-serif-light", Typeface.NORMAL)
            )
        }
        return if (fontType == 3) {
            FontSet(
                loadSansFont(),
                loadRegularFont(),
                loadRegularFont(),
                loadMediumFont(),
                loadCondensedFont(),
                loadLightFont()
            )
        } else {
            FontSet(
                loadSansFont(),
                loadRajdhaniFont(),
                loadRegularFont(),
                loadMediumFont(),
                loadSansFont(),
                loadLightFont()
            )
        }
    }

    /**
     * With a file, only that stored font is deleted and the active setting is left alone; without
     * one, the choice reverts to type 2 and the change is applied.
     */
    private fun confirmRemove(screen: LauncherCore, file: File? = null) {
        screen.dialogManager.showFontPicker {
            if (file != null) {
                file.delete()
            } else {
                setFontType(2)
                restartAfterFontChange()
            }
        }
    }

    /**
     * Returns false only when the active custom font is over 1,000,000 bytes and deleting it
     * fails; a missing or small file yields true.
     */
    private fun deleteOversizedCustomFont(): Boolean {
        getCustomFontFileName()?.let { fileName ->
            val file = File(getFontDir(), fileName)
            if (file.exists() && file.length() > 1000000) return file.delete()
        }
        return true
    }

    private fun formatFontName(name: String?): String {
        // Null or blank names give an empty label; otherwise the extension is cut off first, so
        // "my_font.ttf" is passed on as "my_font".
        return if (name == null || name.isBlank()) "" else StringUtil.splitWords(removeExtension(name), true).toString()
    }

    private fun getCustomFontFileName(): String? =
        this.prefs.getString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", null)

    private fun getDefaultTypeface(): Typeface = Typeface.DEFAULT

    private fun getFontDir(): File = File(this.context.filesDir, "fonts")

    private fun getFontType(): Int {
        val i = this.prefs.getInt("dralalio.launcher.key.FONT_TYPE", 2)
        // A stored 1 without a premium license reads as 2, so callers never see the custom type
        // unless it can be built.
        return if (i != 1 || this.purchases.license.isPremium) i else 2
    }

    fun getLabelForSelectedFont(): String {
        val fontType = getFontType()
        return when (fontType) {
            0 -> this.context.getString(R.string.font_source_system)
            1 -> {
                val fileName = getCustomFontFileName()
                // An empty stored name is treated the same as a missing one.
                if (!(fileName == null || fileName.isEmpty())) {
                    formatFontName(fileName)
                } else {
                    this.context.getString(R.string.misc_unknown)
                }
            }
            2 -> this.context.getString(R.string.font_source_rajdhani)
            3 -> this.context.getString(R.string.font_source_fira_sans)
            else -> throw SwitchCaseException(getFontType())
        }
    }

    private fun isHybridModeEnabled(): Boolean =
        this.prefs.getBoolean("dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE", true)

    private fun setFontType(i: Int) {
        // Throws IllegalArgumentException when selecting the custom font without premium.
        require(i != 1 || this.purchases.license.isPremium)
        this.prefs.edit(commit = shouldCommitNow()) {
            putInt("dralalio.launcher.key.FONT_TYPE", i)
        }
    }

    private fun loadCondensedFont(): Typeface = FontLoader.getFont(this.context, R.font.fira_sans_condensed)

    private fun loadRajdhaniFont(): Typeface = FontLoader.getFont(this.context, R.font.rajdhani)

    private fun loadLightFont(): Typeface = FontLoader.getFont(this.context, R.font.fira_sans_light)

    private fun loadMediumFont(): Typeface = FontLoader.getFont(this.context, R.font.fira_sans_medium)

    private fun loadRegularFont(): Typeface = FontLoader.getFont(this.context, R.font.fira_sans)

    private fun loadSansFont(): Typeface = FontLoader.getFont(this.context, R.font.inter_regular)

    /**
     * Returns null for a missing, unreadable or unparsable file, which callers use both to skip
     * entries and to reject imports.
     */
    private fun loadTypefaceFromFile(file: File): Typeface? {
        if (!file.exists()) {
            return null
        }
        return try {
            val typeface = Typeface.createFromFile(file)
            // Typeface.DEFAULT comes back when the file could not be parsed
            if (typeface !== Typeface.DEFAULT) {
                typeface
            } else null
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun migrateLegacyFont() {
        // The legacy key acts as the marker; once it is removed at the end, this method returns at
        // once on later starts.
        if (!this.prefs.contains("dralalio.launcher.key.CUSTOM_FONT_NAME")) {
            return
        }
        val file = File(this.context.filesDir, "launcher_font.ttf")
        // A stored name "Mono" becomes "Mono.ttf"; a null value becomes "customFont.ttf".
        val fileName = StringBuilder().append(this.prefs.getString("dralalio.launcher.key.CUSTOM_FONT_NAME", null) ?: "customFont").append(".ttf").toString()
        val target = File(getFontDir(), fileName)
        try {
            if (file.exists()) {
                file.copyTo(target)
                file.delete()
                val edit = this.prefs.edit()
                edit.putString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", fileName)
                // setFontType writes its own edit, separate from the file name edit applied on the
                // next line; any exception here, including the premium check, is caught below and
                // the legacy key is still removed.
                setFontType(1)
                edit.apply()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val edit2 = this.prefs.edit()
        edit2.remove("dralalio.launcher.key.CUSTOM_FONT_NAME")
        edit2.apply()
    }

    private fun populateFontPicker(builder: FontPickerDialog.Builder.PickerListener, screen: LauncherCore, list: List<File>) {
        builder.setTitle(R.string.font_picker_title)
        builder.addOption(FontOption(0), R.string.font_source_system, typeface = getDefaultTypeface())
        builder.addOption(
            FontOption(2),
            R.string.font_source_rajdhani,
            summary = context.getString(R.string.font_description_format, context.getString(R.string.generic_sans_serif), context.getString(R.string.font_name_rajdhani)),
            typeface = loadRajdhaniFont()
        )
        builder.addOption(
            FontOption(3),
            R.string.font_source_fira_sans,
            summary = context.getString(R.string.font_description_format, context.getString(R.string.generic_sans_serif), context.getString(R.string.font_name_fira_sans)),
            typeface = loadRegularFont()
        )
        val current = FontOption(getFontType())
        val customFontFileName = getCustomFontFileName()
        // The stored custom file is singled out only while type 1 is active.
        val selectedFontFile = if (getFontType() == 1) list.firstOrNull { it.name == customFontFileName } else null
        // The active custom font gets its own entry and is left out of the stored fonts
        val remainingFiles = if (selectedFontFile != null) list.filter { it != selectedFontFile }.sortedByDescending { it.lastModified() } else list
        if (selectedFontFile != null) {
            val summary = context.getString(
                R.string.custom_font_label,
                context.getString(R.string.title_custom_font),
                context.getString(if (isHybridModeEnabled()) R.string.custom_font_hybrid_mode_status_enabled else R.string.custom_font_hybrid_mode_status_disabled),
                context.getString(R.string.action_change)
            )
            // selectStyle(false, true) returns the italic slot, which in the custom set is always
            // the imported typeface, even in hybrid mode.
            builder.addOption(FontOption(1), title = getLabelForSelectedFont(), summary = summary, typeface = this.fontSet.selectStyle(false, true))
        }
        if (remainingFiles.isNotEmpty()) {
            for (file in remainingFiles) {
                // Files that no longer parse are left out of the list instead of failing the
                // dialog.
                val typeface = loadTypefaceFromFile(file) ?: continue
                builder.addOption(FontFileOption(file), title = formatFontName(file.name), typeface = typeface) {
                    showRemoveDialog(screen, file)
                }
            }
            // The summary is set only when at least one stored font is listed.
            builder.setSummary(R.string.font_picker_summary)
        }
        builder.addHeader(current)
        builder.showPicker(dismissOnSelect = true) { selected ->
            if (selected != current) {
                when (selected) {
                    is FontFileOption -> installFontFile(selected.file)
                    is FontOption -> {
                        setFontType(selected.type)
                        restartAfterFontChange()
                    }
                }
            }
        }
        builder.addAction(R.string.font_picker_action) {
            showRemoveDialog(screen)
        }
    }

    private fun importFontFromUri(uri: Uri): Boolean {
        val info = queryFileInfo(uri) ?: return false
        // Files over 8,000,000 bytes are refused before any copy; the later trim step applies a
        // tighter 4,000,000 byte total.
        if (info.size > 8000000) return false
        // Without a display name the import fails, before any stream is opened.
        val name = info.name ?: return false
        val stream = this.context.contentResolver.openInputStream(uri) ?: return false
        return installFontSafely(stream, name)
    }

    /**
     * Any exception during copy, parse or trim is logged and reported as a failed import.
     */
    private fun installFontSafely(inputStream: InputStream, name: String): Boolean {
        return try {
            saveFontStream(inputStream, name)
        } catch (e: Exception) {
            e.logError()
            false
        }
    }

    private fun installFontFile(file: File) {
        // Both checks throw IllegalArgumentException; only files inside the fonts directory and
        // only premium users may activate a font.
        require(file.parentFile == getFontDir())
        require(this.purchases.license.isPremium)
        try {
            // Touching the timestamp marks this font as most recent, so the oldest-first trimming
            // deletes it last and the picker lists it first.
            file.setLastModified(System.currentTimeMillis())
        } catch (e: Exception) {
            DebugLog.logInfo(e)
        }
        setCustomFontFileName(file.name)
        setFontType(1)
        restartAfterFontChange()
    }

    private fun queryFileInfo(uri: Uri): FileInfo? {
        return try {
            // The column names are the display name and size columns of the openable content
            // contract.
            this.context.contentResolver.query(uri, null, null, null, null)?.use { query ->
                if (!query.moveToFirst()) {
                    // An empty cursor means no file information, which makes the import fail.
                    return null
                }
                FileInfo(query.getString(query.getColumnIndex("_display_name")), query.getLong(query.getColumnIndex("_size")))
            }
        } catch (e: SecurityException) {
            // A refused permission is reported as missing info without logging; other failures are
            // logged.
            null
        } catch (e: Exception) {
            e.logError()
            null
        }
    }

    private fun refreshFontSet() {
        this.fontSet = buildFontSet()
    }

    private fun restartAfterFontChange() {
        // A full restart reloads everything, so the font set is rebuilt only on the lighter path,
        // before the home activity is recreated.
        if (shouldCommitNow()) {
            AppUtil.restart(this.context)
        } else {
            refreshFontSet()
            scope.launch {
                this@FontManager.host.themeRepository.restart(RestartMode.RECREATE_HOME_ACTIVITY)
            }
        }
    }

    @Throws(IOException::class)
    private fun saveFontStream(inputStream: InputStream, name: String): Boolean {
        require(this.purchases.license.isPremium)
        // mkdir also covers the first import, when the directory may not exist yet.
        getFontDir().mkdir()
        // Only the last path segment of the supplied name is used, so "a/b/Font.otf" is saved as
        // "Font.otf" inside the fonts directory and overwrites a stored font of that name.
        val file = File(getFontDir(), File(name).name)
        inputStream.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
        // An unparsable file is removed at once so it never appears in the picker.
        if (loadTypefaceFromFile(file) == null) {
            file.delete()
            return false
        }
        // On failure trimFontCache has already removed the new file.
        if (!trimFontCache(file)) return false
        installFontFile(file)
        return true
    }

    private fun setCustomFontFileName(fileName: String?) {
        this.prefs.edit(commit = shouldCommitNow()) {
            putString("dralalio.launcher.key.CUSTOM_FONT_FILE_NAME", fileName)
        }
    }

    private fun showRemoveDialog(screen: LauncherCore, file: File? = null) {
        screen.dialogManager.showFontPicker {
            this@FontManager.confirmRemove(screen, file)
        }
    }

    // When the whole app is restarted after a change, preferences have to be written synchronously
    private fun shouldCommitNow(): Boolean =
        AppFlags.fullRestart && !AppFlags.restartDisabled

    private fun removeExtension(name: String): String {
        // "font.v2.ttf" gives "font.v2"; a name without a dot is returned whole.
        return name.substringBeforeLast(".")
    }

    // Deletes the least recently modified fonts until at most nine others remain
    // and all fonts together take no more than 4,000,000 bytes
    private fun trimFontCache(file: File): Boolean {
        if (!deleteOversizedCustomFont()) return false
        if (!file.exists()) return false
        val length = file.length()
        while (true) {
            val listFiles = getFontDir().listFiles()
            // The new file itself is never a deletion candidate.
            val files = listFiles?.filter { it != file }
            if (files == null || files.isEmpty()) break
            // Example: a new 1,500,000 byte file and three others totalling 3,000,000 bytes gives
            // 4,500,000, over the limit, so the oldest is deleted and the directory is listed
            // again.
            if (files.size > 9 || (files.sumOf { it.length() } + length) > 4000000) {
                try {
                    // If the oldest file cannot be deleted the loop could not make progress, so
                    // the new file is given up instead.
                    if (!(files.minByOrNull { it.lastModified() }?.delete() == true)) {
                        file.delete()
                        return false
                    }
                } catch (e: SecurityException) {
                    file.delete()
                    return false
                }
            } else {
                break
            }
        }
        return true
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only the font import request is handled here; returning false leaves other results to
        // other listeners.
        if (requestCode != RootSettingsScreen.IMPORT_FONT) return false
        // A cancelled result is still consumed, without an error toast.
        if (resultCode != Activity.RESULT_OK) return true
        // A missing data URI counts as a failed import and shows the error toast.
        val imported = data?.data?.let { importFontFromUri(it) } ?: false
        if (imported) {
            // Only the home activity is recreated here, because installFontFile has already
            // applied the change and restarted as configured.
            scope.launch {
                this@FontManager.host.themeRepository.restart(RestartMode.RECREATE_HOME_ACTIVITY)
            }
        } else {
            Toast.makeText(activity, R.string.custom_font_import_error, Toast.LENGTH_SHORT).show()
        }
        return true
    }

    fun openFontPicker(screen: LauncherCore) {
        screen.launch {
            // The directory listing runs off the main thread; the dialog is then shown back in the
            // screen's coroutine context.
            val files = withContext(Dispatchers.IO) {
                getFontDir().listFiles()?.toList().orEmpty()
            }
            screen.dialogManager.showFontPicker {
                populateFontPicker(this, screen, files)
            }
        }
    }

    fun resolveTypeface(typeface: Typeface?, attrs: TypedArray? = null): Typeface {
        // Index 0 of the attribute array chooses the alternate pair and the passed typeface's bold
        // flag chooses within it; with no attributes and a non-bold typeface the regular slot is
        // returned.
        return this.fontSet.selectStyle(attrs?.getBoolean(0, false) ?: false, typeface?.isBold ?: false)
    }

    override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean): Boolean {
        // Permission results are never consumed here.
        return false
    }

    companion object

    /**
     * The name may be null when the provider reports none.
     */
    class FileInfo(val name: String?, val size: Long)

    class FontSet(
        private val regular: Typeface,
        private val italic: Typeface,
        private val bold: Typeface,
        private val boldItalic: Typeface,
        private val mono: Typeface,
        private val display: Typeface = bold
    ) {
        /**
         * alternate picks the bold and boldItalic slots instead of regular and italic, and isBold
         * picks the second of the pair; for example (true, false) returns bold and (false, true)
         * returns italic.
         */
        fun selectStyle(alternate: Boolean, isBold: Boolean): Typeface {
            val typeface = if (alternate) bold else regular
            val typeface2 = if (alternate) boldItalic else italic
            return if (isBold) typeface2 else typeface
        }

        fun getDisplay(): Typeface = display

        fun getMono(): Typeface = mono
    }
}
