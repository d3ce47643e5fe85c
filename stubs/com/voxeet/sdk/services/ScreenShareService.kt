// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.media.projection.MediaProjectionManager
import com.voxeet.VoxeetSDK
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.utils.VideoCapturerProvider
import com.voxeet.post
import com.voxeet.promise.promise
import com.voxeet.sdk.services.screenshare.RequestScreenSharePermissionEvent

class ScreenShareService internal constructor() {
    private var rights: Intent? = null
    private var screenSize: Point? = null

    private val sharing get() = VoxeetSDK.session().participant?.sends(MediaStreamType.ScreenShare, video = true) == true

    private fun setShare(on: Boolean) =
        VoxeetSDK.conference().setTrack(VoxeetSDK.session().local(), MediaStreamType.ScreenShare, video = true, on = on)

    private fun share(on: Boolean) = promise { setShare(on) }

    /** Stops a running share, else starts one; false outside a conference. */
    fun toggleScreenShare() = VoxeetSDK.conference().isInConference && setShare(!sharing)

    /**
     * The provider is ignored here, so no frames are taken from it and only the local screen-share
     * track flag is set; the SDK instead captures video from the frames the provider delivers.
     */
    fun startCustomScreenShare(provider: VideoCapturerProvider) = share(true)

    /**
     * The intent is ignored here and only the screen-share track flag is set; the SDK uses this
     * permission result to capture the device screen.
     */
    fun startScreenShare(intent: Intent) = share(true)

    fun stopScreenShare() = share(false)

    fun setScreenSizeInformation(point: Point) {
        screenSize = point
    }

    fun sendRequestStartScreenShare() = post(RequestScreenSharePermissionEvent())

    fun sendUserPermissionRequest(activity: Activity, fullQuality: Boolean) {
        val projection = checkNotNull(activity.getSystemService(MediaProjectionManager::class.java))
        activity.startActivityForResult(projection.createScreenCaptureIntent(), REQUEST_CODE)
    }

    /** True for the capture permission's request; an accepted result is kept for consumeRightsToScreenShare. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        if (requestCode != REQUEST_CODE) return false
        if (resultCode == Activity.RESULT_OK) rights = data
        return true
    }

    fun consumeRightsToScreenShare() {
        rights?.let {
            rights = null
            startScreenShare(it)
        }
    }

    fun getScreenSize(context: Context) = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    fun getScreenSizeScaled(size: Point, height: Int) = Point(size.x * height / size.y, height)

    private companion object {
        const val REQUEST_CODE = 672
    }
}
