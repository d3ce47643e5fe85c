// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.authenticate

enum class WebSocketState { CONNECTED, CLOSED }

/** The socket state with what closed it, if anything did. */
data class WebSocketExpandedState(val state: WebSocketState, val reason: String?)
