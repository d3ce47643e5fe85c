// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.push.center.subscription.register

/** What the app subscribes with: the alias of a conference. */
open class BaseSubscription(val alias: String)
