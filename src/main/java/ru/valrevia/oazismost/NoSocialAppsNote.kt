/*
 * Holds a composable lambda for a lazy list item that shows a muted 12 sp note that no distracting
 * social apps were found.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object NoSocialAppsNote {
    /**
     * Its LazyItemScope receiver lets it run only inside a lazy list item block, and its colour is
     * this package's TextMut.
     */
    @JvmField var content: @Composable LazyItemScope.() -> Unit = {
        Text("Отвлекающие соцсети на телефоне не найдены.", color = TextMut, fontSize = 12.sp)
    }
}
