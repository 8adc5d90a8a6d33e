package app.requests;

import java.util.ArrayList;
import java.util.List;

import reactive.RequestBuilder;
import tv.perception.android.model.Package;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.PackagesResponse;

/**
 * The package list request: loads the account's packages from the server again (the response
 * stores them in AppConfig) and emits them.
 */
public class HttpRequestBuilder extends RequestBuilder<List<Package>> {

    @Override
    protected List<Package> execute() throws ApiException {
        PackagesResponse response = ApiClient.getPackages();
        if (response.getErrorType() != 0) {
            throw new ApiException(response);
        }
        return response.getPackages() != null ? response.getPackages() : new ArrayList<>();
    }
}
