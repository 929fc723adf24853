/*
 * Observes the process lifecycle and logs an app-closed analytics event each time the app moves to
 * the background. The sendOnStart flag is cleared on create and set again on start.
 */
package by.pellarex.stqr.presentation.base.application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import by.pellarex.stqr.common.analytics.Analytics

class AppLifecycleObserver : LifecycleObserver {

    private var sendOnStart: Boolean = true

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onAppCreated() {
        sendOnStart = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        if (!sendOnStart) {
            sendOnStart = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        // ProcessLifecycleOwner sends ON_STOP only after the last activity stops, with a delay, so
        // configuration changes do not trigger it.
        Analytics.instance.logWithProps(Analytics.Events.generalAppClosed())
    }

}
