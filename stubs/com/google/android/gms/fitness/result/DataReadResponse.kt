// Stand-in for Google Fit's DataReadResponse.
package com.google.android.gms.fitness.result

import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.data.Bucket

class DataReadResponse(val buckets: List<Bucket>, val status: Status)
