// Stand-in for the host runtime's Number helpers: numberEquals, compareTo and inc on Number.
package io.dcloud.uts

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = when (this) {
    is Int -> this + 1
    is Long -> this + 1
    else -> toDouble() + 1
}
