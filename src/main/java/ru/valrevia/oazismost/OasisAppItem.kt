/*
 * Holds one app entry: package, title, role, store link and install flag.
 */
package ru.valrevia.oazismost

data class OasisAppItem(val pkg: String, val title: String, val role: String, val storeUrl: String, val installed: Boolean)
