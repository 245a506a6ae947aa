/*
 * Supplies the fitness data types and runtime permission names an access needs.
 */
package app.fitness.access

import com.google.android.gms.fitness.data.DataType

interface FitnessPermission {
    fun getDataTypes(): Set<DataType>

    fun getScopes(): Set<String>
}
