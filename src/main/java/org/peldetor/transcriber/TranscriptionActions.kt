/*
 * Builds the copy, share and save buttons for a transcription result, all acting on the formatted
 * text in t. Copy places the text on the clipboard, share sends it through the system chooser, and
 * save asks saveLauncher to create a file. The save button appears only once the transcription is
 * finished.
 */
package org.peldetor.transcriber

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString

internal class TranscriptionActions(
  private val clipboard: ClipboardManager, private val t: TranscribeUi,
  private val baseName: String, private val context: Context,
  private val finished: Boolean,
  private val saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
  @Composable fun FlowRowScope.invoke() {
    // Copies the whole formatted transcript as plain text.
    TextButton(onClick = { clipboard.setText(AnnotatedString(t.formatted)) }) { Text(stringResource(R.string.action_copy)) }
    TextButton(onClick = {
      val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, t.formatted).putExtra(Intent.EXTRA_SUBJECT, baseName)
      context.startActivity(Intent.createChooser(shareIntent, null))
    }) { Text(stringResource(R.string.action_share)) }
    // Passes a suggested file name to the launcher, so with baseName "talk" and extension "txt"
    // the save dialog proposes "talk.txt".
    if (finished) TextButton(onClick = { saveLauncher.launch("$baseName.${t.format.extension}") }) { with(SaveExtensionLabel(t)) { invoke() } }
  }
}
