/*
 * Checks that the app starts under NoxApplication with both channels registered. It also checks
 * the health methods that need no Google Fit access: the device id, the Fit app check and an
 * unknown method.
 */
package io.dalrovan.ms_nox_mobile_client

import android.provider.Settings
import io.NoxApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = Host()

    @Test
    fun startsUnderNoxApplicationAndBothChannelsAnswer() {
        assertTrue(host.app is NoxApplication)
        assertEquals("Android 15", host.call("ms_package_background_location", "getPlatformVersion").value)
        // Nothing is installed yet, so the Fit app check answers false.
        assertEquals(false, host.health("isFitAppInstalled").value)
    }

    @Test
    fun backgroundLocationAnswersOnlyGetPlatformVersion() {
        // Methods other than getPlatformVersion on this channel answer notImplemented.
        assertTrue(host.call("ms_package_background_location", "getBatteryLevel").notImplemented)
    }

    @Test
    fun getDeviceIdAnswersTheAndroidId() {
        Settings.Secure.putString(host.app.contentResolver, Settings.Secure.ANDROID_ID, "3f2a9c1d")
        assertEquals("3f2a9c1d", host.health("getDeviceId").value)
    }

    @Test
    fun isFitAppInstalledNeedsPlayServicesAndAnEnabledFitApp() {
        // The Fit app alone is not enough; only with Play services installed as well does the
        // check answer true.
        host.install("com.google.android.apps.fitness")
        assertEquals(false, host.health("isFitAppInstalled").value)
        host.install("com.google.android.gms")
        assertEquals(true, host.health("isFitAppInstalled").value)
        // State 2 is PackageManager's disabled state: an installed but disabled Fit app counts as
        // not installed.
        host.app.packageManager.setApplicationEnabledSetting("com.google.android.apps.fitness", 2, 0)
        assertEquals(false, host.health("isFitAppInstalled").value)
        shadowOf(host.app.packageManager).removePackage("com.google.android.apps.fitness")
        assertEquals(false, host.health("isFitAppInstalled").value)
    }

    @Test
    fun unknownHealthMethodIsNotImplemented() {
        assertTrue(host.health("getHeartRate").notImplemented)
    }
}
