/*
 * Holds a Row-scoped composable lambda that draws the 12 sp label "💼 Работа" (work) in regular
 * weight.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object WorkScenarioLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("💼 Работа", fontSize = 12.sp)
    }
}
