/*
 * Wraps the SDK's video presentation service, turning its promise-based commands into suspend
 * functions and its EventBus notifications into a Kotlin SharedFlow. Each command awaits the
 * promise from the wrapped service and returns the resulting VideoPresentation, which may be null.
 * When constructed, the instance registers itself with the default EventBus. Each subscriber
 * method then wraps the incoming SDK event in the matching VideoPresentationEvent subtype and
 * emits it, so collectors of events see every presentation change as one sealed type.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.promise.await
import com.voxeet.sdk.json.VideoPresentationPaused
import com.voxeet.sdk.json.VideoPresentationPlay
import com.voxeet.sdk.json.VideoPresentationSeek
import com.voxeet.sdk.json.VideoPresentationStarted
import com.voxeet.sdk.json.VideoPresentationStopped
import com.voxeet.sdk.services.presentation.video.VideoPresentation
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A service related to a video presentation.
 */
class VideoPresentationService internal constructor(private val service: com.voxeet.sdk.services.VideoPresentationService) {
    /**
     * The video presentation events emitted by this service.
     */
    sealed class VideoPresentationEvent {
        /**
         * A video presentation has started.
         */
        data class Started internal constructor(val data: VideoPresentationStarted) : VideoPresentationEvent()

        /**
         * A video presentation has been played.
         */
        data class Played internal constructor(val data: VideoPresentationPlay) : VideoPresentationEvent()

        /**
         * A video presentation has been paused.
         */
        data class Paused internal constructor(val data: VideoPresentationPaused) : VideoPresentationEvent()

        /**
         * A video presentation has been stopped.
         */
        data class Stopped internal constructor(val data: VideoPresentationStopped) : VideoPresentationEvent()

        /**
         * A video presentation navigation has happened.
         */
        data class Sought internal constructor(val data: VideoPresentationSeek) : VideoPresentationEvent()
    }

    /**
     * With default arguments this flow has no replay and no extra buffer. Emit suspends until
     * every current collector has taken the value, and an event arriving while nobody collects is
     * dropped rather than stored.
     */
    private val videoPresentationEvents = MutableSharedFlow<VideoPresentationEvent>()

    /**
     * An observable stream of video presentation events.
     */
    val events: SharedFlow<VideoPresentationEvent> = videoPresentationEvents.asSharedFlow()

    init {
        // EventBus finds the @Subscribe methods on this instance by reflection, so events reach
        // the flow from the moment construction finishes.
        EventBus.getDefault().register(this)
    }

    /**
     * Starts the video presentation.
     *
     * @param url the url of the video presented.
     * @return the video presentation
     */
    suspend fun start(url: String): VideoPresentation? {
        // Suspends the caller until the promise returned by the wrapped service settles, then
        // returns its value.
        return service.start(url).await()
    }

    /**
     * Stops the video presentation.
     *
     * @return the stopped video presentation
     */
    suspend fun stop(): VideoPresentation? {
        return service.stop().await()
    }

    /**
     * Plays the video presentation.
     */
    suspend fun play(): VideoPresentation? {
        return service.play().await()
    }

    /**
     * Pauses the video presentation.
     */
    suspend fun pause(timestamp: Long): VideoPresentation? {
        // The timestamp is passed to the wrapped service unchanged.
        return service.pause(timestamp).await()
    }

    /**
     * Seeks the current video presentation.
     * @param timestamp the time to seek in the video
     * @return the video presentation new state if available
     */
    suspend fun seek(timestamp: Long): VideoPresentation? {
        // Like pause, the position is forwarded as given, with no range check here.
        return service.seek(timestamp).await()
    }

    /**
     * Returns the current video presentation, or null if there is none.
     *
     * @return the current video presentation, or null if there is none.
     */
    fun current(): VideoPresentation? {
        // Reads the wrapped service's field directly, without suspending or waiting for any
        // pending command.
        return service.currentPresentation
    }

    /**
     * EventBus delivers on the main thread, but emit is suspending, so a coroutine is launched in
     * a new MainScope. The handler returns that Job at once, and a slow collector never blocks the
     * bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onVideoPresentationStarted(event: VideoPresentationStarted) = MainScope().launch {
        videoPresentationEvents.emit(VideoPresentationEvent.Started(event))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onVideoPresentationPlayed(event: VideoPresentationPlay) = MainScope().launch {
        videoPresentationEvents.emit(VideoPresentationEvent.Played(event))
    }

    /**
     * Same pattern as the other handlers: wrap the SDK event in its sealed subtype, then emit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onVideoPresentationPaused(event: VideoPresentationPaused) =
        MainScope().launch {
            videoPresentationEvents.emit(VideoPresentationEvent.Paused(event))
        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onVideoPresentationStopped(event: VideoPresentationStopped) =
        MainScope().launch {
            videoPresentationEvents.emit(VideoPresentationEvent.Stopped(event))
        }

    /**
     * A seek event from the SDK surfaces to collectors as Sought.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onVideoPresentationSought(event: VideoPresentationSeek) = MainScope().launch {
        videoPresentationEvents.emit(VideoPresentationEvent.Sought(event))
    }
}
