/*
 * Shows the single label "Вернуть" at 11 sp, inside a composable that takes the caller's RowScope
 * and otherwise uses the ambient text style.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object RestoreLabel {
    @JvmStatic
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            text = "Вернуть",
            fontSize = 11.sp
        )
    }
}
