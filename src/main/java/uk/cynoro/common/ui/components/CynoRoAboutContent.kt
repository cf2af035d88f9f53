/*
 * Builds a scrollable About screen in Jetpack Compose from text read out of a bundled JSON asset,
 * and hands every link, email and share action to other apps through Android intents. The
 * composable gets its text from loadAboutContent and keeps it, along with the installed version
 * name, across recompositions keyed on the Context. Optional parameters decide which buttons
 * appear: donate needs donateUrl, feedback needs feedbackSubject, and the "Include data" choice
 * also needs onGetShareBackupUri. One boolean state flag drives the feedback dialog; the feedback
 * button sets it and every dialog action clears it.
 */
package uk.cynoro.common.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import kotlinx.coroutines.launch
import org.json.JSONObject
import uk.cynoro.common.R

/**
 * appSlug goes only to the content's tosUrl and privacyUrl calls. extraButtons is drawn after the
 * feedback button and before the legal links.
 */
@Composable
fun CynoRoAboutContent(
    appSlug: String,
    modifier: Modifier = Modifier,
    feedbackSubject: String? = null,
    feedbackEmail: String = "feedback@mail.example",
    donateUrl: String? = null,
    onGetShareBackupUri: (suspend () -> Uri?)? = null,
    extraButtons: @Composable () -> Unit = {}
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // This uses remember, not rememberSaveable, so an open dialog is closed again after a
    // configuration change such as rotation.
    var showFeedbackDialog by remember { mutableStateOf(false) }
    // Keyed on context, so the asset is read and parsed once per context rather than on every
    // recomposition. Exceptions from loadAboutContent are not caught here.
    val content = remember(context) { loadAboutContent(context) }
    val versionName = remember(context) {
        // getPackageInfo can throw and versionName can be null. Both cases fall back to an empty
        // string, so the footer then shows just "v".
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // heightIn(min = maxHeight) makes the column at least as tall as the box.
        // Arrangement.Center then centres short content vertically, while verticalScroll still
        // lets taller content scroll.
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).heightIn(min = maxHeight).padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = content.tagline,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(modifier = Modifier.height(16.dp))
            Image(
                painter = painterResource(id = R.drawable.logo_cynoro),
                contentDescription = "CynoRo logo",
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable {
                    // ACTION_VIEW on the website URL lets whichever app handles that URI open it,
                    // usually a browser.
                    context.startActivity(Intent(Intent.ACTION_VIEW, content.websiteUrl.toUri()))
                },
                contentScale = ContentScale.FillWidth
            )
            // The donate button and its spacer appear only when a donate URL is passed in.
            if (donateUrl != null) {
                Spacer(modifier = Modifier.height(24.dp))
                Button(
                    onClick = {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, donateUrl.toUri())
                        )
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) { Text("Support this project") }
            }
            // This button only raises the dialog flag. The email itself is sent from the dialog
            // further down.
            if (feedbackSubject != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Button(
                    onClick = { showFeedbackDialog = true },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                ) { Text("Send Feedback") }
            }
            // Callers insert their own composables here, with no spacing added around them.
            extraButtons()
            Spacer(modifier = Modifier.height(16.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Terms link is rebuilt from content and appSlug on each click.
                TextButton(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, content.tosUrl(appSlug).toUri())) },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.outline)
                ) {
                    Text(
                        text = "Terms of Service"
                    )
                }
                Text(
                    text = "-",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium
                )
                TextButton(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, content.privacyUrl(appSlug).toUri())) },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.outline
                    )
                ) {
                    Text(
                        text = "Privacy Policy"
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "© ${content.copyrightYearStart} ",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = content.copyrightHolder,
                    modifier = Modifier.clickable {
                        // ACTION_SENDTO with a mailto: URI limits the choice to email apps. Here
                        // the recipient is carried in the URI itself.
                        context.startActivity(
                            Intent(Intent.ACTION_SENDTO).apply {
                                data = "mailto:${content.copyrightEmail}".toUri()
                            }
                        )
                    },
                    color = MaterialTheme.colorScheme.outline,
                    textDecoration = TextDecoration.Underline,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "v$versionName",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    // feedbackSubject is checked again so that it is a non-null String inside the dialog's
    // putExtra calls.
    if (showFeedbackDialog && feedbackSubject != null) {
        ThemedDialog(
            title = "Send Feedback",
            onDismissRequest = { showFeedbackDialog = false },
            buttons = {
                TextButton(onClick = { showFeedbackDialog = false }) {
                    Text("Cancel")
                }
                ThemedPrimaryButton(if (onGetShareBackupUri != null) "Without data" else "Send email") {
                    showFeedbackDialog = false
                    context.startActivity(
                        Intent(Intent.ACTION_SENDTO).apply {
                            // The bare "mailto:" only selects email apps. The recipient comes from
                            // EXTRA_EMAIL and the subject from EXTRA_SUBJECT.
                            data = "mailto:".toUri()
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
                            putExtra(Intent.EXTRA_SUBJECT, feedbackSubject)
                        }
                    )
                }
                if (onGetShareBackupUri != null) {
                    ThemedPrimaryButton("Include data") {
                        showFeedbackDialog = false
                        // The dialog is closed before the suspend call starts. The coroutine
                        // belongs to this composition's scope, so it is cancelled before any
                        // intent is started if the composable leaves composition first.
                        coroutineScope.launch {
                            val uri = onGetShareBackupUri()
                            val intent = if (uri != null) {
                                // ACTION_SEND with EXTRA_STREAM attaches the returned URI. The
                                // generic octet-stream type avoids tying the attachment to a
                                // specific file format.
                                Intent(Intent.ACTION_SEND).apply {
                                    type = "application/octet-stream"
                                    putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
                                    putExtra(Intent.EXTRA_SUBJECT, feedbackSubject)
                                    putExtra(Intent.EXTRA_STREAM, uri)
                                    // Without this flag, the receiving app would not be granted
                                    // read access to the content URI. It could then fail to attach
                                    // the data.
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                            } else {
                                // A null URI falls back to the same plain email as the "Without
                                // data" button, so the user still reaches an email app.
                                Intent(Intent.ACTION_SENDTO).apply {
                                    data = "mailto:".toUri()
                                    putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
                                    putExtra(Intent.EXTRA_SUBJECT, feedbackSubject)
                                }
                            }
                            context.startActivity(intent)
                        }
                    }
                }
            },
            subtitle = {
                Text(
                    if (onGetShareBackupUri != null)
                        "Include your app data as an attachment to help diagnose any issues?"
                    else
                        "Open your email app to send feedback to the developer?"
                )
            }
        )
    }
}

/**
 * Opens the bundled asset, reads it fully as text and closes the reader through use, then parses
 * it as one JSON object. A missing asset throws an IOException. A missing key throws a
 * JSONException from getString or getInt, so all seven keys are required.
 */
private fun loadAboutContent(context: Context): AboutContentData {
    val json = JSONObject(context.assets.open("about-content.json").bufferedReader().use { it.readText() })
    return AboutContentData(
        tagline               = json.getString("tagline"),
        copyrightHolder       = json.getString("copyright_holder"),
        copyrightEmail        = json.getString("copyright_email"),
        copyrightYearStart    = json.getInt("copyright_year_start"),
        websiteUrl            = json.getString("website_url"),
        tosUrlTemplate        = json.getString("tos_url_template"),
        privacyUrlTemplate    = json.getString("privacy_url_template")
    )
}
