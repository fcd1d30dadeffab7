/*
 * Keeps the appearance choices in the private "app_appearance" preferences file. Theme and
 * Material You flag are written under separate keys. Each write is saved asynchronously with
 * apply.
 */
package org.peldetor.transcriber

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

object AppThemePreferences {
    const val KEY = "theme"
    const val MATERIAL_YOU_KEY = "material_you"

    fun get(context: Context): SharedPreferences {
        return context.getSharedPreferences("app_appearance", Context.MODE_PRIVATE)
    }

    /** The stored mode; SYSTEM when none or an unknown one is stored. */
    fun mode(preferences: SharedPreferences): AppThemeMode =
        AppThemeMode.entries.firstOrNull { it.storageValue == preferences.getString(KEY, null) } ?: AppThemeMode.SYSTEM

    fun setMaterialYou(context: Context, enabled: Boolean) {
        get(context).edit().putBoolean(MATERIAL_YOU_KEY, enabled).apply()
    }

    fun set(context: Context, mode: AppThemeMode) {
        val editor = get(context).edit()
        // SYSTEM is stored by removing the key instead of writing a value.
        if (mode == AppThemeMode.SYSTEM) {
            editor.remove(KEY)
        } else {
            editor.putString(KEY, mode.storageValue)
        }
        editor.apply()
    }
}

/** Material You colours need Android 12 (API 31) and the user's choice. */
fun usesMaterialYou(enabled: Boolean, sdkInt: Int): Boolean = enabled && sdkInt >= Build.VERSION_CODES.S
