package app.resources

/**
 * A set of elements, each under its own key, that combine with plus: the shape of a coroutine
 * context.
 */
interface CoroutineContextSource {
    operator fun <E : Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    operator fun plus(context: CoroutineContextSource): CoroutineContextSource

    fun minusKey(key: Key<*>): CoroutineContextSource

    interface Key<E : Element>

    interface Element : CoroutineContextSource
}
