// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.android.media.utils

enum class ComfortNoiseLevel { DEFAULT, OFF, LOW, MEDIUM }

/** What hands video frames to a stream. */
interface VideoCapturerProvider
