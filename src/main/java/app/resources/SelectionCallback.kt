/*
 * Callbacks for checking, clicking and long-clicking items; the click callbacks may receive a null
 * item.
 */
package app.resources

interface SelectionCallback : SelectionBase {
    fun setItemChecked(item: Item, isChecked: Boolean)
    fun onItemClicked(item: Item?)
    fun onItemLongClicked(item: Item?)
}
