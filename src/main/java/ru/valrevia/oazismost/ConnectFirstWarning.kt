/*
 * Shows a fixed-color 12 sp warning sentence with 12 dp padding; it takes no scope, so any
 * composable context can call it.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ConnectFirstWarning {
    @JvmStatic
    @Composable
    fun invoke() {
        // The padding modifier adds 12 dp on all four sides, and the ARGB color literal is fixed,
        // so theme changes do not recolor it.
        Text(
            text = "⚠ Сначала подключите «Оазис Мост» на первой вкладке (нажмите сюда) — после этого все кнопки заработают в 1 клик.",
            modifier = Modifier.padding(12.dp),
            color = Color(0xFFFDE68A),
            fontSize = 12.sp
        )
    }
}
