// Stand-in for the host runtime's Map: a map built from [key, value] pairs.
package io.dcloud.uts

open class Map<K, V>(entries: UTSArray<out UTSArray<*>>) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        for (entry in entries) put(entry[0] as K, entry[1] as V)
    }
}
