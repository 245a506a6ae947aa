/*
 * Supplies activity-segment bucketing to the workout base handler, which builds and runs the read
 * and keeps only buckets whose activity appears in the workout type's activity list.
 */
package health.fit.handler

import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.request.DataReadRequest
import app.fitness.period.WorkoutType
import java.util.concurrent.TimeUnit

/**
 * Handler for workout data using activity type segment bucketing.
 */
class ActivityTypeSessionHandler(
    historyClient: HistoryClient,
    startTime: Long,
    endTime: Long,
    workoutType: WorkoutType
) : WorkoutSessionHandler(historyClient, startTime, endTime, workoutType) {

    override fun isMatchingBucket(bucket: Bucket): Boolean {
        return workoutType.activityTypes.contains(bucket.activity)
    }

    override fun createReadRequest() = DataReadRequest.Builder().apply {
        // Passes one second as the minimum activity-segment length that gets its own bucket.
        bucketByActivityType(1, TimeUnit.SECONDS)
    }
}
