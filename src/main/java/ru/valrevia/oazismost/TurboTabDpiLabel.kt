/*
 * Wraps the confirm-button text as a RowScope extension, so it can only be placed inside a button
 * or other row.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

/** Turbo-tab DPI confirm button text, showing the seconds left before the scale reverts. */
internal class TurboTabDpiLabel(private val dpiConfirmSec: MutableIntState) {
    @Composable
    fun RowScope.Label() {
        // Reading intValue during composition redraws the label each time the shared countdown
        // changes.
        Text("✅ Оставить этот масштаб (откат через ${dpiConfirmSec.intValue} сек)", fontWeight = FontWeight.Bold)
    }
}
