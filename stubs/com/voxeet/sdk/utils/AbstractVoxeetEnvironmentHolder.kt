// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.utils

/** The servers an app points the SDK at; the stand-in only keeps it. */
abstract class AbstractVoxeetEnvironmentHolder
