/*
 * Orders findings by ops count, largest first, because the arguments are swapped.
 */
package ru.valrevia.oazismost

class SpyFindingOpsComparator : Comparator<SpyFinding> { override fun compare(a: SpyFinding, b: SpyFinding) = compareValues(b.ops.size, a.ops.size) }
