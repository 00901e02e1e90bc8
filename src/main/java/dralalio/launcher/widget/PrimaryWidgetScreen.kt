/*
 * Screen that hands view binding to WidgetViewBinder with the launcher and the stored widget item,
 * using the default scrollbar configuration.
 */
package dralalio.launcher.widget

import android.os.Bundle
import android.view.View
import app.resources.BaseWidgetItem
import app.resources.ItemDiffTarget
import app.resources.ViewScreen
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarConfig

class PrimaryWidgetScreen(
    launcher: LauncherCore,
    /** Widget item passed on when this screen's view is bound. */
    private val delegate: BaseWidgetItem
) : ViewScreen(launcher, 11) {

    override var scrollbar: ScrollbarConfig = ScrollbarConfig.default()

    override fun bindView(
        launcher: LauncherCore,
        view: View,
        target: ItemDiffTarget,
        payloads: Bundle?
    ) {
        // The view, target and payloads are not passed on, so binding depends only on the stored
        // item.
        WidgetViewBinder.bind(launcher, delegate)
    }
}
