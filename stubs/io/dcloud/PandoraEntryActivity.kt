// Stand-in for the host runtime's entry activity: becomes the current activity, forwards activity results and new intents to UTSAndroid's listeners.
package io.dcloud

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

open class PandoraEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.setUniActivity(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        UTSAndroid.newIntentListener?.invoke(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UTSAndroid.activityResultListener?.invoke(requestCode, resultCode, data)
    }
}
