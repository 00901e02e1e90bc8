/*
 * Tracks registered entries by package name and keeps each one's selected flag in line with
 * whether the app database lists that package. Registering an entry starts one database check, and
 * package-change callbacks (subscribed in init) check the relevant entries again. Lookups run on
 * the IO dispatcher, and the widget methods pass straight to the widget host.
 */
package app.resources

import android.graphics.Rect
import android.os.Bundle
import dralalio.launcher.core.LauncherCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppManager(val scope: LauncherCore, private val widgetHost: WidgetHost) :
        PackageChangeListener {

    open class AppEntry(val packageName: String) {
        private var selected = false

        val isSelected: Boolean
            get() = selected

        open fun select() {
            selected = true
        }

        open fun deselect() {
            selected = false
        }
    }

    /**
     * Entries only accumulate here, because nothing in this class removes them, so every
     * registered entry keeps getting checked.
     */
    private val apps = ArrayList<AppEntry>();

    init {
        scope.packageMonitor().addListener(this);
    }

    // Looks back three days, asking for five ids.
    fun recentAppIds(): List<Int> = scope.database()
            .appDao()
            .getRecentAppIds(
                    System.currentTimeMillis() - (24 * 3 * 60 * 60 * 1000),
                    5
            );

    fun addAppInstalledListener(app: AppEntry) {
        apps.add(app);

        // The check runs asynchronously, so isSelected reads false until the database query
        // completes.
        scope.launch {
            if (checkIfAppExists(app.packageName)) {
                app.select();
            }
        }
    }

    suspend fun checkIfAppExists(name: String): Boolean = withContext(Dispatchers.IO) {
        scope.database().appDao().containsPackage(name);
    }

    override fun onPackagesChanged(
            added: List<BaseWidgetItem>,
            updated: List<BaseWidgetItem>,
            removed: List<BaseWidgetItem>
    ) {
        for (item in added + updated) {
            // Only items whose userId is 0 count, and items for other users are ignored.
            if (item.userId() != 0)
                continue;

            for (entry in apps) {
                // Selected entries are skipped, so a query runs only when a change from false to
                // true is possible.
                if (item.packageName() == entry.packageName && !entry.isSelected) {
                    scope.launch {
                        // Selection follows the database, not the event: if the package is not
                        // stored there yet, the entry stays deselected.
                        if (checkIfAppExists(entry.packageName)) {
                            entry.select()
                        }
                    }
                }
            }
        }

        for (item in removed) {
            if (item.userId() != 0)
                continue;

            for (entry in apps) {
                if (item.packageName() == entry.packageName && entry.isSelected) {
                    scope.launch {
                        // The entry is deselected only once the database no longer lists the
                        // package.
                        if (!checkIfAppExists(entry.packageName)) {
                            entry.deselect()
                        }
                    }
                }
            }
        }
    }

    fun addWidget(frame: WidgetFrame, size: Rect, packageIdFilter: Bundle) {
        widgetHost.addWidget(frame, size, packageIdFilter)
    }

    fun initWidgets() {
        WidgetInitializer(scope, widgetHost)
    }

    fun restoreWidget(widget: WidgetFrame, size: Rect, widgetId: Bundle) {
        widgetHost.restoreWidget(widget, size, widgetId);
    }
}
