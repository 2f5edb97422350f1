/*
 * Blocks a finding's clipboard access using its package and app name.
 */
package ru.valrevia.oazismost

import android.content.Context

suspend fun shieldTabBlockClipboard(context: Context, finding: SpyFinding): String =
    OasisRecipes.blockSpyClipboard(context, finding.pkg, finding.appName)
