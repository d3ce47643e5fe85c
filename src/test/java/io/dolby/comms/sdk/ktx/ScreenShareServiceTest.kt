/*
 * Checks screen sharing. A request emits on onRequestScreenShareEvent, and the permission result
 * is accepted only with the request code of the started activity, after which the share rights can
 * be consumed. Shares also start from an intent or a custom capturer, and toggling flips the video
 * on and off. Screen sizes come from the display metrics and scale with their ratio kept.
 */
package io.dolby.comms.sdk.ktx

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.utils.VideoCapturerProvider
import io.dolby.comms.sdk.ktx.extensions.isStreamingVideo
import io.dolby.comms.sdk.ktx.extensions.mediaStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ScreenShareServiceTest : SdkTest() {
    private val screenShare = VoxeetSDK.screenShare

    @Test
    fun aGrantedRequestStartsTheShare() {
        // Collecting before the request keeps its single event.
        val requests = collect(screenShare.onRequestScreenShareEvent)
        joinConference()
        call { screenShare.sendRequestStartScreenShare() }
        assertEquals(1, requests.size)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        screenShare.sendUserPermissionRequest(activity)
        // Reads the request code of the activity Robolectric recorded as started for result; only
        // a result carrying that code is handled.
        val requestCode = shadowOf(activity).nextStartedActivityForResult.requestCode
        // A result with any other request code is not handled and returns false.
        assertFalse(screenShare.onActivityResult(requestCode + 1, Activity.RESULT_OK, Intent()))
        assertTrue(screenShare.onActivityResult(requestCode, Activity.RESULT_OK, Intent()))
        call { screenShare.consumeRightsToScreenShare() }
        assertEquals(MediaStreamType.ScreenShare, me.mediaStream!!.type)
        assertTrue(call { screenShare.stopScreenShare() })
        // isStreamingVideo also accepts a null stream and gives false.
        assertFalse(me.mediaStream.isStreamingVideo)
    }

    @Test
    fun theShareStartsEachWayAndToggles() {
        joinConference()
        // && short-circuits, so stop runs only when start returned true.
        assertTrue(call { screenShare.startScreenShare(Intent()) && screenShare.stopScreenShare() })
        assertTrue(call { screenShare.startCustomScreenShare(object : VideoCapturerProvider {}) })
        // Each toggle returns true: the first turns streaming video off, the second turns it back
        // on.
        assertTrue(screenShare.toggleScreenShare())
        assertFalse(me.mediaStream.isStreamingVideo)
        assertTrue(screenShare.toggleScreenShare())
        assertTrue(me.mediaStream.isStreamingVideo)
    }

    @Test
    fun screenSizesComeFromTheDisplayAndKeepTheirRatio() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val metrics = activity.resources.displayMetrics
        assertEquals(Point(metrics.widthPixels, metrics.heightPixels), screenShare.getScreenSize(activity))
        // Worked: Point(1000, 500) with 250 gives Point(500, 250); both sides are halved, so the
        // 2:1 ratio holds.
        assertEquals(Point(500, 250), screenShare.getScreenSizeScaled(Point(1000, 500), 250))
        screenShare.setScreenSizeInformation(Point(1000, 500))
    }
}
