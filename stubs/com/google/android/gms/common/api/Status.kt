// Stand-in for Google Play services' Status of a call.
package com.google.android.gms.common.api

class Status(val isSuccess: Boolean)
