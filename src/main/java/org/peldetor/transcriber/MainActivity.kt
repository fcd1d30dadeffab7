/*
 * Hosts the app's Compose UI and turns audio or video that other apps open with it or share to it
 * into a transcription run. PeldetorTheme picks light, dark or black colours, optionally the
 * system's dynamic colours, from saved theme preferences and wraps all content in them.
 */
package org.peldetor.transcriber

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/** Launcher activity; also receives audio/video shared or opened from other apps. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TranscriptionRun.restore(this)
        // Only a fresh start imports the launch intent, so recreating the activity, as a theme
        // change does, does not start the same file again.
        if (savedInstanceState == null) importExternal(intent)
        setContent { PeldetorTheme { PeldetorApp.invoke() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent.
        setIntent(intent)
        importExternal(intent)
    }

    /** Starts transcribing a file handed over by ACTION_VIEW or ACTION_SEND. */
    private fun importExternal(intent: Intent?) {
        // Any other action, or a missing uri, ends the import here.
        val uri: Uri = when (intent?.action) {
            Intent.ACTION_VIEW -> intent.data
            @Suppress("DEPRECATION")
            Intent.ACTION_SEND -> intent.getParcelableExtra(Intent.EXTRA_STREAM)
            else -> null
        } ?: return
        // The intent's own type is preferred; the content resolver is asked only when the intent
        // has none.
        if (!supportsExternalFile(uri.scheme, intent?.type ?: contentResolver.getType(uri))) return
        if (ModelManager.activeDisplayName(this) == null) {
            Toast.makeText(this, R.string.external_file_needs_model, Toast.LENGTH_SHORT).show()
            return
        }
        // The display name falls back to the whole uri string when the path has no last segment.
        TranscriptionRun.start(this, uri, uri.lastPathSegment ?: uri.toString(), uri)
    }
}

/** Light, dark or black per [AppThemePreferences]; Material You colours when enabled. */
@Composable
internal fun PeldetorTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val prefs = AppThemePreferences.get(context)
    val mode = AppThemePreferences.mode(prefs)
    // Every mode other than SYSTEM and LIGHT is dark, which covers BLACK.
    val dark = when (mode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        else -> true
    }
    val you = usesMaterialYou(prefs.getBoolean(AppThemePreferences.MATERIAL_YOU_KEY, false), Build.VERSION.SDK_INT)
    var scheme = when {
        you && dark -> dynamicDarkColorScheme(context)
        you -> dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    // BLACK keeps whichever dark scheme was chosen, dynamic or not, and only makes background and
    // surface pure black.
    if (mode == AppThemeMode.BLACK) scheme = scheme.copy(background = Color.Black, surface = Color.Black)
    MaterialTheme(colorScheme = scheme, content = content)
}
