// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.push.center

/** Shows incoming calls on a device; the stand-in has none. */
class NotificationCenter internal constructor()
