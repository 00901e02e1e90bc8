@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.resources

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.fuseSharedFlow
import kotlin.coroutines.CoroutineContext

// The names these files use for the coroutines library's own types.
typealias MutableValueFlow<T> = MutableStateFlow<T>
typealias ValueFlow<T> = StateFlow<T>
typealias FlowContext = CoroutineContext
typealias FlowSource<T> = Flow<T>
typealias MediaSource = okio.BufferedSource

object SharedFlows {
    /** The shared flow, collected in [context] through a buffer of [capacity]. */
    fun <T> fuse(source: SharedFlow<T>, context: FlowContext, capacity: Int, onBufferOverflow: BufferOverflow): FlowSource<T> =
        source.fuseSharedFlow(context, capacity, onBufferOverflow)
}

/**
 * A state flow that starts at [initialState], where the NULL surrogate stands for null; the
 * library's MutableStateFlow does the work.
 */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
internal class ValueFlowImpl<T>(initialState: Any) :
    MutableValueFlow<T> by MutableStateFlow((if (initialState === NULL) null else initialState) as T)
