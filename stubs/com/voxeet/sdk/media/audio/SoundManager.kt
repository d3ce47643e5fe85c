// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.media.audio

/** Drives the phone's audio routing on a device; the stand-in has none. */
class SoundManager internal constructor()
