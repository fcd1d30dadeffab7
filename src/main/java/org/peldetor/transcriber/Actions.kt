package org.peldetor.transcriber

import android.net.Uri

// Groups the user-intent callbacks. Composables take one
// `actions: Actions` param instead of 8 loose function params,
// and screens call e.g. `actions.onDownload(id)`.
data class Actions(
    val onDownload: (String) -> Unit,
    val onCancel: (String) -> Unit,
    val onUse: (String) -> Unit,
    val onDelete: (String) -> Unit,
    val onAddUrl: (String) -> Unit,
    val onImport: (Uri, String) -> Unit,
    val onSelfTest: () -> Unit,
    val onTogglePinned: (String) -> Unit,
)
