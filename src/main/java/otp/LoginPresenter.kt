package otp

import app.settings.AccountUtils
import asynctask.Result2
import asynctask.ResultCallback
import login.LoginListener
import login.LoginRepository
import login.LoginType
import login.LoginViewModel
import tv.perception.android.net.ApiResponse

/**
 * The phone login: requestOtp has the server send a code to the number, confirmOtp logs in with
 * that code. Results go to the LoginListener on the main thread; errors come as LoginType.API.
 */
class LoginPresenter {

    private val viewModel = LoginViewModel(LoginRepository())

    /**
     * True from a started OTP login until a code logged in.
     */
    private var pendingOtp = false

    fun hasPendingOtp(): Boolean = pendingOtp

    fun requestOtp(phoneNumber: String, listener: LoginListener) {
        viewModel.requestOtpCode(phoneNumber, object : Callback(listener) {
            override fun onSuccess(result: Result2.Success<ApiResponse>) {
                pendingOtp = true
                AccountUtils.setPhoneNumber(phoneNumber)
                super.onSuccess(result)
            }
        })
    }

    fun confirmOtp(code: String, listener: LoginListener) {
        viewModel.loginOtp(code, object : Callback(listener) {
            override fun onSuccess(result: Result2.Success<ApiResponse>) {
                pendingOtp = false
                super.onSuccess(result)
            }
        })
    }

    private open class Callback(private val listener: LoginListener) : ResultCallback<ApiResponse> {
        override fun onLoading(loading: Boolean) = listener.onLoading(loading)

        override fun onSuccess(result: Result2.Success<ApiResponse>) = listener.onSuccess(result)

        override fun onError(result: Result2.Error<ApiResponse>) = listener.onError(LoginType.API, result)
    }
}
