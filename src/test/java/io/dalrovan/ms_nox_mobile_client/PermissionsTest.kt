/*
 * Covers the two-step access flow behind hasPermissions, requestPermissions and the reads: first
 * the runtime location prompt, then the Google sign-in screen. The pending reply is answered only
 * after both. Host plays the user's answer to each screen.
 */
package io.dalrovan.ms_nox_mobile_client

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    private val host = Host()
    /**
     * workoutTypes must be present even when empty, since a request without it answers error.
     */
    private val distance = mapOf("fitnessTypes" to listOf("DISTANCE"), "workoutTypes" to emptyList<String>())

    @Test
    fun hasPermissionsNeedsTheLocationPermissionAndAnAccountAndNeverPrompts() {
        assertEquals(false, host.health("hasPermissions", distance).value)
        shadowOf(host.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
        // Location is granted but there is no signed-in account, so the answer is still false, and
        // no screen was started: hasPermissions only checks.
        assertEquals(false, host.health("hasPermissions", distance).value)
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)

        host.grantAccess()
        assertEquals(true, host.health("hasPermissions", distance).value)
    }

    @Test
    fun requestPermissionsPromptsForLocationThenSignsInAndAnswersTrue() {
        val reply = host.health("requestPermissions", distance)
        // The location prompt is requested with code 100.
        assertEquals(100, shadowOf(host.activity).lastRequestedPermission.requestCode)
        host.answerPermissionPrompt(true)
        // The reply stays pending after the location answer until sign-in completes.
        assertFalse(reply.answered)
        host.answerSignIn(true)
        assertEquals(true, reply.value)

        // Everything granted: true at once, with no prompt.
        assertEquals(true, host.health("requestPermissions", distance).value)
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)
    }

    @Test
    fun requestPermissionsAnswersFalseWhenEitherPromptIsRefused() {
        val refused = host.health("requestPermissions", distance)
        host.answerPermissionPrompt(false)
        assertEquals(false, refused.value)
        // Refusing location answers false without going on to sign-in.
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)

        // The location prompt shows again for this second request, since Host clears the
        // activity's pending-request flag after each answer.
        val declined = host.health("requestPermissions", distance)
        host.answerPermissionPrompt(true)
        host.answerSignIn(false)
        assertEquals(false, declined.value)
    }

    @Test
    fun readsWaitForTheAccessPromptsAndRunAtOnceWhenGranted() {
        val today = mapOf("fitType" to "DISTANCE")
        val waiting = host.health("getTodayData", today)
        host.answerPermissionPrompt(true)
        assertFalse(waiting.answered)
        host.answerSignIn(true)
        // The read waits for both screens and then runs; with no data recorded, its total is 0.0.
        assertEquals(0.0, waiting.value)

        assertEquals(0.0, host.health("getTodayData", today).value)
        // Once access is granted, a read answers at once and opens no screen.
        assertNull(shadowOf(host.activity).nextStartedActivityForResult)
    }

    @Test
    fun wrongOrMissingTypeListsAnswerAnError() {
        assertEquals("error", host.health("hasPermissions", mapOf("fitnessTypes" to listOf("STEPS"), "workoutTypes" to emptyList<String>())).errorCode)
        assertEquals("error", host.health("requestPermissions", mapOf("fitnessTypes" to listOf("DISTANCE"))).errorCode)
    }
}
