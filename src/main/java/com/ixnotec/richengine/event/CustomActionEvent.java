/*
 * Holds the data of a custom action raised by the engine: an object name, a display message, a map
 * of parsed values and a map of custom values that can be filled straight from a JsonReader. When
 * the custom values are read from JSON, each member of the object becomes one map entry. Scalars
 * are kept as their plain text, and nested arrays or objects are rebuilt into compact JSON text.
 * getValue handles the first token of a member and hands nested content to getJsonArrayAsString,
 * which walks the reader with a stack of open brackets until the outer one closes, calling setName
 * and escape for keys and string values.
 */
package com.ixnotec.richengine.event;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Stack;

@SuppressWarnings("serial")
public class CustomActionEvent implements Serializable {

    String customObjectName;
    public static final String CONSTANTS = "constants";
    HashMap<String, String> customValues;

    public static final String RECEIPT = "receipt";
    /**
     * Starts as an empty string, so the getter gives "" rather than null until a message is set.
     */
    String displayMessage = "";

    public String getCustomObjectName() {
        return customObjectName;
    }

    public void setCustomObjectName(String customObjectName) {
        this.customObjectName = customObjectName;
    }

    public HashMap<String, String> getCustomValues() {
        return customValues;
    }

    public void setCustomValues(HashMap<String, String> customValues) {
        this.customValues = customValues;
    }

    /**
     * Expects the reader to be positioned at the start of a JSON object and replaces any earlier
     * map with a fresh one; a repeated key keeps the value read last. After endObject the reader
     * sits just past the object, so the caller can keep reading from it.
     */
    public void setCustomValues(JsonReader reader) throws IOException {
        reader.beginObject();
        customValues = new HashMap<>();
        while (reader.hasNext()) {
            customValues.put(reader.nextName(), getValue(reader));
        }
        reader.endObject();
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    /**
     * Strings and numbers come back as their raw text without quotes or escaping, booleans as
     * "true" or "false", and JSON null as the four-letter text "null". Only nested arrays and
     * objects go through the stack walk below.
     */
    private String getValue(JsonReader reader) throws IOException {
        if (reader.peek().equals(JsonToken.STRING) || reader.peek().equals(JsonToken.NUMBER)) {
            return reader.nextString();
        }
        if (reader.peek().equals(JsonToken.BOOLEAN)) {
            return String.valueOf(reader.nextBoolean());
        }
        if (reader.peek().equals(JsonToken.NULL)) {
            reader.nextNull();
            return "null";
        }

        // The stack holds one entry per open array or object, and the walk stops when it empties,
        // that is, when the bracket opened here is closed.
        Stack<JsonToken> stack = new Stack<>();
        StringBuilder stringBuilder = new StringBuilder();

        if (reader.peek().equals(JsonToken.NAME)) {
            stringBuilder.append("\"");
            stringBuilder.append(reader.nextName());
            stringBuilder.append("\"");
        }

        if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
            stack.push(JsonToken.BEGIN_ARRAY);
            stringBuilder.append("[");
            reader.beginArray();
            getJsonArrayAsString(reader, stack, stringBuilder);
            Log.i("@@@", stringBuilder.toString());
        }

        if (reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
            stack.push(JsonToken.BEGIN_OBJECT);
            stringBuilder.append("{");
            reader.beginObject();
            getJsonArrayAsString(reader, stack, stringBuilder);
            Log.i("@@@", stringBuilder.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Each nested scalar and each closed container is written with a trailing comma, and the comma
     * before a closing bracket is dropped, so no separator logic is needed between items. For
     * {"a":[1,true]} the builder gets {, then "a":, then [, then 1, and true, each with a comma.
     * The ] comes after removing the last comma, followed by a comma because the object is still
     * open. The } comes after removing that comma, ending as {"a":[1,true]}. An empty array gives
     * [] because the character before the close is [ and nothing is removed.
     */
    private void getJsonArrayAsString(JsonReader reader, Stack<JsonToken> stack, StringBuilder stringBuilder) throws IOException {
        while (!stack.isEmpty()) {
            switch (reader.peek()) {
                case NAME:
                    setName(reader, stringBuilder);
                    break;
                case BEGIN_ARRAY:
                    if (stringBuilder.charAt(stringBuilder.length() - 1) == '"')
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    stack.push(JsonToken.BEGIN_ARRAY);
                    stringBuilder.append("[");
                    reader.beginArray();
                    break;
                case END_ARRAY:
                    if (stringBuilder.charAt(stringBuilder.length() - 1) == ',')
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    stringBuilder.append("]");
                    // Popping before the emptiness check means the outermost close adds no comma,
                    // so the built text ends in its bracket.
                    stack.pop();
                    reader.endArray();
                    if (!stack.isEmpty())
                        stringBuilder.append(",");
                    break;
                case BOOLEAN:
                    stringBuilder.append(reader.nextBoolean());
                    stringBuilder.append(",");
                    break;
                case STRING:
                    stringBuilder.append("\"");
                    // Unlike top-level strings, nested strings are quoted and escaped so the
                    // result stays valid JSON text.
                    stringBuilder.append(escape(reader.nextString()));
                    stringBuilder.append("\",");
                    break;
                case NULL:
                    reader.nextNull();
                    stringBuilder.append("null,");
                    break;
                case BEGIN_OBJECT:
                    if (stringBuilder.charAt(stringBuilder.length() - 1) == '"')
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    stack.push(JsonToken.BEGIN_OBJECT);
                    stringBuilder.append("{");
                    reader.beginObject();
                    break;
                case END_OBJECT:
                    if (stringBuilder.charAt(stringBuilder.length() - 1) == ',')
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    stringBuilder.append("}");
                    stack.pop();
                    reader.endObject();
                    if (!stack.isEmpty())
                        stringBuilder.append(",");
                    break;
                case NUMBER:
                    stringBuilder.append(reader.nextString());
                    stringBuilder.append(",");
            }
        }
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    /**
     * Writes the key quoted and escaped, followed by a colon, so the next value is appended
     * directly after it.
     */
    private void setName(JsonReader reader, StringBuilder stringBuilder) throws IOException {
        stringBuilder.append("\"");
        stringBuilder.append(escape(reader.nextName()));
        stringBuilder.append("\"");
        stringBuilder.append(":");
    }

    HashMap<String, String> parsedValues;

    public HashMap<String, String> getParsedValues() {
        return parsedValues;
    }

    public void setParsedValues(HashMap<String, String> parsedValues) {
        this.parsedValues = parsedValues;
    }

}
