// Stand-in for the host runtime's JSON: parse via org.json, objects to UTSJSONObject, arrays to UTSArray.
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
    fun parse(text: String): Any? = convert(JSONTokener(text).nextValue())

    private fun convert(value: Any?): Any? = when (value) {
        is JSONObject -> {
            val obj = UTSJSONObject()
            for (key in value.keys()) obj.fields[key] = convert(value.get(key))
            obj
        }
        is JSONArray -> {
            val array = UTSArray<Any?>()
            for (i in 0 until value.length()) array.push(convert(value.get(i)))
            array
        }
        JSONObject.NULL -> null
        else -> value
    }
}
