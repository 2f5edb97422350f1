/*
 * Awaits the block, appends each returned line to logs in order, clears workBusy, then toasts the
 * final line.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

/**
 * Выполняет блок, пишет его строки в лог, снимает флаг занятости
 * и показывает последнюю строку (или «Готово!») в Toast.
 */
internal suspend fun runBlockAndToast(
    block: suspend () -> List<String>, 
    ctx: Context,
    logs: MutableState<List<String>>,
    workBusy: MutableState<Boolean>
) {
    val result = block()
    result.forEach { logs.pushLog(it) }
    workBusy.value = false
    // An empty result list shows the fallback text instead.
    Toast.makeText(ctx, result.lastOrNull() ?: "Готово!", Toast.LENGTH_SHORT).show()
}
