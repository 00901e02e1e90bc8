/*
 * Declares the storage operations for launcher shortcut records: inserting, updating and deleting
 * them, listing or finding them by package, id, category or timestamp, listing categories, and
 * moving a record to a new position. The single default method, saveItems, turns pending item
 * moves into moveShortcut calls.
 */
package dralalio.launcher.shortcut

import common.ItemMoves

interface ShortcutDao {
    fun insertShortcut(shortcutInfo: ShortcutRecord)

    fun updateShortcut(shortcutInfo: ShortcutRecord)

    fun updateShortcuts(shortcuts: List<ShortcutRecord>)

    fun deleteShortcut(shortcutInfo: ShortcutRecord)

    fun deleteShortcuts(shortcuts: List<ShortcutRecord>)

    fun deleteGroup(category: Int)

    fun clearAll()

    fun getPositions(packageName: String, category: Long): IntArray

    fun listAllShortcuts(): List<ShortcutRecord>

    fun listShortcutsSince(timestamp: Long): List<ShortcutRecord>

    fun listPendingShortcuts(): List<ShortcutRecord>

    fun listPinnedShortcuts(): List<ShortcutRecord>

    fun listShortcutsForPackage(packageName: String, id: String, category: Long): List<ShortcutRecord>

    fun listShortcuts(packageName: String, id: String, category: Long): List<ShortcutRecord>

    fun listIdsOf(category: Int): List<Int>

    fun findShortcut(id: String, packageName: String, category: Long): ShortcutRecord

    fun findIdByKey(id: String, category: Long): Int?

    fun findIdByTimestamp(timestamp: Long): Int?

    fun countShortcutsForPackage(packageName: String, id: String, category: Long): Int?

    fun listCategories(): List<Category>

    fun listCategoriesFor(term: String, minSpan: Long): List<Category>

    fun moveShortcut(id: Int, toPosition: Int)

    /**
     * Works through the moves in list order and calls moveShortcut once per move, using the spanY
     * of the shortcut's updateSpan result as the id and toPosition as the target. check throws
     * IllegalStateException when spanX isn't 2, which stops the loop but leaves the moves before
     * it already applied.
     */
    fun saveItems(pendingMoves: List<ItemMoves.Move>) {
        for (move in pendingMoves) {
            val spec = move.shortcut.updateSpan()
            check(spec.spanX == 2)
            moveShortcut(spec.spanY, move.toPosition)
        }
    }

    fun getShortcutAt(id: Int): ShortcutRecord

    fun deleteByIds(ids: List<Int>)

    fun removeShortcuts(mediaPositions: IntArray)
}
