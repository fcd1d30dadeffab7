/*
 * Shows the label for the save button, which includes the current output format's file extension.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal class SaveExtensionLabel(private val t: TranscribeUi) {
  @Composable fun RowScope.invoke() {
    // The extension is passed as the format argument of the action_save_ext string resource.
    Text(stringResource(R.string.action_save_ext, t.format.extension))
  }
}
