/*
 * Holds a Row-scoped composable lambda that draws the 12 sp label "⚙ Разработчикам" (for
 * developers) in regular weight.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object OpenConsoleLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("⚙ Разработчикам", fontSize = 12.sp)
    }
}
