/*
 * Provides the shared read path for workout queries, while subclasses choose the bucketing and
 * decide which buckets count. fetch adds the first fit type, the time range and server queries to
 * the subclass builder. The completion listener keeps matching buckets and summarizes each
 * non-empty data set, then returns the non-empty summaries. Each summary spans its non-user-input
 * points from the earliest start to the latest end.
 */
package health.fit.handler

import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.Device
import com.google.android.gms.fitness.request.DataReadRequest
import app.fitness.period.WorkoutType
import app.fitness.result.FitTaskListener
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.TimeUnit

/**
 * Abstract handler for workout sessions, providing common logic for data aggregation
 * within specific workout activity time ranges.
 */
abstract class WorkoutSessionHandler(
    private val historyClient: HistoryClient,
    private val startTime: Long,
    private val endTime: Long,
    protected val workoutType: WorkoutType
) : BaseFitHandler() {

    override fun fetch(flutterResult: MethodChannel.Result) {
        val request = createReadRequest().apply {
            // Only the first fitTypes entry is read, and summarizeDataSet sums that same entry's
            // field, so the two must stay in step.
            read(workoutType.fitTypes[0].dataType)
            setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            // Lets the read include data held on the server, not only data stored on the device.
            enableServerQueries()
        }.build()

        historyClient.readData(request).addOnCompleteListener(FitTaskListener(flutterResult){ data ->
            data.buckets
                .filter { isMatchingBucket(it) }
                .flatMap { it.dataSets }
                .filterNot { it.isEmpty }
                .map { summarizeDataSet(it) }
                .filter { it.isNotEmpty() }
                .toList()
            })
    }

    /**
     * Creates the read request builder. To be implemented by subclasses to define
     * the bucketing strategy (Session or Activity Type).
     */
    abstract fun createReadRequest(): DataReadRequest.Builder

    /**
     * Determines if a fitness bucket matches the current workout type.
     */
    abstract fun isMatchingBucket(bucket: Bucket): Boolean

    /**
     * Aggregates data from a set of points into a single summary map.
     */
    private fun summarizeDataSet(dataSet: DataSet): Map<String, Any> {
        val dataPoints = dataSet.dataPoints.filter { isNotUserInput(it) }
        // A data set holding only user input yields an empty map, which fetch then drops.
        if (dataPoints.isEmpty()) return mapOf()

        // The singular source and device fields come from the first remaining point, while the
        // plural fields list every distinct value.
        val firstPoint = dataPoints.first()
        val minTime = dataPoints.minOf { it.getStartTime(TimeUnit.MILLISECONDS) }
        val maxTime = dataPoints.maxOf { it.getEndTime(TimeUnit.MILLISECONDS) }
        
        val totalDistance = dataPoints.sumOf { 
            it.getValue(workoutType.fitTypes[0].field).toString().toDouble() 
        }

        // Integer division drops leftover milliseconds, so points spanning 1,500 ms give a
        // duration of 1 second.
        val durationSec = (maxTime - minTime) / 1000

        return mapOf(
            "type" to workoutType.name,
            "source" to getSourceName(firstPoint),
            "sources" to getSources(dataPoints),
            "device" to describeDevice(firstPoint.originalDataSource.device),
            "devices" to getDeviceNames(dataPoints),
            "startDate" to minTime,
            "endDate" to maxTime,
            "distance" to totalDistance,
            "averageSpeed" to calculateSpeed(totalDistance, durationSec)
        )
    }

    /**
     * Converts distance and time to speed in KM/H.
     */
    private fun calculateSpeed(distanceMeters: Double, durationSeconds: Long): Double {
        // A span under one second gives zero duration, so the speed is reported as 0.0 instead of
        // infinity or NaN.
        if (durationSeconds == 0L) return 0.0
        // For example, 1,000 m over 300 s is about 3.33 m/s, and multiplying by 3.6 gives 12 km/h.
        return (distanceMeters / durationSeconds) * 3.6 // m/s to km/h
    }

    private fun describeDevice(device: Device?): String {
        // Points without a device all share the label Android device, so they collapse to one
        // entry in the devices list.
        return device?.let { "${it.manufacturer}:${it.model}:${it.uid}" } ?: "Android device"
    }

    private fun getDeviceNames(dataPoints: List<DataPoint>): List<String> {
        return dataPoints.map { describeDevice(it.originalDataSource.device) }.distinct()
    }

    private fun getSources(dataPoints: List<DataPoint>): List<String> {
        return dataPoints.map { getSourceName(it) }.distinct()
    }
}
