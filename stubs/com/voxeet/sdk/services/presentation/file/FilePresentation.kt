// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.presentation.file

class FilePresentation internal constructor(val fileId: String) {
    var position = 0
        internal set
}
