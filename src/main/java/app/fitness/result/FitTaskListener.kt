/*
 * Completes one Flutter method call from a fitness data read task. A successful response is passed
 * through successMapper and returned as success. A failed read or a bad status is returned as a
 * GoogleFit error.
 */
package app.fitness.result

import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.flutter.plugin.common.MethodChannel

internal class FitTaskListener(
    private val result: MethodChannel.Result,
    private val successMapper: (DataReadResponse) -> Any?
) : OnCompleteListener<DataReadResponse> {
    override fun onComplete(task: Task<DataReadResponse>) {
        if (task.isSuccessful) {
            val response = task.result
            // Success needs both a non-null response and status?.isSuccess equal to true; a null response
            // still reaches the error call.
            if (response != null && response.status?.isSuccess == true) {
                result.success(successMapper(response))
            } else {
                result.error("GoogleFit", "Cannot read data", response)
            }
        } else {
            // If the task holds no exception, the error message and the error details are both
            // null.
            val e = task.exception
            result.error("GoogleFit", e?.message, e)
        }
    }
}
