package uk.cynoro.common.ui.chart

/** Alpha for day vs month bottom-axis layouts on multi-day charts. */
object MultiDayAxisAlpha {
    const val FADE_START_DAYS = 15f
    const val FADE_END_DAYS = 30f

    data class Result(
        val dayAlpha: Float,
        val monthAlpha: Float,
    )

    fun compute(visibleDays: Float): Result {
        /**
         * 15 days or fewer gives t = 0, 30 or more gives 1, 22.5 gives 0.5.
         */
        val t = ((visibleDays - FADE_START_DAYS) / (FADE_END_DAYS - FADE_START_DAYS)).coerceIn(0f, 1f)
        /**
         * Month labels stay fully opaque; only day labels fade.
         */
        return Result(dayAlpha = 1f - t, monthAlpha = 1f)
    }
}
