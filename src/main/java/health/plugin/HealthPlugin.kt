package health.plugin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.HistoryClient
import health.fit.handler.ActivityTypeSessionHandler
import health.fit.handler.AggregatedDataHandler
import health.fit.handler.SessionWorkoutHandler
import health.fit.handler.SingleValueHandler
import app.fitness.access.FitnessPermission
import app.fitness.access.PermissionHelper
import app.fitness.period.AggregationType
import app.fitness.period.FitType
import app.fitness.period.WorkoutType
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// Flutter 플러그인 클래스
class HealthPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context // 애플리케이션 컨텍스트
    private lateinit var activity: Activity // 현재 Activity (권한 요청 등에 필요)

    // 권한/결과 처리 유틸리티
    private val permissionHelper = PermissionHelper()

    // Flutter 엔진에 플러그인이 붙을 때 호출
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // 메서드 채널 생성 및 핸들러 등록
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "health")
        channel.setMethodCallHandler(this)
        // 애플리케이션 컨텍스트 저장
        context = flutterPluginBinding.applicationContext
        // 헬퍼에 컨텍스트 전달
        permissionHelper.context = context
    }

    // Activity와 붙을 때 호출 (권한 결과 리스너 등록)
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // 권한 결과 수신
        binding.addRequestPermissionsResultListener { requestCode, _, grantResults ->
            if (requestCode == 100) {
                permissionHelper.permissionListeners.toList().forEach { handler ->
                    handler.onPermissionResult(grantResults)
                }
                true
            } else false
        }
        // Activity 결과 수신
        binding.addActivityResultListener { requestCode, resultCode, _ ->
            if (requestCode == 101) {
                permissionHelper.activityListeners.toList().forEach { handler ->
                    handler.onActivityResult(resultCode)
                }
                true
            } else false
        }
        // 헬퍼에 Activity 전달
        permissionHelper.activity = activity
    }

    // 플러그인이 엔진에서 분리될 때 호출
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Detaching the handler stops later Dart calls from reaching this instance.
        channel.setMethodCallHandler(null);
    }

    // Dart 메서드 호출 처리 (핵심)
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method){
            "getDeviceId" -> {
                // 디바이스 ID 반환
                result.success(getDeviceId());
            }

            "hasPermissions" -> {
                // 권한 확인
                val fitnessTypes = parsePermissions(call);
                // This only checks the current grant state and never shows a prompt.
                result.success(permissionHelper.hasAccess(fitnessTypes));
            }

            "isFitAppInstalled" -> {
                // Google Fit 앱 설치 여부 반환
                result.success(isFitAppInstalled());
            }

            "requestPermissions" -> {
                // 권한 요청
                val fitnessTypes = parsePermissions(call);
                // The reply is sent from the callbacks rather than here, so Dart waits until the
                // user answers the permission prompt.
                permissionHelper.ensureAccessOrElse(fitnessTypes,
                    { result.success(true) },
                    { result.success(false) }
                );
            }

            "getData" -> {
                // 기간별 집계 데이터 요청
                val startTime = call.argument<Number>("start")!!.toLong();
                val endTime = call.argument<Number>("end")!!.toLong();

                // valueOf needs the exact constant name, case included.
                val fitType = FitType.valueOf(call.argument<String>("fitType")!!); // Enum 변환
                val aggregationType = AggregationType.valueOf(call.argument<String>("aggregation")!!); // Enum 변환

                // 권한이 있으면 바로 실행, 없으면 권한 요청 후 실행
                runWithPermission(fitType) {
                    // The client is created inside the action so it uses the account that exists
                    // when the action runs, which may be after the user has just granted access.
                    AggregatedDataHandler(createHistoryClient(), startTime, endTime, aggregationType, fitType)
                        .execute(result);
                }
            }

            "getTodayData" -> {
                // 오늘 데이터 요청
                val fitType = FitType.valueOf(call.argument("fitType")!!)

                runWithPermission(fitType) {
                    SingleValueHandler(createHistoryClient(), fitType)
                        .execute(result);
                }
            }

            "getSessions" -> {
                // 워크아웃 세션 목록 요청
                val workoutType = WorkoutType.valueOf(call.argument("workoutType")!!)
                // A missing start or end throws on !! before any permission check runs.
                val startDate = call.argument<Number>("start")!!.toLong()
                val endDate = call.argument<Number>("end")!!.toLong()
                runWithPermission(workoutType) {
                    SessionWorkoutHandler(createHistoryClient(), startDate, endDate, workoutType)
                        .execute(result);
                }
            }

            "getWorkouts" -> {
                // 워크아웃 목록 요청
                val workoutType = WorkoutType.valueOf(call.argument("workoutType")!!)
                val startTime = call.argument<Number>("start")!!.toLong()
                val endTime = call.argument<Number>("end")!!.toLong()
                // 권한 요청이 포함된 실행
                runWithPermission(workoutType) {
                    ActivityTypeSessionHandler(
                        createHistoryClient(),
                        startTime,
                        endTime,
                        workoutType
                    ).execute(result)
                }
            }

            else -> result.notImplemented(); // 지원하지 않는 메서드 호출 시
        }
    }

    // Google Fit 앱 설치 여부 확인
    private fun isFitAppInstalled(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
        // When Play services are unavailable, this returns false without querying the package
        // manager.
        return if (resultCode == ConnectionResult.SUCCESS) {
            try {
                val pm = context.packageManager
                // getPackageInfo throws NameNotFoundException when the package is absent, which is
                // caught below and treated as not installed.
                pm.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES)
                // An installed but disabled app still counts as not installed.
                pm.getApplicationInfo("com.google.android.apps.fitness", 0).enabled
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        } else {
            false
        }
    }

    // 디바이스 ID 반환
    @SuppressLint("HardwareIds")
    private fun getDeviceId(): String {
        return Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    // Flutter에서 넘어온 권한 리스트를 파싱
    private fun parsePermissions(call: MethodCall): List<FitnessPermission> {
        // A missing list fails on !!, and a name that matches no enum constant makes valueOf throw
        // IllegalArgumentException.
        val fitnessTypes = call.argument<List<String>>("fitnessTypes")!!.map { FitType.valueOf(it) }
        val workoutTypes = call.argument<List<String>>("workoutTypes")!!.map { WorkoutType.valueOf(it) }
        // Both enums are FitnessPermission, so fitness and workout types are checked and requested
        // together as one list.
        return fitnessTypes + workoutTypes
    }

    // 권한을 확인하고, 없으면 요청 후 실행하는 헬퍼
    private fun runWithPermission(fitnessPermission: FitnessPermission, action: () -> Unit) {
        // The helper works on lists, so the single type is wrapped in a one-element list.
        val fitnessPermissions = listOf(fitnessPermission);
        if (permissionHelper.hasAccess(fitnessPermissions)) {
            action();
        } else {
            // The action is deferred and runs only through the helper's callback, so the Dart call
            // gets its reply only after the permission flow completes.
            permissionHelper.ensureAccess(
                fitnessPermissions,
                action
            );
        }
    }

    // 구글 피트니스 계정 가져오기
    private fun getGoogleFitAccount(): GoogleSignInAccount {
        val existingAccount = GoogleSignIn.getLastSignedInAccount(context)

        // The last signed-in account is used when there is one. Otherwise an extension account
        // built from the fitness options is used.
        return existingAccount ?: GoogleSignIn.getAccountForExtension(context, FitnessOptions.builder().build())
    }

    // 히스토리 클라이언트 생성
    private fun createHistoryClient(): HistoryClient {
        return Fitness.getHistoryClient(context, getGoogleFitAccount())
    }

    // Activity 분리 시 호출 (여기선 별도 처리 없음)
    override fun onDetachedFromActivityForConfigChanges() {}

    // Activity 재연결 시 호출: the recreated activity is stored and its result listeners registered
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    // Activity 분리 시 호출 (여기선 별도 처리 없음)
    override fun onDetachedFromActivity() {}
}
