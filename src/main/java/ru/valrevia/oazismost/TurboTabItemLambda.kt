/*
 * Draws one full-width, bordered dark card per lazy-list row: invoke looks up the item by index
 * and passes it, with the shared run callback, context and busy flag, to TurboTabItemContent.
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

class TurboTabItemLambda(
        private val items: List<TargetAppItem>,
        private val onRun: (TargetAppItem) -> Unit,
        private val ctx: Context,
        private val busy: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or the list lookup throws.
        val item = items[index]
        // The border and the surface shape both use 12 dp corners, so the outline follows the
        // rounded edge.
        Surface(
                modifier =
                        Modifier.fillMaxWidth()
                                .border(1.dp, CardBorder, RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                color = CardDark
        ) { TurboTabItemContent(item, onRun, ctx, busy) }
    }
}
