/*
 * A coroutine context with no elements: folding yields the initial value, lookups give null,
 * removing a key returns this object and adding a context returns that context unchanged.
 */
package app.resources

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

object EmptyContext : CoroutineContext, Serializable {

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        return initial
    }

    override fun <E: CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        return null
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return this
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        return context
    }

    override fun hashCode(): Int {
        // A constant hash fits a singleton whose equality is identity.
        return 0
    }

    override fun toString(): String {
        return "EmptyCoroutineContext"
    }

}
