/*
 * Holds a Row-scoped composable lambda that draws the 12 sp label "Сброс" (reset) in regular
 * weight.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object ClearLogLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("Сброс", fontSize = 12.sp)
    }
}
