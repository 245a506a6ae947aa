// Stand-in for Google sign-in: it keeps the device's signed-in account and the data types that
// account has granted. The sign-in screen is an Intent started for result; the user's approval is
// approve(), after which the host delivers RESULT_OK; a decline grants nothing.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.fitness.FitnessOptions
import java.util.WeakHashMap

class GoogleSignInAccount {
    // Names of the data types this account has granted.
    val grantedDataTypes = mutableSetOf<String>()
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_DATA_TYPES = "dataTypes"

    // One signed-in account per device, that is per application.
    private val accounts = WeakHashMap<Context, GoogleSignInAccount>()

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
        accounts[context.applicationContext]

    /**
     * Options are ignored and the account holds no grants; Google's returns an account carrying
     * the options' scopes.
     */
    @JvmStatic
    fun getAccountForExtension(context: Context, options: FitnessOptions) = GoogleSignInAccount()

    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, options: FitnessOptions): Boolean =
        account != null && options.dataTypes.all { it.name in account.grantedDataTypes }

    @JvmStatic
    fun requestPermissions(
        activity: Activity,
        requestCode: Int,
        account: GoogleSignInAccount?,
        options: FitnessOptions
    ) {
        val names = options.dataTypes.map { it.name }.toTypedArray()
        activity.startActivityForResult(Intent(ACTION_SIGN_IN).putExtra(EXTRA_DATA_TYPES, names), requestCode)
    }

    /** The user approves the sign-in screen [request]: signs in and grants the data types it names. */
    @JvmStatic
    fun approve(context: Context, request: Intent) {
        accounts.getOrPut(context.applicationContext) { GoogleSignInAccount() }
            .grantedDataTypes.addAll(request.getStringArrayExtra(EXTRA_DATA_TYPES).orEmpty())
    }
}
