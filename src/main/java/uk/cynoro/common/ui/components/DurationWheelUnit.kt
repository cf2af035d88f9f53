package uk.cynoro.common.ui.components

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * A unit a [DurationWheelPicker] wheel can show.
 *
 * @property label shown below the wheel.
 * @property unitDuration the length of one step of the wheel.
 * @property maxWhenLeading the leading (biggest-unit) wheel's maximum; other wheels take their
 * range from the next bigger unit instead.
 */
enum class DurationWheelUnit(val label: String, val unitDuration: Duration, val maxWhenLeading: Int) {
    Days("Days", 1.days, 365),
    Hours("Hours", 1.hours, 99),
    Minutes("Minutes", 1.minutes, 99),
}
