/*
 * Draws one selectable row of the keyboard layout list for a lazy list index. It looks up the
 * layout option at that index, marks it checked when its key is in selectedKeys, and builds a
 * label from the option's ime label and language tag. Tapping the row runs a
 * KeyboardTabSelectAction built from the current settings, key lists and checked state.
 */
package org.peldetor.transcriber

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

class KeyboardTabItemsContent(
    private val items: List<KeyboardLayoutOption>,
    private val selectedKeys: List<String>,
    private val cs: androidx.compose.material3.ColorScheme,
    private val onConfigureKeyboardLayouts: (KeyboardLayoutSettings, List<String>, List<String>) -> Unit,
    private val settings: KeyboardLayoutSettings,
    private val customKeys: List<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        items[index].let { option ->
            val checked = selectedKeys.contains(option.key)
            // Example: imeLabel "Latin" with tag "en" gives "Latin · en", while a blank tag leaves
            // just "Latin".
            val labelText = buildString {
                append(option.imeLabel)
                if (option.languageTag.isNotBlank()) {
                    append(" · ")
                    append(option.languageTag)
                }
            }
            androidx.compose.material3.Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .selectable(
                        selected = checked,
                        role = Role.Checkbox,
                        onClick = remember(onConfigureKeyboardLayouts, settings, checked, selectedKeys, option, customKeys) {
                            KeyboardTabSelectAction(onConfigureKeyboardLayouts, settings, checked, selectedKeys, option, customKeys)
                        }
                    ),
                color = if (checked) cs.primaryContainer else cs.surface,
                shape = RoundedCornerShape(12.dp)
            ) {
                KeyboardTabRowLabel(checked, cs, option, selectedKeys, labelText)
            }
        }
    }
}
