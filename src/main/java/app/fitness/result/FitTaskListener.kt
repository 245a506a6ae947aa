package app.fitness.result

import c.c.a.c.g.l.b_2
import c.c.a.c.k.c_2
import c.c.a.c.k.h_2
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the Flutter call once the task completes; every outcome ends in exactly one success or
 * error reply.
 */
internal class FitTaskListener(
    flutterResult: MethodChannel.Result,
    successMapper: (b_2) -> Any?
) : c_2<b_2> {
    private var result: MethodChannel.Result
    private var successMapper: (b_2) -> Any?

    init {
        result = flutterResult
        this.successMapper = successMapper
    }

    override fun onComplete(task: h_2<b_2>) {
        if (task.e()) {
            val account = task.b()
            // Success needs both a non-null account and c()?.g() equal to true; a null account
            // still reaches the error call.
            if (account != null && account.c()?.g() == true) {
                result.success(successMapper(account))
            } else {
                result.error("GoogleFit", "Cannot read data", account)
            }
        } else {
            val e = task.a()
            result.error("GoogleFit", e?.message, e)
        }
    }
}
