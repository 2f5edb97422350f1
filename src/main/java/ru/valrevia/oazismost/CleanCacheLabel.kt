/*
 * Shows the label "Молния" at 12 sp, inside a composable that takes the caller's RowScope; color
 * and weight come from the ambient text style.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object CleanCacheLabel {
    @JvmStatic
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            text = "Молния",
            fontSize = 12.sp
        )
    }
}
