/*
 * Suspends on OasisRecipes.setAnimationScale with the fixed value "0.5" and returns its String
 * result.
 */
package ru.valrevia.oazismost

import android.content.Context

suspend fun turboSetAnimationScale05(context: Context): String {
    return OasisRecipes.setAnimationScale(context, "0.5")
}
