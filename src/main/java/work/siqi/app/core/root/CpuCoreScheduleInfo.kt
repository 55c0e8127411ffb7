/*
 * Holds one core's governor, governor choices and kHz frequencies, all as text, plus a readable
 * flag.
 */
package work.siqi.app.core.root

data class CpuCoreScheduleInfo(
    val coreIndex: Int,
    val governor: String,
    val availableGovernors: String,
    val currentFreqKhz: String,
    val minFreqKhz: String,
    val maxFreqKhz: String,
    val readable: Boolean
)
