package ru.valrevia.oazismost

// Снимок состояния батареи и памяти: пусто = "—"
data class BatteryXray(
    val level: String = "—",       // % заряда
    val tempC: String = "—",       // температура, °C
    val voltageMv: String = "—",   // напряжение, мВ
    val health: String = "—",      // состояние АКБ
    val cycles: String = "—",      // циклы заряда
    val dataFree: String = "—",    // свободно в /data
    val rawSummary: String = "",   // сырая сводка
)
