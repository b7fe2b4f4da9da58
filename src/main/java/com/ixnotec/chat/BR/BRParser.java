/*
 * Parses the business-rules JSON on a background thread into a list of rules and a constants
 * table, then reports success (status 200) or failure (status 500) on the main thread.
 * doInBackground walks the top-level "business" object, sending "constants" to parseConstants and
 * each "business-rule" (one object or an array) to parseRules. parseRules relies on parseEvent and
 * getEvent for the "when" part, parseAbstractCondition for nested conditions, and getDatum and
 * getData for action data. Unknown keys are skipped at every level. Results build up in the rules
 * and constants fields, which callers read once the task has run; listeners are held weakly, so a
 * collected listener is never called.
 */
package com.ixnotec.chat.BR;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.BR.BRPojo.AbstractCondition;
import com.ixnotec.chat.BR.BRPojo.AbstractEventType;
import com.ixnotec.chat.BR.BRPojo.Action;
import com.ixnotec.chat.BR.BRPojo.BusinessRuleType;
import com.ixnotec.chat.BR.BRPojo.ConditionType;
import com.ixnotec.chat.BR.BRPojo.Constants;
import com.ixnotec.chat.BR.BRPojo.CustomEvent;
import com.ixnotec.chat.BR.BRPojo.Event;
import com.ixnotec.chat.BR.BRPojo.Events;
import com.ixnotec.chat.Responses.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BRParser extends AsyncTask<InputStream, Void, Boolean> {


    /**
     * Filled in document order by parseRules; FetchBRJson reads this field directly.
     */
    List<BusinessRuleType> rules = new ArrayList<>();
    Constants constants = new Constants();
    /**
     * Weak references keep the parser from holding the listeners, and whatever they reference,
     * alive while parsing runs.
     */
    WeakReference<OnErrorListener> errorRef;
    WeakReference<OnSuccessListener<Response>> successRef;

    public BRParser(OnSuccessListener<Response> success, OnErrorListener error) {
        errorRef = new WeakReference<>(error);
        successRef = new WeakReference<>(success);
    }

    @Override
    protected Boolean doInBackground(InputStream... params) {
        // Only the first stream passed to execute is parsed.
        InputStream in = params[0];
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("business")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String bName = reader.nextName();
                        if (bName.equals("constants")) {
                            parseConstants(reader);
                        } else if (bName.equals("rules")) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String element = reader.nextName();
                                if (element.equals("business-rule")) {
                                    // A rule may be given as a single object or as an array of
                                    // rule objects; both forms end up as entries in rules.
                                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            parseRules(reader);
                                        }
                                        reader.endArray();
                                    } else {
                                        parseRules(reader);
                                    }
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Reached only when the whole document parsed; rules added before a later failure stay
            // in the list even though false is returned.
            return true;
        } catch (IOException ex) {
            Log.e("Nuance BREngine", ex.getMessage());
        } catch (IllegalStateException ex) {
            Log.e("Nuance BREngine", ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e("Nuance BREngine", ex.getMessage());
        } finally {
            // Closing the reader also closes the wrapped stream, on success and failure alike.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("Nuance BREngine", e.getMessage());
                }
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        // Both outcomes send a fresh Response carrying only a status code: 200 for a full parse,
        // 500 otherwise.
        if(status){
            Response resp = new Response();
            resp.setStatusCode(200);
            if(successRef.get() != null)
                successRef.get().onResponse(resp);
        } else {
            Response resp = new Response();
            resp.setStatusCode(500);
            OnErrorListener eListner = errorRef.get();
            if(eListner != null)
                eListner.onErrorResponse(resp);
        }
    }


    /**
     * Each key under "constants" is a type label whose value is a constant object or an array of
     * them.
     */
    private void parseConstants(JsonReader reader) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            String type = reader.nextName();
            getConstant(type, reader);
        }
        reader.endObject();
    }

    /**
     * The type label decides how "content" is read: a label containing "boolean" reads a boolean,
     * one containing "number" reads an int, anything else a string. For example, type
     * "number-constants" with {"name":"max","content":3} stores max as 3. Arrays recurse with the
     * same label; a constant with no name is stored under "", and one with no content gets "".
     */
    private void getConstant(String type, JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                getConstant(type, reader);
            }
            reader.endArray();
        } else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            String constantName = "";
            Object value = "";
            reader.beginObject();
            while (reader.hasNext()) {
                String pName = reader.nextName();
                if (pName.equals("name")) {
                    constantName = reader.nextString();
                } else if (pName.equals("content")) {
                    if (type.contains("boolean")) {
                        value = reader.nextBoolean();
                    } else if (type.contains("number")) {
                        value = reader.nextInt();
                    } else {
                        value = reader.nextString();
                    }
                } else {
                    reader.skipValue();
                }
            }
            constants.setConstants(constantName, value);
            reader.endObject();
        }
    }

    /**
     * id, priority and q-threshold are read with nextString and then parsed, so both a JSON number
     * such as 7 and the string "7" are accepted.
     */
    public void parseRules(JsonReader reader) throws IOException {

        reader.beginObject();
        BusinessRuleType rule = new BusinessRuleType();
        while (reader.hasNext()) {
            String pName = reader.nextName();
            if (pName.equals("id")) {
                rule.setId(Integer.parseInt(reader.nextString()));
            } else if (pName.equals("active")) {
                rule.setActive(reader.nextBoolean());
            } else if (pName.equals("priority")) {
                rule.setPriority(Integer.parseInt(reader.nextString()));
            } else if (pName.equals("q-threshold")) {
                rule.setQThreshold(Double.parseDouble(reader.nextString()));
            } else if (pName.equals("condition")) {
                reader.beginObject();


                ConditionType condition = new ConditionType();
                while (reader.hasNext()) {
                    String cPName = reader.nextName();
                    if (cPName.equals("when")) {
                        ConditionType.When when = parseEvent(reader);
                        condition.setWhen(when);
                    } else if (cPName.equals("always")) {
                        reader.skipValue();
                    } else {
                        AbstractCondition ac = new AbstractCondition();
                        ac.setType(cPName);
                        List<Object> conditions = parseAbstractCondition(reader);
                        // A null list means the value was a scalar: booleans are stored as "true"
                        // or "false", and other scalars are read with nextString, so numbers
                        // become their text.
                        if (conditions == null) {
                            ac.setValue(reader.peek() == JsonToken.BOOLEAN ? String.valueOf(reader.nextBoolean()) : reader.nextString());
                        } else {
                            ac.setConditions(conditions);
                        }
                        condition.setAbstractCondition(ac);
                    }
                }
                rule.setCondition(condition);
                reader.endObject();

            } else if (pName.equals("actions")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    // Only "provide-recommendation" is read into an Action; other action kinds are
                    // skipped.
                    if (reader.nextName().equals("provide-recommendation")) {
                        reader.beginObject();
                        Action action = new Action();
                        while (reader.hasNext()) {
                            String rName = reader.nextName();
                            if (rName.equals("recommendedActionName")) {
                                action.setName(reader.nextString());
                            } else if (rName.equals("data")) {
                                reader.beginObject();
                                // getDatum starts inside the "data" object and consumes all its
                                // members, so this endObject closes "data".
                                action.setDatum(getDatum(reader));
                                reader.endObject();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        rule.setAction(action);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
        // Every parsed rule is kept, including inactive ones or ones lacking a condition or
        // action; BREngine filters them when evaluating.
        rules.add(rule);
    }

    /**
     * "when" holds either "event" for one event or "or" for several; both can be set, in which
     * case BREngine uses only the single event.
     */
    public ConditionType.When parseEvent(JsonReader reader) throws IOException {

        reader.beginObject();
        ConditionType.When when = new ConditionType.When();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("or")) {
                reader.beginObject();
                ConditionType.When.Or or = new ConditionType.When.Or();
                while (reader.hasNext()) {
                    // The key inside "or" is not checked; each value under it is read as one event
                    // or an array of events.
                    reader.nextName();

                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            AbstractEventType event = getEvent(reader);
                            or.getAbstractEvent().add(event);
                        }
                        reader.endArray();
                    } else {
                        AbstractEventType event = getEvent(reader);
                        or.getAbstractEvent().add(event);
                    }
                }
                when.setOr(or);
                reader.endObject();
            } else if (name.equals("event")) {
                AbstractEventType event = getEvent(reader);
                when.setAbstractEvent(event);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
        return when;
    }

    /**
     * A member named "event-type" gives an Event whose type comes from Events.fromValue; any other
     * member gives a CustomEvent named by its value. With several members the last one wins, and
     * an empty object returns null.
     */
    public AbstractEventType getEvent(JsonReader reader) throws IOException {
        AbstractEventType event = null;
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals("event-type")) {
                event = new Event();
                Events eName = Events.fromValue(reader.nextString());
                ((Event) event).setEventType(eName);

            } else {
                event = new CustomEvent();
                ((CustomEvent) event).setEvent(reader.nextString());
            }
        }
        reader.endObject();
        return event;
    }
    /**
     * Returns null for a string or other scalar and leaves it unread for the caller. An object
     * becomes a list with one AbstractCondition per key, recursing into nested values, so
     * {"eq":"x"} gives a list holding one condition of type "eq" with value "x". An array becomes
     * a list of its items: strings stay strings, and nested objects or arrays become lists.
     */
    public List<Object> parseAbstractCondition(JsonReader reader) throws IOException {
        List<Object> list = null;
        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            list = new ArrayList<>();

            while (reader.hasNext()) {
                AbstractCondition ac = new AbstractCondition();
                ac.setType(reader.nextName());
                List<Object> list1 = parseAbstractCondition(reader);
                if (list1 == null) {

                        ac.setValue(reader.peek() == JsonToken.BOOLEAN ? String.valueOf(reader.nextBoolean()) : reader.nextString());

                } else {
                    ac.setConditions(list1);
                }
                list.add(ac);
            }
            reader.endObject();
        } else if (reader.peek() != JsonToken.STRING) {
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                List<Object> list1 = new ArrayList<>();

                while (reader.hasNext()) {


                    List<Object> itemlist = parseAbstractCondition(reader);
                    if (itemlist == null) {
                        // Scalar array items are read with nextString, so a number is stored as
                        // its text.
                        list1.add(reader.nextString());
                    } else {
                        list1.add(itemlist);
                    }
                }
                reader.endArray();
                list = list1;
            }
        }
        return list;
    }

    /**
     * Starts inside the "data" object and looks only at its first key. If that key is "datum", its
     * value (one entry or an array of entries) becomes name-to-value pairs; any other first key is
     * skipped. Empty data gives an empty map.
     */
    private HashMap<String, String> getDatum(JsonReader reader) throws IOException {
        HashMap<String, String> datum = new HashMap<>();
        if (!reader.hasNext()) {
            return datum;
        }
        String name = reader.nextName();

        if (name.equals("datum")) {
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {

                    reader.beginObject();
                    try {
                        // An entry is either {"name": N, kind: V} or {kind: V, "name": N}. For
                        // {"name":"greet","Constant":{"name":"hello"}}, the key is "greet" and
                        // getData builds "Constant:hello", which processDatum later resolves
                        // through getConstant("hello").
                        String pName = reader.nextName();
                        if (pName.equals("name")) {
                            String datNam = reader.nextString();
                            String datVal = getData(reader, reader.nextName());
                            datum.put(datNam, datVal);
                        } else {
                            String datVal = getData(reader, pName);
                            String datNam = getData(reader, reader.nextName());
                            datum.put(datNam, datVal);
                        }
                    } catch (IllegalStateException ex) {   // malformed datum entries are ignored
                        // skipRest consumes the entry's remaining members so the endObject below
                        // still closes this entry.
                        skipRest(reader);
                    }
                    reader.endObject();
                }
                reader.endArray();
            } else {
                reader.beginObject();
                try {
                    String pName = reader.nextName();
                    // Here any key containing "name" is taken as the name key, whereas the array
                    // form above needs an exact "name".
                    if (pName.contains("name")) {
                        String datNam = reader.nextString();
                        String datVal = getData(reader, reader.nextName());
                        datum.put(datNam, datVal);
                    } else {
                        String datVal = getData(reader, pName);
                        String datNam = getData(reader, reader.nextName());
                        datum.put(datNam, datVal);
                    }
                } catch (IllegalStateException ex) { // malformed datum entries are ignored
                    skipRest(reader);
                }
                reader.endObject();
            }
        } else {
            reader.skipValue();
        }
        // Drops any keys after the first so the caller's endObject on "data" lines up.
        skipRest(reader);
        return datum;
    }

    /**
     * Consumes the remaining members of the current object or array without leaving it, so the
     * caller's matching end call succeeds.
     */
    private void skipRest(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NAME) {
                reader.nextName();
            } else {
                reader.skipValue();
            }
        }
    }

    /**
     * Encodes a datum value as a placeholder that BREngine.processDatum later resolves. "name"
     * returns the bare string, and "visitor-profile-field" becomes "visitor-profile-field:" plus
     * the field. An object value becomes "Constant:" plus its inner value, and any other string is
     * kept, with an empty string replaced by the key itself. For example, {"last-visit": ""} gives
     * "last-visit", which processDatum maps to the profile's last visit date.
     */
    private String getData(JsonReader reader, String type) throws IOException {
        String result;
        if (type.equals("name")) {
            result = reader.nextString();
        } else if (type.equals("visitor-profile-field")) {
            StringBuilder val = new StringBuilder();
            val.append(type).append(":").append(reader.nextString());
            result = val.toString();
        } else {
            StringBuilder val = new StringBuilder();
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                // Only the inner object's first member is read; any further member makes endObject
                // throw IllegalStateException, which drops the entry in getDatum.
                val.append("Constant").append(":").append(getData(reader, reader.nextName()));
                reader.endObject();
            } else {
                val.append(reader.nextString());
                if(val.toString().isEmpty()) {
                    val.append(type);
                }
            }
            result = val.toString();
        }
        return result;
    }

    public Constants getConstants() {
        return constants;
    }

    public List<BusinessRuleType> getRules() {
        return this.rules;
    }

}
