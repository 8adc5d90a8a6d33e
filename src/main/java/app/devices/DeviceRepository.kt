/*
 * Turns every device-management request made through ApiClient into a Result2<ApiResponse> by
 * passing the raw response to toResult, which is inherited from ResponseMapper.
 */
package app.devices

import asynctask.ResponseMapper
import asynctask.Result2
import tv.perception.android.net.ApiClient
import tv.perception.android.net.ApiResponse

/**
 * Holds no state of its own; each method makes exactly one ApiClient call and returns the mapped
 * result unchanged.
 */
class DeviceRepository() : ResponseMapper<ApiResponse>() {
    fun authorizeDevice(authorizationToken: String): Result2<ApiResponse> {
        return toResult(
            ApiClient.authorizeDevice(authorizationToken)
        )
    }

    fun deauthorizeDevice(deviceId: Int): Result2<ApiResponse> {
        return toResult(
            ApiClient.deauthorizeDevice(deviceId)
        )
    }

    fun logoutDevice(deviceId: Int): Result2<ApiResponse> {
        return toResult(
            ApiClient.logoutDevice(deviceId)
        )
    }

    fun listDevices(): Result2<ApiResponse> {
        return toResult(
            ApiClient.listDevices()
        )
    }

    fun renameDevice(deviceId: Int, newName: String): Result2<ApiResponse> {
        return toResult(
            ApiClient.renameDevice(deviceId, newName)
        )
    }
}
