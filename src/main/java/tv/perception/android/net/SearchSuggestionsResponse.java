package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Search terms the server offers: suggestions for a typed term, or the trending ones.
 */
public class SearchSuggestionsResponse extends ApiResponse {

    @JsonProperty("terms")
    private ArrayList<String> terms;

    public ArrayList<String> getTerms() {
        return terms;
    }
}
