// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.stats

class LocalStats internal constructor(val participantId: String, val audioTracks: Int, val videoTracks: Int)
