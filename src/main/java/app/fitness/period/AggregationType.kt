/*
 * Aggregation periods, each tied to the TimeUnit of its bucket.
 */
package app.fitness.period

import java.util.concurrent.TimeUnit

enum class AggregationType(val unit: TimeUnit) {
    byDay(TimeUnit.DAYS),
    byHour(TimeUnit.HOURS),
}
