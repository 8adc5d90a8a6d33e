package tv.perception.android.model.apiShow;

import android.content.Context;
import android.text.TextUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * A rating of a show from one source (an agency or a site), e.g. 7.9 of 10.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiRating implements Serializable {

    @JsonProperty("source")
    private String source;
    @JsonProperty("value")
    private double value;
    @JsonProperty("maxValue")
    private double maxValue;

    public String getSource() {
        return source;
    }

    public double getValue() {
        return value;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * The rating in short, e.g. "7.9/10"; with its source in front when it has one.
     */
    public static String getRatingShort(Context context, ApiRating rating) {
        NumberFormat format = NumberFormat.getInstance(context.getResources().getConfiguration().getLocales().get(0));
        format.setMaximumFractionDigits(1);
        String value = format.format(rating.value);
        if (rating.maxValue > 0) {
            value += "/" + format.format(rating.maxValue);
        }
        return TextUtils.isEmpty(rating.source) ? value : rating.source + " " + value;
    }

}
