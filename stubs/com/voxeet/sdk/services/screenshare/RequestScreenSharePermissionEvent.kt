// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.screenshare

class RequestScreenSharePermissionEvent
