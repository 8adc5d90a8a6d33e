/*
 * A push message as read by Jackson, with no setters. Unknown keys are skipped at both levels.
 */
package tv.perception.android.net.push.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A JSON-RPC 2.0 message received over the push web socket.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RpcResponse implements Serializable {

    /**
     * An Integer, so a message without an id (a server notification) leaves it null rather than 0.
     */
    @JsonProperty("id")
    private Integer id;
    /**
     * Kept as a plain Object, so its shape depends on the method called. A message carries either
     * result or error.
     */
    @JsonProperty("result")
    private Object result;
    /**
     * Null on success.
     */
    @JsonProperty("error")
    private RpcError error;

    public Integer getId() {
        return id;
    }

    public Object getResult() {
        return result;
    }

    public RpcError getError() {
        return error;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RpcError implements Serializable {

        /**
         * Defaults to 0 when the code key is absent.
         */
        @JsonProperty("code")
        private int code;

        @JsonProperty("message")
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

}
