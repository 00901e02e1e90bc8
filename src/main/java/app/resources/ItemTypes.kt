package app.resources

/** The parts of a [PairHolder]. */
interface FirstItem

interface SecondItem

/** A callback that takes values of [V]. */
interface BaseCallback<in V>

/** What a [SelectionCallback] selects from, and the items it selects. */
interface SelectionBase

interface Item
