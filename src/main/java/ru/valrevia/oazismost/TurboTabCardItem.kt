/*
 * Draws one Turbo-tab entry in a lazy list as a full-width card. The class takes busy, onRun and
 * ctx when it is built and passes them unchanged to TurboTabColumn. Item extends
 * LazyItemScope, so it can only be called inside a lazy list's item block.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Lazy list item: a bordered dark card whose content is [TurboTabColumn]. */
internal class TurboTabCardItem(
    private val busy: Boolean,
    private val onRun: (suspend () -> String) -> Unit,
    private val ctx: Context,
) {
    @Composable
    fun LazyItemScope.Item() {
        // The same shape is used for the border and the Surface, so the outline follows the
        // rounded background corners.
        val shape = RoundedCornerShape(16.dp)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, CardBorder, shape),
            shape = shape,
            color = CardDark,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            // onRun gets a suspend lambda that returns a String; the caller decides how to run it.
            TurboTabColumn(
                busy = busy,
                onRun = onRun,
                ctx = ctx,
            )
        }
    }
}
