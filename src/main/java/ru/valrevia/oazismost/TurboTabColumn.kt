/*
 * Builds a card whose buttons do no work themselves: each click wraps a call into a suspend lambda
 * returning a String and hands it to the caller through onRun. The caller decides how to launch
 * that lambda and what to do with its text. The same Context is captured into every lambda. A
 * single busy flag gates all buttons at once, so the caller must flip it while a task is in
 * flight.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Карточка турбо-ускорителя: прогрев приложений, частота экрана и скорость анимаций.
 *  Каждая кнопка передаёт свою задачу в [onRun] и неактивна, пока [busy]. */
@Composable
internal fun TurboTabColumn(busy: Boolean, onRun: (suspend () -> String) -> Unit, ctx: Context) {
    // Padding of 14dp insets the whole card, and spacedBy(8.dp) adds gaps only between children,
    // not before the first or after the last.
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("🚀 Турбо-ускоритель Android (ART + 120 Гц + Анимации)", color = Sky, fontSize = 14.sp, fontWeight = FontWeight.Bold)

        // Главная кнопка
        Button(onClick = { onRun { OasisRecipes.runWarmUp(ctx) } }, modifier = Modifier.fillMaxWidth(), enabled = !busy) {
            Text("ПРОГРЕТЬ ВСЕ ПРИЛОЖЕНИЯ (1 клик)")
        }

        // 3 профиля бустера экрана
        Text("Частота экрана (где производитель режет до 60 Гц):", color = TextMut, fontSize = 11.sp)
        // Weight 1f on all three buttons splits the width left after the two 6dp gaps equally; a
        // 300dp row gives (300 − 12) / 3 = 96dp each.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Button(onClick = { onRun { turboSetRefreshRate120(ctx) } }, modifier = Modifier.weight(1f), enabled = !busy) {
                Text("Max Hz")
            }
            Button(onClick = { onRun { turboSetRefreshRate90(ctx) } }, modifier = Modifier.weight(1f), enabled = !busy) {
                Text("Avg Hz")
            }
            OutlinedButton(onClick = { onRun { turboSetRefreshRateAuto(ctx) } }, modifier = Modifier.weight(1f), enabled = !busy) {
                Text("Reset")
            }
        }

        Text("Скорость анимаций интерфейса:", color = TextMut, fontSize = 11.sp)
        // Uses the same equal-weight layout, so this row's buttons line up with the refresh-rate
        // row above.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Button(onClick = { onRun { turboSetAnimationScale05(ctx) } }, modifier = Modifier.weight(1f), enabled = !busy) {
                Text("0.5x")
            }
            Button(onClick = { onRun { turboSetAnimationScale10(ctx) } }, modifier = Modifier.weight(1f), enabled = !busy) {
                Text("Норма")
            }
            OutlinedButton(onClick = { onRun { turboSetAnimationScale00(ctx) } }, modifier = Modifier.weight(1f), enabled = !busy) {
                Text("Off (мгн.)")
            }
        }
    }
}
