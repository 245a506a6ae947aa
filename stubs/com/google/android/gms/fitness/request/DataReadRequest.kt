// Stand-in for Google Fit's DataReadRequest: the types to read, the time range and one bucketing.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

class DataReadRequest private constructor(
    val dataTypes: List<DataType>,
    val startMillis: Long,
    val endMillis: Long,
    val bucketing: Bucketing?,
    // The length of a time bucket, or the least length of a session or activity segment.
    val bucketMillis: Long
) {
    enum class Bucketing { TIME, SESSION, ACTIVITY_TYPE }

    class Builder {
        private val dataTypes = mutableListOf<DataType>()
        private var startMillis = 0L
        private var endMillis = 0L
        private var bucketing: Bucketing? = null
        private var bucketMillis = 0L

        fun read(dataType: DataType) = apply { dataTypes.add(dataType) }

        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            startMillis = unit.toMillis(start)
            endMillis = unit.toMillis(end)
        }

        // The store is on the device: there is no server to ask as well.
        fun enableServerQueries() = this

        fun bucketByTime(duration: Int, unit: TimeUnit) = bucket(Bucketing.TIME, duration, unit)

        fun bucketBySession(minDuration: Int, unit: TimeUnit) = bucket(Bucketing.SESSION, minDuration, unit)

        fun bucketByActivityType(minDuration: Int, unit: TimeUnit) =
            bucket(Bucketing.ACTIVITY_TYPE, minDuration, unit)

        private fun bucket(kind: Bucketing, duration: Int, unit: TimeUnit) = apply {
            bucketing = kind
            bucketMillis = unit.toMillis(duration.toLong())
        }

        /**
         * No check here; Google Fit's build() throws without a valid time range.
         */
        fun build() = DataReadRequest(dataTypes.toList(), startMillis, endMillis, bucketing, bucketMillis)
    }
}
