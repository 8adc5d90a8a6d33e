package tv.perception.android.net;

/**
 * A failed ApiClient answer thrown to callers that work with exceptions instead of responses.
 */
public class ApiException extends Exception {

    private final int errorCode;
    private final ApiResponse.ErrorDetails errorDetails;

    public ApiException(ApiResponse response) {
        super(response.getError() != null ? response.getError().getMessage() : null);
        this.errorCode = response.getErrorType();
        this.errorDetails = response.getError();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ApiResponse.ErrorDetails getErrorDetails() {
        return errorDetails;
    }
}
