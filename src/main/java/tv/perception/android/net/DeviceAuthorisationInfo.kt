/*
 * API response carrying the terms and price for authorising a device; it formats the price the
 * same way ApiDevice does.
 */
package tv.perception.android.net

import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Currency
import app.util.DecimalUtils
import app.util.NumberUtils

class DeviceAuthorisationInfo : ApiResponse() {

	@JsonProperty("termsId") var termsId: Int? = null
	@JsonProperty("priceCurrency") var priceCurrency: Currency? = null
	@JsonProperty("priceValue") var priceValue: Double? = null

	/**
	 * Null when either the currency or the value is missing.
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
