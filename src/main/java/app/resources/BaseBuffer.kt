package app.resources

/**
 * A growable buffer of [T] (such as a byte array) whose content is the first [size] entries.
 */
abstract class BaseBuffer<T> {
    abstract val size: Int

    abstract fun ensureCapacity(minCapacity: Int)

    abstract fun toByteArray(): T

    /** Makes room for one more entry. */
    protected fun reserve() = ensureCapacity(size + 1)

    /** The new capacity: the preferred one, or the minimum when it is larger. */
    protected fun growCapacity(minCapacity: Int, preferredCapacity: Int): Int = maxOf(minCapacity, preferredCapacity)
}
