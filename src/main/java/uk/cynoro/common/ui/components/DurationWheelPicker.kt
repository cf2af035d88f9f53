package uk.cynoro.common.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.chargemap.compose.numberpicker.NumberPicker
import kotlin.time.Duration

/** Minimum height reserved for each wheel, so the labels below the wheels line up. */
private val WHEEL_MIN_HEIGHT = 132.dp

/**
 * The values the wheel at [index] can show: the leading wheel ranges 0..[DurationWheelUnit.maxWhenLeading];
 * every other wheel ranges `0 until` the number of its unit that fit in the next bigger unit.
 */
fun rangeFor(units: List<DurationWheelUnit>, index: Int): IntRange {
  val unit = units[index]
  // Unlike the other wheels, the leading range includes its maximum.
  if (index == 0) return 0..unit.maxWhenLeading
  // How many of this unit fit inside the next bigger unit, e.g. 60 minutes per hour.
  val ratio = (units[index - 1].unitDuration / unit.unitDuration).toInt()
  return 0 until ratio
}

/**
 * Splits a [Duration] into per-unit values, biggest unit first, aligned with [units], by repeated integer
 * division from the smallest unit upwards.
 */
fun decomposeDuration(duration: Duration, units: List<DurationWheelUnit>): List<Int> {
  val values = IntArray(units.size)
  // Truncates to whole smallest units, so anything finer is dropped. For example, with Days, Hours
  // and Minutes, 1d 2h 30m 45s gives 1590 minutes and decomposes to [1, 2, 30].
  var remaining = duration.inWholeMilliseconds / units.last().unitDuration.inWholeMilliseconds
  // Walk smallest -> largest until we reach the leading unit, which takes whatever's left (capped to its range).
  for (index in units.indices.reversed()) {
    if (index == 0) {
      // The leading wheel absorbs all carry. Anything above maxWhenLeading is lost rather than
      // wrapping round.
      values[index] = remaining.toInt().coerceIn(0, units[index].maxWhenLeading)
    } else {
      // Duration division gives a Double, truncated here, e.g. 1 day / 1 hour = 24. Units must run
      // biggest first, or the ratio drops to 0.
      val inHigher = (units[index - 1].unitDuration / units[index].unitDuration).toInt().toLong() // units per next-bigger unit
      values[index] = (remaining % inHigher).toInt()
      remaining /= inHigher
    }
  }
  return values.toList()
}

/** Sums [values] into a [Duration] using each unit's size. */
fun composeDuration(values: List<Int>, units: List<DurationWheelUnit>): Duration {
  var total = Duration.ZERO
  // Assumes values and units are the same length, as decomposeDuration returns.
  for (index in values.indices) total += units[index].unitDuration * values[index]
  return total
}

/** Clamped to [minDuration] so a wheel can never hand back something below it. */
fun Duration.clampToMinimum(minDuration: Duration): Duration = if (this < minDuration) minDuration else this

/** The new composite after one wheel moves, clamped to [minDuration]. */
fun Duration.withUpdatedUnit(units: List<DurationWheelUnit>, index: Int, newValue: Int, minDuration: Duration): Duration {
  val values = decomposeDuration(this, units).toMutableList()
  // Only this wheel changes, with no carry into its neighbours. The range from rangeFor keeps
  // newValue below the ratio.
  values[index] = newValue
  return composeDuration(values, units).clampToMinimum(minDuration)
}

/**
 * A row of [NumberPicker] wheels, one per entry in [units] (biggest unit first), each with its unit's label below.
 *
 * Each wheel's value range is derived from the units around it (a wheel can't hold more hours than fit in a day,
 * etc.), and the composite is always clamped to [minDuration].
 */
@Composable
fun DurationWheelPicker(
  value: Duration,
  onValueChange: (Duration) -> Unit,
  modifier: Modifier = Modifier,
  units: List<DurationWheelUnit> = listOf(DurationWheelUnit.Days, DurationWheelUnit.Hours, DurationWheelUnit.Minutes),
  minDuration: Duration = Duration.ZERO,
  wheelSpacing: Dp = 16.dp,
) {
  // Checked up front because decomposeDuration reads units.last(), which throws on an empty list.
  require(units.isNotEmpty()) { "DurationWheelPicker requires at least one unit" }
  val clamped = value.clampToMinimum(minDuration)
  val decomposed = decomposeDuration(clamped, units)
  Row(
    horizontalArrangement = Arrangement.spacedBy(wheelSpacing),
    // Wheel columns are aligned to their tops.
    verticalAlignment = Alignment.Top,
    modifier = modifier,
  ) {
    units.forEachIndexed { index, unit ->
      Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // A minimum-height slot keeps every label below at the same y regardless of the wheel's own height.
        Box(modifier = Modifier.requiredHeightIn(min = WHEEL_MIN_HEIGHT), contentAlignment = Alignment.Center) {
          NumberPicker(
            value = decomposed[index],
            onValueChange = { newValue -> onValueChange(clamped.withUpdatedUnit(units, index, newValue, minDuration)) },
            range = rangeFor(units, index),
            dividersColor = MaterialTheme.colorScheme.primary,
            textStyle = MaterialTheme.typography.titleMedium.copy(color = MaterialTheme.colorScheme.onSurface),
          )
        }
        Text(
          text = unit.label,
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
    }
  }
}
