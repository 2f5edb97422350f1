/*
 * Holds a Row-scoped composable lambda that draws the bold 12 sp label "⚡ Порт 5555" (port 5555).
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object Port5555Label {
    /**
     * Its text, size and weight match Port5555RetryLabel.content, so a change here needs the same
     * change there to keep both labels alike.
     */
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("⚡ Порт 5555", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
