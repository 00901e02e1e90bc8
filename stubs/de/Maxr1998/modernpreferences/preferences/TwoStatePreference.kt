// Stand-in for ModernAndroidPreferences' two-state preferences (de.Maxr1998.modernpreferences),
// which no registry here serves: a checked state kept in SharedPreferences under the key, and a
// listener that may refuse a change.
package de.Maxr1998.modernpreferences.preferences

import android.content.SharedPreferences

open class TwoStatePreference(val key: String, private val preferences: SharedPreferences) {
    fun interface OnCheckedChangeListener {
        /** True lets the change through. */
        fun onCheckedChanged(preference: TwoStatePreference, holder: Any?, checked: Boolean): Boolean
    }

    var checkedChangeListener: OnCheckedChangeListener? = null

    var checked: Boolean
        get() = preferences.getBoolean(key, false)
        private set(value) {
            preferences.edit().putBoolean(key, value).apply()
        }

    /** The user flipped it: stored only if the listener lets it through. */
    fun change(checked: Boolean, holder: Any? = null): Boolean {
        if (checkedChangeListener?.onCheckedChanged(this, holder, checked) == false) return false
        this.checked = checked
        return true
    }
}

class SwitchPreference(key: String, preferences: SharedPreferences) : TwoStatePreference(key, preferences)
