/*
 * Exposes the SDK recording service to coroutine code: start and stop suspend until the SDK
 * promise settles via await, while isRecording reads the state directly without suspending.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.promise.await

class RecordingService constructor(
    private val service: com.voxeet.sdk.services.RecordingService
) {
    /**
     * Retrieves the current recording state
     *
     * @return The current recording state
     */
    fun isRecording() = service.isRecording

    /**
     * Start recording in the current conference.
     */
    suspend fun start() = service.start().await()

    /**
     * Stops the current recording
     */
    suspend fun stop(): Boolean = service.stop().await()
}
