/*
 * Lists the kinds of device that a device record can report.
 */
package tv.perception.android.model.devices

enum class DeviceType {
	MOBILE_DEVICE,
	SETTOP_BOX,
	WEB_CLIENT,
	SMART_TV,
	OTHER
}
