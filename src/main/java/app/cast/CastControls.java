/*
 * Builds JSON command messages for the cast receiver and sends them on the app's namespace,
 * through the session CastSession reports as current. Every message starts from command(), which
 * sets the command name, and the loaders add content type, id, position and options. Only a LOAD
 * or STOP that was actually sent changes the remote-playing flag. Sending also registers a reply
 * callback once per session object; it parses each reply into ReceiverModel and passes it to the
 * active player if that player is a ChromecastPlayer.
 */
package app.cast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import app.player.cast.ChromecastPlayer;
import app.util.Logger;
import tv.perception.android.chromecast.models.ReceiverModel;
import tv.perception.android.player.PlayerController;

/**
 * Commands to the cast receiver, sent as JSON messages on the app's channel of the connected
 * Cast session; the receiver's status messages go to the ChromecastPlayer that plays.
 */
public final class CastControls {

    /**
     * Used both for sending commands and for the reply callback, so replies are read only on the
     * same channel the commands use.
     */
    public static final String NAMESPACE = "urn:x-cast:tv.perception.android";

    /**
     * Fields of a status reply that ReceiverModel lacks are ignored instead of failing the whole
     * parse.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The session the callback was last registered on; it is compared by identity, so a new
     * session object gets its own registration.
     */
    private static com.google.android.gms.cast.framework.CastSession listenedSession;

    private CastControls() {
    }

    public static void castLive(int channelId, long position, JSONObject options) {
        cast("LIVE", channelId, position, options, CastSession.CastMediaKind.VIDEO);
    }

    public static void castRadio(int channelId, long position, JSONObject options) {
        cast("RADIO", channelId, position, options, CastSession.CastMediaKind.AUDIO);
    }

    public static void castVod(int contentId, long position, JSONObject options) {
        cast("VOD", contentId, position, options, CastSession.CastMediaKind.VIDEO);
    }

    public static void castPvr(int contentId, long position, JSONObject options) {
        cast("PVR", contentId, position, options, CastSession.CastMediaKind.VIDEO);
    }

    private static void cast(String type, int id, long position, JSONObject options,
                             CastSession.CastMediaKind kind) {
        JSONObject message = command("LOAD");
        // A JSONException is only logged, and the message is still sent with whatever fields were
        // set.
        try {
            message.put("contentType", type);
            message.put("id", id);
            message.put("position", position);
            message.put("options", options != null ? options : new JSONObject());
        } catch (JSONException e) {
            Logger.log("[CAST] " + e);
        }
        // send returns true once the message is handed to the session, not when the receiver
        // confirms it. Remote playing is therefore marked on hand-off, and with no connected
        // session the flag stays as it was.
        if (send(message)) {
            CastSession.setRemotePlaying(true, kind);
        }
    }

    public static void pause() {
        send(command("PAUSE"));
    }

    public static void resume() {
        send(command("PLAY"));
    }

    public static void stop() {
        // Passes null for the kind, so the last media kind is kept while the flag is cleared.
        if (send(command("STOP"))) {
            CastSession.setRemotePlaying(false, null);
        }
    }

    public static void seek(long position) {
        JSONObject message = command("SEEK");
        try {
            message.put("position", position);
        } catch (JSONException e) {
            Logger.log("[CAST] " + e);
        }
        send(message);
    }

    public static void requestStatus() {
        send(command("GET_STATUS"));
    }

    public static void selectAudioTrack(int trackId, String iso) {
        selectTrack("SELECT_AUDIO", trackId, iso);
    }

    public static void selectSubtitleTrack(int trackId, String iso) {
        selectTrack("SELECT_SUBTITLES", trackId, iso);
    }

    private static void selectTrack(String command, int trackId, String iso) {
        JSONObject message = command(command);
        try {
            message.put("trackId", trackId);
            message.put("language", iso);
        } catch (JSONException e) {
            Logger.log("[CAST] " + e);
        }
        send(message);
    }

    private static JSONObject command(String name) {
        JSONObject message = new JSONObject();
        try {
            message.put("command", name);
        } catch (JSONException e) {
            Logger.log("[CAST] " + e);
        }
        return message;
    }

    /** Returns false when no session is connected. */
    private static boolean send(JSONObject message) {
        com.google.android.gms.cast.framework.CastSession session = CastSession.getCurrentSession();
        if (session == null || !session.isConnected()) {
            return false;
        }
        // The callback is registered before the message goes out, so the receiver's answer, such
        // as a status reply, can reach onMessage.
        listen(session);
        session.sendMessage(NAMESPACE, message.toString());
        return true;
    }

    private static void listen(com.google.android.gms.cast.framework.CastSession session) {
        if (session == listenedSession) {
            return;
        }
        try {
            session.setMessageReceivedCallbacks(NAMESPACE, (device, namespace, text) -> onMessage(text));
            listenedSession = session;
        } catch (java.io.IOException e) {
            Logger.log("[CAST] cannot listen: " + e);
        }
    }

    private static void onMessage(String text) {
        try {
            ReceiverModel status = MAPPER.readValue(text, ReceiverModel.class);
            // A reply that arrives while the current player is not a ChromecastPlayer is dropped.
            if (PlayerController.getInstance().getPlayer() instanceof ChromecastPlayer) {
                ((ChromecastPlayer) PlayerController.getInstance().getPlayer()).onReceiverStatus(status);
            }
        } catch (java.io.IOException e) {
            Logger.log("[CAST] bad status: " + e);
        }
    }
}
