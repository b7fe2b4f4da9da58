/*
 * Describes one node: an id, a list of Control objects, and a context map of layout and style
 * values read from JSON. getControls sorts the list in place by numeric control id on every call.
 * setContext fills the map from a JSON object, keeping the border colour and background as strings
 * and reading every other key as an int. The NODE_* constants name keys of that map.
 */
package com.ixnotec.richengine.store.nodestore;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Node implements Serializable {
    private String id;
    public static final String NODE_NAME = "node.name";
    public static final String ID = "id";
    public static final String CONTEXT = "context";
    /**
     * Public and mutable. setContext writes it, and getContext and hasContext read it.
     */
    public Map<String, Object> properties;


    public static final String NODE_MARGIN_RIGHT = "widgetMarginRight";
    public static final String NODE_MARGIN_LEFT = "widgetMarginLeft";
    public static final String NODE_PADDING = "widgetContainerPadding";
    public static final String NODE_RIGHT_PADDING = "widgetContainerRightPadding";
    public static final String NODE_LEFT_PADDING = "widgetContainerLeftPadding";
    public static final String NODE_TOP_PADDING = "widgetContainerTopPadding";
    public static final String NODE_BOTTOM_PADDING = "widgetContainerBottomPadding";

    public static final String NODE_BORDER_COLOR = "widgetContainerBorderColor";
    public static final String NODE_BORDER_RADIUS = "widgetContainerBorderRadius";
    public static final String NODE_BACKGROUND = "widgetContainerBackgroundColor";


    private ArrayList<Control> controls;


    /**
     * Orders controls by numeric id. A null id sorts after every non-null id and compares equal to
     * another null id, and a non-numeric id
     * throws NumberFormatException.
     */
    private static class SortControl implements Comparator<Control> {
        @Override
        public int compare(Control o1, Control o2) {
            if (o1.getId() == null || o2.getId() == null) {
                return o1.getId() == null ? (o2.getId() == null ? 0 : 1) : -1;
            }
            // Ids compare as numbers, so ids "10", null and "2" sort as 2, 10, null, whereas
            // string order would put "10" before "2".
            return Integer.compare(Integer.parseInt(o1.getId()), Integer.parseInt(o2.getId()));
        }
    }

    public Node() {
        this.controls = new ArrayList<>();
        this.properties = new HashMap<>();
    }

    public ArrayList<Control> getControls() {
        // The sort runs in place and returns the internal list, so controls added through it or
        // through addControl are ordered on the next call.
        Collections.sort(controls, new SortControl());
        return controls;
    }

    public void addControl(Control control) {
        this.controls.add(control);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private void setProperty(String key, Object property) {
        properties.put(key, property);
    }

    public Object getContext(String key) {
        return properties.get(key);
    }

    public boolean hasContext(String key) {
        return properties.containsKey(key);
    }


    public void setContext(JsonReader reader) throws IOException {

        // The reader must be positioned at the start of an object, and the whole object, including
        // its closing brace, is consumed.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Only the border colour and background keys are read as strings; every other value
            // must be a JSON number that fits an int or nextInt throws. For example, a padding of
            // 8 is stored as Integer 8.
            switch (name) {
                case NODE_BORDER_COLOR:
                case NODE_BACKGROUND:
                    setProperty(name, reader.nextString());
                    break;
                default:
                    setProperty(name, reader.nextInt());
                    break;
            }
        }
        reader.endObject();

    }


}
