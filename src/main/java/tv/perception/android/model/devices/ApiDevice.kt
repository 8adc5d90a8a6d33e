/*
 * Holds one device record mapped from JSON by Jackson, including its price, and turns that price
 * into display text when both the currency and the amount are present.
 */
package tv.perception.android.model.devices

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Currency
import items.ContentItem
import app.util.DecimalUtils
import app.util.NumberUtils

class ApiDevice : ContentItem {

	@JsonProperty("id") var id: Int? = 0
	@JsonProperty("name") var name: String? = null
	@JsonProperty("lastIp") var lastIp: String? = null
	@JsonProperty("lastProfileGuid") var lastProfileGuid: Long? = null
	@JsonProperty("lastActiveTime") var lastActiveTime: Long? = null
	@JsonProperty("type") var type: DeviceType? = null
	@JsonProperty("authenticationType") var authenticationType: AuthenticationType? = null
	@JsonProperty("termsId") var termsId: Int? = null
	@JsonProperty("priceCurrency") var priceCurrency: Currency? = null
	@JsonProperty("priceValue") var priceValue: Double? = null

	/**
	 * Returns null unless both currency and value are set; otherwise it formats the value with the
	 * decimal count that DecimalUtils picks for it.
	 */
	fun getPriceText(): String? =
		priceCurrency?.let { currency ->
			val value = priceValue
			if (value != null)
				NumberUtils.formatPrice(currency, value, DecimalUtils.getDecimals(value))
			else
				null
		}
}
