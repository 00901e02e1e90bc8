package dralalio.launcher.savesystem

import android.content.SharedPreferences
import app.resources.BaseWidgetItem
import androidx.core.content.edit

/** Keeps the items a settings section picked, by package, in order. */
class SaveSystem(private val preferences: SharedPreferences) {
    fun saveItems(key: String, items: List<BaseWidgetItem>) = preferences.edit {
        putString(key, items.joinToString(",") { it.id.packageName })
    }

    fun loadPackages(key: String): List<String> =
        preferences.getString(key, null)?.split(',')?.filter { it.isNotEmpty() }.orEmpty()
}
