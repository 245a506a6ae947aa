/*
 * Asks the history client for today's total of one fit type and replies to Flutter with a single
 * double. A failure listener reports errors back over the channel, and a success listener sends
 * either the first point's value or zero.
 */
package health.fit.handler

import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import app.fitness.period.FitType
import io.flutter.plugin.common.MethodChannel

/**
 * Handler for single-value data reads (daily total).
 */
class SingleValueHandler(
    private val historyClient: HistoryClient,
    private val fitDataType: FitType
) : BaseFitHandler() {

    override fun fetch(flutterResult: MethodChannel.Result) {
        historyClient.readDailyTotal(fitDataType.dataType)
            .addOnFailureListener(ErrorCallback(flutterResult))
            .addOnSuccessListener(object : OnSuccessListener<DataSet> {
                override fun onSuccess(data: DataSet) {
                    // An empty data set reports 0.0. Otherwise only the first point's field is
                    // read, and its value is converted through its string form.
                    val value = if (data.isEmpty) 0.0 else {
                        data.dataPoints[0].getValue(fitDataType.field).toString().toDouble()
                    }
                    flutterResult.success(value)
                }
            })
    }

    /**
     * Forwards the failed task's exception and message to Flutter under the GoogleFit code.
     */
    private class ErrorCallback(private val flutterResult: MethodChannel.Result) : OnFailureListener {
        override fun onFailure(exception: Exception) {
            flutterResult.error("GoogleFit", exception.message, exception)
        }
    }
}
