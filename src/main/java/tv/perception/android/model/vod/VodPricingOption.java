package tv.perception.android.model.vod;

import android.content.Context;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Currency;

import app.util.DateTimeFormatUtil;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Campaign;

/**
 * One way to get a VOD title: rent it for a lease time at a price, or watch it through a package.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VodPricingOption implements Serializable {

    @JsonProperty("id")
    private String id;

    /** The package that includes the title, null for a single rental. */
    @JsonProperty("packageId")
    private String packageId;

    /** Whether the subscriber is in that package; null when the server does not say. */
    @JsonProperty("packageActive")
    private Boolean packageActive;

    @JsonProperty("purchased")
    private boolean purchased;

    /** Playable without a purchase step (free or included). */
    @JsonProperty("bypassPurchase")
    private boolean bypassPurchase;

    /** End of the rental in milliseconds, 0 when not rented or unlimited. */
    @JsonProperty("availableUntil")
    private long availableUntil;

    /** Rental length in milliseconds. */
    @JsonProperty("leaseTime")
    private long leaseTime;

    @JsonProperty("currency")
    private Currency currency;

    @JsonProperty("priceValue")
    private double priceValue;

    @JsonProperty("campaign")
    private Campaign campaign;

    public String getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    public Boolean isPackageActive() {
        return packageActive;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isBypassPurchase() {
        return bypassPurchase;
    }

    public long getAvailableUntil() {
        return availableUntil;
    }

    public long getLeaseTime() {
        return leaseTime;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    /**
     * The text of a buy button: "watch" once bought or free, else the price (the campaign price
     * when there is one).
     */
    public CharSequence getPricingText(Context context, TextView button, boolean availableInFuture) {
        if (purchased || bypassPurchase || priceValue == 0) {
            return context.getString(R.string.Watch);
        }
        CharSequence price = campaign != null
                ? campaign.getPrice(context, currency)
                : DateTimeFormatUtil.formatCurrency(currency, priceValue);
        return context.getString(R.string.PriceText).replace("${price}", price);
    }
}
