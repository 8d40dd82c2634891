/*
 * Builds the app's OkHttp client and Retrofit API, stamping every request on that client with
 * client, version and device-id headers plus the stored access token. When OkHttp hands a 401
 * response to the authenticator, it calls refreshAccessTokenBlocking, which posts the stored
 * refresh token through a separate bare client, saves the new pair in SessionStore and retries
 * once with the new bearer. Refreshes run one at a time under a lock shared by every instance. A
 * caller whose failed token differs from the stored one gets the stored token back without a
 * network call. A rejected or missing refresh token clears the store and emits an invalid-session
 * event.
 */
package ru.bralebex.app.data

import android.content.Context
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.bralebex.app.BuildConfig
import ru.bralebex.app.model.LoginResponse
import ru.bralebex.app.model.RefreshRequest

class ApiFactory(context: Context) {
    val appContext: Context = context.applicationContext
    val store = SessionStore(appContext)
    private val gson = Gson()
    /**
     * This client has no authenticator or interceptors, so the refresh call cannot re-enter
     * tokenAuthenticator and does not carry the stale bearer.
     */
    private val refreshClient = OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build()

    private val tokenAuthenticator = object : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request? {
            // Counts this response plus its prior ones. The first 401 gives 1 and triggers a
            // refresh; a 401 on the retried request gives 2 and stops here, so the caller receives
            // that 401.
            if (responseCount(response) >= 2) return null
            // The token that failed is read from the request itself, so the refresh can tell
            // whether another thread has already replaced it; a missing or blank header becomes
            // null.
            val failedToken = response.request.header("Authorization")?.removePrefix("Bearer ")?.trim().takeUnless { it.isNullOrBlank() }
            // A null result makes OkHttp return the 401 response unchanged instead of retrying.
            val nextToken = refreshAccessTokenBlocking(failedToken) ?: return null
            return response.request.newBuilder()
                .header("Authorization", "Bearer $nextToken")
                .build()
        }
    }

    /**
     * At level NONE this interceptor logs nothing.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.NONE
    }

    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.MINUTES)
        .authenticator(tokenAuthenticator)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("X-Bralebex-Client", "android")
                .header("X-Bralebex-Platform", "Android")
                .header("X-Bralebex-Version", BuildConfig.VERSION_NAME)
                .header("X-Bralebex-Device-Id", store.deviceId)
                .header("Accept", "application/json")
            // The Authorization header is added only while a token is stored, so calls made before
            // login go out without it.
            store.accessToken?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * Retrofit requires the base URL to end with a slash for relative endpoint paths to resolve
     * under it.
     */
    val api: BralebexApi = Retrofit.Builder()
        .baseUrl("https://api.messenger.example/api/v1/")
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BralebexApi::class.java)

    fun store(): SessionStore = store

    /**
     * Единая точка refresh-токена для всего приложения.
     */
    fun refreshAccessTokenBlocking(failedAccessToken: String? = null): String? {
        // The lock lives in the companion object, so refreshes from all ApiFactory instances are
        // serialized and never spend the same refresh token twice at once.
        synchronized(globalRefreshLock) {
            val currentAccessToken = store.accessToken
            // Example: the request failed with token A, but the store now holds B. Another call
            // already refreshed, so B is returned with no request.
            if (!currentAccessToken.isNullOrBlank() && !failedAccessToken.isNullOrBlank() && currentAccessToken != failedAccessToken) {
                return currentAccessToken
            }
            // The session is cleared only when a request actually failed; a call without a failed
            // token just returns null, and so does one whose session another refresh has just
            // ended and reported.
            val currentRefreshToken = store.refreshToken?.takeIf { it.isNotBlank() } ?: run {
                if (!failedAccessToken.isNullOrBlank() && !currentAccessToken.isNullOrBlank()) {
                    store.clear()
                    AuthEvents.emitInvalidSession("Для этой старой сессии нет refresh token. Войдите один раз заново — дальше Bralebex будет продлевать сессию автоматически.")
                }
                return null
            }
            val body = gson.toJson(RefreshRequest(currentRefreshToken)).toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("https://api.messenger.example/api/v1/auth/refresh")
                .post(body)
                .header("X-Bralebex-Client", "android")
                .header("X-Bralebex-Platform", "Android")
                .header("X-Bralebex-Version", BuildConfig.VERSION_NAME)
                .header("X-Bralebex-Device-Id", store.deviceId)
                .header("Accept", "application/json")
                .build()
            // Any exception, such as a network error or unparsable JSON, yields null and leaves
            // the stored session in place.
            return try {
                val response = refreshClient.newCall(request).execute()
                response.use {
                    if (!it.isSuccessful) {
                        // Сервер отклонил refresh token: сессия сбрасывается.
                        if (it.code == 401 || it.code == 400) {
                            store.clear()
                            AuthEvents.emitInvalidSession("Сессия была завершена на сервере. Войдите снова.")
                        }
                        // Other failures, such as 5xx codes, return null without clearing the
                        // session.
                        return null
                    }
                    val raw = it.body!!.string()
                    val data = gson.fromJson(raw, LoginResponse::class.java)
                    // The new access token comes from access_token, falling back to token.
                    val accessToken = data.access_token ?: data.token
                    if (accessToken.isNullOrBlank()) return null
                    // A reply without a new refresh token is not saved, so the old pair stays in
                    // the store.
                    if (data.refresh_token.isNullOrBlank()) return null
                    // The pair is saved before returning, so threads waiting on the lock see the
                    // new token and take the early return above.
                    store.save(accessToken, data.refresh_token, data.user)
                    accessToken
                }
            } catch (_: Exception) {
                null
            }
        }
    }

    /**
     * Walks the priorResponse chain to count how many attempts led to this response.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count += 1
            prior = prior.priorResponse
        }
        return count
    }

    companion object {
        private val globalRefreshLock = Any()
    }
}
