/*
 * Declares storage operations for widget entries: moves, deletes and resizes by position, entry
 * inserts and deletes, and lookups by item id or by package and screen.
 */
package dralalio.launcher.widget

interface WidgetDao {
    fun moveWidget(oldPosition: Int, newPosition: Int)
    fun deleteWidget(position: Int)
    fun clearWidgets()
    fun resizeWidget(position: Int, spanIncrement: Int, scrollerInitialX: Int)
    fun insertItem(item: WidgetEntry)
    fun deleteItem(item: WidgetEntry)
    fun getScreenIdForItem(itemId: Long): Int?
    fun getAllItems(): List<WidgetEntry>

    fun getWidgetIdsFor(packageName: String, screenId: Long): IntArray
    fun moveItem(src: Int, dest: Int)
}
