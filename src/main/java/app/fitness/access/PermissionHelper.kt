/*
 * Gets Android runtime permissions and then Google Fit read access for a list of FitnessPermission
 * values. requestPermissions asks for any missing runtime permissions, and on success signIn asks
 * the Google account for the fitness options. Each step adds a one-shot listener to
 * permissionListeners or activityListeners and launches a system request. The host must forward
 * the results to those listeners. context and activity must be set before any method runs.
 */
package app.fitness.access

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

class PermissionHelper {
    lateinit var context: Context
    lateinit var activity: Activity

    /**
     * Only grows, so each request re-checks scopes gathered by all earlier calls, not just the
     * current fitTypes.
     */
    private var permissionScopes: MutableSet<String> = mutableSetOf()
    /**
     * Only grows, so every FitnessOptions built covers the data types of all earlier calls too.
     */
    private var dataTypes: MutableSet<DataType> = mutableSetOf()

    /**
     * Pending handlers for runtime permission results; each one removes itself when it is invoked.
     */
    val permissionListeners = mutableListOf<PermissionResultHandler>()

    val activityListeners = mutableListOf<ActivityResultHandler>()

    // Runtime permissions first, then the Google sign-in; andThen runs whatever the outcome.
    fun ensureAccess(fitTypes: List<FitnessPermission>, andThen: () -> Unit) {
        requestPermissions(
            fitTypes = fitTypes,
            onSuccess = {
                signIn(fitTypes, andThen, andThen)
            },
            onError = andThen
        )
    }

    /**
     * Unlike ensureAccess, a denial at either step calls onError and the sign-in step is skipped
     * after a permission denial.
     */
    fun ensureAccessOrElse(
        fitTypes: List<FitnessPermission>,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        requestPermissions(
            fitTypes = fitTypes,
            onSuccess = {
                signIn(fitTypes, onSuccess, onError)
            },
            onError = onError
        )
    }

    /**
     * Checks without prompting; both the runtime permissions and the account's fitness options
     * must already be granted.
     */
    fun hasAccess(fitTypes: List<FitnessPermission>): Boolean {
        return hasPermissions(fitTypes) && hasGoogleAccount(buildFitOptions(fitTypes))
    }

    private fun hasGoogleAccount(fitOptions: FitnessOptions): Boolean {
        return GoogleSignIn.hasPermissions(
            GoogleSignIn.getLastSignedInAccount(context),
            fitOptions
        )
    }

    private fun buildFitOptions(fitTypes: List<FitnessPermission>): FitnessOptions {
        // Every data type is added with read access only; write access is never requested here.
        dataTypes.addAll(fitTypes.flatMap { it.getDataTypes() })
        val fitOptionsBuilder = FitnessOptions.builder()

        dataTypes.forEach {
            fitOptionsBuilder.addDataType(it, FitnessOptions.ACCESS_READ)
        }

        return fitOptionsBuilder.build()
    }

    private fun hasPermissions(fitTypes: List<FitnessPermission>): Boolean {
        // An empty scope list makes all() return true.
        val scopes = fitTypes.flatMap { it.getScopes() }

        return scopes.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestPermissions(
        fitTypes: List<FitnessPermission>,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        permissionScopes.addAll(fitTypes.flatMap { it.getScopes() })
        // Only ungranted permissions are requested; if none remain, no dialog is shown and
        // onSuccess runs at once.
        val permissions = permissionScopes.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissions.isEmpty()) {
            onSuccess()
            return
        }

        val listener = object : PermissionResultHandler {
            override fun onPermissionResult(grantResults: IntArray) {
                // Removing itself first keeps the handler from running again on a later permission
                // result.
                permissionListeners.remove(this)

                // An empty grantResults array passes all() and counts as success.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    onSuccess()
                } else {
                    onError()
                }
            }
        }
        permissionListeners.add(listener)
        // 100 is the request code of the runtime permission request
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), 100)
    }

    private fun signIn(
        fitTypes: List<FitnessPermission>,
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        val fitOptions = buildFitOptions(fitTypes)

        // Skips the sign-in flow when the last signed-in account already holds all the options.
        if (hasGoogleAccount(fitOptions)) {
            onSuccess()
            return
        }

        val listener = object : ActivityResultHandler {
            override fun onActivityResult(resultCode: Int) {
                activityListeners.remove(this)

                // Any result code other than RESULT_OK, such as a cancel, goes to onError.
                if (resultCode == Activity.RESULT_OK) {
                    onSuccess()
                } else {
                    onError()
                }
            }
        }
        activityListeners.add(listener)
        // 101 is the request code of the Google sign-in request
        GoogleSignIn.requestPermissions(
            activity,
            101,
            GoogleSignIn.getLastSignedInAccount(context),
            fitOptions
        )
    }
}
