/*
 * List screen showing a header and then one preview row per widget provider info, titled from the
 * launcher's widget host resource. Rows are collected into a scrollbar section index on a
 * background dispatcher, and the resulting items and sections are then handed to the list.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import app.resources.BaseWidgetItem
import app.resources.HeaderItem
import app.resources.ListScreen
import app.resources.ToolbarState
import app.resources.UiContext
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import dralalio.launcher.scrollbar.ScrollbarSectionIndex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecondaryWidgetPreviewScreen(
    private val launcher: LauncherCore,
    /**
     * Widget item exposed to callers; it is not shown on this screen.
     */
    val widgetSource: BaseWidgetItem,
    private val widgetInfos: List<AppWidgetProviderInfo>
) : ListScreen(
    launcher = launcher,
    uiContext = UiContext.WIDGET_PREVIEW_SECONDARY,
    emptyArray()
) {

    /**
     * Grid height bounds in pixels, read once from resources when the screen is constructed.
     */
    val minHeight: Int = getContext().resources.getDimensionPixelSize(R.dimen.widget_preview_app_grid_min_height)
    val maxHeight: Int = getContext().resources.getDimensionPixelSize(R.dimen.widget_preview_app_grid_max_height)

    override fun createTitle(): ToolbarState {
        return ToolbarState(getContext().getText(launcher.widgetHost.widgetResId()))
    }
    override suspend fun updateHsiListAndScrollbarAsync() {
        // Building the index runs on Dispatchers.Default; setItems and setDecorations then run on
        // the caller's context after withContext returns.
        val index = withContext(Dispatchers.Default) {
            ScrollbarSectionIndex(launcher, 30).also { index ->
                index.addItem(
                    HeaderItem(
                        launcher, launcher.uiState().headerHeight()
                    )
                )
                // Previews follow widgetInfos order after the header; an empty list yields only
                // the header.
                widgetInfos.forEach { info ->
                    index.addItem(
                        WidgetPreviewItem(launcher, this@SecondaryWidgetPreviewScreen, info)
                    )
                }
            }
        }

        setItems(index.items)
        setDecorations(index.sections)
    }
}
