/*
 * Checks invites against the active participants flow and decline. Only changes made while
 * subscribed to the conference's alias are reported, each with the updated count. decline reports
 * whether the local participant was invited.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.json.ParticipantInvited
import com.voxeet.sdk.push.center.subscription.register.BaseSubscription
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationServiceTest : SdkTest() {
    private val notification = VoxeetSDK.notification

    @Test
    fun subscribersHearWhoIsInTheConference() {
        val events = collect(notification.onActiveParticipantsEvent)
        val room = joinConference("notified")
        // The subscription uses the same alias the conference was created with.
        call { notification.subscribe(BaseSubscription("notified")) }
        call { notification.invite(room, listOf(ParticipantInfo("Bob"))) }
        call { notification.inviteWithPermissions(room, listOf(ParticipantInvited(ParticipantInfo("Carol"), setOf("SEND_VIDEO")))) }
        assertTrue(call { notification.unsubscribe(BaseSubscription("notified")) })
        call { notification.invite(room, listOf(ParticipantInfo("Dan"))) }

        // Worked: the three reported events count 1, 2 and 3 participants, ending with the local
        // participant, Bob and Carol. Dan's invite after unsubscribing adds no event.
        assertEquals(listOf(1, 2, 3), events.map { it.participantsCount })
        assertSame(room, events.last().conference)
        assertEquals(listOf("Alice", "Bob", "Carol"), events.last().participants.map { it.info?.name })
        // Index 2 is the third participant in join order, who was invited with SEND_VIDEO.
        assertEquals(setOf("SEND_VIDEO"), VoxeetSDK.conference.participants()[2].permissions)
        assertNotNull(notification.center)
    }

    @Test
    fun aDeclineTellsWhetherTheLocalParticipantWasInvited() {
        val room = joinConference()
        // decline is false until the local participant's own info has been invited to the room.
        assertFalse(call { notification.decline(room) })
        call { notification.invite(room, listOf(ParticipantInfo("Alice", "alice", null))) }
        assertTrue(call { notification.decline(room) })
    }
}
