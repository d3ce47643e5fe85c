/*
 * Wraps the SDK screen-share service for coroutine callers and turns its permission-request event
 * into a Kotlin flow. Promise-returning SDK calls are awaited, so the suspend functions return
 * their Boolean result, while the other methods pass straight through. On construction the
 * instance registers with the default EventBus. Each RequestScreenSharePermissionEvent it then
 * receives is re-emitted as Unit on onRequestScreenShareEvent, so callers collect that flow to
 * react to the event.
 */
package io.dolby.comms.sdk.ktx.services

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point

import com.voxeet.android.media.utils.VideoCapturerProvider
import com.voxeet.promise.await
import com.voxeet.sdk.services.screenshare.RequestScreenSharePermissionEvent

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScreenShareService constructor(
    private val service: com.voxeet.sdk.services.ScreenShareService
) {
    /**
     * Created with no replay and no buffer, so emit waits for current collectors, and a value sent
     * while nobody collects is dropped rather than kept.
     */
    private val requestScreenShareFlow = MutableSharedFlow<Unit>()
    val onRequestScreenShareEvent: SharedFlow<Unit> = requestScreenShareFlow.asSharedFlow()

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus delivers this on the main thread, but the handler cannot suspend, so the emit runs
     * in a newly launched main-scope coroutine whose Job is returned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onRequestScreenSharePermission(event: RequestScreenSharePermissionEvent): Job =
        MainScope().launch { requestScreenShareFlow.emit(Unit) }

    fun toggleScreenShare() = service.toggleScreenShare()

    suspend fun startCustomScreenShare(
        provider: VideoCapturerProvider
    ): Boolean = service.startCustomScreenShare(provider).await()

    suspend fun startScreenShare(
        intent: Intent
    ): Boolean = service.startScreenShare(intent).await()

    suspend fun stopScreenShare(): Boolean = service.stopScreenShare().await()
    fun setScreenSizeInformation(point: Point) = service.setScreenSizeInformation(point)
    fun sendRequestStartScreenShare() = service.sendRequestStartScreenShare()
    fun sendUserPermissionRequest(
        activity: Activity,
        fullQuality: Boolean = false
    ) = service.sendUserPermissionRequest(activity, fullQuality)

    fun consumeRightsToScreenShare() = service.consumeRightsToScreenShare()

    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent
    ): Boolean = service.onActivityResult(requestCode, resultCode, data)

    /**
     * Compute the current screen size
     */
    fun getScreenSize(context: Context): Point = service.getScreenSize(context)

    /**
     * Retrieve an evaluated screen size for media streaming
     */
    fun getScreenSizeScaled(
        screenSize: Point,
        height: Int
    ): Point = service.getScreenSizeScaled(screenSize, height)
}
