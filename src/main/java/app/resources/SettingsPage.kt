package app.resources

import android.content.Context
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import dralalio.launcher.settings.SettingsStore

/** A settings screen's entries, in order. */
class SettingsPage(val key: String, val entries: List<SettingsEntry>) {
    class Builder(val context: Context, val key: String) {
        private val entries = ArrayList<SettingsEntry>()

        fun add(entry: SettingsEntry) = apply { entries += entry }

        fun build() = SettingsPage(key, entries)
    }
}

/** One entry of a settings page: a switch stored under [key], or an item that is tapped. */
class SettingsEntry(val settings: SettingsStore, val type: Type) {
    enum class Type { SWITCH, ITEM }

    var key: String = ""
    var titleRes: Int = 0
    val switch by lazy { SwitchPreference(key, settings.preferences) }
    val item by lazy { PreferenceItem(key) }
}

/** A tappable settings row. */
class PreferenceItem(val key: String) {
    fun interface OnClickListener {
        /** True when the click was handled. */
        fun onClick(item: PreferenceItem, holder: Any?): Boolean
    }

    private var listener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    fun click(holder: Any? = null): Boolean = listener?.onClick(this, holder) ?: false
}
