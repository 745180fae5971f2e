/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry here serves: builds an event
 * hit's fields as a map.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // These keys are readable names, whereas the real MapBuilder uses Fields keys such as
        // "&ec".
        builder.fields.put("hitType", "event");
        builder.fields.put("eventCategory", category);
        builder.fields.put("eventAction", action);
        builder.fields.put("eventLabel", label);
        if (value != null) {
            builder.fields.put("eventValue", value.toString());
        }
        return builder;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<>(fields);
    }
}
