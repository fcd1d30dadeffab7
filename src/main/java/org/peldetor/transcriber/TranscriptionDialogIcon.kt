/*
 * Draws a save icon whose content description includes the file extension of the format held by
 * the given UI state.
 */
package org.peldetor.transcriber

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

private class TranscriptionDialogIcon(
  private val ui: TranscribeUi,
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The extension is read from ui.format each time this composes.
    Icon(
      painterResource(R.drawable.ic_action_save),
      contentDescription = stringResource(R.string.action_save_ext, ui.format.extension),
    )
  }
}
