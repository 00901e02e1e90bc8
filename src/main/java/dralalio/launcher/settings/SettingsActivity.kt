/*
 * Builds its screen by hand from the root settings page: a Switch for each switch entry and a
 * TextView for each item entry, stacked in a scrolling column. Switch changes go to the entry,
 * which may refuse them; row taps go to the entry's click. Activity results are offered to the
 * core's result host first and reach the base class only when it declines them.
 */
package dralalio.launcher.settings

import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import app.resources.SettingsEntry
import app.resources.SettingsPage
import dralalio.launcher.ui.LauncherActivity

/**
 * Hosts the settings screens: it shows the root screen's entries, a switch or a tappable row each.
 */
class SettingsActivity : LauncherActivity() {
    lateinit var screen: RootSettingsScreen
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // screen is set here and read again in onDestroy, so onDestroy depends on onCreate having
        // reached this line.
        screen = RootSettingsScreen(core)
        val page = screen.buildPreference(SettingsPage.Builder(this, RootSettingsScreen.KEY))
        title = screen.title
        val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        for (entry in page.entries) {
            rows.addView(when (entry.type) {
                SettingsEntry.Type.SWITCH -> Switch(this).apply {
                    setText(entry.titleRes)
                    isChecked = entry.switch.checked
                    setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
                            // change returns true when the entry accepts the new value; the switch
                            // then keeps it.
                            if (entry.switch.change(checked)) return
                            // Refused: the switch goes back without telling the preference again.
                            button.setOnCheckedChangeListener(null)
                            button.isChecked = !checked
                            button.setOnCheckedChangeListener(this)
                        }
                    })
                }
                SettingsEntry.Type.ITEM -> TextView(this).apply {
                    setText(entry.titleRes)
                    setOnClickListener { entry.item.click(it) }
                }
            })
        }
        setContentView(ScrollView(this).apply { addView(rows) })
        // Runs once the views are in place.
        screen.onScreenShown()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!core.resultHost.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        screen.onDestroy()
        super.onDestroy()
    }
}
