/*
 * Ends the bridge engine's live discovery when its Compose effect is disposed.
 */
package ru.valrevia.oazismost

import androidx.compose.runtime.DisposableEffectResult

class OnDisposeStopLiveDiscovery : DisposableEffectResult {
    override fun dispose() {
        MostBridgeEngine.stopLiveDiscovery()
    }
}
