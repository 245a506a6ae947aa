package app.fitness.period

import app.fitness.access.FitnessPermission
import com.google.android.gms.fitness.data.DataType

/**
 * Each workout needs the data types and scopes of its fitTypes; getDataTypes and getScopes
 * never read activityTypes.
 */
enum class WorkoutType(val fitTypes: List<FitType>, val activityTypes: List<String>) : FitnessPermission {
    CYCLING(
        listOf(FitType.DISTANCE),
        listOf(
            "biking",
            "biking.mountain",
            "biking.road"
        )
    ),
    RUNNING(
        listOf(FitType.DISTANCE),
        listOf(
            "walking",
            "walking.fitness",
            "walking.nordic",
            "running",
            "running.jogging"
        )
    );

    override fun getDataTypes(): Set<DataType> {
        // TYPE_ACTIVITY_SEGMENT is always included; the set union drops types shared by several groups.
        return setOf(
            DataType.TYPE_ACTIVITY_SEGMENT
        ) + fitTypes.flatMap { it.getDataTypes() }.toSet()
    }

    override fun getScopes(): Set<String> {
        return fitTypes.flatMap { it.getScopes() }.toSet()
    }
}
