// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.json

class ParticipantInfo(var name: String? = null, var externalId: String? = null, var avatarUrl: String? = null)

class ParticipantInvited(val info: ParticipantInfo, val permissions: Set<String>)

class FilePresentationStarted(val fileId: String, val position: Int)

class FilePresentationUpdated(val fileId: String, val position: Int)

class FilePresentationStopped(val fileId: String)

class VideoPresentationStarted(val url: String, val timestamp: Long)

class VideoPresentationPlay(val url: String, val timestamp: Long)

class VideoPresentationPaused(val url: String, val timestamp: Long)

class VideoPresentationSeek(val url: String, val timestamp: Long)

class VideoPresentationStopped(val url: String)
