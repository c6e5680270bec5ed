// Stand-in for the host runtime's UTSArray and _uA: a list with push, length and get by Number.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size

    fun push(item: T): Number {
        add(item)
        return size
    }

    operator fun get(index: Number): T = get(index.toInt())
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}
