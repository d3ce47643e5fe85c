// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.audio2.devices

class MediaDevice<out T> internal constructor(val id: String, val name: String) {
    var isConnected = false
        internal set
}
