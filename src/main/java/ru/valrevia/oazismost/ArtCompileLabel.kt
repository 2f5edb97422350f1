/*
 * Holds a Row-scoped composable lambda that draws a bold 12 sp label about ART compilation of
 * apps, and its speed figure is fixed text.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ArtCompileLabel {
    @JvmField var content: @Composable RowScope.() -> Unit = {
        Text("⚡ Турбо-компиляция приложений ART (+30% скорости)", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
