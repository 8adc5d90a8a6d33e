/*
 * Wraps three ApiClient calls (OTP login, SSO login and OTP start) and converts each raw response
 * into a Result2 through the inherited toResult; callers such as LoginViewModel invoke these off
 * the main thread.
 */
package login

import asynctask.ResponseMapper
import asynctask.Result2
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse

class LoginRepository : ResponseMapper<ApiResponse>() {

    fun loginOtp(otpNumber: String): Result2<ApiResponse> {
        val response = ApiClient.loginOtp(otpNumber)
        // toResult from ResponseMapper decides whether the response becomes Result2.Success or
        // Result2.Error.
        return toResult(response)
    }

    fun loginSso(oauthCode: String, redirectUrl: String): Result2<ApiResponse> {
        val response = ApiClient.loginSso(oauthCode, redirectUrl)
        return toResult(response)
    }

    fun requestOtpCode(phoneNumber: String): Result2<ApiResponse> {
        val response = ApiClient.startOtpLogin(phoneNumber)
        return toResult(response)
    }

}
