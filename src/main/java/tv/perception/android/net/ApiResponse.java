package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The answer to one ApiClient call. errorType 0 means success; any other value comes with an
 * error carrying the server's message and the name of the argument it refers to. Negative types
 * are set by the client itself (-1010: the server could not be reached).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse implements Serializable {

    /**
     * The error part of a failed answer.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ErrorDetails implements Serializable {
        @JsonProperty("message")
        private String message;
        @JsonProperty("argumentReference")
        private String argumentReference;

        public ErrorDetails() {
        }

        public ErrorDetails(String message, String argumentReference) {
            this.message = message;
            this.argumentReference = argumentReference;
        }

        public String getMessage() {
            return message;
        }

        public String getArgumentReference() {
            return argumentReference;
        }
    }

    @JsonProperty("errorType")
    private int errorType;

    @JsonProperty("error")
    private ErrorDetails error;

    private boolean skipErrorHandling;

    public int getErrorType() {
        return errorType;
    }

    public ErrorDetails getError() {
        return error;
    }

    /**
     * Sets the error of an answer the client makes up itself (no connection, cancelled call).
     */
    public void setError(int errorType, String message) {
        this.errorType = errorType;
        this.error = new ErrorDetails(message, null);
    }

    /**
     * True when the caller should show nothing for this error, e.g. the call was cancelled.
     */
    public boolean isSkipErrorHandling() {
        return skipErrorHandling;
    }

    public void setSkipErrorHandling(boolean skipErrorHandling) {
        this.skipErrorHandling = skipErrorHandling;
    }

    /**
     * Called by ApiClient once a successful answer has been read; subclasses store what they carry.
     */
    public void afterProcess() {
    }
}
