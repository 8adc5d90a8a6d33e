/*
 * Carries a campaign read from JSON: its kind (price or percent), a message and a number, which
 * getPrice turns into display text whose form depends on the kind.
 */
package tv.perception.android.model;

import android.content.Context;
import app.util.DateTimeFormatUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Currency;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Campaign implements Serializable {

    @JsonProperty("type")
    private Type type;
    @JsonProperty("message")
    private String message;
    @JsonProperty("value")
    private double value;

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public double getValue() {
        return value;
    }

    /**
     * The campaign's offer as text: the reduced price in the given currency, or the discount in
     * percent.
     */
    public CharSequence getPrice(Context context, Currency currency) {
        // A percent value is formatted for the default locale as a discount, so a value of 15
        // gives "-15 %"; any other type, a null one included, is shown as a currency amount.
        if (type == Type.PERCENT) {
            return "-" + DecimalFormat.getInstance().format(value) + " %";
        }
        return DateTimeFormatUtil.formatCurrency(currency, value);
    }

    public enum Type {
        PRICE,
        PERCENT
    }

}
