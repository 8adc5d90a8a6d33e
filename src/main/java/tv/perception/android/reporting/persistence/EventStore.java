package tv.perception.android.reporting.persistence;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.Logger;
import tv.perception.android.App;

/**
 * The analytics events waiting to be sent, kept in order in a file of the app's storage, so they
 * survive until an upload succeeds. Each event is its name, its time (milliseconds since the
 * epoch) and its parameters.
 */
public class EventStore {

    private static final Object LOCK = new Object();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private File getFile() {
        return new File(App.getAppContext().getFilesDir(), "events.json");
    }

    /**
     * Appends an event to the file.
     */
    public void add(String name, Map<String, Object> params) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("name", name);
        event.put("time", System.currentTimeMillis());
        event.put("params", params != null ? params : new LinkedHashMap<>());
        synchronized (LOCK) {
            List<Map<String, Object>> events = getEvents();
            events.add(event);
            write(events);
        }
    }

    /**
     * @return the stored events, oldest first; none when the file is missing or unreadable.
     */
    public List<Map<String, Object>> getEvents() {
        synchronized (LOCK) {
            File file = getFile();
            if (!file.exists()) {
                return new ArrayList<>();
            }
            try {
                return MAPPER.readValue(file, new TypeReference<List<Map<String, Object>>>() {
                });
            } catch (IOException e) {
                Logger.log("[EVENT][STORE] read failed: " + e);
                return new ArrayList<>();
            }
        }
    }

    /**
     * Drops the count oldest events, the ones that were sent.
     */
    public void remove(int count) {
        synchronized (LOCK) {
            List<Map<String, Object>> events = getEvents();
            write(new ArrayList<>(events.subList(Math.min(count, events.size()), events.size())));
        }
    }

    private void write(List<Map<String, Object>> events) {
        try {
            MAPPER.writeValue(getFile(), events);
        } catch (IOException e) {
            Logger.log("[EVENT][STORE] write failed: " + e);
        }
    }
}
