package login

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import app.settings.UserSession
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse

/**
 * Logs in with a user name and password in the background. A successful login keeps the password
 * in UserSession, so protected actions can check it locally later.
 */
class LoginLoader(context: Context, private val username: String, private val password: String) :
    AsyncTaskLoader<ApiResponse>(context) {

    override fun loadInBackground(): ApiResponse {
        val response = ApiClient.login(username, password)
        if (response.errorType == 0) {
            UserSession.setAccountPassword(password)
        }
        return response
    }
}
