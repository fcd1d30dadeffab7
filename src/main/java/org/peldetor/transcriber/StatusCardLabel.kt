/*
 * Supplies a row-scoped label composable. It reads the navigation settings string from resources
 * and draws it with the colour scheme passed in at construction.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Status card button label: the "Settings" text in bold, tinted with the theme primary colour. */
internal class StatusCardLabel(
  private val cs: ColorScheme,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    // The colour comes from the captured scheme, not from the theme read at this point.
    Text(text = stringResource(R.string.nav_settings), color = cs.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
  }
}
