/*
 * Holds a Row-scoped composable lambda that draws the label "Обновить" (Refresh) in the default
 * text size and weight.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object RefreshXrayLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("Обновить")
    }
}
