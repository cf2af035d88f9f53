/*
 * Robolectric tests of the settings screen. The first test stores default reminder chips and
 * done-retention steppers and checks that a new item starts with the new defaults. Another test
 * flips crash-report consent and checks that ACRA scheduling follows at once. A further test
 * delivers a silent report to a local CrashIntake HTTP server through ACRA's JobSenderService,
 * then checks that no report is scheduled when consent is stored off. The last test checks the
 * About links and feedback email intents. ACRA replaces the default uncaught exception handler, so
 * it is saved before any test runs and restored after each; tearDown also stops any CrashIntake a
 * test started, freeing its port.
 */
package uk.cynoro.todone.ui.settings

import CrashIntake
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import java.net.URI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.acra.ACRA
import org.acra.sender.JobSenderService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.cynoro.common.crash.CrashReportingConsent
import uk.cynoro.todone.ComposeUi
import uk.cynoro.todone.R
import uk.cynoro.todone.TodoneApplication

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        private var savedHandler: Thread.UncaughtExceptionHandler? = null
        @JvmStatic @BeforeClass fun saveHandler() { savedHandler = Thread.getDefaultUncaughtExceptionHandler() }
    }

    private val app = RuntimeEnvironment.getApplication() as TodoneApplication
    private val jobs = app.getSystemService(JobScheduler::class.java)!!
    private var intake: CrashIntake? = null

    @After
    fun tearDown() {
        intake?.stop()
        Thread.setDefaultUncaughtExceptionHandler(savedHandler) // ACRA replaced it
    }

    /**
     * Maps a label node to the nearest node holding OnClick, such as a stepper button around its
     * icon label.
     */
    private fun button(node: SemanticsNode): SemanticsNode = ComposeUi.holder(node, SemanticsActions.OnClick)

    /**
     * Needed because both steppers have buttons with the same labels. Index 0 is the count stepper
     * and index 1 is the days stepper.
     */
    private fun tap(label: String, index: Int) {
        button(ComposeUi.findAll(label)[index]).config[SemanticsActions.OnClick].action!!.invoke()
        ComposeUi.idle()
    }

    private fun selected(label: String) =
        ComposeUi.holder(label, SemanticsProperties.Selected).config[SemanticsProperties.Selected]

    private fun openSettings() {
        ComposeUi.click("Settings")
        ComposeUi.waitUntil { ComposeUi.exists("Default reminders") }
    }

    @Test
    fun settingsChangeStoredValuesAndNewItemDefaults() {
        ComposeUi.launch()
        openSettings()
        assertEquals(2, ComposeUi.findAll("Settings").size) // list icon + screen title
        // For each chip the test waits for the opposite state, clicks, and waits for the target.
        // That turns "1 day before" off and "1 hour before" on.
        for ((chip, now) in listOf("1 day before" to false, "1 hour before" to true)) {
            ComposeUi.waitUntil { selected(chip) != now }
            ComposeUi.click(chip)
            ComposeUi.waitUntil { selected(chip) == now }
        }

        // One step up shows 6, so the count starts at 5. Three steps down show 2, 1 and 0 days, so
        // the days start at 3.
        tap("Increase", 0)
        ComposeUi.waitUntil { ComposeUi.exists("6 items") }
        repeat(3) { i ->
            tap("Decrease", 1)
            ComposeUi.waitUntil { ComposeUi.exists("${2 - i} days") }
        }
        val r = app.repository
        val stored = runBlocking { listOf(r.defaultReminderOffsetsMinutes.first(), r.doneRetentionCount.first(), r.doneRetentionDays.first()) }
        // Offsets are stored in minutes, so the single offset of 60 is the "1 hour before" chip.
        assertEquals(listOf(listOf(60), 6, 0), stored)
        // At 0 days the days stepper can't go lower; the count one still can.
        assertEquals(listOf(false, true), ComposeUi.findAll("Decrease").map { SemanticsProperties.Disabled in button(it).config })

        ComposeUi.click("Back")
        ComposeUi.waitUntil { !ComposeUi.exists("Default reminders") }
        ComposeUi.click("Add")
        ComposeUi.waitUntil { ComposeUi.exists("Save") }
        // The new-item sheet preselects the default just stored.
        assertEquals(listOf(true, false), listOf(selected("1 hour before"), selected("1 day before")))
    }

    @Test
    fun crashToggleFlipsConsentAndReporterAtOnce() {
        ComposeUi.launch()
        openSettings()
        // Consent starts on, so the first click turns it off and a silent exception schedules
        // nothing. The second click turns it on and schedules one job. No cancel runs between
        // rounds, so the count is cumulative.
        for ((expected, jobCount) in listOf(false to 0, true to 1)) {
            ComposeUi.click("Send anonymous crash reports")
            assertEquals(expected, CrashReportingConsent.isEnabled(app))
            ACRA.errorReporter.handleSilentException(RuntimeException("toggle"))
            assertEquals(jobCount, jobs.allPendingJobs.size)
        }
    }

    @Test
    fun crashReportReachesIntakeOnlyWithConsent() {
        // The port comes from the configured report URI, so the server listens where ACRA sends.
        val port = URI(app.getString(R.string.crash_report_uri)).port
        val intake = CrashIntake(port, app.getString(R.string.crash_report_login), app.getString(R.string.crash_report_password))
        this.intake = intake

        ACRA.errorReporter.handleSilentException(RuntimeException("boom"))
        // The test runs the scheduled job itself, building the service and starting it with the
        // pending job's extras.
        val service = Robolectric.buildService(JobSenderService::class.java).create().get()
        service.onStartJob(jobParameters(jobs.allPendingJobs.single().extras))
        // Polls up to 500 times at 20 ms, about 10 seconds, for the job to finish.
        repeat(500) { if (!shadowOf(service).isJobFinished) Thread.sleep(20) }
        // single() requires exactly one accepted report.
        val report = JSONObject(intake.reports.single())
        // ACRA adds IS_SILENT to silent reports by itself.
        assertEquals(
            setOf("REPORT_ID", "PACKAGE_NAME", "APP_VERSION_NAME", "APP_VERSION_CODE", "ANDROID_VERSION",
                "BRAND", "PHONE_MODEL", "USER_CRASH_DATE", "STACK_TRACE"),
            report.keys().asSequence().toSet() - "IS_SILENT",
        )
        assertTrue(report.getString("STACK_TRACE").contains("boom"))

        // Consent stored off is read at the next start: nothing is scheduled, nothing sent.
        jobs.cancelAll()
        // commit() writes synchronously, so onCreate reads the new value.
        app.getSharedPreferences(CrashReportingConsent.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(CrashReportingConsent.PREF_CRASH_REPORTING, false).commit()
        // Re-running onCreate repeats startup, which reads the stored consent.
        app.onCreate()
        ACRA.errorReporter.handleSilentException(RuntimeException("quiet"))
        assertEquals(0, jobs.allPendingJobs.size)
    }

    /** JobParameters' constructor is hidden: fill it by parameter type. */
    private fun jobParameters(extras: PersistableBundle): JobParameters {
        // Picks the constructor taking a PersistableBundle. Each parameter is filled by type: the
        // extras, an empty Bundle, 0 for int, false for boolean, and null for any other type the
        // map lacks.
        val ctor = JobParameters::class.java.constructors.first { PersistableBundle::class.java in it.parameterTypes }
        val args = ctor.parameterTypes.map {
            mapOf(PersistableBundle::class.java to extras, Bundle::class.java to Bundle(), Integer.TYPE to 0, java.lang.Boolean.TYPE to false)[it]
        }
        return ctor.newInstance(*args.toTypedArray()) as JobParameters
    }

    @Test
    fun aboutShowsAssetTextsAndStartsIntents() {
        // The shadow records activities the app starts, so the test can read their intents.
        val shadow = shadowOf(ComposeUi.launch().get())
        openSettings()
        assertTrue(ComposeUi.exists("Small, focused apps that respect your time.") && ComposeUi.exists("v1.0"))
        fun startedBy(label: String): Intent {
            // Drains intents started earlier so the next one read belongs to the clicked label.
            while (shadow.nextStartedActivity != null) Unit // e.g. the permission request
            ComposeUi.click(label)
            return shadow.nextStartedActivity
        }
        mapOf(
            "Terms of Service" to "https://cynoro.example/todone/terms",
            "Privacy Policy" to "https://cynoro.example/todone/privacy",
            "CynoRo logo" to "https://cynoro.example",
        ).forEach { (label, url) ->
            val intent = startedBy(label)
            // Each About link opens its address with ACTION_VIEW.
            assertEquals(listOf(Intent.ACTION_VIEW, url), listOf(intent.action, intent.dataString))
        }

        // Feedback asks first in a dialog. Only "Send email" starts a SENDTO intent carrying the
        // subject and a single recipient.
        ComposeUi.click("Send Feedback")
        ComposeUi.waitUntil { ComposeUi.exists("Open your email app to send feedback to the developer?") }
        val mail = startedBy("Send email")
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", "Todone feedback", "feedback@mail.example"),
            listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)?.single()))
    }
}
