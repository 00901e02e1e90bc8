/*
 * Keeps home widgets in SQLite through the WidgetDao calls, with item states in a table of their
 * own. Reads go through getAllItems, sorted by screen then position. The move, delete and resize
 * calls take a position as an index into that sorted list, not the stored column. Moves and
 * deletes rewrite each row's position to its new list index, and the update methods set the other
 * columns one row at a time by _id.
 */
package dralalio.launcher.widget

import android.appwidget.AppWidgetProviderInfo
import android.content.ContentValues
import dralalio.launcher.core.rows
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.resources.BaseWidgetItem

/** A stored widget: its row id, widget id, package, screen, position and span. */
data class WidgetEntry(val id: Long, val widgetId: Int, val packageName: String, val screenId: Long, val position: Int, val span: Int)

/**
 * The widgets table: one row per home widget, ordered by position within its screen. It is also
 * where each widget's alignment, provider, state, size and flags are kept.
 */
class WidgetTable(private val helper: SQLiteOpenHelper) : WidgetDao {
    /**
     * Read on each use; SQLiteOpenHelper keeps the opened database, so repeated calls reuse it.
     */
    private val db get() = helper.writableDatabase

    /**
     * Updates only the given columns of row id; when no row has that id, nothing changes.
     */
    private fun set(id: Long, values: ContentValues) {
        db.update(TABLE, values, "_id = ?", arrayOf(id.toString()))
    }

    override fun getAllItems(): List<WidgetEntry> =
        helper.rows("SELECT _id, widget_id, package, screen_id, position, span FROM $TABLE ORDER BY screen_id, position") {
            WidgetEntry(it.getLong(0), it.getInt(1), it.getString(2), it.getLong(3), it.getInt(4), it.getInt(5))
        }

    /**
     * The new row id is dropped here; callers that need it use insert.
     */
    override fun insertItem(item: WidgetEntry) {
        insert(item)
    }

    /** Stores [item]; its row id comes back. */
    fun insert(item: WidgetEntry): Long =
        db.insert(TABLE, null, ContentValues().apply {
            // An id of 0 or less leaves _id out, so AUTOINCREMENT picks it: HomeWidgetSlot passes
            // 0 and gets the new id back.
            if (item.id > 0) put("_id", item.id)
            put("widget_id", item.widgetId)
            put("package", item.packageName)
            put("screen_id", item.screenId)
            put("position", item.position)
            put("span", item.span)
        })

    override fun deleteItem(item: WidgetEntry) = remove(item.id)

    override fun moveWidget(oldPosition: Int, newPosition: Int) {
        val ids = getAllItems().map { it.id }.toMutableList()
        // Either index out of range leaves the table as it is.
        if (oldPosition !in ids.indices || newPosition !in ids.indices) return
        // For ids [a, b, c], moving 0 to 2 removes a, giving [b, c], then inserts it at 2, giving
        // [b, c, a].
        ids.add(newPosition, ids.removeAt(oldPosition))
        // Every row gets its list index, so positions run from 0 across all screens together, not
        // per screen.
        ids.forEachIndexed { position, id -> set(id, ContentValues().apply { put("position", position) }) }
    }

    override fun moveItem(src: Int, dest: Int) = moveWidget(src, dest)

    override fun deleteWidget(position: Int) {
        val ids = getAllItems().map { it.id }.toMutableList()
        if (position !in ids.indices) return
        // Deleting index 1 of [a, b, c] leaves [a, c], then renumbered 0 and 1 so no gap stays.
        remove(ids.removeAt(position))
        ids.forEachIndexed { index, id -> set(id, ContentValues().apply { put("position", index) }) }
    }

    override fun clearWidgets() {
        // Rows in item_states are left alone.
        db.delete(TABLE, null, null)
    }

    /** Widens or narrows the widget at [position] by [spanIncrement] cells, to one at least. */
    override fun resizeWidget(position: Int, spanIncrement: Int, scrollerInitialX: Int) {
        // With span 2 and an increment of -3, the new span is max(1, -1), which is 1.
        val entry = getAllItems().getOrNull(position) ?: return
        set(entry.id, ContentValues().apply { put("span", maxOf(1, entry.span + spanIncrement)) })
    }

    /**
     * No row with that id gives null.
     */
    override fun getScreenIdForItem(itemId: Long): Int? =
        helper.rows("SELECT screen_id FROM $TABLE WHERE _id = ?", itemId) { it.getInt(0) }.firstOrNull()

    /**
     * Only widget ids of that package on that screen, in position order.
     */
    override fun getWidgetIdsFor(packageName: String, screenId: Long): IntArray =
        helper.rows("SELECT widget_id FROM $TABLE WHERE package = ? AND screen_id = ? ORDER BY position", packageName, screenId) {
            it.getInt(0)
        }.toIntArray()

    fun updateAlignment(id: Long, alignment: Int) = set(id, ContentValues().apply { put("alignment", alignment) })

    /**
     * The row is found by item.itemInfo.id, so the item must already carry its row id, as
     * HomeWidgetSlot sets it before this call.
     */
    fun updateProvider(item: BaseWidgetItem, info: AppWidgetProviderInfo) =
        set(item.itemInfo.id, ContentValues().apply { put("provider", info.provider.flattenToString()) })

    /**
     * Only the widgets row goes; the item's state row stays.
     */
    fun remove(id: Long) {
        db.delete(TABLE, "_id = ?", arrayOf(id.toString()))
    }

    fun updateSize(id: Long, widthPercent: Int, height: Int) = set(id, ContentValues().apply {
        put("width_percent", widthPercent)
        put("height", height)
    })

    fun updateFlags(id: Long, flags: Int) = set(id, ContentValues().apply { put("flags", flags) })

    /** The stored columns of row [id], by name. */
    fun read(id: Long): Map<String, String?> = helper.readableDatabase
        .rawQuery("SELECT * FROM $TABLE WHERE _id = ?", arrayOf(id.toString())).use { c ->
            if (!c.moveToFirst()) emptyMap() else c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) }
        }

    companion object {
        private const val TABLE = "widgets"
        /**
         * provider, alignment, width_percent, height and flags are not in WidgetEntry: an insert
         * leaves them at their defaults, and only the update methods change them.
         */
        const val CREATE = "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, widget_id INTEGER NOT NULL, " +
                "package TEXT NOT NULL, screen_id INTEGER NOT NULL DEFAULT 0, position INTEGER NOT NULL DEFAULT 0, " +
                "span INTEGER NOT NULL DEFAULT 1, provider TEXT, alignment INTEGER NOT NULL DEFAULT 0, " +
                "width_percent INTEGER NOT NULL DEFAULT 100, height INTEGER NOT NULL DEFAULT 0, " +
                "flags INTEGER NOT NULL DEFAULT 0)"
    }
}

/** The items' states, by item id: a table of its own, so the state of a removed widget is kept. */
class ItemStateTable(private val helper: SQLiteOpenHelper) {
    fun setState(id: Long, state: Int) {
        // CONFLICT_REPLACE writes a new row or replaces the one with this id, so a second call for
        // an id overwrites its state.
        helper.writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply {
            put("_id", id)
            put("state", state)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        private const val TABLE = "item_states"
        /**
         * _id has no AUTOINCREMENT: it is the item id the caller gives.
         */
        const val CREATE = "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY, state INTEGER NOT NULL)"
    }
}
