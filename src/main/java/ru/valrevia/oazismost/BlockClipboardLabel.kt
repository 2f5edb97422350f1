/*
 * Shows the label "🚫 Буфер" at 11 sp, emoji included, inside a composable that takes the caller's
 * RowScope and the ambient text style.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object BlockClipboardLabel {
    @JvmStatic
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            text = "🚫 Буфер",
            fontSize = 11.sp
        )
    }
}
