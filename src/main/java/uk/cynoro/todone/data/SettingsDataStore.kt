/*
 * Reads and writes four user preferences through the context's DataStore and exposes each as a
 * Flow. Each Flow falls back to a companion default when its key is absent. The reads and the
 * setters share the same Keys, so a value written by a setter reappears on its Flow. The offset
 * list and the time are stored as strings and parsed back on each emission, while the retention
 * values are stored as plain ints.
 */
package uk.cynoro.todone.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.time.LocalTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persists user preferences: default reminder offsets and time of day, and Done retention
 * settings.
 */
class SettingsDataStore(private val context: Context) {
    /**
     * Offsets are stored comma-joined, so "1440,60" yields [1440, 60] and unparsable pieces are
     * dropped; a stored empty list ("") yields an empty list rather than the default.
     */
    val defaultReminderOffsetsMinutes: Flow<List<Int>> =
        context.dataStore.data.map { prefs ->
            val serialized = prefs[Keys.DEFAULT_REMINDER_OFFSETS_MINUTES]
            serialized?.let { value ->
                value.split(",").mapNotNull { it.trim().toIntOrNull() }
            } ?: DEFAULT_REMINDER_OFFSETS_MINUTES
        }

    /**
     * Stored text comes from LocalTime.toString, such as "12:00", which LocalTime.parse reads
     * back; text it cannot parse makes this Flow throw.
     */
    val defaultTimeOfDay: Flow<LocalTime> =
        context.dataStore.data.map { prefs ->
            prefs[Keys.DEFAULT_TIME_OF_DAY]?.let { LocalTime.parse(it) }
                ?: DEFAULT_TIME_OF_DAY
        }

    val doneRetentionDays: Flow<Int> =
        context.dataStore.data.map { prefs ->
            prefs[Keys.DONE_RETENTION_DAYS] ?: DEFAULT_DONE_RETENTION_DAYS
        }

    val doneRetentionCount: Flow<Int> =
        context.dataStore.data.map { prefs ->
            prefs[Keys.DONE_RETENTION_COUNT] ?: DEFAULT_DONE_RETENTION_COUNT
        }

    suspend fun setDefaultReminderOffsetsMinutes(offsets: List<Int>) {
        // edit applies the change as one write, after which the data-backed Flows above emit
        // again.
        context.dataStore.edit { prefs ->
            prefs[Keys.DEFAULT_REMINDER_OFFSETS_MINUTES] = offsets.joinToString(",")
        }
    }

    suspend fun setDefaultTimeOfDay(time: LocalTime) {
        context.dataStore.edit { prefs ->
            prefs[Keys.DEFAULT_TIME_OF_DAY] = time.toString()
        }
    }

    suspend fun setDoneRetentionDays(days: Int) {
        context.dataStore.edit { prefs ->
            prefs[Keys.DONE_RETENTION_DAYS] = days
        }
    }

    suspend fun setDoneRetentionCount(count: Int) {
        context.dataStore.edit { prefs ->
            prefs[Keys.DONE_RETENTION_COUNT] = count
        }
    }

    companion object {
        val DEFAULT_REMINDER_OFFSETS_MINUTES = listOf(1440) // 1 day before
        val DEFAULT_TIME_OF_DAY = LocalTime.NOON

        /** Default number of days for Done retention. */
        const val DEFAULT_DONE_RETENTION_DAYS = 3

        /** Default number of Done tasks to retain. */
        const val DEFAULT_DONE_RETENTION_COUNT = 5
    }

    /**
     * These key names are the persisted identifiers; renaming one leaves saved values unread, and
     * its Flow falls back to the default.
     */
    private object Keys {
        val DEFAULT_REMINDER_OFFSETS_MINUTES = stringPreferencesKey("default_reminder_offsets_minutes")
        val DEFAULT_TIME_OF_DAY = stringPreferencesKey("default_time_of_day")
        val DONE_RETENTION_DAYS = intPreferencesKey("done_retention_days")
        val DONE_RETENTION_COUNT = intPreferencesKey("done_retention_count")
    }
}
