/*
 * Runs process-wide setup once when the app starts. It publishes itself as a static instance,
 * installs the iOS-style emoji provider, and sets up the subscription facade with the application.
 * It also registers a lazily built lifecycle observer with the process lifecycle, so foreground
 * and background changes reach analytics.
 */
package by.pellarex.stqr.presentation

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import by.pellarex.stqr.interactors.SubscriptionFacade
import by.pellarex.stqr.presentation.base.application.AppLifecycleObserver
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.ios.IosEmojiProvider

class StqrApplication : MultiDexApplication() {

    companion object {

        /**
         * Assigned in onCreate, so reading it before the application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: StqrApplication

        /**
         * Runs once when the class is first loaded, before onCreate, so vector drawables from
         * resources work in any inflated layout.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    internal val appLifecycleObserver: AppLifecycleObserver by lazy { AppLifecycleObserver() }

    override fun onCreate() {
        super.onCreate()

        instance = this

        EmojiManager.install(IosEmojiProvider())
        SubscriptionFacade.instance.setup(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)
    }

}
