/*
 * Renders one row of a lazy list as a dark card with a 12 dp rounded border. It looks up the item
 * at the given index in the captured list and hands it, with the run callback, context and busy
 * flag, to ShieldTabCardContent.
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

/**
 * busy is fixed when the object is built, so a changed flag reaches the card only through a new
 * instance.
 */
internal class ShieldTabItemLambda(
    private val items: List<TargetAppItem>,
    private val onRun: (suspend () -> String) -> Unit,
    private val ctx: Context,
    private val busy: Boolean,
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
            // The index comes from the lazy list and must lie within items, or get throws
            // IndexOutOfBoundsException.
            val item = items[i]
            Surface(
                modifier = Modifier.fillMaxWidth().border(1.dp, CardBorder, RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                color = CardDark,
            ) {
                ShieldTabCardContent(onRun = onRun, ctx = ctx, item = item, busy = busy)
            }
        }
    }
}
