// Stand-in for Google Fit's data classes: data types with their one field, the points a phone
// records, where they come from, and the buckets and sessions that reads return.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class Field(val name: String) {
    companion object {
        @JvmField val FIELD_DISTANCE = Field("distance")
        @JvmField val FIELD_ACTIVITY = Field("activity")
    }
}

class DataType(val name: String, val field: Field) {
    companion object {
        @JvmField val TYPE_DISTANCE_DELTA = DataType("com.google.distance.delta", Field.FIELD_DISTANCE)
        @JvmField val TYPE_ACTIVITY_SEGMENT = DataType("com.google.activity.segment", Field.FIELD_ACTIVITY)
    }
}

class Device(val manufacturer: String, val model: String, val uid: String)

class DataSource(
    val dataType: DataType,
    val appPackageName: String?,
    val streamName: String,
    val device: Device? = null
) {
    val streamIdentifier = "${dataType.name}:${appPackageName.orEmpty()}:$streamName"
}

class Value(private val value: Any) {
    override fun toString() = value.toString()
}

/** A point of its source's data type; its value is in the type's field. */
class DataPoint(val originalDataSource: DataSource, val startMillis: Long, val endMillis: Long, value: Any) {
    private val value = Value(value)

    fun getStartTime(unit: TimeUnit) = unit.convert(startMillis, TimeUnit.MILLISECONDS)

    fun getEndTime(unit: TimeUnit) = unit.convert(endMillis, TimeUnit.MILLISECONDS)

    /**
     * The field is ignored; Google Fit throws for a field outside the point's type.
     */
    fun getValue(field: Field) = value
}

class DataSet(val dataPoints: List<DataPoint>) {
    val isEmpty: Boolean
        get() = dataPoints.isEmpty()
}

class Session(val activity: String, val startMillis: Long, val endMillis: Long)

class Bucket(
    private val startMillis: Long,
    private val endMillis: Long,
    val dataSets: List<DataSet>,
    val session: Session? = null,
    val activity: String? = null
) {
    fun getStartTime(unit: TimeUnit) = unit.convert(startMillis, TimeUnit.MILLISECONDS)

    fun getEndTime(unit: TimeUnit) = unit.convert(endMillis, TimeUnit.MILLISECONDS)
}
