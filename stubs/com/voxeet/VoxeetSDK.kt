// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet

import android.content.Context
import com.voxeet.sdk.authent.token.TokenCallback
import com.voxeet.sdk.logger.LogLevel
import com.voxeet.sdk.services.AudioService
import com.voxeet.sdk.services.CommandService
import com.voxeet.sdk.services.ConferenceService
import com.voxeet.sdk.services.FilePresentationService
import com.voxeet.sdk.services.LocalStatsService
import com.voxeet.sdk.services.MediaDeviceService
import com.voxeet.sdk.services.NotificationService
import com.voxeet.sdk.services.RecordingService
import com.voxeet.sdk.services.ScreenShareService
import com.voxeet.sdk.services.SensorsService
import com.voxeet.sdk.services.SessionService
import com.voxeet.sdk.services.VideoPresentationService
import com.voxeet.sdk.utils.AbstractVoxeetEnvironmentHolder
import org.greenrobot.eventbus.EventBus

internal fun post(event: Any) = EventBus.getDefault().post(event)

object VoxeetSDK {
    private val conference = ConferenceService()
    private val audio = AudioService()
    private val command = CommandService()
    private val filePresentation = FilePresentationService()
    private val videoPresentation = VideoPresentationService()
    private val localStats = LocalStatsService()
    private val mediaDevice = MediaDeviceService()
    private val notification = NotificationService()
    private val recording = RecordingService()
    private val screenShare = ScreenShareService()
    private val sensors = SensorsService()
    private val session = SessionService()

    fun conference() = conference
    fun audio() = audio
    fun command() = command
    fun filePresentation() = filePresentation
    fun videoPresentation() = videoPresentation
    fun localStats() = localStats
    fun mediaDevice() = mediaDevice
    fun notification() = notification
    fun recording() = recording
    fun screenShare() = screenShare
    fun sensors() = sensors
    fun session() = session

    var logLevel: LogLevel? = null
        private set
    var region: String? = null
        private set
    var environment: AbstractVoxeetEnvironmentHolder? = null
        private set

    private var token: String? = null
    private var refresh: ((Boolean, TokenCallback) -> Unit)? = null
    private var opens = 0

    fun setLogLevel(level: LogLevel?) {
        logLevel = level
    }

    fun region(region: String) {
        this.region = region
    }

    fun setEnvironment(context: Context, environment: AbstractVoxeetEnvironmentHolder) {
        this.environment = environment
    }

    fun initialize(key: String, secret: String) {
        token = if (key.isEmpty() || secret.isEmpty()) "" else "$key:$secret"
        refresh = null
    }

    fun initialize(accessToken: String, callback: (Boolean, TokenCallback) -> Unit) {
        token = accessToken
        refresh = callback
        opens = 0
    }

    /** Hands over the token a session opens with; past the first open, the app is asked for a fresh one. */
    internal fun token(opened: (String?) -> Unit) {
        val refresh = refresh
        // Past the first open, this stub asks the app's callback on every open, whether or not the
        // token has expired; the SDK calls it only when its token needs refreshing.
        if (refresh == null || opens++ == 0) {
            opened(token)
        } else {
            refresh(true, TokenCallback { fresh -> token = fresh; opened(fresh) })
        }
    }
}
