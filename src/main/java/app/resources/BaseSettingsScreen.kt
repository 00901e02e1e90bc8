/*
 * Provides a base for settings screens built on a LauncherCore. Each instance pulls its context,
 * preferences and save system from the core, and registers itself as a shared-preference listener
 * when it is constructed. onDestroy must be called to unregister it, and that call cascades to the
 * children. Subclasses supply the title and buildPreference, and helpers here gate switches and
 * items behind a pro check or close the hosting activity.
 */
package app.resources

import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.settings.SettingsStore
import dralalio.launcher.ui.LauncherActivity
import de.Maxr1998.modernpreferences.preferences.SwitchPreference
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import java.lang.ref.WeakReference

abstract class BaseSettingsScreen(
    protected val core: LauncherCore,
    protected val key: String
) : SharedPreferences.OnSharedPreferenceChangeListener {

    protected val context: Context = core.appContext()
    protected val prefs: SharedPreferences = core.sharedPreferences()
    protected val saveSystem: SaveSystem = core.saveSystem()

    private val childScreens: List<BaseSettingsScreen> = emptyList()

    init {
        // Registering here means the screen listens from construction onward, and onDestroy is the
        // matching unregister.
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    abstract fun buildPreference(settings: SettingsPage.Builder): SettingsPage

    abstract val title: String
    open val children: List<BaseSettingsScreen> get() = childScreens

    open fun onScreenShown() {}

    open fun onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        // Children are destroyed recursively after this screen unregisters, so destroying the root
        // tears down the whole tree.
        for (child in children) {
            child.onDestroy()
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, changedKey: String?) {
        // Default no-op
    }

    protected fun finishHost() {
        core.activityHolder().runOnActivity(ActivityFinisher)
    }

    open fun createPreference(settings: SettingsStore, type: SettingsEntry.Type): SettingsEntry {
        return SettingsEntry(settings, type)
    }

    fun findChildByKey(childKey: String): BaseSettingsScreen? {
        // Returns the first direct child whose key matches, or null; grandchildren are not
        // searched.
        return children.find { it.key == childKey }
    }

    /**
     * Run the action if the user is PRO or show purchase dialog.
     */
    private fun runOrPromptPro(titleRes: Int, iconRes: Int, action: () -> Unit): Boolean {
        // When billing reports pro, this runs action and returns true; otherwise it shows a
        // purchase dialog, skips action and returns false.
        val billing = core.purchases().billingState()
        if (billing.isPro()) {
            action()
            return true
        } else {
            core.dialogManager().showDialog {
                setTitleRes(titleRes)
                // Zero means no message resource is set, so the dialog shows only its title.
                if (iconRes != 0) {
                    setMessageRes(iconRes)
                }
                setPurchaseAction(core.purchases(), true, null, null)
                setCloseButton()
            }
            return false
        }
    }

    fun onCheckedChangeRequirePro(
        preference: SwitchPreference,
        titleRes: Int,
        iconRes: Int = 0,
        action: () -> Unit = {}
    ) {
        // The listener returns runOrPromptPro's result, so it yields true only when the action
        // actually ran.
        preference.checkedChangeListener = TwoStatePreference.OnCheckedChangeListener { _, _, _ ->
            runOrPromptPro(titleRes, iconRes, action)
        }
    }

    fun bindRequirePro(
        item: PreferenceItem,
        titleRes: Int,
        iconRes: Int,
        action: () -> Unit
    ) {
        item.setOnClickListener(
            PreferenceItem.OnClickListener { _, _ ->
                runOrPromptPro(titleRes, iconRes, action)
                // The click handler returns false in every case, whatever the pro check did.
                false
            }
        )
    }

    private object ActivityFinisher : (WeakReference<LauncherActivity>) -> Unit {
        override fun invoke(reference: WeakReference<LauncherActivity>) {
            // A cleared reference gives null, which matches neither branch, so nothing happens; a
            // SettingsActivity is finished, while any other LauncherActivity only closes its
            // screen.
            val activity = reference.get()
            if (activity is SettingsActivity) {
                activity.finish()
            } else if (activity is LauncherActivity) {
                activity.closeScreen()
            }
        }
    }
}
