/*
 * Shows the label "Вход"; with no size or color given, Text takes them from the current
 * LocalTextStyle.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object OpenAppLabel {
    @JvmStatic
    @Composable
    fun invoke(scope: RowScope) {
        Text(text = "Вход")
    }
}
