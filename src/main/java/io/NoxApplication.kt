package io

import android.content.Context

import androidx.multidex.MultiDex

import io.flutter.app.FlutterApplication
import io.flutter.view.FlutterMain

class NoxApplication : FlutterApplication()
{
    override fun attachBaseContext(base: Context)
    {
        super.attachBaseContext(base)
        // Runs after super.attachBaseContext so the base context is set before MultiDex.install receives this
        // application.
        MultiDex.install(this)
    }

    override fun onCreate()
    {
        super.onCreate()

        FlutterMain.startInitialization(this)
    }
}
