/*
 * Checks the session lifecycle, with the SDK initialized before each test. Opening connects the
 * socket and sets the local participant. update changes name and avatar. Closing the socket gives
 * CLOSED with a reason, and closing the session clears the participant. Opening with null gives
 * info without a name, and a rejected update throws.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.services.authenticate.WebSocketState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SessionServiceTest : SdkTest() {
    private val session = VoxeetSDK.session

    @Before
    fun initialize() = VoxeetSDK.initialize("key", "secret")

    @Test
    fun aSessionOpensUpdatesAndCloses() {
        assertTrue(call { session.open(ParticipantInfo("Alice", "alice", null)) })
        assertTrue(session.isOpen())
        assertTrue(session.isLocalParticipant(session.participant()!!))
        assertEquals(session.participant()!!.id, session.participantId())
        assertEquals(WebSocketState.CONNECTED, session.socketState())

        assertTrue(call { session.update("Alicia", "https://avatar") })
        assertEquals("Alicia", session.participantInfo()!!.name)
        assertEquals("https://avatar", session.participantInfo()!!.avatarUrl)

        session.closeSocket()
        assertEquals(WebSocketState.CLOSED, session.socketState())
        assertEquals("socket closed", session.expandedSocketState().reason)
        assertTrue(call { session.close() })
        assertFalse(session.isOpen())
        assertNull(session.participant())
    }

    @Test
    fun openWithNullTakesTheOpenWithoutInfo() {
        assertTrue(call { session.open(null) })
        // Participant info still exists after open(null), but its name is null.
        assertNull(session.participantInfo()!!.name)
    }

    @Test
    fun aRejectedPromiseMakesTheCallThrow() {
        call { session.open() }
        // An update with an empty name is rejected, and call rethrows it as IllegalStateException.
        assertThrows(IllegalStateException::class.java) { call { session.update("", null) } }
    }
}
