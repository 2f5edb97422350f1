/*
 * Shows the label "⚙ Разработчикам" at 12 sp, gear symbol included, inside a composable that takes
 * the caller's RowScope and the ambient text style.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object DevelopersLabel {
    @JvmStatic
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            text = "⚙ Разработчикам",
            fontSize = 12.sp
        )
    }
}
