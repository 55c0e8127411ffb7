/*
 * Serializable counts of installed apps, split into user and system totals.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

@Serializable
data class InstalledAppStatsSnapshot(
    val totalCount: Int,
    val userCount: Int,
    val systemCount: Int,
)
