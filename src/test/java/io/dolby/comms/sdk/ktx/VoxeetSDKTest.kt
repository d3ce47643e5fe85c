/*
 * Checks that the ktx VoxeetSDK object forwards settings and initialization to the stubbed
 * com.voxeet.VoxeetSDK, and that sessions then open or fail. Each test writes through the wrapper
 * and reads the stub's fields, or runs session calls inside call and asserts on the result or on
 * an IllegalStateException.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.sdk.logger.LogLevel
import com.voxeet.sdk.utils.AbstractVoxeetEnvironmentHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class VoxeetSDKTest : SdkTest() {
    @Test
    fun setUpIsForwardedToTheSdk() {
        val environment = object : AbstractVoxeetEnvironmentHolder() {}
        VoxeetSDK.setEnvironment(RuntimeEnvironment.getApplication(), environment)
        VoxeetSDK.logLevel = LogLevel.DEBUG
        VoxeetSDK.region = "eu"
        assertSame(environment, com.voxeet.VoxeetSDK.environment)
        assertEquals(LogLevel.DEBUG, com.voxeet.VoxeetSDK.logLevel)
        assertEquals("eu", com.voxeet.VoxeetSDK.region)

        VoxeetSDK.initialize("key", "secret")
        assertTrue(call { VoxeetSDK.session.open() })
    }

    @Test
    fun regionNullIsKeptButNotForwarded() {
        VoxeetSDK.region = "us"
        // The wrapper now reads null, but the stub keeps "us", because its region setter takes no
        // null.
        VoxeetSDK.region = null
        assertNull(VoxeetSDK.region)
        assertEquals("us", com.voxeet.VoxeetSDK.region)
    }

    @Test
    fun aTokenIsRefreshedThroughTheCallbackForEachLaterOpen() {
        val asked = mutableListOf<Boolean>()
        var fresh = "fresh"
        VoxeetSDK.initialize("token") { isRefreshing, tokenCallback ->
            asked += isRefreshing
            tokenCallback.ok(fresh)
        }
        // The stub's open counter starts at 0, so the first open uses the initial token and the
        // second asks the callback with true, leaving asked as [true].
        assertTrue(call { VoxeetSDK.session.open() && VoxeetSDK.session.close() && VoxeetSDK.session.open() })
        assertEquals(listOf(true), asked)

        call { VoxeetSDK.session.close() }
        // The next open is the third, so it also goes through the callback, which now answers with
        // an empty token, and the open must throw.
        fresh = ""
        assertThrows(IllegalStateException::class.java) { call { VoxeetSDK.session.open() } }
    }

    @Test
    fun aSessionCannotOpenWithoutCredentials() {
        VoxeetSDK.initialize("", "secret")
        assertThrows(IllegalStateException::class.java) { call { VoxeetSDK.session.open() } }
    }
}
