package dralalio.launcher.settings

import android.content.SharedPreferences

/** Where settings entries keep their values. */
class SettingsStore(val preferences: SharedPreferences)
