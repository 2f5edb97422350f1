/*
 * Puts installed items first, because true outranks false and the arguments are swapped.
 */
package ru.valrevia.oazismost

class InstalledFirstComparator : Comparator<OasisAppItem> { override fun compare(a: OasisAppItem, b: OasisAppItem) = b.installed.compareTo(a.installed) }
