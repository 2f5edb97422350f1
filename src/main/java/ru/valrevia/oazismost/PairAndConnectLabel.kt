/*
 * Holds a Row-scoped composable lambda that draws the bold label "🔗 Сопрячь и подключиться" (pair
 * and connect) at default size.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

object PairAndConnectLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("🔗 Сопрячь и подключиться", fontWeight = FontWeight.Bold)
    }
}
