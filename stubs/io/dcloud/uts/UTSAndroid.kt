// Stand-in for the host runtime's UTSAndroid: the app context, the current host activity, one activity-result listener and one new-intent listener.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent

object UTSAndroid {
    private var activity: Activity? = null
    internal var activityResultListener: ((Int, Int, Intent?) -> Unit)? = null
    internal var newIntentListener: ((Intent) -> Unit)? = null

    internal fun setUniActivity(activity: Activity) {
        this.activity = activity
    }

    fun getAppContext(): Context? = activity?.applicationContext

    fun getUniActivity(): Activity? = activity

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        activityResultListener = listener
    }

    fun offAppActivityResult() {
        activityResultListener = null
    }

    fun onAppActivityNewIntent(listener: (intent: Intent) -> Unit) {
        newIntentListener = listener
    }
}
