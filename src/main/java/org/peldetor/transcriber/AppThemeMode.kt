package org.peldetor.transcriber

/** The app's appearance choice; [storageValue] is what [AppThemePreferences] saves. */
enum class AppThemeMode(val storageValue: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark"),
    BLACK("black"),
}
