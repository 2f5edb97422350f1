/*
 * Shows a bold 14 sp section heading in the shared Amber color, taking a LazyItemScope so it is
 * composed as one item of a lazy list.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object JunkFreezeHeading {
    @JvmStatic
    @Composable
    fun invoke(scope: LazyItemScope) {
        Text(
            text = "🧹 Заморозка системного хлама (Xiaomi / Meta / Samsung)",
            color = Amber,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
