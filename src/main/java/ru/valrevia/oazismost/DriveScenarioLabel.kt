/*
 * Holds a Row-scoped composable lambda that draws the 12 sp label "Выкл" (off) in regular weight,
 * as Row content such as a button's.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object DriveScenarioLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("Выкл", fontSize = 12.sp)
    }
}
