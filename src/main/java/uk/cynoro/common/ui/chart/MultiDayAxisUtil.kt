/*
 * Splits a list of day timestamps into runs of adjacent entries that share calendar month and
 * year, and labels each run with its first day as an abbreviated month and two-digit year.
 */
package uk.cynoro.common.ui.chart

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object MultiDayAxisUtil {
    /**
     * Adjacent index-space days are grouped when they share calendar month and year (no gap rejoin).
     */
    fun monthGroups(dayEpochs: List<Long>, locale: Locale = Locale.getDefault()): List<AxisMonthGroup> {
        if (dayEpochs.isEmpty()) return emptyList()
        val formatter = SimpleDateFormat("MMM yy", locale)
        val cal = Calendar.getInstance()
        fun fields(epochMs: Long): Pair<Int, Int> {
            cal.timeInMillis = epochMs
            return cal.get(Calendar.MONTH) to cal.get(Calendar.YEAR)
        }

        val groups = mutableListOf<AxisMonthGroup>()
        var start = 0
        var (prevMonth, prevYear) = fields(dayEpochs[0])
        // The loop runs one step past the end, where the null pair always differs from the
        // previous month and closes the last run; for example Jan, Jan, Feb gives groups 0..1 and
        // 2..2.
        for (i in 1..dayEpochs.size) {
            val (m, y) =
                if (i < dayEpochs.size) fields(dayEpochs[i]) else null to null
            val endOfRun = m != prevMonth || y != prevYear
            if (endOfRun) {
                groups.add(
                    AxisMonthGroup(
                        label = formatter.format(dayEpochs[start]),
                        startIndex = start,
                        endIndex = i - 1,
                    ),
                )
                start = i
                // The value is null only at that final step, where continue ends the loop.
                prevMonth = m ?: continue
                prevYear = y ?: continue
            }
            if (i == dayEpochs.size) break
        }
        return groups
    }
}
