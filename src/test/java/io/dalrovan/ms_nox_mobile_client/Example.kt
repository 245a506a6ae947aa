package io.dalrovan.ms_nox_mobile_client

import android.provider.Settings
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does and sends each channel call as the Dart side would, printing every
 * reply. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Robolectric gives each run a new application, and sign-in and the Fit store are kept per
        // application, so the run starts with no account and no data.
        val host = Host()
        // The device: its id, Play services and the Google Fit app.
        Settings.Secure.putString(host.app.contentResolver, Settings.Secure.ANDROID_ID, "3f2a9c1d")
        // isFitAppInstalled answers true only with both Play services and the Fit app installed.
        host.install("com.google.android.gms")
        host.install("com.google.android.apps.fitness")
        fun show(channel: String, method: String, reply: Reply) = println("$channel.$method -> $reply")

        show("ms_package_background_location", "getPlatformVersion",
            host.call("ms_package_background_location", "getPlatformVersion"))
        // getHeartRate is not a health method, so its line prints notImplemented.
        for (method in listOf("getDeviceId", "isFitAppInstalled", "getHeartRate")) {
            show("health", method, host.health(method))
        }

        // The user answers yes to the location prompt and the Google sign-in.
        val types = mapOf("fitnessTypes" to listOf("DISTANCE"), "workoutTypes" to listOf("RUNNING"))
        show("health", "hasPermissions", host.health("hasPermissions", types))
        // This reply stays pending until both screens are answered: the location prompt first,
        // then sign-in.
        val request = host.health("requestPermissions", types)
        host.answerPermissionPrompt(true)
        host.answerSignIn(true)
        show("health", "requestPermissions", request)
        show("health", "hasPermissions", host.health("hasPermissions", types))

        // Google Fit holds a 30-minute run from a watch: points, its session and its activity segment.
        val start = System.currentTimeMillis() - 3_600_000
        val watch = Device("Acme", "Runner", "A1")
        for (i in 0 until 3) {
            host.record(DataType.TYPE_DISTANCE_DELTA, "com.strava", "live", start + i * 600_000, start + (i + 1) * 600_000, 1500.0, watch)
        }
        host.recordSession("running", start, start + 1_800_000)
        host.record(DataType.TYPE_ACTIVITY_SEGMENT, "com.strava", "live", start, start + 1_800_000, "running")
        // One hour on either side of the run's start, which holds the whole 30-minute run.
        val range = mapOf("start" to start - 3_600_000, "end" to start + 3_600_000)
        show("health", "getData", host.health("getData", range + mapOf("fitType" to "DISTANCE", "aggregation" to "byHour")))
        // Only points that start since midnight count, so a run begun before midnight is partly or
        // wholly left out.
        show("health", "getTodayData", host.health("getTodayData", mapOf("fitType" to "DISTANCE")))
        show("health", "getSessions", host.health("getSessions", range + mapOf("workoutType" to "RUNNING")))
        show("health", "getWorkouts", host.health("getWorkouts", range + mapOf("workoutType" to "RUNNING")))
    }
}
