package app.resources

/** The parts of a [PairHolder]. */
interface FirstItem

interface SecondItem

/** A callback that is told an item's new value of [V]. */
interface BaseCallback<in V> {
    fun onCheckedChanged(id: Long, value: V)
}

/** What a [SelectionCallback] selects from, and the items it selects. */
interface SelectionBase

interface Item
