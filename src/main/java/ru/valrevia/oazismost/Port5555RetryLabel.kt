/*
 * Holds a Row-scoped composable lambda that draws the bold 12 sp label "⚡ Порт 5555" (port 5555).
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object Port5555RetryLabel {
    /**
     * Its text, size and weight are the same as Port5555Label.content, and the two need to change
     * together.
     */
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("⚡ Порт 5555", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
