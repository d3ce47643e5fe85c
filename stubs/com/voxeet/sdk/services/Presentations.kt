// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services

import com.voxeet.VoxeetSDK
import com.voxeet.post
import com.voxeet.promise.promise
import com.voxeet.sdk.json.FilePresentationStarted
import com.voxeet.sdk.json.FilePresentationStopped
import com.voxeet.sdk.json.FilePresentationUpdated
import com.voxeet.sdk.json.VideoPresentationPaused
import com.voxeet.sdk.json.VideoPresentationPlay
import com.voxeet.sdk.json.VideoPresentationSeek
import com.voxeet.sdk.json.VideoPresentationStarted
import com.voxeet.sdk.json.VideoPresentationStopped
import com.voxeet.sdk.models.v1.FilePresentationConverted
import com.voxeet.sdk.services.presentation.file.FilePresentation
import com.voxeet.sdk.services.presentation.video.VideoPresentation
import com.voxeet.sdk.services.presentation.video.VideoPresentation.State
import java.io.File
import java.util.UUID

class FilePresentationService internal constructor() {
    private val presentations = HashMap<String, FilePresentation>()

    fun image(fileId: String, page: Int) = if (fileId in presentations) "file:///presentations/$fileId/$page.png" else null

    fun thumbnail(fileId: String, page: Int) =
        if (fileId in presentations) "file:///presentations/$fileId/thumbnails/$page.png" else null

    fun convert(file: File) = promise<FilePresentation?> {
        check(file.isFile) { "no file ${file.path}" }
        // Here the file is only checked and its byte count read, and a random id is made on the
        // spot; unlike the SDK, which uploads the file to the backend to be converted into pages,
        // nothing is uploaded.
        val presentation = FilePresentation(UUID.randomUUID().toString())
        presentations[presentation.fileId] = presentation
        post(FilePresentationConverted(file.name, file.readBytes().size.toLong(), presentation.fileId))
        presentation
    }

    fun start(converted: FilePresentationConverted, position: Int) =
        change(converted.fileId, position) { FilePresentationStarted(it.fileId, it.position) }

    fun update(fileId: String, position: Int) = change(fileId, position) { FilePresentationUpdated(it.fileId, it.position) }

    fun stop(fileId: String) = change(fileId, null) { FilePresentationStopped(it.fileId) }

    private fun change(fileId: String, position: Int?, event: (FilePresentation) -> Any) = promise<FilePresentation?> {
        check(VoxeetSDK.conference().isInConference) { "not in a conference" }
        val presentation = checkNotNull(presentations[fileId]) { "unknown file $fileId" }
        position?.let { presentation.position = it }
        post(event(presentation))
        presentation
    }
}

class VideoPresentationService internal constructor() {
    var currentPresentation: VideoPresentation? = null
        private set

    fun start(url: String) = promise<VideoPresentation?> {
        check(VoxeetSDK.conference().isInConference) { "not in a conference" }
        VideoPresentation(url).also {
            currentPresentation = it
            post(VideoPresentationStarted(url, it.timestamp))
        }
    }

    fun play() = change(State.PLAYING, null) { VideoPresentationPlay(it.url, it.timestamp) }

    fun pause(timestamp: Long) = change(State.PAUSED, timestamp) { VideoPresentationPaused(it.url, it.timestamp) }

    fun seek(timestamp: Long) = change(null, timestamp) { VideoPresentationSeek(it.url, it.timestamp) }

    fun stop() = change(State.STOPPED, null) {
        currentPresentation = null
        VideoPresentationStopped(it.url)
    }

    private fun change(state: State?, timestamp: Long?, event: (VideoPresentation) -> Any) = promise<VideoPresentation?> {
        val presentation = checkNotNull(currentPresentation) { "no video presentation" }
        state?.let { presentation.state = it }
        timestamp?.let { presentation.timestamp = it }
        post(event(presentation))
        presentation
    }
}
