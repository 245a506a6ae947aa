package health.fit.handler

import com.google.android.gms.fitness.data.DataPoint
import io.flutter.plugin.common.MethodChannel

/**
 * Abstract base class implementing common functionality for fit data handlers.
 */
abstract class BaseFitHandler : FitHandler {

    /**
     * Executes the fetch operation and handles standard error responses back to the Flutter channel.
     */
    open fun execute(flutterResult: MethodChannel.Result) {
        // Only exceptions thrown synchronously while building or starting the request land here;
        // failures inside async callbacks never reach these catches.
        try {
            fetch(flutterResult)
        } catch (e: IllegalArgumentException) {
            flutterResult.error("HealthApi", "No matching value", e)
        } catch (e: IllegalAccessError) {
            flutterResult.error("HealthApi", e.message, e)
        } catch (e: Exception) {
            flutterResult.error("GoogleFit", "Unknown error", e)
        }
    }

    /**
     * Subclasses must implement the data fetching logic.
     * This should asynchronously return data via the flutterResult callback.
     */
    abstract fun fetch(flutterResult: MethodChannel.Result)

    /**
     * Builds a standard result map for data points.
     */
    protected fun buildResultMap(dateFrom: Long, dateTo: Long, value: Double, sources: List<String>): Map<String, Any> {
        return mapOf(
            "date_from" to dateFrom,
            "date_to" to dateTo,
            "value" to value,
            "sources" to sources
        )
    }

    /**
     * Checks if the data point is not from user input.
     */
    protected fun isNotUserInput(dataPoint: DataPoint): Boolean {
        // A point counts as manual entry if either the stream name equals "user_input" or the
        // stream identifier contains it.
        return !(dataPoint.originalDataSource.streamName == "user_input" ||
                 dataPoint.originalDataSource.streamIdentifier.contains("user_input"))
    }

    /**
     * Retrieves the source name, defaulting to the stream identifier if the package name is null or blank.
     */
    protected fun getSourceName(dataPoint: DataPoint): String {
        // A blank package name is treated like null, so the result is never an empty string when
        // the identifier is set.
        return dataPoint.originalDataSource.appPackageName?.takeIf{it.isNotBlank()} ?: dataPoint.originalDataSource.streamIdentifier
    }
}
