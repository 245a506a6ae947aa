/*
 * Reads one fit type over a time range in buckets one aggregation unit wide, and replies to
 * Flutter with a summary map per bucket. The completion listener sends each bucket through
 * extractBucketRecords, which drops user-entered points and sums the field values of the rest.
 */
package health.fit.handler

import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.Bucket
import app.fitness.period.AggregationType
import app.fitness.period.FitType
import app.fitness.result.FitTaskListener
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.TimeUnit

/**
 * Handler for data reads bucketed by time, summing the values of each bucket.
 */
class AggregatedDataHandler(
    private val historyClient: HistoryClient,
    private val startTime: Long,
    private val endTime: Long,
    private val aggregation: AggregationType,
    private val fitType: FitType
) : BaseFitHandler() {

    override fun fetch(flutterResult: MethodChannel.Result) {
        val request = fitType.readBuilder().apply {
            // For example, a day unit over a week-long range gives about seven buckets.
            bucketByTime(1, aggregation.unit)
            setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
        }.build()

        historyClient.readData(request).addOnCompleteListener(FitTaskListener(flutterResult){ data ->
            data.buckets.flatMap { bucket -> extractBucketRecords(bucket) }.toList()
        })
    }

    /**
     * Extracts records from a bucket, summarizing data points and filtering out user input.
     */
    private fun extractBucketRecords(bucket: Bucket): List<Map<String, Any>> {
        val bucketStart = bucket.getStartTime(TimeUnit.MILLISECONDS)
        val bucketEnd = bucket.getEndTime(TimeUnit.MILLISECONDS)
        
        val relevantDataPoints = bucket.dataSets
            .flatMap { it.dataPoints }
            .filter { isNotUserInput(it) }

        val totalValue = relevantDataPoints.map { 
            it.getValue(fitType.field).toString().toDouble()
        }.sum()

        val sources = relevantDataPoints.map { getSourceName(it) }.distinct()

        // A bucket whose remaining points sum to zero or less, including one with no points left
        // after filtering, adds no record.
        return if (totalValue > 0) {
            listOf(buildResultMap(bucketStart, bucketEnd, totalValue, sources))
        } else {
            emptyList()
        }
    }
}
