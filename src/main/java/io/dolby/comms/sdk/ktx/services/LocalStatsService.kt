/*
 * Delegates local statistics queries and auto-fetch control to the underlying LocalStatsService,
 * returning its results unchanged.
 */
package io.dolby.comms.sdk.ktx.services

import com.voxeet.sdk.services.localstats.LocalStatsParticipantInfo
import com.voxeet.stats.LocalStats

class LocalStatsService(
    private val service: com.voxeet.sdk.services.LocalStatsService
) {
    fun participantInfo(conferenceId: String, participantId: String) : LocalStatsParticipantInfo {
        return service.getParticipantInfo(conferenceId, participantId)
    }

    fun localStats(participantId: String): LocalStats? {
        return service.getLocalStats(participantId)
    }

    /**
     * The no-argument overload returns the service's whole statistics list, which may be null.
     */
    fun localStats(): List<LocalStats>? {
        return service.localStats
    }

    /**
     * Returns the Boolean from the underlying start call as is.
     */
    @Suppress("UNUSED")
    fun startAutoFetch(): Boolean {
        return service.startAutoFetch()
    }

    @Suppress("UNUSED")
    fun stopAutoFetch(): Boolean {
        return service.stopAutoFetch()
    }
}
