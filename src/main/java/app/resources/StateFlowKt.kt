@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.resources

import kotlinx.coroutines.ASSERTIONS_ENABLED
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.fuseSharedFlow
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.internal.Symbol
import kotlin.coroutines.CoroutineContext

fun <T> stateOf(value: T): MutableStateFlow<T> {
    // a null value is stored as the NULL surrogate
    return ValueFlowImpl(value ?: NULL)
}

internal val NONE_TOKEN: Symbol = Symbol("NONE")

internal val PENDING_TOKEN: Symbol = Symbol("PENDING")

fun <T> buffer(
    source: StateFlow<T>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
): Flow<T> {
    if (ASSERTIONS_ENABLED) {
        // A CONFLATED capacity must never reach this point.
        if (!(capacity != Channel.CONFLATED)) throw AssertionError()
    }
    // capacities 0, 1 and BUFFERED that drop the oldest value leave the source as it is
    return (if ((capacity in 0..1 || capacity == Channel.BUFFERED) && onBufferOverflow === BufferOverflow.DROP_OLDEST)
        source
    else source.fuseSharedFlow(
        context,
        capacity,
        onBufferOverflow
    ))
}

fun addToCounter(counter: MutableStateFlow<Int>, delta: Int) {
    var sum: Int
    // Re-reads and retries until no other writer changed the value between the read and the
    // compare-and-set. The sum wraps on Int overflow.
    do {
        sum = counter.value
    } while (!counter.compareAndSet(sum, sum + delta))
}

/**
 * A state flow that starts at [initialState], where the NULL surrogate stands for null; the
 * library's MutableStateFlow does the work.
 */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
internal class ValueFlowImpl<T>(initialState: Any) :
    MutableStateFlow<T> by MutableStateFlow((if (initialState === NULL) null else initialState) as T)
