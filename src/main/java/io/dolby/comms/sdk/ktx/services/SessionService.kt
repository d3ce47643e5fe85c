/*
 * Adapts the SDK session service to coroutines: open, close and update suspend until the SDK
 * promise settles and then return its Boolean. The participant, socket-state and open-state
 * accessors read the SDK synchronously. participantInfo, participantId and participant are
 * nullable, so callers must handle their absence.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.promise.await
import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.models.Participant
import com.voxeet.sdk.services.authenticate.WebSocketExpandedState
import com.voxeet.sdk.services.authenticate.WebSocketState

/**
 * Holds no state of its own; every call forwards to the wrapped SDK instance, so several wrappers
 * around the same SDK service see the same session.
 */
class SessionService constructor(
    private val service: com.voxeet.sdk.services.SessionService
) {
    /**
     *
     * Open the session on the authentication server
     *
     * @param info session information required for authentication
     */
    suspend fun open(
        info: ParticipantInfo? = null
    ): Boolean =
        when (info) {
            // A null info selects the SDK's no-argument open overload instead of passing null
            // through, so open() and open(null) behave the same.
            null -> service.open().await()
            else -> service.open(info).await()
        }

    /**
     *
     * Close the session on the authentication server
     *
     */
    suspend fun close(): Boolean = service.close().await()

    /**
     *
     * Retrieve the opened session informations
     *
     */
    fun participantInfo(): ParticipantInfo? = service.participantInfo

    /**
     *
     * Retrieve the opened session userId
     *
     */
    fun participantId(): String? = service.participantId

    /**
     *
     * Retrieve the opened session participant
     *
     */
    fun participant(): Participant? = service.participant

    /**
     *
     * Checks if 'participant' is the local participant for this session
     *
     * @param participant the participant to check
     */
    fun isLocalParticipant(participant: Participant): Boolean = service.isLocalParticipant(participant)

    /**
     * Checks if there is a session opened.
     */
    fun isOpen(): Boolean = service.isOpen

    /**
     * Retrieves the socket state along with error state
     * @return the expanded socket state
     */
    fun expandedSocketState(): WebSocketExpandedState = service.expandedSocketState()

    /**
     * Retrieves the socket state
     * @return the socket state
     */
    fun socketState(): WebSocketState = service.socketState()


    /**
     *
     * Closes the socket
     *
     */
    fun closeSocket() = service.closeSocket()

    /**
     *
     * Update the basic session information
     *
     * @param name         the user name
     * @param avatarUrl    the user photoUrl
     */
    suspend fun update(name: String?, avatarUrl: String?): Boolean =
        service.update(name, avatarUrl).await()
}
