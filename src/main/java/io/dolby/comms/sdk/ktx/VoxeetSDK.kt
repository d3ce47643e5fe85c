/*
 * Exposes the underlying com.voxeet.VoxeetSDK through one singleton that wraps each of its
 * services in a Kotlin wrapper class. The wrappers are built once, when the object is first
 * accessed. Log level and region are stored locally and forwarded to the SDK on assignment. Setup
 * and initialization calls pass straight through to the SDK.
 */
package io.dolby.comms.sdk.ktx

import android.content.Context

import com.voxeet.sdk.authent.token.TokenCallback
import com.voxeet.sdk.logger.LogLevel
import com.voxeet.sdk.utils.AbstractVoxeetEnvironmentHolder

import io.dolby.comms.sdk.ktx.services.AudioService
import io.dolby.comms.sdk.ktx.services.CommandService
import io.dolby.comms.sdk.ktx.services.ConferenceService
import io.dolby.comms.sdk.ktx.services.FilePresentationService
import io.dolby.comms.sdk.ktx.services.LocalStatsService
import io.dolby.comms.sdk.ktx.services.MediaDeviceService
import io.dolby.comms.sdk.ktx.services.NotificationService
import io.dolby.comms.sdk.ktx.services.RecordingService
import io.dolby.comms.sdk.ktx.services.ScreenShareService
import io.dolby.comms.sdk.ktx.services.SensorsService
import io.dolby.comms.sdk.ktx.services.SessionService
import io.dolby.comms.sdk.ktx.services.VideoPresentationService

object VoxeetSDK {
    /**
     * Each wrapper captures whatever the SDK accessor returns at the moment this object is first
     * initialized.
     */
    val conference = ConferenceService(com.voxeet.VoxeetSDK.conference())
    val audio = AudioService(com.voxeet.VoxeetSDK.audio())
    val command = CommandService(com.voxeet.VoxeetSDK.command())
    val filePresentation = FilePresentationService(com.voxeet.VoxeetSDK.filePresentation())
    val videoPresentation = VideoPresentationService(com.voxeet.VoxeetSDK.videoPresentation())
    val localStats = LocalStatsService(com.voxeet.VoxeetSDK.localStats())
    val mediaDevice = MediaDeviceService(com.voxeet.VoxeetSDK.mediaDevice())
    val notification = NotificationService(
        conference,
        com.voxeet.VoxeetSDK.notification()
    )
    val recording = RecordingService(com.voxeet.VoxeetSDK.recording())
    val screenShare = ScreenShareService(com.voxeet.VoxeetSDK.screenShare())
    val sensors = SensorsService(com.voxeet.VoxeetSDK.sensors())
    val session = SessionService(com.voxeet.VoxeetSDK.session())

    /**
     * The getter returns only the last value set here, not the SDK's own level. Null is forwarded
     * to the SDK as well.
     */
    var logLevel: LogLevel? = null
        set(value) {
            field = value
            com.voxeet.VoxeetSDK.setLogLevel(value)
        }

    var region: String? = null
        set(value) {
            field = value
            // Null is stored but not forwarded, so assigning null leaves the SDK's previous region
            // in effect while the getter reports null.
            if (value != null) {
                com.voxeet.VoxeetSDK.region(value)
            }
        }

    fun setEnvironment(context: Context, environment: AbstractVoxeetEnvironmentHolder) {
        com.voxeet.VoxeetSDK.setEnvironment(context, environment)
    }

    fun initialize(key: String, secret: String) {
        com.voxeet.VoxeetSDK.initialize(key, secret)
    }

    /**
     * This adapts the Kotlin function type to the SDK's callback by passing both arguments through
     * unchanged.
     */
    fun initialize(accessToken: String, callback: (Boolean, TokenCallback) -> Unit) {
        com.voxeet.VoxeetSDK.initialize(accessToken) { flag, tokenCallback ->
            callback(flag, tokenCallback)
        }
    }
}
