/*
 * Supplies session bucketing to the workout base handler, which builds and runs the read and keeps
 * only buckets whose session activity appears in the workout type's activity list.
 */
package health.fit.handler

import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.request.DataReadRequest
import app.fitness.period.WorkoutType
import java.util.concurrent.TimeUnit

/**
 * Handler for workout data using session-based bucketing.
 */
class SessionWorkoutHandler(
    historyClient: HistoryClient,
    startTime: Long,
    endTime: Long,
    workoutType: WorkoutType
) : WorkoutSessionHandler(historyClient, startTime, endTime, workoutType) {

    override fun isMatchingBucket(bucket: Bucket): Boolean {
        // A bucket with no session gives a null activity here, which matches only if the list
        // holds null.
        return workoutType.activityTypes.contains(bucket.session?.activity)
    }

    override fun createReadRequest() = DataReadRequest.Builder().apply {
        // Passes five minutes as the minimum session length that gets its own bucket.
        bucketBySession(5, TimeUnit.MINUTES)
    }
}
