// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.android.media.spatialisation

class SpatialPosition(val x: Double, val y: Double, val z: Double)

class SpatialDirection(val x: Double, val y: Double, val z: Double)

class SpatialScale(val x: Double, val y: Double, val z: Double)

class PolarPosition(val azimuth: Double, val elevation: Double, val distance: Double)
