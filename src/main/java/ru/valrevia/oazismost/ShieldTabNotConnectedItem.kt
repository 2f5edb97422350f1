/*
 * Shows the not-connected banner, passing the connect callback straight through.
 */
package ru.valrevia.oazismost

import androidx.compose.runtime.Composable

@Composable
fun ShieldTabNotConnectedItem(onGoConnect: () -> Unit) {
    NotConnectedBanner(onGoConnect = onGoConnect)
}
