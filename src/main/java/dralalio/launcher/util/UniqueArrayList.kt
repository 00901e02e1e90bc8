/*
 * Keeps insertion order and rejects duplicates by equals through a linear contains check, so each
 * add is O(n) in the list size. Replacing elements and bulk inserts at an index throw instead.
 */
package dralalio.launcher.util

import java.util.function.UnaryOperator

/**
 * An ArrayList that silently ignores elements it already contains.
 */
class UniqueArrayList<E> : ArrayList<E> {
    constructor(capacity: Int) : super(capacity)
    constructor()

    override fun add(index: Int, element: E) {
        if (!contains(element)) {
            super.add(index, element)
        }
    }

    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun add(e: E): Boolean {
        return !contains(e) && super.add(e)
    }

    override fun addAll(c: Collection<E>): Boolean {
        var modified = false

        for (e in c) {
            // Each element passes through add, so duplicates within c are also dropped: adding [a,
            // a, b] to an empty list yields [a, b].
            if (add(e)) {
                modified = true
            }
        }

        return modified
    }

    override fun replaceAll(operator: UnaryOperator<E>) {
        throw UnsupportedOperationException()
    }

    override fun set(index: Int, element: E): E {
        throw UnsupportedOperationException()
    }
}
