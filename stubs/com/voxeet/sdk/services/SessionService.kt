// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services

import com.voxeet.VoxeetSDK
import com.voxeet.promise.Promise
import com.voxeet.promise.promise
import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.models.Participant
import com.voxeet.sdk.services.authenticate.WebSocketExpandedState
import com.voxeet.sdk.services.authenticate.WebSocketState
import java.util.UUID

class SessionService internal constructor() {
    var participant: Participant? = null
        private set
    val participantInfo get() = participant?.info
    val participantId get() = participant?.id
    val isOpen get() = participant != null

    private var socket = WebSocketExpandedState(WebSocketState.CLOSED, null)

    internal fun local() = checkNotNull(participant) { "no open session" }

    fun open() = open(ParticipantInfo())

    fun open(info: ParticipantInfo): Promise<Boolean> {
        val opened = Promise<Boolean>()
        VoxeetSDK.token { token ->
            opened.settle {
                check(!token.isNullOrEmpty()) { "no access token: initialize first" }
                participant = Participant(UUID.randomUUID().toString(), info)
                socket = WebSocketExpandedState(WebSocketState.CONNECTED, null)
                true
            }
        }
        return opened
    }

    fun close() = promise {
        local()
        if (VoxeetSDK.conference().isInConference) VoxeetSDK.conference().leave()
        participant = null
        socket = WebSocketExpandedState(WebSocketState.CLOSED, "session closed")
        true
    }

    fun update(name: String?, avatarUrl: String?) = promise {
        val info = checkNotNull(local().info)
        check(name != "") { "empty name" }
        name?.let { info.name = it }
        avatarUrl?.let { info.avatarUrl = it }
        true
    }

    fun isLocalParticipant(participant: Participant) = participant.id == participantId

    fun socketState() = socket.state

    fun expandedSocketState() = socket

    fun closeSocket() {
        socket = WebSocketExpandedState(WebSocketState.CLOSED, "socket closed")
    }
}
