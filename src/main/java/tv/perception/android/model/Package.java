package tv.perception.android.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Currency;

import app.types.ProductType;
import app.util.DateTimeFormatUtil;
import items.ContentItem;

/**
 * A package the subscriber can subscribe to (channels, timeshift, a VOD catalogue...), with its
 * price per billing interval and the subscriber's state in it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Package implements ContentItem {

    @JsonProperty("id")
    private String id;

    @JsonProperty("productType")
    private ProductType productType;

    @JsonProperty("name")
    private String name;

    @JsonProperty("mediumName")
    private String mediumName;

    @JsonProperty("shortName")
    private String shortName;

    @JsonProperty("description")
    private String description;

    @JsonProperty("provider")
    private String provider;

    @JsonProperty("image")
    private ApiImage image;

    @JsonProperty("currency")
    private Currency currency;

    /** The price the subscriber pays per interval. */
    @JsonProperty("userPrice")
    private double userPrice;

    /** The billing interval in words, e.g. "month"; empty for a one-off price. */
    @JsonProperty("intervalDescription")
    private String intervalDescription;

    @JsonProperty("timeshiftHours")
    private int timeshiftHours;

    /** The subscriber is in the package. */
    @JsonProperty("active")
    private boolean active;

    /** The subscriber pays for it (it was not included for free). */
    @JsonProperty("billed")
    private boolean billed;

    /** Unsubscribed, active until the end of the billed period. */
    @JsonProperty("canceled")
    private boolean canceled;

    /** The subscriber may subscribe or unsubscribe in the app. */
    @JsonProperty("modifiable")
    private boolean modifiable;

    @JsonProperty("campaign")
    private Campaign campaign;

    @JsonProperty("termsId")
    private String termsId;

    @JsonProperty("subscribeButton")
    private SubscribeButton subscribeButton;

    @JsonProperty("subscription")
    private Subscription subscription;

    @JsonProperty("included")
    private Included included;

    public String getId() {
        return id;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getMediumName() {
        return TextUtils.isEmpty(mediumName) ? name : mediumName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    public String getProvider() {
        return provider;
    }

    public String getImageUrl() {
        return image != null ? image.getUrl() : null;
    }

    public int getImageAverageColor() {
        return image != null ? image.getResolvedAverageColor() : Color.BLACK;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getUserPrice() {
        return userPrice;
    }

    public String getIntervalStringDescription() {
        return intervalDescription;
    }

    /**
     * The price with its currency; with {@code perInterval}, followed by "/" and the interval.
     */
    public String getPriceString(boolean perInterval) {
        String price = DateTimeFormatUtil.formatCurrency(currency, userPrice);
        return perInterval && !TextUtils.isEmpty(intervalDescription) ? price + " / " + intervalDescription : price;
    }

    public String getPricePerIntervalString() {
        return getPriceString(true);
    }

    public int getTimeshiftHours() {
        return timeshiftHours;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBilled() {
        return billed;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean canModifySubscription() {
        return modifiable;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public boolean hasCampaign() {
        return campaign != null;
    }

    public String getTermsId() {
        return termsId;
    }

    public SubscribeButton getSubscribeButton() {
        return subscribeButton;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public Included getIncluded() {
        return included;
    }

    /** The subscriber's subscription to the package. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Subscription implements java.io.Serializable {

        /** The date up to which the subscription is paid, as the server formats dates. */
        @JsonProperty("billedUntil")
        private String billedUntil;

        public String getBilledUntil() {
            return billedUntil;
        }
    }

    /** What the package includes. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Included implements java.io.Serializable {

        @JsonProperty("tvChannels")
        private int tvChannels;

        public int getTvChannels() {
            return tvChannels;
        }
    }
}
