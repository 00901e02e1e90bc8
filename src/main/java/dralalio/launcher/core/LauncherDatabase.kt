/*
 * Opens launcher.db at schema version 1 and gives each table its own store object, each built over
 * this same helper. onCreate runs every table's CREATE statement when the file is first made, and
 * onUpgrade does nothing. The rows extension runs a raw query on the readable database with each
 * argument bound through toString. It moves the cursor to every position in turn, maps that row
 * with read, and closes the cursor afterwards.
 */
package dralalio.launcher.core

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.resources.AppTable
import app.resources.RangeStore
import dralalio.launcher.shortcut.ShortcutDao
import dralalio.launcher.shortcut.ShortcutTable
import app.resources.RangeTable
import dralalio.launcher.purchase.PurchaseDao
import dralalio.launcher.purchase.PurchaseTable
import dralalio.launcher.widget.ItemStateTable
import dralalio.launcher.widget.WidgetTable

/**
 * The launcher's database: one plain table for each store.
 */
class LauncherDatabase(context: Context) : SQLiteOpenHelper(context, "launcher.db", null, 1) {

    val rangeStore: RangeStore = RangeTable(this)

    val purchaseDao: PurchaseDao = PurchaseTable(this)

    /** The home widgets and their sizes; the items' states apart. */
    val widgetDao = WidgetTable(this)
    val itemDao = ItemStateTable(this)
    /**
     * launcherState returns the very same object as widgetDao, not a separate store.
     */
    val launcherState get() = widgetDao

    val shortcutDao: ShortcutDao = ShortcutTable(this)
    private val apps = AppTable(this)

    fun appDao() = apps

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(RangeTable.CREATE)
        db.execSQL(PurchaseTable.CREATE)
        db.execSQL(WidgetTable.CREATE)
        db.execSQL(ItemStateTable.CREATE)
        db.execSQL(ShortcutTable.CREATE)
        db.execSQL(AppTable.CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}

/** The rows [sql] selects, with [args] bound as text, each read by [read]. */
fun <T> SQLiteOpenHelper.rows(sql: String, vararg args: Any, read: (Cursor) -> T): List<T> =
    readableDatabase.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { cursor ->
        List(cursor.count) { cursor.moveToPosition(it); read(cursor) }
    }
