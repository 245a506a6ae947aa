package app.fitness.result

import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the Flutter call once the task completes; every outcome ends in exactly one success or
 * error reply.
 */
internal class FitTaskListener(
    flutterResult: MethodChannel.Result,
    successMapper: (DataReadResponse) -> Any?
) : OnCompleteListener<DataReadResponse> {
    private var result: MethodChannel.Result
    private var successMapper: (DataReadResponse) -> Any?

    init {
        result = flutterResult
        this.successMapper = successMapper
    }

    override fun onComplete(task: Task<DataReadResponse>) {
        if (task.isSuccessful) {
            val account = task.result
            // Success needs both a non-null account and status?.isSuccess equal to true; a null account
            // still reaches the error call.
            if (account != null && account.status?.isSuccess == true) {
                result.success(successMapper(account))
            } else {
                result.error("GoogleFit", "Cannot read data", account)
            }
        } else {
            val e = task.exception
            result.error("GoogleFit", e?.message, e)
        }
    }
}
