package ru.valrevia.oazismost

// Состояние моста для экрана в один data class
data class BridgeState(
    val connected: Boolean = false,
    val pairedOnce: Boolean = false,
    val uidInfo: String = "",
    val wifiIp: String = "",
    val statusText: String = "Не подключён — сначала выполните сопряжение по коду (1 раз)",
    // обнаруженные порты сопряжения и подключения
    val discoveredPairPort: Int = 0,
    val discoveredConnectPort: Int = 0,
    val discoveredHost: String = "",
    val lastError: String = "",
)
