package org.peldetor.transcriber

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** Tabs of the main screen's dock, in default order, with their label and icon. */
enum class PeldetorTab(@StringRes val labelRes: Int, @DrawableRes val iconRes: Int) {
    Home(R.string.nav_home, R.drawable.ic_tab_home),
    Record(R.string.nav_record, R.drawable.ic_tab_mic),
    Transcribe(R.string.nav_transcribe, R.drawable.ic_tab_graphic_eq),
    Keyboard(R.string.nav_keyboard, R.drawable.ic_tab_keyboard),
    Settings(R.string.nav_settings, R.drawable.ic_tab_settings),
}
