/*
 * Renders one card in a lazy list that lets the user apply a DPI change and then either keep it or
 * reset it. The caller owns two shared state holders: dpiConfirmSec decides whether the keep
 * button shows, and prevDpi is cleared whenever the change is kept or reset. Applying runs
 * applyTurboDpi in the given coroutine scope with both holders, while resetting goes through the
 * onRun callback. Both of those buttons are disabled while busy is true.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * List item content of the smart-DPI card in the turbo tab: a confirm button while the
 * auto-rollback countdown runs, plus buttons to apply and to reset the DPI.
 */
class TurboDpiCardItem(
    private val ctx: Context,
    private val dpiConfirmSec: MutableIntState,
    private val prevDpi: MutableState<Int?>,
    private val busy: Boolean,
    private val scope: CoroutineScope,
    private val onRun: (suspend () -> String) -> Unit,
) {
    /**
     * Compose reads dpiConfirmSec and prevDpi during composition, so any external change to them
     * recomposes the card. The LazyItemScope argument is accepted but never read in the body.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Surface(modifier = Modifier.fillMaxWidth()
            .border(1.dp, CardBorder, RoundedCornerShape(16.dp)), shape = RoundedCornerShape(16.dp), color = CardDark) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text("📲 Экран-хамелеон (Умный DPI с авто-откатом)", color = Amber, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Помещается на +20% больше текста в CRM, таблицах и мессенджерах. Если не нажмёте «Оставить» — через 10 сек вернётся назад!",
                    color = TextMut, fontSize = 11.sp
                )

                // The keep button appears only while the countdown is positive. At 0 or below it
                // is hidden, so setting the value to 0 removes it.
                if (dpiConfirmSec.intValue > 0) {
                    // Keeping clears prevDpi and zeroes the countdown, which hides this button,
                    // then shows a toast. This button ignores busy.
                    Button(
                        onClick = { prevDpi.value = null; dpiConfirmSec.intValue = 0; Toast.makeText(ctx, "Новый DPI сохранён!", Toast.LENGTH_SHORT).show() },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Mint, contentColor = Color(0xFF042F2E))
                    ) {
                        // The label re-reads the countdown on each recomposition. With 7 it shows
                        // 7 seconds left.
                        Text("Сохранить (возврат через ${dpiConfirmSec.intValue} сек)")
                    }
                }

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // This bypasses onRun and calls applyTurboDpi directly inside a coroutine in
                    // scope, handing it both state holders. The two Row buttons each take weight
                    // 1f, so they split the width equally.
                    Button(
                        onClick = { scope.launch { applyTurboDpi(ctx, prevDpi, dpiConfirmSec) } },
                        modifier = Modifier.weight(1f), enabled = !busy
                    ) {
                        Text("Умный DPI", maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // The kept state is cleared before reset; onRun receives a suspend block that
                    // runs resetDpi(ctx).
                    OutlinedButton(
                        onClick = { prevDpi.value = null; dpiConfirmSec.intValue = 0; onRun { resetDpi(ctx) } }, modifier = Modifier.weight(1f), enabled = !busy
                    ) {
                        Text("Сброс", maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }

}
