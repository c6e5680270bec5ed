// Stand-in for the host runtime's UTSJSONObject: a JSON object whose fields are read with get.
package io.dcloud.uts

open class UTSJSONObject {
    internal val fields = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = fields[key]
}
