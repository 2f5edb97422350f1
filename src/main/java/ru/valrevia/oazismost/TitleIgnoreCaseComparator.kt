/*
 * Sorts items by title after lowercasing both titles, so case is ignored.
 */
package ru.valrevia.oazismost

class TitleIgnoreCaseComparator : Comparator<TargetAppItem> { override fun compare(a: TargetAppItem, b: TargetAppItem) = a.title.lowercase().compareTo(b.title.lowercase()) }
