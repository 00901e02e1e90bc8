package app.resources

import java.io.Serializable

/**
 * Empty element for combining contexts. It holds nothing, fold returns the initial value
 * unchanged, and adding any context yields that context.
 */
object EmptyContext : CoroutineContextSource, Serializable {

    override fun <R> fold(initial: R, operation: (R, CoroutineContextSource.Element) -> R): R {
        return initial
    }

    override fun <E: CoroutineContextSource.Element> get(key: CoroutineContextSource.Key<E>): E? {
        return null
    }

    override fun minusKey(key: CoroutineContextSource.Key<*>): CoroutineContextSource {
        return this
    }

    override fun plus(context: CoroutineContextSource): CoroutineContextSource {
        return context
    }

    override fun hashCode(): Int {
        return 0
    }

    override fun toString(): String {
        return "EmptyCoroutineContext"
    }

}
