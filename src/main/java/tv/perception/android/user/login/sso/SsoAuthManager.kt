package tv.perception.android.user.login.sso

import android.app.Activity
import android.net.Uri
import app.settings.AppSettings
import app.util.Logger
import asynctask.Result2
import asynctask.ResultCallback
import login.LoginListener
import login.LoginRepository
import login.LoginType
import login.LoginViewModel
import tv.perception.android.App
import tv.perception.android.WebViewActivity
import tv.perception.android.net.ApiResponse
import java.util.UUID

/**
 * Login through the external sign-in service (SSO): startLogin opens the service's authorize page
 * of the server in WebViewActivity; the page redirects to REDIRECT_URI with a code, which the web
 * view captures (SsoRedirectEvent) and handleRedirect exchanges for a session (ApiClient.loginSso).
 */
class SsoAuthManager private constructor() {

    /**
     * An error the sign-in service returned in the redirect instead of a code.
     */
    class OAuthError(val description: String?)

    /**
     * Tells the redirect back to the app from any other page the web view loads.
     */
    class RedirectHelper {
        fun isRedirectUri(url: String?): Boolean = url != null && url.startsWith(REDIRECT_URI)
    }

    private val viewModel = LoginViewModel(LoginRepository())

    @Volatile
    private var pendingState: String? = null

    fun startLogin(activity: Activity) {
        val server = (AppSettings.getCustomUrl() ?: App.getServerUrl()).trimEnd('/')
        val state = UUID.randomUUID().toString()
        pendingState = state
        val url = Uri.parse("$server/sso/authorize").buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("state", state)
            .build()
        Logger.log("[LOGIN] SSO start $url")
        WebViewActivity.start(activity, url.toString())
    }

    fun handleRedirect(uri: Uri?, listener: LoginListener) {
        val expectedState = pendingState
        if (expectedState == null || uri?.getQueryParameter("state") != expectedState) {
            listener.onError(LoginType.OAUTH, Result2.Error(OAuthError(null)))
            return
        }
        pendingState = null
        val code = uri?.getQueryParameter("code")
        if (code.isNullOrEmpty()) {
            val error = OAuthError(uri?.getQueryParameter("error_description") ?: uri?.getQueryParameter("error"))
            listener.onError(LoginType.OAUTH, Result2.Error(error))
            return
        }
        viewModel.loginSso(code, REDIRECT_URI, object : ResultCallback<ApiResponse> {
            override fun onLoading(loading: Boolean) = listener.onLoading(loading)

            override fun onSuccess(result: Result2.Success<ApiResponse>) = listener.onSuccess(result)

            override fun onError(result: Result2.Error<ApiResponse>) = listener.onError(LoginType.API, result)
        })
    }

    companion object {
        const val REDIRECT_URI = "tv.perception.android.sso://callback"

        @JvmField
        val helper = RedirectHelper()

        private val manager by lazy { SsoAuthManager() }

        fun getInstance(): SsoAuthManager = manager
    }
}
