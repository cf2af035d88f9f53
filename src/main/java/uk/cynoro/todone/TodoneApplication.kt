package uk.cynoro.todone

import android.app.Application
import uk.cynoro.common.crash.CrashReportingConsent
import uk.cynoro.common.crash.initCynoRoCrashReporting
import uk.cynoro.todone.data.Repository
import uk.cynoro.todone.data.SettingsDataStore
import uk.cynoro.todone.data.TodoneDatabase
import uk.cynoro.todone.reminders.ReminderNotifier
import uk.cynoro.todone.reminders.ReminderRescheduler
import uk.cynoro.todone.reminders.ReminderScheduler

/**
 * Application instance. Exposes a single [Repository] built lazily on
 * first access.
 */
class TodoneApplication : Application() {
    /**
     * The database is only opened when the repository is first used.
     */
    private val database by lazy { TodoneDatabase.getInstance(this) }

    val repository: Repository by lazy {
        Repository(database.itemDao(), database.reminderDao(), SettingsDataStore(this))
    }

    /** Schedules and cancels reminder alarms. Lazy so it's only built when first used. */
    val reminderScheduler: ReminderScheduler by lazy {
        ReminderScheduler(this)
    }

    /** Re-schedules pending reminder alarms. */
    val reminderRescheduler: ReminderRescheduler by lazy {
        // Building this also builds the repository and the scheduler.
        ReminderRescheduler(repository, reminderScheduler)
    }

    /**
     * The reminder channel is created at startup so it exists before any reminder notification is
     * posted.
     */
    override fun onCreate() {
        super.onCreate()
        // Crash reporting starts with the consent stored by the last toggle; the intake's address and
        // credentials are settings (res/values/crash_reporting.xml).
        initCynoRoCrashReporting(
            httpLogin = getString(R.string.crash_report_login),
            httpPassword = getString(R.string.crash_report_password),
            enabled = CrashReportingConsent.isEnabled(this),
            formUri = getString(R.string.crash_report_uri),
        )
        // Create the reminder notification channel on startup.
        ReminderNotifier.createChannel(this)
    }
}
