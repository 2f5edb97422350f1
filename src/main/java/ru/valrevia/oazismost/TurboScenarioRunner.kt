/*
 * A suspend function object that runs OasisRecipes' "turbo" scenario with the stored Context and
 * returns its strings.
 */
package ru.valrevia.oazismost

import android.content.Context

internal class TurboScenarioRunner(private val ctx: Context): suspend () -> List<String> {
    override suspend operator fun invoke(): List<String> = OasisRecipes.runScenario(ctx, "turbo")
}
