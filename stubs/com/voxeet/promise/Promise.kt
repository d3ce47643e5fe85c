// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.promise

import kotlinx.coroutines.CompletableDeferred

/** Settled by the stand-in: with the block's value, or rejected when the block fails a check. */
class Promise<T> internal constructor() {
    internal val result = CompletableDeferred<T>()

    internal fun settle(block: () -> T) = apply {
        try {
            result.complete(block())
        } catch (e: IllegalStateException) {
            result.completeExceptionally(e)
        }
    }
}

internal fun <T> promise(block: () -> T) = Promise<T>().settle(block)

suspend fun <T> Promise<T>.await(): T = result.await()
