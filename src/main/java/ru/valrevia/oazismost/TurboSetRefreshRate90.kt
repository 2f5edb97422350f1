/*
 * Suspends on OasisRecipes.setRefreshRate with the fixed value "90" and returns its String result.
 */
package ru.valrevia.oazismost

import android.content.Context

suspend fun turboSetRefreshRate90(context: Context): String {
    return OasisRecipes.setRefreshRate(context, "90")
}
