package uk.cynoro.todone.ui.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/** Convert a [LocalDate] (date-only) to the start-of-day epoch ms in the system default zone. */
fun LocalDate.toEpochMs(): Long =
    atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** Convert epoch ms to the corresponding [LocalDate] in the system default zone. */
fun Long.toLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()

/** Convert a [LocalTime] to an arbitrary calendar-day epoch ms (today's date, system default zone). */
fun LocalTime.toEpochMsOnArbitraryDay(): Long =
    LocalDate.now().atTime(this).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

/** Convert epoch ms to the corresponding [LocalTime] in the system default zone. */
fun Long.toLocalTime(): LocalTime =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalTime()
