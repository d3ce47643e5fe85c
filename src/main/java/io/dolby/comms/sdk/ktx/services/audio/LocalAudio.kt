/*
 * Wraps the SDK's local audio service so that its promise-based calls become suspend functions and
 * its update callbacks become flows. The constructor registers both callbacks at once, so
 * device-list and sample updates start flowing as soon as an instance exists. Properties read and
 * write straight through to the wrapped service, keeping only the last assigned processor here.
 */
package io.dolby.comms.sdk.ktx.services.audio

import com.voxeet.android.media.capture.audio.AudioCaptureMode
import com.voxeet.android.media.capture.audio.preview.AudioPreview
import com.voxeet.android.media.stream.LocalInputAudioProcessor
import com.voxeet.android.media.stream.LocalInputAudioSamples
import com.voxeet.audio2.devices.MediaDevice
import com.voxeet.promise.await
import com.voxeet.sdk.media.audio.SoundManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class LocalAudio(private val local: com.voxeet.sdk.services.audio.LocalAudio) {
    /**
     * Replay of one means a collector that subscribes late still gets the most recent device list;
     * until the first callback fires, collectors wait.
     */
    private val _devices = MutableSharedFlow<List<MediaDevice<Any>>>(replay = 1)
    val devices: SharedFlow<List<MediaDevice<Any>>> = _devices.asSharedFlow()

    /**
     * Only the latest sample batch is replayed to new collectors; older batches are not kept.
     */
    private val _localAudiosamples = MutableSharedFlow<LocalInputAudioSamples>(replay = 1)
    val localAudioSamples: SharedFlow<LocalInputAudioSamples> = _localAudiosamples.asSharedFlow()

    // Forwards every newly assigned processor to the underlying SDK service
    var processor: LocalInputAudioProcessor? = null
        set(newProcessor) {
            field = newProcessor
            // Null is passed through as well, so assigning null hands the SDK a null processor.
            local.setLocalInputAudioProcessor(newProcessor)
        }

    init {
        local.registerUpdateDevices {
            // Emitting can suspend, so the callback launches a coroutine instead of emitting in
            // place, and the SDK's callback thread never waits on collectors. The coroutine starts
            // undispatched, so lists reach the flow in the order the callbacks came.
            GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
                _devices.emit(it)
            }
        }

        local.registerLocalInputAudioCallback {
            GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
                _localAudiosamples.emit(it)
            }
        }
    }

    fun getPreview(): AudioPreview = local.preview()

    fun getSoundManager(): SoundManager = local.soundManager

    /**
     * Suspends until the SDK promise resolves; the result is not pushed into devices, which
     * changes only through the registered callback.
     */
    suspend fun enumerateDevices(): List<MediaDevice<Any>> {
        return local.enumerateDevices().await()
    }

    suspend fun connect(mediaDevice: MediaDevice<Any>): Boolean {
        return local.connect(mediaDevice).await()
    }

    suspend fun disconnect(mediaDevice: MediaDevice<Any>): Boolean {
        return local.disconnect(mediaDevice).await()
    }

    var isDefaultSpeakerMode: Boolean
        get() = local.isDefaultSpeakerMode
        set(value) {
            local.isDefaultSpeakerMode = value
        }

    /**
     * Suspends until the SDK promise for starting capture settles and returns its Boolean.
     */
    suspend fun start(): Boolean {
        return local.start().await()
    }

    suspend fun stop(): Boolean {
        return local.stop().await()
    }

    var captureMode: AudioCaptureMode
        get() = local.captureMode
        set(audioCaptureMode) {
            local.captureMode = audioCaptureMode
        }

}
