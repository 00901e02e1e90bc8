package dralalio.launcher.core

/** Told when the system's theme (night mode) changes. */
interface ThemeChangeListener {
    fun onThemeChanged()
}
