package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in answers the calls ApiClient makes, over HTTP on 127.0.0.1. */
public class BackendTest {

    private final OkHttpClient client = new OkHttpClient();
    private final ObjectMapper json = new ObjectMapper();
    private Backend backend;
    private String url;
    private String session;

    @Before
    public void start() throws Exception {
        backend = new Backend();
        url = backend.start(0);
        Backend.billingPaid = false;
    }

    @After
    public void stop() {
        backend.stop();
    }

    private JsonNode call(String name, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(url + "/" + name)
                .post(RequestBody.create(body, MediaType.get("application/json")));
        if (session != null) {
            request.header("X-Session-Token", session);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return json.readTree(response.body().string());
        }
    }

    private void login() throws Exception {
        session = call("login", "{\"username\":\"demo\",\"password\":\"demo1234\"}").get("sessionToken").asText();
        call("getProfile", "{\"profileGuid\":1}");
    }

    @Test
    public void wrongPasswordIsWrongCredentials() throws Exception {
        assertEquals(15, call("login", "{\"username\":\"demo\",\"password\":\"nope\"}").get("errorType").asInt());
        assertEquals(26, call("listProfiles", "{}").get("errorType").asInt());
    }

    @Test
    public void addedProfileIsListed() throws Exception {
        login();
        long guid = call("addProfile", "{\"name\":\"Grandpa\",\"password\":\"demo1234\"}").get("profileGuid").asLong();
        call("setProfileName", "{\"profileGuid\":" + guid + ",\"name\":\"Grandma\"}");
        assertTrue(call("listProfiles", "{}").get("profiles").toString().contains("\"guid\":" + guid + ",\"name\":\"Grandma\""));
    }

    @Test
    public void epgCoversTheAskedChannelsAndWindow() throws Exception {
        JsonNode entries = call("getEpg", "{\"positions\":[{\"channelIds\":[1,2],\"start\":36000000,\"end\":43200000}],\"details\":0}").get("entries");
        for (JsonNode epg : entries) {
            assertTrue(epg.get("end").asLong() > 36000000 && epg.get("start").asLong() < 43200000);
        }
        assertTrue(entries.toString().contains("\"channelId\":1") && entries.toString().contains("\"channelId\":2"));
    }

    @Test
    public void deviceNeedsAnIssuedCode() throws Exception {
        login();
        assertEquals(64, call("authorizeDevice", "{\"code\":\"000\"}").get("errorType").asInt());
        assertEquals(0, call("authorizeDevice", "{\"code\":\"" + backend.issueDeviceCode("Bedroom TV", "SMART_TV") + "\"}").get("errorType").asInt());
        JsonNode device = call("listDevices", "{}").get("devices").get(1);
        call("renameDevice", "{\"deviceId\":" + device.get("id") + ",\"name\":\"Attic TV\"}");
        assertEquals("Attic TV", call("listDevices", "{}").get("devices").get(1).get("name").asText());
        call("deauthorizeDevice", "{\"deviceId\":" + device.get("id") + "}");
        assertEquals(1, call("listDevices", "{}").get("devices").size());
    }

    @Test
    public void scheduleIsListedAndPurchaseUnpaid() throws Exception {
        login();
        long start = System.currentTimeMillis() + 3600000;
        int id = call("addSchedule", "{\"schedule\":{\"channelId\":1,\"name\":\"News\",\"startTime\":" + start
                + ",\"endTime\":" + (start + 1800000) + "}}").get("scheduleId").asInt();
        assertEquals(id, call("listSchedules", "{}").get("schedules").get(0).get("id").asInt());
        String purchase = "{\"contentId\":201,\"pricingOptionId\":\"rent-201\",\"password\":\"demo1234\"}";
        assertEquals(57, call("purchaseVod", purchase).get("errorType").asInt());
        Backend.billingPaid = true;
        assertEquals(0, call("purchaseVod", purchase).get("errorType").asInt());
    }

    @Test
    public void pushSocketReceivesAMessage() throws Exception {
        CountDownLatch received = new CountDownLatch(1);
        WebSocket socket = client.newWebSocket(new Request.Builder().url(url + "/push").build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                backend.push("{\"jsonrpc\":\"2.0\",\"result\":\"hello\"}");
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.countDown();
            }
        });
        assertTrue(received.await(5, TimeUnit.SECONDS));
        socket.close(1000, null);
    }
}
