// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services

import com.voxeet.VoxeetSDK
import com.voxeet.android.media.MediaEngine
import com.voxeet.android.media.MediaStream
import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.utils.ComfortNoiseLevel
import com.voxeet.promise.promise
import com.voxeet.sdk.media.camera.CameraCapturerProvider
import com.voxeet.sdk.media.camera.CameraContext
import com.voxeet.sdk.services.media.MediaState
import com.voxeet.sdk.services.media.VideoAdapter
import org.webrtc.CameraEnumerator
import org.webrtc.EglBase
import org.webrtc.VideoSink

class MediaDeviceService internal constructor() {
    private val engine = MediaEngine()
    private val egl = object : EglBase.Context {}
    private val sinks = HashMap<VideoSink, MediaStream>()
    private var videoAdapter: VideoAdapter? = null

    val cameraContext = CameraContext<CameraEnumerator>(object : CameraEnumerator {
        // This stub always offers the two fixed names "front" and "back"; the SDK lists the
        // cameras of the device.
        override fun getDeviceNames() = arrayOf("front", "back")
    })
    val media get() = if (hasMedia()) engine else null
    val eglContext get() = if (hasMedia()) egl else null
    val cacVersion = "stand-in"
    val cacDatabaseVersion = "stand-in"
    var isNoiseReductionEnabled = false
        private set
    val isNoiseReductionRunning
        get() = isNoiseReductionEnabled &&
            VoxeetSDK.conference().getCurrentConferenceInformation()?.audioState == MediaState.STARTED
    var comfortNoiseLevel = ComfortNoiseLevel.DEFAULT
        private set

    fun hasMedia() = VoxeetSDK.conference().isInConference

    fun setNoiseReduction(enabled: Boolean) {
        isNoiseReductionEnabled = enabled
    }

    fun setComfortNoiseLevel(level: ComfortNoiseLevel) {
        comfortNoiseLevel = level
    }

    fun setVideoAdapter(videoAdapter: VideoAdapter?) {
        this.videoAdapter = videoAdapter
    }

    /** True when the stream has video to render into the sink. */
    fun attachMediaStream(stream: MediaStream, sink: VideoSink): Boolean {
        if (stream.videoTracks().isEmpty()) return false
        sinks[sink] = stream
        return true
    }

    fun unAttachMediaStream(sink: VideoSink) = sinks.remove(sink) != null

    private fun videoRuns(type: MediaStreamType) = VoxeetSDK.session().participant?.sends(type, video = true) == true

    fun switchCamera() = promise {
        check(videoRuns(MediaStreamType.Camera)) { "no video running" }
        val names = cameraContext.enumerator.getDeviceNames()
        cameraContext.cameraName = names[(names.indexOf(cameraContext.cameraName) + 1) % names.size]
        true
    }

    fun getVideoCapturerProvider(type: MediaStreamType) = if (videoRuns(type)) CameraCapturerProvider(type) else null

    companion object {
        private var dvcDebugLogs = false

        /** True when the setting changed. */
        fun enableDvcDebugLogs(enable: Boolean) = (dvcDebugLogs != enable).also { dvcDebugLogs = enable }
    }
}
