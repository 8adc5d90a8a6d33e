/*
 * Lists the ways a device can be authenticated, as named constants.
 */
package tv.perception.android.model.devices

enum class AuthenticationType {
	PREREGISTERED,
	AUTHORISED,
	LOGIN,
	CAST_SESSION,
	SSO,
	OTP
}
