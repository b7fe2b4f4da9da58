package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a colour picker's palette of colour strings, the chosen index and an outline colour
 * derived from that choice, plus an alignment that starts as center. setColors appends to the
 * palette from JSON, and setSelectedIndex copies the chosen palette entry into the outline colour.
 * The nested Color wraps one colour string, serialises it as a small JSON object and can resolve a
 * colour from the engine's constant store.
 */
public class ColorPickerProps extends PropsBase
{
    private List<String> colors = new ArrayList<>();
    /**
     * -1 means nothing is chosen.
     */
    private int selectedIndex = -1;
    private Color selectedOutlineColor;
    private String alignment = "center";

    /**
     * Clears the choice and its outline; the palette itself is kept.
     */
    @Override
    public void reset()
    {
        selectedIndex = -1;
        selectedOutlineColor = null;
    }

    /**
     * Takes either one string, appended as a single colour, or an array of strings, appended in
     * order. The array is read into a temporary list first, so a read failure partway leaves the
     * palette unchanged; such failures are rethrown as IllegalStateException. Repeated calls add
     * to, rather than replace, earlier colours.
     */
    public void setColors(JsonReader reader)
    {
        try
        {
            if (reader.peek().equals(JsonToken.STRING))
            {
                colors.add(reader.nextString());
                return;
            }

            reader.beginArray();

            List<String> parsed = new ArrayList<>();
            while (reader.hasNext())
            {
                parsed.add(reader.nextString());
            }

            reader.endArray();
            colors.addAll(parsed);
        }
        catch (IOException ex)
        {
            throw new IllegalStateException("Could not read colors", ex);
        }
    }

    public List<String> getColors()
    {
        return colors;
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
        // Keeps the outline colour in step with the new index.
        setSelectedOutlineColor();
    }

    /**
     * Updates the outline only for an index below the palette size; -1 or an index past the end
     * leaves the previous outline colour. With colours [red, blue], index 1 sets the outline to
     * blue.
     */
    private void setSelectedOutlineColor()
    {
        if (selectedIndex != -1 && selectedIndex < colors.size())
        {
            // The Color object is created once and reused on later selections.
            if (selectedOutlineColor == null)
                selectedOutlineColor = new Color();

            selectedOutlineColor.setColor(colors.get(selectedIndex));
        }
    }

    /**
     * Returns the outline as JSON text of the form {"color": ...}, or null when no valid index has
     * been chosen since the last reset.
     */
    public String getSelectedOutlineColor()
    {
        return selectedOutlineColor != null? selectedOutlineColor.toString(): null;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setAlignment(String alignment)
    {
        this.alignment = alignment;
    }

    public String getAlignment()
    {
        return this.alignment;
    }

    @Override
    public ValidationResult executeValidation()
    {
        return null;
    }

    @Override
    public String getOutputText()
    {
        return null;
    }

    public static class Color
    {
        public static final String CONTEXT = "context";
        public static final String COLOR = "color";

        private String color;

        /**
         * Strips every "#" from the given name, looks the result up in the engine's constant store
         * and parses the stored string as JSON, taking its color field; "#abc" is looked up as
         * "abc". If the stored text is not valid JSON or lacks color, the trace is printed and a
         * Color with a null value is returned.
         */
        public static Color getColor(String string, ColorPickerProps colorPickerProps)
        {
            Color color = new Color();

            String jsonString = (String) colorPickerProps.getEngine().getConstantStore().getFromStore(string.replace("#", ""));
            try
            {
                JSONObject object = new JSONObject(jsonString);
                color.setColor(object.getString(COLOR));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return color;
        }

        public void setColor(String color)
        {
            this.color = color;
        }

        private JSONObject parseContext(Map<String, Object> props)
        {
            JSONObject context = new JSONObject();
            for (String key : props.keySet())
            {
                try
                {
                    context.put(key, props.get(key));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return context;
        }

        /**
         * Wraps the value as a one-key JSON object under color.
         */
        @Override
        public String toString() {
            JSONObject object = new JSONObject();
            try
            {
                object.put(COLOR, color);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        /**
         * The raw colour string, without the JSON wrapper that toString adds.
         */
        public String getColorAsString()
        {
            return color;
        }
    }

    /**
     * Size names for the picker.
     */
    public class Size
    {
        public static final String SMALL = "small";
        public static final String LARGE = "large";
    }

    /**
     * Key names for picker styling values kept in the base context.
     */
    public class Context extends BaseContext
    {
        public static final String SELECTED_OUTLINE_COLOR = "selectedOutlineColor";
        public static final String BORDER_COLOR = "border";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String BORDER_RADIUS = "borderRadius";
    }
}
