/*
 * Suspends on OasisRecipes.setRefreshRate with the fixed value "120" and returns its String
 * result.
 */
package ru.valrevia.oazismost

import android.content.Context

suspend fun turboSetRefreshRate120(context: Context): String {
    return OasisRecipes.setRefreshRate(context, "120")
}
