/*
 * Declares a store of range items that are looked up, counted and listed between start and end
 * positions, and that can also be replaced in bulk, cleared or removed one at a time. RangeUpdater
 * goes through a list of specs in order and passes each spec's start and end to updateRange.
 */
package app.resources

interface RangeStore {
    fun getLength(): Long

    fun getItemAfter(start: Long, end: Long): RangeItem?

    fun getItemAt(start: Long, end: Long): RangeItem?

    fun updateRange(start: Int, length: Int)

    fun replaceItems(list: List<SpanSpec>)

    fun clear()

    fun getItemsInRange(start: Long, end: Long): Array<RangeItem>

    fun countItemsInRange(start: Long, end: Long): Int

    fun getRecordsInRange(start: Long, end: Long): Array<RangeRecord>

    fun removeItem(item: RangeItem)

    object RangeUpdater {
        @JvmStatic
        fun applyRanges(store: RangeStore, list: List<SpanSpec>) {
            for (spec in list) {
                store.updateRange(spec.start, spec.end)
            }
        }
    }
}
