/*
 * Exposes media device controls (noise reduction, comfort noise, camera switching and capture,
 * video rendering attachment, the EGL context) by forwarding each call to the SDK
 * MediaDeviceService held in service. It keeps no state of its own, so every read reflects the
 * wrapped service at the moment of the call. The one conversion is switchCamera, which turns the
 * promise-based call into a suspending one.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.android.media.MediaEngine
import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.errors.MediaEngineException
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.utils.ComfortNoiseLevel
import com.voxeet.promise.await
import com.voxeet.sdk.media.camera.CameraCapturerProvider
import com.voxeet.sdk.media.camera.CameraContext
import com.voxeet.sdk.services.media.VideoAdapter
import org.webrtc.CameraEnumerator
import org.webrtc.EglBase.Context
import org.webrtc.VideoSink

class MediaDeviceService internal constructor(
    private val service: com.voxeet.sdk.services.MediaDeviceService,
) {
    val hasMedia: Boolean
        get() = service.hasMedia()

    /**
     * Null when no engine exists.
     */
    val media: MediaEngine?
        get() = service.media

    fun isNoiseReductionRunning(): Boolean {
        return service.isNoiseReductionRunning
    }

    fun getCameraContext(): CameraContext<CameraEnumerator> {
        return service.cameraContext
    }

    /**
     * Both accessors forward directly; the getter reports the enabled flag, which is a separate
     * query from isNoiseReductionRunning.
     */
    var noiseReduction: Boolean
        get() = service.isNoiseReductionEnabled
        set(enabled) {
            service.setNoiseReduction(enabled)
        }

    var comfortNoiseLevel: ComfortNoiseLevel
        /**
         * Return the current comfort noise level.
         *
         * @return Comfort noise level.
         */
        @Throws(MediaEngineException::class)
        get() = service.comfortNoiseLevel

        /**
         * Set the comfort noise level.
         *
         * @param level comfort noise level
         */
        @Throws(MediaEngineException::class)
        set(level) {
            service.setComfortNoiseLevel(level)
        }

    fun getEglContext(): Context? {
        return service.eglContext
    }

    fun setVideoAdapter(videoAdapter: VideoAdapter?) {
        service.setVideoAdapter(videoAdapter)
    }

    /**
     * Returns the wrapped service's Boolean unchanged; unAttachMediaStream takes only the sink, so
     * a detach is identified by its VideoSink.
     */
    fun attachMediaStream(stream: MediaStream, videoSink: VideoSink): Boolean {
        return service.attachMediaStream(stream, videoSink)
    }

    fun unAttachMediaStream(videoSink: VideoSink): Boolean {
        return service.unAttachMediaStream(videoSink)
    }

    /**
     * Suspends the calling coroutine until the promise from the wrapped switchCamera completes,
     * then returns its Boolean.
     */
    suspend fun switchCamera(): Boolean {
        return service.switchCamera().await()
    }

    /**
     * Returns null, as the type allows, when the wrapped service has no capturer provider for the
     * given stream type.
     */
    fun getVideoCapturerProvider(mediaStreamType: MediaStreamType): CameraCapturerProvider? {
        return service.getVideoCapturerProvider(mediaStreamType)
    }

    fun getCacVersion(): String {
        return service.cacVersion
    }

    fun getCacDatabaseVersion(): String {
        return service.cacDatabaseVersion
    }

    companion object {
        /**
         * Static toggle on the wrapped class, callable without a MediaDeviceService instance.
         */
        fun enableDvcDebugLogs(enable: Boolean): Boolean =
            com.voxeet.sdk.services.MediaDeviceService.enableDvcDebugLogs(enable)
    }
}
