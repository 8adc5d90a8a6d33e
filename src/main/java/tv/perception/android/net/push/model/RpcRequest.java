/*
 * Built by setting method, params and, for a call, an id, then written by Jackson. NON_NULL drops
 * null fields from the output, so leaving id unset yields a notification.
 */
package tv.perception.android.net.push.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * A JSON-RPC 2.0 request sent over the push web socket; a notification has no id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RpcRequest implements Serializable {

    /**
     * Fixed to "2.0" with no setter, so every request carries the protocol version.
     */
    @JsonProperty("jsonrpc")
    private String jsonrpc = "2.0";
    /**
     * An Integer rather than an int, so it can stay null and be omitted. An int would always write
     * an id of 0.
     */
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("method")
    private String method;
    /**
     * Written as a JSON object of named parameters. When left null, the params key is omitted.
     */
    @JsonProperty("params")
    private Map<String, Object> params;

    public String getJsonrpc() {
        return jsonrpc;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

}
