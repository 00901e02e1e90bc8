/*
 * Stores launcher shortcuts in a SQLite table and turns rows into ShortcutRecord values. Record
 * queries go through one helper that selects all columns with a caller's WHERE text and bound
 * arguments, ordered by category and then position, so lists and position arrays come back in that
 * order. Writes go straight to the writable database; batch updates and deletes run in one
 * transaction each.
 */
package dralalio.launcher.shortcut

import android.content.ContentValues
import androidx.core.database.sqlite.transaction
import dralalio.launcher.core.rows
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.resources.SpanSpec

/**
 * A stored shortcut: which app's shortcut ([shortcutId] of [packageName]) in which [category],
 * its place, when it was added, whether it is pinned or pending, and its width in cells.
 */
data class ShortcutRecord(
    val id: Int = 0,
    val shortcutId: String,
    val packageName: String,
    val category: Long = 0,
    val position: Int = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val pinned: Boolean = false,
    val pending: Boolean = false,
    val span: Int = 2
) {
    /** Its width in cells and its row id. */
    fun updateSpan() = SpanSpec(span, id)
}

/** A category of shortcuts and how many it holds. */
data class Category(val category: Long, val count: Int)

/** The shortcuts table: one row per stored shortcut. */
class ShortcutTable(private val helper: SQLiteOpenHelper) : ShortcutDao {
    /**
     * Fetched on each use rather than held.
     */
    private val db: SQLiteDatabase get() = helper.writableDatabase

    /**
     * The where text is inserted as is and only args are bound; every caller here passes fixed
     * text.
     */
    private fun shortcuts(where: String, vararg args: Any) = helper.rows(
        "SELECT _id, shortcut_id, package, category, position, timestamp, pinned, pending, span FROM $TABLE " +
                "WHERE $where ORDER BY category, position", *args) {
        // Stored 0 and 1 for pinned and pending map back to false and true; any nonzero value
        // reads as true.
        ShortcutRecord(it.getInt(0), it.getString(1), it.getString(2), it.getLong(3), it.getInt(4),
            it.getLong(5), it.getInt(6) != 0, it.getInt(7) != 0, it.getInt(8))
    }

    private fun values(s: ShortcutRecord) = ContentValues().apply {
        // An id of 0 leaves _id out so AUTOINCREMENT assigns one; any other id is written, so
        // inserting a record whose id already exists fails and insert returns -1.
        if (s.id != 0) put("_id", s.id)
        put("shortcut_id", s.shortcutId)
        put("package", s.packageName)
        put("category", s.category)
        put("position", s.position)
        put("timestamp", s.timestamp)
        put("pinned", s.pinned)
        put("pending", s.pending)
        put("span", s.span)
    }

    override fun insertShortcut(shortcutInfo: ShortcutRecord) {
        db.insert(TABLE, null, values(shortcutInfo))
    }

    override fun updateShortcut(shortcutInfo: ShortcutRecord) {
        db.update(TABLE, values(shortcutInfo), "_id = ?", arrayOf(shortcutInfo.id.toString()))
    }

    /**
     * Either all updates commit or, if one throws, none do.
     */
    override fun updateShortcuts(shortcuts: List<ShortcutRecord>) = db.transaction { shortcuts.forEach(::updateShortcut) }

    override fun deleteShortcut(shortcutInfo: ShortcutRecord) = deleteByIds(listOf(shortcutInfo.id))

    override fun deleteShortcuts(shortcuts: List<ShortcutRecord>) = deleteByIds(shortcuts.map { it.id })

    override fun deleteGroup(category: Int) {
        db.delete(TABLE, "category = ?", arrayOf(category.toString()))
    }

    /**
     * AUTOINCREMENT ids are not reused after this, so new rows keep counting up.
     */
    override fun clearAll() {
        db.delete(TABLE, null, null)
    }

    override fun getPositions(packageName: String, category: Long): IntArray =
        shortcuts("package = ? AND category = ?", packageName, category).map { it.position }.toIntArray()

    /**
     * "1" is always true, so every row is returned.
     */
    override fun listAllShortcuts() = shortcuts("1")

    override fun listShortcutsSince(timestamp: Long) = shortcuts("timestamp >= ?", timestamp)

    override fun listPendingShortcuts() = shortcuts("pending = 1")

    override fun listPinnedShortcuts() = shortcuts("pinned = 1")

    /**
     * Same filter as listShortcuts except shortcut_id must differ, giving the package's other
     * shortcuts in that category.
     */
    override fun listShortcutsForPackage(packageName: String, id: String, category: Long) =
        shortcuts("package = ? AND shortcut_id != ? AND category = ?", packageName, id, category)

    override fun listShortcuts(packageName: String, id: String, category: Long) =
        shortcuts("package = ? AND shortcut_id = ? AND category = ?", packageName, id, category)

    override fun listIdsOf(category: Int): List<Int> = shortcuts("category = ?", category).map { it.id }

    /**
     * first() throws NoSuchElementException when nothing matches.
     */
    override fun findShortcut(id: String, packageName: String, category: Long): ShortcutRecord =
        listShortcuts(packageName, id, category).first()

    override fun findIdByKey(id: String, category: Long): Int? =
        shortcuts("shortcut_id = ? AND category = ?", id, category).firstOrNull()?.id

    override fun findIdByTimestamp(timestamp: Long): Int? = shortcuts("timestamp = ?", timestamp).firstOrNull()?.id

    /**
     * Returns null instead of 0: no match gives null, three matches give 3.
     */
    override fun countShortcutsForPackage(packageName: String, id: String, category: Long): Int? =
        listShortcuts(packageName, id, category).size.takeIf { it > 0 }

    override fun listCategories(): List<Category> =
        helper.rows("SELECT category, COUNT(*) FROM $TABLE GROUP BY category ORDER BY category") { Category(it.getLong(0), it.getInt(1)) }

    /** The categories holding shortcuts whose id contains [term], [minSpan] cells wide or more. */
    override fun listCategoriesFor(term: String, minSpan: Long): List<Category> =
        helper.rows("SELECT category, COUNT(*) FROM $TABLE WHERE shortcut_id LIKE ? AND span >= ? GROUP BY category ORDER BY category",
            "%$term%", minSpan) { Category(it.getLong(0), it.getInt(1)) }

    /**
     * Only this row moves, so another row may end up sharing the position.
     */
    override fun moveShortcut(id: Int, toPosition: Int) {
        db.update(TABLE, ContentValues().apply { put("position", toPosition) }, "_id = ?", arrayOf(id.toString()))
    }

    override fun getShortcutAt(id: Int): ShortcutRecord = shortcuts("_id = ?", id).first()

    /**
     * Ids with no row are skipped silently; all deletes commit together.
     */
    override fun deleteByIds(ids: List<Int>) = db.transaction {
        ids.forEach { db.delete(TABLE, "_id = ?", arrayOf(it.toString())) }
    }

    /** Removes the shortcuts at these positions. */
    override fun removeShortcuts(mediaPositions: IntArray) = db.transaction {
        // Matches by position alone, so rows at that position are removed in every category and
        // package.
        mediaPositions.forEach { db.delete(TABLE, "position = ?", arrayOf(it.toString())) }
    }

    companion object {
        private const val TABLE = "shortcuts"
        /**
         * category and position are plain integers with no uniqueness, and the booleans are stored
         * as INTEGER.
         */
        const val CREATE = "CREATE TABLE $TABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, shortcut_id TEXT NOT NULL, " +
                "package TEXT NOT NULL, category INTEGER NOT NULL, position INTEGER NOT NULL, timestamp INTEGER NOT NULL, " +
                "pinned INTEGER NOT NULL, pending INTEGER NOT NULL, span INTEGER NOT NULL)"
    }
}
