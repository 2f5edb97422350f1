/*
 * Suspends on OasisRecipes.setAnimationScale with the fixed value "1.0" and returns its String
 * result.
 */
package ru.valrevia.oazismost

import android.content.Context

suspend fun turboSetAnimationScale10(context: Context): String {
    return OasisRecipes.setAnimationScale(context, "1.0")
}
