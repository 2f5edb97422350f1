/*
 * Passes the non-numeric value "auto" to OasisRecipes.setRefreshRate and returns its String
 * result.
 */
package ru.valrevia.oazismost

import android.content.Context

suspend fun turboSetRefreshRateAuto(context: Context): String {
    return OasisRecipes.setRefreshRate(context, "auto")
}
