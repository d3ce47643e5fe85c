/*
 * Groups the local and remote audio wrappers, each built once from the matching part of the given
 * service.
 */
package io.dolby.comms.sdk.ktx.services

import io.dolby.comms.sdk.ktx.services.audio.LocalAudio
import io.dolby.comms.sdk.ktx.services.audio.RemoteAudio

class AudioService(service: com.voxeet.sdk.services.AudioService) {
    val local: LocalAudio = LocalAudio(service.local)
    val remote: RemoteAudio = RemoteAudio(service.remote)
}
