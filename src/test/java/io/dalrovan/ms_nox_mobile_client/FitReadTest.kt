package io.dalrovan.ms_nox_mobile_client

import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class FitReadTest {
    private val host = Host()
    private val distance = DataType.TYPE_DISTANCE_DELTA
    private val base = 1_699_999_200_000L // on the hour
    private val minute = 60_000L
    private val hour = 60 * minute
    private val watch = Device("Acme", "Runner", "A1")
    private val band = Device("Bolt", "Band", "B2")

    @Test
    fun getDataSumsEachBucketLeavingOutHandEnteredPoints() {
        host.grantAccess()
        host.record(distance, "com.strava", "live", base + 10 * minute, base + 20 * minute, 1000.0)
        host.record(distance, " ", "phone", base + 30 * minute, base + 40 * minute, 500.0)
        host.record(distance, "com.strava", "user_input", base + 45 * minute, base + 50 * minute, 999.0)
        host.record(distance, "com.strava", "user_input", base + hour, base + hour + minute, 300.0)
        host.record(distance, "com.strava", "live", base - hour, base - 1, 700.0)

        // Of the three hourly buckets, only the first holds points outside user_input streams:
        // 1000 + 500 = 1500. The second hour holds only a user_input point and the third holds
        // nothing, so neither gives a record. The point before base lies outside the range. A
        // source whose app package is blank is named by its stream identifier instead.
        val reply = host.health("getData", mapOf("start" to base, "end" to base + 3 * hour, "fitType" to "DISTANCE", "aggregation" to "byHour"))
        val record = mapOf(
            "date_from" to base, "date_to" to base + hour, "value" to 1500.0,
            "sources" to listOf("com.strava", "com.google.distance.delta: :phone")
        )
        assertEquals(listOf(record), reply.value)
    }

    @Test
    fun getTodayDataAnswersTodaysTotal() {
        host.grantAccess()
        val today = mapOf("fitType" to "DISTANCE")
        // With nothing recorded, the total is 0.0 rather than null or an error.
        assertEquals(0.0, host.health("getTodayData", today).value)

        val now = System.currentTimeMillis()
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        host.record(distance, "com.strava", "live", now, now + 1000, 200.0)
        host.record(distance, "com.strava", "user_input", now, now + 1000, 300.0)
        host.record(distance, "com.strava", "live", midnight - hour, midnight - minute, 800.0)
        // 200 + 300 = 500. Unlike getData, the user_input point counts here, since the daily total
        // sums every point that starts since midnight. The 800 m point before midnight is left
        // out.
        assertEquals(500.0, host.health("getTodayData", today).value)
    }

    @Test
    fun getSessionsSummarizesEachLongEnoughMatchingSession() {
        recordWorkouts()
        host.recordSession("running", base, base + 30 * minute)
        // This running session is only 3 minutes long, under the least session length the read
        // asks for, so it gives no summary and its 300 m point stays out.
        host.recordSession("running", base + 40 * minute, base + 43 * minute)
        // The biking session, which holds the 4000 m point, is dropped because it does not match
        // RUNNING.
        host.recordSession("biking", base + hour, base + 90 * minute)
        assertEquals(listOf(runSummary), host.health("getSessions", workoutQuery).value)
    }

    @Test
    fun getWorkoutsSummarizesEachMatchingActivitySegment() {
        recordWorkouts()
        host.record(DataType.TYPE_ACTIVITY_SEGMENT, "com.strava", "live", base, base + 30 * minute, "running")
        host.record(DataType.TYPE_ACTIVITY_SEGMENT, "com.strava", "live", base + hour, base + 90 * minute, "biking")
        // The expected summary is the same as for getSessions, but the buckets now come from
        // activity segments; the biking segment is left out by type.
        assertEquals(listOf(runSummary), host.health("getWorkouts", workoutQuery).value)
    }

    @Test
    fun wrongArgumentsAndFailedReadsAnswerErrors() {
        host.grantAccess()
        // An unknown fit type, an unknown workout type over an empty range and a missing start
        // each answer with code error.
        assertEquals("error", host.health("getTodayData", mapOf("fitType" to "STEPS")).errorCode)
        assertEquals("error", host.health("getSessions", mapOf("workoutType" to "SWIMMING", "start" to base, "end" to base)).errorCode)
        assertEquals("error", host.health("getWorkouts", mapOf("workoutType" to "RUNNING", "end" to base)).errorCode)
    }

    @Test
    fun readsAfterARefusedPromptFailForLackOfAGrantAndAnswerAGoogleFitError() {
        // No access has been granted, so the read itself starts the location prompt, and refusing
        // it fails the pending reply with code GoogleFit.
        val data = host.health("getData", mapOf("start" to base, "end" to base + hour, "fitType" to "DISTANCE", "aggregation" to "byDay"))
        host.answerPermissionPrompt(false)
        assertEquals("GoogleFit", data.errorCode)

        // With location granted directly, the next read goes on to the sign-in screen, and
        // declining that also answers GoogleFit.
        shadowOf(host.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
        val workouts = host.health("getWorkouts", workoutQuery)
        host.answerSignIn(false)
        assertEquals("GoogleFit", workouts.errorCode)
    }

    /**
     * The range covers three hours, so it spans the running and biking entries alike.
     */
    private val workoutQuery = mapOf("workoutType" to "RUNNING", "start" to base, "end" to base + 3 * hour)

    // 5000 m over 30 minutes from two apps and two devices: 10 km/h.
    private val runSummary = mapOf(
        "type" to "RUNNING", "source" to "com.strava", "sources" to listOf("com.strava", "com.garmin"),
        "device" to "Acme:Runner:A1", "devices" to listOf("Acme:Runner:A1", "Bolt:Band:B2"),
        "startDate" to base, "endDate" to base + 30 * minute, "distance" to 5000.0, "averageSpeed" to 10.0
    )

    /**
     * Signs in, then records the run's 5000 m in its first 30 minutes, from two apps on two
     * devices. It also records a 500 m user_input point inside the run, which summaries leave out.
     * The 300 m point falls in the short running session and the 4000 m point inside the biking
     * one.
     */
    private fun recordWorkouts() {
        host.grantAccess()
        host.record(distance, "com.strava", "live", base, base + 10 * minute, 2000.0, watch)
        host.record(distance, "com.strava", "live", base + 10 * minute, base + 20 * minute, 1000.0, watch)
        host.record(distance, "com.garmin", "watch", base + 20 * minute, base + 30 * minute, 2000.0, band)
        host.record(distance, "com.strava", "user_input", base + 5 * minute, base + 6 * minute, 500.0)
        host.record(distance, "com.strava", "live", base + 41 * minute, base + 42 * minute, 300.0)
        host.record(distance, "com.strava", "live", base + 70 * minute, base + 80 * minute, 4000.0)
    }
}
