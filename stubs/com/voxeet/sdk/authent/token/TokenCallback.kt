// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.authent.token

/** How the app answers a token refresh: with the fresh token. */
fun interface TokenCallback {
    fun ok(token: String)
}
