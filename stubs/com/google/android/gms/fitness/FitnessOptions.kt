// Stand-in for Google Fit's FitnessOptions: the data types a sign-in asks for.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.DataType

class FitnessOptions private constructor(val dataTypes: Set<DataType>) {
    class Builder {
        private val dataTypes = mutableSetOf<DataType>()

        /**
         * access is ignored; Google Fit keeps read and write apart.
         */
        fun addDataType(dataType: DataType, access: Int) = apply { dataTypes.add(dataType) }

        fun build() = FitnessOptions(dataTypes.toSet())
    }

    companion object {
        const val ACCESS_READ = 0

        @JvmStatic
        fun builder() = Builder()
    }
}
