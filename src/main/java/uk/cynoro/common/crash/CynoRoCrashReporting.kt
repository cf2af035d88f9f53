/*
 * Sets up ACRA crash reporting that sends JSON reports by HTTP POST with basic auth over TLS 1.3
 * or 1.2, then applies the user's consent flag. initCynoRoCrashReporting must run first, because
 * setCynoRoCrashReportingEnabled only reaches the error reporter once ACRA is initialised, and
 * calls made earlier are dropped.
 */
package uk.cynoro.common.crash

import android.app.Application
import org.acra.ACRA
import org.acra.ReportField
import org.acra.config.httpSender
import org.acra.data.StringFormat
import org.acra.ktx.initAcra
import org.acra.security.TLS
import org.acra.sender.HttpSender

/**
 * ACRA + `httpSender` via [org.acra.ktx.initAcra] and [org.acra.config.httpSender].
 */
fun Application.initCynoRoCrashReporting(
  httpLogin: String,
  httpPassword: String,
  enabled: Boolean,
  formUri: String = "https://crash-intake.example/crash.php",
) {
  initAcra {
    reportFormat = StringFormat.JSON
    reportContent =
      listOf(
        ReportField.REPORT_ID,
        ReportField.PACKAGE_NAME,
        ReportField.APP_VERSION_NAME,
        ReportField.APP_VERSION_CODE,
        ReportField.ANDROID_VERSION,
        ReportField.BRAND,
        ReportField.PHONE_MODEL,
        ReportField.USER_CRASH_DATE,
        ReportField.STACK_TRACE,
      )
    httpSender {
      uri = formUri
      basicAuthLogin = httpLogin
      basicAuthPassword = httpPassword
      httpMethod = HttpSender.Method.POST
      tlsProtocols = listOf(TLS.V1_3, TLS.V1_2)
    }
  }
  // The consent flag is applied after initAcra, because the setter does nothing until ACRA is
  // initialised.
  setCynoRoCrashReportingEnabled(enabled)
}

/** Call when the user consent preference changes (no effect before ACRA has been initialised). */
fun setCynoRoCrashReportingEnabled(enabled: Boolean) {
  if (ACRA.isInitialised) {
    ACRA.errorReporter.setEnabled(enabled)
  }
}
