package uk.cynoro.common.ui.chart

/** Bottom-axis month band for multi-day views; [startIndex]..[endIndex] are inclusive index-space days. */
data class AxisMonthGroup(
    val label: String,
    val startIndex: Int,
    val endIndex: Int,
) {
    fun centerX(slotWidth: Float): Float {
        val daysInMonth = endIndex - startIndex + 1
        // Slots 3..5 at width 10 give 30 + 15 = 45, the middle of that span.
        return startIndex * slotWidth + (daysInMonth * slotWidth) / 2f
    }
}
