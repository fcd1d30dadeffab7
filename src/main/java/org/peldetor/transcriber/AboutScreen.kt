/*
 * Shows a full-screen, scrollable About page with a back button, the app name, a tagline and five
 * sections, each a heading and a body drawn from string resources. Pressing back only calls
 * onBack, so the caller decides what leaving the page does.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** What the app does and who makes it, with a way back. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    Surface(Modifier.fillMaxSize()) {
        // verticalScroll comes before padding, so the 16 dp inset lies inside the scrolled content
        // and moves with it.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            TactileTextButton(onClick = onBack) { Text(stringResource(R.string.about_back)) }
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
            Text(stringResource(R.string.about_tagline))
            // Each pair is a heading and a body resource. Adding a section means adding one pair
            // here, and the section is placed 16 dp below the block before it.
            listOf(
                R.string.about_engine_h to R.string.about_engine_b,
                R.string.about_models_h to R.string.about_models_b,
                R.string.about_keyboard_h to R.string.about_keyboard_b,
                R.string.about_own_h to R.string.about_own_b,
                R.string.about_dev_h to R.string.about_dev_b,
            ).forEach { (h, b) ->
                Text(stringResource(h), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
                Text(stringResource(b))
            }
        }
    }
}
