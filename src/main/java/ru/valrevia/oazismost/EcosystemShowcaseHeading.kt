/*
 * Shows a bold 13 sp heading in the shared Sky color, taking a LazyItemScope so it is composed as
 * one item of a lazy list.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object EcosystemShowcaseHeading {
    @JvmStatic
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Sky is defined elsewhere in this package, so changing it also recolors every other use.
        Text(
            text = "💎 Витрина экосистемы Оазис (Nordvale)",
            color = Sky,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
