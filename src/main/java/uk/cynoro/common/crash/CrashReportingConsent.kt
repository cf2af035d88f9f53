package uk.cynoro.common.crash

import android.content.Context
import androidx.core.content.edit

/**
 * Stores the user's consent for automatic crash reporting in [PREFS_NAME].
 * Reporting is on by default until [PREF_CRASH_REPORTING] is set to false.
 */
object CrashReportingConsent {

  const val PREFS_NAME = "crash_prefs"
  const val PREF_CRASH_REPORTING = "crash_reporting_enabled"

  /**
   * Missing key reads as true, so reporting stays on until the user opts out.
   */
  fun isEnabled(context: Context): Boolean =
    context
      .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
      .getBoolean(PREF_CRASH_REPORTING, true)

  fun setEnabled(
    context: Context,
    enabled: Boolean,
  ) {
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit {
      putBoolean(PREF_CRASH_REPORTING, enabled)
    }
    // The preference is saved first; the live toggle only takes effect once ACRA is initialised,
    // otherwise the stored value is read at the next start.
    setCynoRoCrashReportingEnabled(enabled)
  }
}
