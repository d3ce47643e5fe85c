// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.media.camera

import com.voxeet.android.media.stream.MediaStreamType
import com.voxeet.android.media.utils.VideoCapturerProvider
import org.webrtc.CameraEnumerator

class CameraContext<T : CameraEnumerator> internal constructor(val enumerator: T) {
    var cameraName = enumerator.getDeviceNames().first()
        internal set
}

class CameraCapturerProvider internal constructor(val type: MediaStreamType) : VideoCapturerProvider
