package io

import android.content.Context

import b.o.a_2

import io.flutter.app.FlutterApplication
import io.flutter.view.FlutterMain

class NoxApplication : FlutterApplication()
{
    override fun attachBaseContext(base: Context)
    {
        super.attachBaseContext(base)
        // Runs after super.attachBaseContext so the base context is set before a_2.d receives this
        // application.
        a_2.d(this)
    }

    override fun onCreate()
    {
        super.onCreate()

        FlutterMain.startInitialization(this)
    }
}
