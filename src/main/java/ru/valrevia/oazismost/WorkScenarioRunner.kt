/*
 * Runs OasisRecipes' "work" scenario with the stored Context as a suspend call and returns its
 * strings.
 */
package ru.valrevia.oazismost

import android.content.Context

internal class WorkScenarioRunner(private val ctx: Context): suspend () -> List<String> {
    override suspend operator fun invoke(): List<String> = OasisRecipes.runScenario(ctx, "work")
}
