/*
 * Holds a Row-scoped composable lambda that draws a play glyph at 11 sp, one step smaller than the
 * 12 sp labels beside it.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object ApplyTargetLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("▶", fontSize = 11.sp)
    }
}
