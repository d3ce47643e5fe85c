/*
 * Turns command sending into a suspend call that waits for the SDK promise and returns its Boolean
 * result.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.promise.await

class CommandService(private val service: com.voxeet.sdk.services.CommandService) {
    suspend fun send(conferenceId: String, message: String): Boolean {
        return service.send(conferenceId, message).await()
    }
}
