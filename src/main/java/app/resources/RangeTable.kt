package app.resources

import android.content.ContentValues
import androidx.core.database.sqlite.transaction
import dralalio.launcher.core.rows
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** A range of [length] starting at [start]. */
class RangeItem(val start: Long, val length: Long)

/** A stored range with its row id. */
class RangeRecord(val id: Long, val start: Long, val length: Long)

/**
 * The ranges table: one row per range, keyed by its start. "In range" means overlapping the
 * half-open span [start, end). Arguments are bound as text, so a sum compares with a cast.
 */
class RangeTable(private val helper: SQLiteOpenHelper) : RangeStore {

    private fun items(where: String, vararg args: Any): List<RangeItem> =
        helper.rows("SELECT start, length FROM $TABLE WHERE $where ORDER BY start", *args) {
            RangeItem(it.getLong(0), it.getLong(1))
        }

    override fun getLength(): Long =
        helper.rows("SELECT COALESCE(MAX(start + length), 0) FROM $TABLE") { it.getLong(0) }.single()

    /** The first range that starts after [start] and before [end]. */
    override fun getItemAfter(start: Long, end: Long): RangeItem? =
        items("start > ? AND start < ?", start, end).firstOrNull()

    /** The range that covers exactly [start, end). */
    override fun getItemAt(start: Long, end: Long): RangeItem? =
        items("start = ? AND start + length = CAST(? AS INTEGER)", start, end).firstOrNull()

    override fun updateRange(start: Int, length: Int) {
        helper.writableDatabase.insertWithOnConflict(TABLE, null, values(start.toLong(), length.toLong()),
            SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun replaceItems(list: List<SpanSpec>) {
        helper.writableDatabase.transaction {
            delete(TABLE, null, null)
            for (spec in list) insert(TABLE, null, values(spec.start.toLong(), spec.end.toLong()))
        }
    }

    override fun clear() {
        helper.writableDatabase.delete(TABLE, null, null)
    }

    override fun getItemsInRange(start: Long, end: Long): Array<RangeItem> =
        items(OVERLAPS, end, start).toTypedArray()

    override fun countItemsInRange(start: Long, end: Long): Int =
        helper.rows("SELECT COUNT(*) FROM $TABLE WHERE $OVERLAPS", end, start) { it.getInt(0) }.single()

    override fun getRecordsInRange(start: Long, end: Long): Array<RangeRecord> =
        helper.rows("SELECT _id, start, length FROM $TABLE WHERE $OVERLAPS ORDER BY start", end, start) {
            RangeRecord(it.getLong(0), it.getLong(1), it.getLong(2))
        }.toTypedArray()

    override fun removeItem(item: RangeItem) {
        helper.writableDatabase.delete(TABLE, "start = ? AND length = ?", arrayOf(item.start.toString(), item.length.toString()))
    }

    private fun values(start: Long, length: Long) = ContentValues().apply {
        put("start", start)
        put("length", length)
    }

    companion object {
        private const val TABLE = "ranges"
        private const val OVERLAPS = "start < ? AND start + length > CAST(? AS INTEGER)"
        const val CREATE = "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "start INTEGER NOT NULL UNIQUE, length INTEGER NOT NULL)"
    }
}
