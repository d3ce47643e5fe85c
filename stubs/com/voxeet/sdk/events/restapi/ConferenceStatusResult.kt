// A plain in-memory stand-in for the calling SDK that this library wraps; it is not that SDK.
package com.voxeet.sdk.events.restapi

import com.voxeet.sdk.models.Participant

class ConferenceStatusResult(val conferenceId: String, val participants: List<Participant>)
