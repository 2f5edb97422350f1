/*
 * Shows the literal label "2x (0.5)" at 12 sp, inside a composable that takes the caller's
 * RowScope and the ambient text style.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object AnimationScale05Label {
    @JvmStatic
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            text = "2x (0.5)",
            fontSize = 12.sp
        )
    }
}
