package app.fitness.period

import app.fitness.access.FitnessPermission
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.request.DataReadRequest

/**
 * Each constant keeps the data type it reads, the field that holds its value and the runtime
 * permissions its data needs.
 */
enum class FitType(val dataType: DataType, val field: Field, private val scopes: Set<String>) :
    FitnessPermission {
    /**
     * Distance data needs the fine location permission, the name Host.grantAccess and
     * PermissionsTest grant.
     */
    DISTANCE(
        DataType.TYPE_DISTANCE_DELTA,
        Field.FIELD_DISTANCE,
        setOf("android.permission.ACCESS_FINE_LOCATION")
    );

    /**
     * Reads only this constant's type; the caller still sets the time range and bucketing before
     * build().
     */
    fun readBuilder(): DataReadRequest.Builder = DataReadRequest.Builder().read(dataType)

    override fun getDataTypes(): Set<DataType> = setOf(dataType)

    override fun getScopes(): Set<String> = scopes
}
