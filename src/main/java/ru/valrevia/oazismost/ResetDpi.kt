package ru.valrevia.oazismost

import android.content.Context

// The reset lambda from Turbo's DPI card: passes null to setDpi and returns its result message.
internal suspend fun resetDpi(ctx: Context): String = OasisRecipes.setDpi(ctx, null)
