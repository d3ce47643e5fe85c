// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.android.media.capture.audio.preview

/** Records and plays back the microphone on a device; the stand-in has none. */
class AudioPreview internal constructor()
