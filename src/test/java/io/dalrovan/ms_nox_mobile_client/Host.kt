package io.dalrovan.ms_nox_mobile_client

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Device
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** One reply to a channel call, as the Dart side gets it. */
class Reply : MethodChannel.Result {
    var answered = false
    var value: Any? = null
    var errorCode: String? = null
    var notImplemented = false

    /**
     * Each method answers at most once; a second answer of any kind fails the test.
     */
    override fun success(result: Any?) = answer { value = result }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        answer { this.errorCode = errorCode; value = errorMessage }

    override fun notImplemented() = answer { notImplemented = true }

    private fun answer(set: () -> Unit) {
        check(!answered) { "answered twice" }
        answered = true
        set()
    }

    /**
     * error() sets value as well, so errorCode must be tested before the plain value.
     */
    override fun toString() = when {
        !answered -> "(no reply yet)"
        notImplemented -> "notImplemented"
        errorCode != null -> "error $errorCode: $value"
        else -> "$value"
    }
}

/** MainActivity started as Android starts it, with the Dart side, the device and its user played. */
class Host {
    /**
     * setup() runs create, start and resume, so the engine and its plugins are attached before the
     * first call.
     */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val app = activity.application!!

    /**
     * The reply can stay pending while a screen is shown; check Reply.answered before its value.
     */
    fun call(channel: String, method: String, arguments: Map<String, Any?>? = null) =
        Reply().also { MethodChannel(activity.flutterEngine.dartExecutor, channel).invokeMethod(method, arguments, it) }

    fun health(method: String, arguments: Map<String, Any?>? = null) = call("health", method, arguments)

    /** The next screen started for result with this action; each screen is taken once. */
    fun nextScreen(action: String) =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.intent.action == action }

    /** The user answers the runtime permission prompt that is showing. */
    fun answerPermissionPrompt(allow: Boolean) {
        // Fails the test when no permission prompt is showing.
        val prompt = nextScreen("android.content.pm.action.REQUEST_PERMISSIONS")!!
        val permissions = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Granted before the callback runs, so a permission check made inside it already sees the
        // grant.
        if (allow) shadowOf(app).grantPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Android clears this when it delivers the answer, so that the activity may prompt again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        // Every permission asked for gets the same answer.
        activity.onRequestPermissionsResult(prompt.requestCode, permissions, IntArray(permissions.size) { result })
    }

    /** The user answers the Google sign-in screen that is showing. */
    fun answerSignIn(approve: Boolean) {
        val intent = nextScreen(GoogleSignIn.ACTION_SIGN_IN)!!.intent
        // Approval signs in before RESULT_OK arrives; a decline only delivers RESULT_CANCELED and
        // grants nothing.
        if (approve) GoogleSignIn.approve(activity, intent)
        shadowOf(activity).receiveResult(intent, if (approve) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    /** Grants what DISTANCE and RUNNING need: the location permission, then "requestPermissions" signs in. */
    fun grantAccess() {
        // Granted beforehand so that requestPermissions shows no location prompt, only sign-in.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
        val reply = health("requestPermissions", mapOf("fitnessTypes" to listOf("DISTANCE"), "workoutTypes" to listOf("RUNNING")))
        answerSignIn(true)
        // Fails at once if the reply is anything but true, including still pending.
        check(reply.value == true)
    }

    /** The device gets an installed, enabled package. */
    fun install(name: String) {
        // enabled = true matters: a disabled Fit app makes isFitAppInstalled answer false.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name; enabled = true }
        })
    }

    /** A phone's app records one point in Google Fit. */
    fun record(type: DataType, app: String?, stream: String, start: Long, end: Long, value: Any, device: Device? = null) {
        // app may be null; the stream identifier then holds an empty app name.
        val point = DataPoint(DataSource(type, app, stream, device), start, end, value)
        fitness().insertData(DataSet(listOf(point)))
    }

    fun recordSession(activity: String, start: Long, end: Long) {
        fitness().insertSession(activity, start, end)
    }

    /**
     * The account for extension holds no grants; only reads check grants, so points can be
     * recorded before anyone signs in.
     */
    private fun fitness() = Fitness.getHistoryClient(app, GoogleSignIn.getAccountForExtension(app, FitnessOptions.builder().build()))
}
