/*
 * Registers this device's Firebase Cloud Messaging token with the Bralebex server and records the
 * outcome in factory.store. ensureRegistered runs a fixed chain: read notification permission,
 * initialize Firebase, fetch the token, require a stored access or refresh token, then ask the
 * server whether push is enabled. It stops at the first failing step with a PushRegistrationReport
 * that names that step. registerStored and registerNewToken repeat the server checks without
 * reporting, and all three paths end in registerToken, the only place that sends the registration
 * request.
 */
package ru.bralebex.app.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.bralebex.app.model.MobilePushRegisterRequest
import ru.bralebex.app.model.MobilePushRegisterResponse

object BralebexPushRegistration {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later configure or
     * registerStored calls can still start work on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun configure(context: Context, factory: ApiFactory) {
        // Fire-and-forget: the returned report is dropped, so the outcome is visible only through
        // the fields written to factory.store.
        scope.launch { ensureRegistered(context.applicationContext, factory) }
    }

    suspend fun ensureRegistered(context: Context, factory: ApiFactory): PushRegistrationReport {
        val appContext = context.applicationContext
        val notificationGranted = notificationsAllowed(appContext)
        // An exception and a null result are both treated as Firebase not configured, and this
        // return leaves factory.store untouched.
        val app = runCatching { FirebaseApp.initializeApp(appContext) }.getOrNull()
            ?: return PushRegistrationReport(
                firebaseConfigured = false,
                notificationsAllowed = notificationGranted,
                error = "app/google-services.json не загружен Firebase",
            )

        val firebaseProjectId = app.options.projectId
        // A failure to enable auto-init is ignored; the token request below still runs.
        runCatching { FirebaseMessaging.getInstance().isAutoInitEnabled = true }

        val token = try {
            requestCurrentToken()
        } catch (e: Exception) {
            // A blank or missing message falls back to the exception's simple class name, so
            // pushLastError is never empty here.
            val message = e.message?.takeIf { it.isNotBlank() } ?: e::class.java.simpleName
            factory.store.pushRegistered = false
            factory.store.pushLastError = message
            return PushRegistrationReport(
                firebaseConfigured = true,
                firebaseProjectId = firebaseProjectId,
                notificationsAllowed = notificationGranted,
                error = "Firebase token: $message",
            )
        }

        // The token is saved before the authorization check, so registerStored can still send it
        // after the user signs in.
        factory.store.pushToken = token
        // Either an access token or a refresh token is enough to continue; only when both are null
        // or blank does registration wait.
        if (factory.store.accessToken.isNullOrBlank() && factory.store.refreshToken.isNullOrBlank()) {
            // tokenSuffix is the last 8 characters; a token shorter than 8 is reported whole.
            return PushRegistrationReport(
                firebaseConfigured = true,
                firebaseProjectId = firebaseProjectId,
                tokenPresent = true,
                tokenSuffix = token.takeLast(8),
                notificationsAllowed = notificationGranted,
                error = "Сначала требуется авторизация Bralebex",
            )
        }

        val status = try {
            factory.api.mobilePushStatus()
        } catch (e: Exception) {
            val message = e.message?.takeIf { it.isNotBlank() } ?: e::class.java.simpleName
            factory.store.pushRegistered = false
            factory.store.pushLastError = message
            return PushRegistrationReport(
                firebaseConfigured = true,
                firebaseProjectId = firebaseProjectId,
                tokenPresent = true,
                tokenSuffix = token.takeLast(8),
                notificationsAllowed = notificationGranted,
                error = "Проверка Bralebex Server: $message",
            )
        }

        // When the server reports push disabled, its project_id is still stored, so the store
        // keeps the server's value rather than Firebase's.
        if (!status.enabled) {
            factory.store.pushRegistered = false
            factory.store.pushProjectId = status.project_id
            factory.store.pushLastError = "FCM выключен на сервере"
            return PushRegistrationReport(
                firebaseConfigured = true,
                firebaseProjectId = firebaseProjectId,
                tokenPresent = true,
                tokenSuffix = token.takeLast(8),
                serverEnabled = false,
                serverProjectId = status.project_id,
                notificationsAllowed = notificationGranted,
                error = "Добавьте FCM_PROJECT_ID, FCM_CLIENT_EMAIL и FCM_PRIVATE_KEY_BASE64 в /etc/bralebex/bralebex.env",
            )
        }

        return registerToken(factory, token, firebaseProjectId, status.project_id, notificationGranted)
    }

    /**
     * Silent variant for a token already in the store: it returns at once without a stored push
     * token or any auth token, and it produces no report.
     */
    fun registerStored(factory: ApiFactory) {
        val token = factory.store.pushToken.takeIf { !it.isNullOrBlank() } ?: return
        if (factory.store.accessToken.isNullOrBlank() && factory.store.refreshToken.isNullOrBlank()) return
        scope.launch {
            // A null app does not stop registration; firebaseProjectId is then passed as null.
            val app = runCatching { FirebaseApp.initializeApp(factory.appContext) }.getOrNull()
            // If the status call fails, the launch ends without updating pushRegistered or
            // pushLastError, unlike ensureRegistered.
            val status = runCatching { factory.api.mobilePushStatus() }.getOrNull() ?: return@launch
            if (!status.enabled) return@launch
            registerToken(
                factory = factory,
                token = token,
                firebaseProjectId = app?.options?.projectId,
                serverProjectId = status.project_id,
                notificationsAllowed = notificationsAllowed(factory.appContext),
            )
        }
    }

    /**
     * Runs in the caller's coroutine, not on scope. The new token is stored before the auth check,
     * so it is kept even when registration is skipped.
     */
    suspend fun registerNewToken(factory: ApiFactory, token: String) {
        factory.store.pushToken = token
        if (factory.store.accessToken.isNullOrBlank() && factory.store.refreshToken.isNullOrBlank()) return
        val app = runCatching { FirebaseApp.initializeApp(factory.appContext) }.getOrNull()
        val status = runCatching { factory.api.mobilePushStatus() }.getOrNull() ?: return
        if (!status.enabled) return
        registerToken(
            factory = factory,
            token = token,
            firebaseProjectId = app?.options?.projectId,
            serverProjectId = status.project_id,
            notificationsAllowed = notificationsAllowed(factory.appContext),
        )
    }

    /**
     * True only when initialization returns an app; an exception counts as false.
     */
    fun configured(context: Context): Boolean =
        runCatching { FirebaseApp.initializeApp(context.applicationContext) != null }.getOrDefault(false)

    internal suspend fun registerToken(
        factory: ApiFactory,
        token: String,
        firebaseProjectId: String?,
        serverProjectId: String?,
        notificationsAllowed: Boolean,
    ): PushRegistrationReport {
        return try {
            val response: MobilePushRegisterResponse =
                factory.api.registerMobilePush(MobilePushRegisterRequest(token))
            // All four store fields follow response.ok. For example, ok=false stores
            // pushRegistered=false, pushLastRegisteredAt=0 and the rejection message.
            factory.store.pushRegistered = response.ok
            // serverProjectId comes from the status call, not from the registration response.
            factory.store.pushProjectId = serverProjectId
            factory.store.pushLastRegisteredAt = if (response.ok) System.currentTimeMillis() else 0
            factory.store.pushLastError = if (response.ok) null else "Сервер отклонил регистрацию push token"
            PushRegistrationReport(
                firebaseConfigured = true,
                firebaseProjectId = firebaseProjectId,
                tokenPresent = true,
                tokenSuffix = token.takeLast(8),
                serverEnabled = response.enabled,
                serverProjectId = serverProjectId,
                registered = response.ok,
                notificationsAllowed = notificationsAllowed,
                error = if (response.ok) null else "Сервер не подтвердил регистрацию устройства",
            )
        } catch (e: Exception) {
            val message = e.message?.takeIf { it.isNotBlank() } ?: e::class.java.simpleName
            factory.store.pushRegistered = false
            factory.store.pushLastError = message
            // serverEnabled is reported true because every caller in this object reaches
            // registerToken only after status.enabled was true.
            return PushRegistrationReport(
                firebaseConfigured = true,
                firebaseProjectId = firebaseProjectId,
                tokenPresent = true,
                tokenSuffix = token.takeLast(8),
                serverEnabled = true,
                serverProjectId = serverProjectId,
                registered = false,
                notificationsAllowed = notificationsAllowed,
                error = "Регистрация token: $message",
            )
        }
    }

    /**
     * Bridges the Firebase Task callback into a suspend call. The listener resumes exactly once,
     * with either a token or an exception.
     */
    private suspend fun requestCurrentToken(): String = suspendCoroutine { continuation ->
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // A successful task with a null or blank result is still treated as a failure.
                val token = task.result?.takeIf { it.isNotBlank() }
                if (token != null) {
                    continuation.resume(token)
                } else {
                    continuation.resumeWithException(IllegalStateException("Firebase вернул пустой token"))
                }
            } else {
                continuation.resumeWithException(task.exception ?: IllegalStateException("Не удалось получить FCM token"))
            }
        }
    }

    /**
     * Below Android 13 (TIRAMISU) there is no runtime POST_NOTIFICATIONS permission, so
     * notifications count as allowed.
     */
    internal fun notificationsAllowed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
}
