package tv.perception.android.model.apiShow;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the parts of a show that the detail screens list, null-safe.
 */
public final class ApiShowMapper {

    private ApiShowMapper() {
    }

    /**
     * The show's ratings, first source first; empty when there is no show or no rating.
     */
    public static List<ApiRating> getAllRatings(ApiShow show) {
        return show != null && show.getRatings() != null ? show.getRatings() : new ArrayList<>();
    }

    /**
     * The show's languages separated by commas, empty when none.
     */
    public static String getLanguagesString(ApiShow show) {
        return show != null && show.getLanguages() != null ? TextUtils.join(", ", show.getLanguages()) : "";
    }
}
