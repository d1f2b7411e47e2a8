/* Stand-in for Google Analytics v3, which is not served here (see README): plain, events are logged. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> map = new HashMap<>();

    /**
     * In this stub set is private, whereas the library's MapBuilder offers a public set so callers
     * can add fields of their own. Here only the two factory methods can fill the map.
     */
    private MapBuilder set(String key, Object value) {
        if (value != null) map.put(key, String.valueOf(value));
        return this;
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", value);
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder().set("&t", "exception").set("&exd", description).set("&exf", fatal);
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
