/*
 * Sets the app theme before super.onCreate, asks for the notification permission on API 33 and
 * later (PairingService needs it to show its notification), and hosts OazisMostApp inside a dark
 * Material color scheme.
 */
package ru.valrevia.oazismost

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_OazisMost)
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        setContent { MaterialTheme(colorScheme = darkColorScheme()) { OazisMostApp(this) } }
    }
}
