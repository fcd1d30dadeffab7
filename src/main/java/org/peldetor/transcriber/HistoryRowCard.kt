/*
 * Renders one history entry as a clickable card: tapping the card calls onOpen, and two
 * end-aligned buttons call onRename and onDelete. The heading uses the entry's title, or the file
 * name when there is none; the line under it is the short date and time, followed by the model
 * name when there is one.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.util.Date

/** One kept transcript: title or file name, date and model, a text preview, rename and delete. */
@Composable
fun HistoryRowCard(entry: TranscriptHistory.Entry, onOpen: () -> Unit, onRename: () -> Unit, onDelete: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(entry.savedAtMs))
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(start = 16.dp, end = 8.dp, top = 12.dp)) {
            Text(entry.title ?: entry.fileName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // listOfNotNull drops a null model name, so the line is then just the date with no
            // trailing separator.
            Text(listOfNotNull(date, entry.modelName).joinToString(" · "), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            // The preview is cut to two lines with an ellipsis; the full text is reached through
            // onOpen.
            Text(entry.text, Modifier.padding(top = 4.dp), maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TactileTextButton(onRename, content = HistoryRowRenameLabel(cs))
                TactileTextButton(onDelete, content = HistoryRowDeleteLabel(cs))
            }
        }
    }
}
