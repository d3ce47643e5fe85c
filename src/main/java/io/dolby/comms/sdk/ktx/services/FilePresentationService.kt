/*
 * Adapts a promise-based file presentation service to coroutines and flows. The suspend methods
 * await the underlying promises, and image and thumbnail pass straight through. On construction
 * the instance registers itself on the default EventBus. Four main-thread subscribers wrap
 * converted, started, stopped and updated events in FilePresentationEvent subclasses. They emit
 * these on one shared flow, exposed read-only as events.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.promise.await
import com.voxeet.sdk.json.FilePresentationStarted
import com.voxeet.sdk.json.FilePresentationStopped
import com.voxeet.sdk.json.FilePresentationUpdated
import com.voxeet.sdk.models.v1.FilePresentationConverted
import com.voxeet.sdk.services.presentation.file.FilePresentation
import java.io.File
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FilePresentationService(
    private val service: com.voxeet.sdk.services.FilePresentationService
) {

    /**
     * Sealed so that collectors of events can match all four cases exhaustively with when.
     */
    sealed class FilePresentationEvent {
        data class Converted(val data: FilePresentationConverted) : FilePresentationEvent()
        data class Started(val data: FilePresentationStarted) : FilePresentationEvent()
        data class Stopped(val data: FilePresentationStopped) : FilePresentationEvent()
        data class Updated(val data: FilePresentationUpdated) : FilePresentationEvent()
    }

    /**
     * No replay and no buffer: emit suspends until every current collector takes the event, and
     * events arriving with no collector are dropped.
     */
    private val filePresentationEvent = MutableSharedFlow<FilePresentationEvent>()
    val events = filePresentationEvent.asSharedFlow()

    init {
        // Runs once per instance, so every instance receives bus events from construction onward;
        // EventBus accepts the registration because of the @Subscribe handlers below.
        EventBus.getDefault().register(this)
    }

    fun image(fileId: String, pageNumber: Int): String? {
        return service.image(fileId, pageNumber)
    }

    fun thumbnail(fileId: String, pageNumber: Int): String? {
        return service.thumbnail(fileId, pageNumber)
    }

    suspend fun convert(file: File): FilePresentation? {
        // Suspends the caller until the promise returned by the underlying convert completes, then
        // returns its value.
        return service.convert(file).await()
    }

    /**
     * When position is omitted, 0 is passed to the underlying start.
     */
    suspend fun start(presentation: FilePresentationConverted, position: Int = 0): FilePresentation? {
        return service.start(presentation, position).await()
    }

    suspend fun stop(fileId: String): FilePresentation? {
        return service.stop(fileId).await()
    }

    suspend fun update(fileId: String, position: Int): FilePresentation? {
        return service.update(fileId, position).await()
    }

    /**
     * @suppress
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onFileConverted(event: FilePresentationConverted) =
        MainScope().launch {
            // emit is a suspending call and the handler is a plain function, so each event starts
            // its own coroutine on the main dispatcher and the handler returns at once.
            filePresentationEvent.emit(
                FilePresentationEvent.Converted(data = event)
            )
        }

    /**
     * @suppress
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onFilePresentationStarted(event: FilePresentationStarted) =
        MainScope().launch {
            filePresentationEvent.emit(
                FilePresentationEvent.Started(data = event)
            )
        }

    /**
     * @suppress
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onFilePresentationStopped(event: FilePresentationStopped) =
        MainScope().launch {
            filePresentationEvent.emit(
                FilePresentationEvent.Stopped(data = event)
            )
        }

    /**
     * @suppress
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onFilePresentationUpdated(event: FilePresentationUpdated) =
        MainScope().launch {
            filePresentationEvent.emit(
                FilePresentationEvent.Updated(data = event)
            )
        }
}
