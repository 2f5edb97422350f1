/*
 * Supplies a lazy list item body that shows NotConnectedBanner, passing onGoConnect through for
 * the banner to call.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class TurboTabBannerItem(private val onGoConnect: () -> Unit): @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        NotConnectedBanner(onGoConnect)
    }
}
