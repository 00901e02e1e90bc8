@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.resources

import kotlinx.coroutines.ASSERTIONS_ENABLED
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.internal.Symbol

fun <T> stateOf(value: T): MutableValueFlow<T> {
    // a null value is stored as the NULL surrogate
    return ValueFlowImpl(value ?: NULL)
}

internal val NONE_TOKEN: Symbol = Symbol("NONE")

internal val PENDING_TOKEN: Symbol = Symbol("PENDING")

fun <T> buffer(
    source: ValueFlow<out T>,
    context: FlowContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow,
): FlowSource<T> {
    if (ASSERTIONS_ENABLED) {
        // A CONFLATED capacity must never reach this point.
        if (!(capacity != Channel.CONFLATED)) throw AssertionError()
    }
    // capacities 0, 1 and BUFFERED that drop the oldest value leave the source as it is
    return (if ((capacity in 0..1 || capacity == Channel.BUFFERED) && onBufferOverflow === BufferOverflow.DROP_OLDEST)
        source as FlowSource<T>
    else SharedFlows.fuse<T>(
        source,
        context,
        capacity,
        onBufferOverflow
    ))
}

fun addToCounter(counter: MutableValueFlow<Int>, delta: Int) {
    var sum: Int
    // Re-reads and retries until no other writer changed the value between the read and the
    // compare-and-set. The sum wraps on Int overflow.
    do {
        sum = counter.value
    } while (!counter.compareAndSet(sum, sum + delta))
}
