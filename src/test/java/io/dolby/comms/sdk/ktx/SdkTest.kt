/*
 * Base class for the SDK tests. call runs a suspend job with runBlocking and then drains the
 * Robolectric main looper, so whatever the job posted reaches the flows. collect gathers a flow's
 * items into a list in the background. joinConference and invite go through the public API. After
 * each test the collectors are cancelled and the session closed.
 */
package io.dolby.comms.sdk.ktx

import com.voxeet.sdk.json.ParticipantInfo
import com.voxeet.sdk.models.Conference
import com.voxeet.sdk.models.Participant
import com.voxeet.sdk.services.builders.ConferenceCreateOptions
import com.voxeet.sdk.services.builders.ConferenceJoinOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Runs each job as an app does, on the stand-in, and lets what it posted reach the flows. */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    /**
     * Unconfined starts each collector at once on the calling thread, so collection is live before
     * collect returns.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /**
     * Returns the list that toList fills as items are emitted; it holds only items emitted after
     * this call, so read it after the action.
     */
    protected fun <T> collect(flow: Flow<T>) = mutableListOf<T>().also { list -> scope.launch { flow.toList(list) } }

    /**
     * An exception from block, such as a rejected job, propagates out of runBlocking, so
     * assertThrows can catch it. The looper is drained only when block returns normally.
     */
    protected fun <T> call(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block).also {
        ShadowLooper.idleMainLooper()
    }

    /**
     * Throws when no session is open.
     */
    protected val me: Participant get() = VoxeetSDK.session.participant()!!

    /** Opens a session as Alice and joins a new conference named [alias]. */
    protected fun joinConference(alias: String = "room"): Conference = call {
        VoxeetSDK.initialize("key", "secret")
        VoxeetSDK.session.open(ParticipantInfo("Alice", "alice", null))
        VoxeetSDK.conference.join(ConferenceJoinOptions(VoxeetSDK.conference.create(ConferenceCreateOptions(alias))))
    }

    /**
     * Relies on the invitee being appended last to participants().
     */
    protected fun invite(conference: Conference, name: String): Participant {
        call { VoxeetSDK.notification.invite(conference, listOf(ParticipantInfo(name))) }
        return VoxeetSDK.conference.participants().last()
    }

    @After
    fun closeSession() {
        scope.cancel()
        // runCatching keeps teardown from failing when no session was opened or it is already
        // closed.
        runBlocking { runCatching { VoxeetSDK.session.close() } }
        ShadowLooper.idleMainLooper()
    }
}
