// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.media

enum class MediaState { STARTING, STARTED, STOPPED }

/** What the app renders video with; the stand-in only keeps it. */
interface VideoAdapter
