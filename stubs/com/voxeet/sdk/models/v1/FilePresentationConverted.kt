// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.models.v1

class FilePresentationConverted(val name: String, val size: Long, val fileId: String)
