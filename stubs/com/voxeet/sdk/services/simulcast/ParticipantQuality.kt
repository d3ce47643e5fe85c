// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.services.simulcast

import com.voxeet.sdk.models.Participant

class ParticipantQuality(val participant: Participant, val quality: String)
