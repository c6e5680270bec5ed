// Stand-in for the host runtime's console: log writes to android.util.Log.
package io.dcloud.uts

object console {
    fun log(vararg args: Any?) {
        android.util.Log.i("console", args.joinToString(" "))
    }
}
