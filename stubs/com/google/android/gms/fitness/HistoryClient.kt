// Stand-in for Google Fit's history: one in-memory store per application, shared by every client,
// filled with insertData and insertSession and read back with every answer computed from it.
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.data.Bucket
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.request.DataReadRequest.Bucketing
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import java.time.LocalDate
import java.time.ZoneId
import java.util.WeakHashMap

object Fitness {
    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount) =
        HistoryClient(context.applicationContext, account)
}

class HistoryClient internal constructor(context: Context, private val account: GoogleSignInAccount) {
    private class Store {
        val points = mutableListOf<DataPoint>()
        val sessions = mutableListOf<Session>()
    }

    /**
     * Points and sessions are kept per application context, whatever the account, whereas in
     * Google Fit itself the data belongs to the signed-in Google account.
     */
    private val store = stores.getOrPut(context) { Store() }

    fun insertData(dataSet: DataSet): Task<Unit> = Task.of { store.points += dataSet.dataPoints }

    /** The stand-in's own call: stores a session as the app that recorded it would. */
    fun insertSession(activity: String, startMillis: Long, endMillis: Long): Task<Unit> =
        Task.of { store.sessions += Session(activity, startMillis, endMillis) }

    /** One point holding the sum of the type's field over the points that start since midnight. */
    fun readDailyTotal(dataType: DataType): Task<DataSet> = Task.of {
        checkGranted(dataType)
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val today = pointsOf(dataType).filter { it.startMillis >= midnight }
        if (today.isEmpty()) DataSet(emptyList()) else {
            val total = today.sumOf { it.getValue(dataType.field).toString().toDouble() }
            val source = DataSource(dataType, "com.google.android.gms", "daily_total")
            DataSet(listOf(DataPoint(source, midnight, today.maxOf { it.endMillis }, total)))
        }
    }

    fun readData(request: DataReadRequest): Task<DataReadResponse> = Task.of {
        request.dataTypes.forEach { checkGranted(it) }
        fun fits(start: Long, end: Long) =
            start >= request.startMillis && end <= request.endMillis && end - start >= request.bucketMillis

        // Each bucket holds, per read type, the points of that type that start inside it.
        fun bucket(start: Long, end: Long, session: Session? = null, activity: String? = null) = Bucket(
            start, end,
            request.dataTypes.map { type -> DataSet(pointsOf(type).filter { it.startMillis in start until end }) },
            session, activity
        )

        val buckets = when (request.bucketing) {
            Bucketing.TIME -> (request.startMillis until request.endMillis step request.bucketMillis)
                .map { bucket(it, minOf(it + request.bucketMillis, request.endMillis)) }
            Bucketing.SESSION -> store.sessions.filter { fits(it.startMillis, it.endMillis) }
                .sortedBy { it.startMillis }
                .map { bucket(it.startMillis, it.endMillis, session = it) }
            Bucketing.ACTIVITY_TYPE -> pointsOf(DataType.TYPE_ACTIVITY_SEGMENT)
                .filter { fits(it.startMillis, it.endMillis) }
                .sortedBy { it.startMillis }
                .map { bucket(it.startMillis, it.endMillis, activity = it.getValue(Field.FIELD_ACTIVITY).toString()) }
            // A read with no bucketing gives no buckets here, whereas Google Fit answers such a
            // read with the points in the response's data sets.
            null -> emptyList()
        }
        DataReadResponse(buckets, Status(true))
    }

    private fun pointsOf(dataType: DataType) = store.points.filter { it.originalDataSource.dataType == dataType }

    private fun checkGranted(dataType: DataType) {
        if (dataType.name !in account.grantedDataTypes) {
            throw SecurityException("${dataType.name} is not granted to this account")
        }
    }

    private companion object {
        val stores = WeakHashMap<Context, Store>()
    }
}
