package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.AppConfig;
import tv.perception.android.model.Terms;

/**
 * The terms purchases name; they replace the ones AppConfig holds.
 */
public class TermsResponse extends ApiResponse {

    @JsonProperty("terms")
    private ArrayList<Terms> terms;

    @Override
    public void afterProcess() {
        super.afterProcess();
        AppConfig.setTerms(terms);
    }
}
