/*
 * Renders a card that lets the user run a spy-permission scan and shows its outcome. The caller
 * owns both states: scanningSpy marks a scan in progress and spyFindings receives the results. On
 * tap, the button sets the flag and launches OasisRecipes.scanSpyApps in the given scope. It then
 * stores the findings on success or shows the error as a toast, and clears the flag afterwards.
 * The same flag disables the button and swaps its label while the scan runs.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ShieldTabItem(
    busy: Boolean,
    scope: CoroutineScope,
    context: Context,
    scanningSpy: MutableState<Boolean>,
    spyFindings: MutableState<List<SpyFinding>>,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().border(1.dp, Rose, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        color = CardDark,
    ) {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "🕵️ Анти-Шпион: буфер обмена, микрофон, камера",
                color = Color(0xFFFDA4AF),
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
            )
            Text(
                "Проверяет системный AppOps — кто имеет доступ к буферу обмена " +
                        "(пароли/карты), микрофону и камере, и позволяет отрубить слежку в 1 клик.",
                color = TextMut,
                fontSize = 12.sp,
            )
            // The button is off while another operation is busy or a scan is already running, so
            // repeated taps cannot start overlapping scans.
            val shieldEnabled = !busy && !scanningSpy.value
            // The flag is set synchronously before launching, so the button disables on the very
            // next recomposition rather than after the coroutine starts.
            Button(
                onClick = {
                    scanningSpy.value = true
                    scope.launch {
                        val r = OasisRecipes.scanSpyApps(context)
                        // Success replaces the whole findings list; failure toasts the error
                        // message, or a fallback text when the message is null.
                        r.onSuccess { spyFindings.value = it }
                            .onFailure { err ->
                                Toast.makeText(
                                    context, err.message ?: "Ошибка", Toast.LENGTH_SHORT
                                ).show()
                            }
                        // Cleared after either outcome, so the button re-enables and returns to
                        // its idle label.
                        scanningSpy.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = shieldEnabled,
                colors = ButtonDefaults.buttonColors(containerColor = Rose),
            ) {
                // The label follows the same flag as the enabled state, showing progress text
                // during a scan.
                Text(
                    if (scanningSpy.value) "Сканирую AppOps..." else "🔍 Проверить шпионов прямо сейчас",
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
