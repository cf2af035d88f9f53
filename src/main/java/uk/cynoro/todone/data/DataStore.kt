package uk.cynoro.todone.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The settings store that [SettingsDataStore] reads and edits; one per process. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
