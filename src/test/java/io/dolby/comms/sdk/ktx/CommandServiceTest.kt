/*
 * Checks that send succeeds for the joined conference's id and throws IllegalStateException for
 * any other id.
 */
package io.dolby.comms.sdk.ktx

import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CommandServiceTest : SdkTest() {
    @Test
    fun aCommandGoesToTheCurrentConferenceOnly() {
        val room = joinConference()
        assertTrue(call { VoxeetSDK.command.send(room.id, "hello") })
        assertThrows(IllegalStateException::class.java) { call { VoxeetSDK.command.send("elsewhere", "hello") } }
    }
}
