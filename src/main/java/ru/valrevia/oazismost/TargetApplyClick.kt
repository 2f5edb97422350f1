/*
 * Handles a click by passing onRun a suspend block that calls OasisRecipes.setSuspended with the
 * item's package, its title, and true.
 */
package ru.valrevia.oazismost

import android.content.Context

/**
 * Click handler that suspends the given target app through [onRun].
 */
class TargetApplyClick(
    private val onRun: (suspend () -> String) -> Unit,
    private val ctx: Context,
    private val item: TargetAppItem,
) : () -> Unit {
    override fun invoke() {
        onRun {
            OasisRecipes.setSuspended(ctx, item.pkg, item.title, true)
        }
    }

}
