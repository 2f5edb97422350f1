/*
 * Holds a Row-scoped composable lambda that draws the 12 sp label "🔄 Обновление" (update) in
 * regular weight.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object EcosystemScanLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("🔄 Обновление", fontSize = 12.sp)
    }
}
