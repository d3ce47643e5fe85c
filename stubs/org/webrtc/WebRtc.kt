// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package org.webrtc

interface CameraEnumerator {
    fun getDeviceNames(): Array<String>
}

interface EglBase {
    interface Context
}

interface VideoSink
