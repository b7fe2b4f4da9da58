/*
 * Turns a node's JSON description into a Node of Controls and keeps the results by key in
 * insertion order. addToStore hands a JsonReader to parseNodeJson, which walks the form-controls
 * object. For each control, the element key picks a props class loaded by reflection through
 * parseControlProps and parseProperties, and small helper parsers fill in shared keys such as id,
 * enabled, visible, validation and event. Every branch either reads or skips each value it meets,
 * so the reader stays in step with the JSON nesting. clearNode resets a stored node's controls,
 * while clearValues drops all nodes.
 */
package com.ixnotec.guide.store;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.ixnotec.richengine.event.GuideEvent;
import com.ixnotec.guide.store.Interface.Store;
import com.ixnotec.guide.store.nodestore.Control;
import com.ixnotec.guide.store.nodestore.Node;
import com.ixnotec.guide.store.nodestore.controls.AlertProps;
import com.ixnotec.guide.store.nodestore.controls.ButtonProps;
import com.ixnotec.guide.store.nodestore.controls.CheckboxProps;
import com.ixnotec.guide.store.nodestore.controls.HeadingProps;
import com.ixnotec.guide.store.nodestore.controls.InputProps;
import com.ixnotec.guide.store.nodestore.controls.ListProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.guide.store.nodestore.controls.RadioProps;
import com.ixnotec.guide.store.nodestore.controls.SelectProps;
import com.ixnotec.guide.store.nodestore.controls.SubtitleProps;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;
import com.ixnotec.guide.store.nodestore.controls.utils.MaxLength;
import com.ixnotec.richengine.store.nodestore.controls.utils.MinLength;
import com.ixnotec.richengine.store.nodestore.controls.utils.Pattern;
import com.ixnotec.guide.store.nodestore.controls.utils.Required;
import com.ixnotec.guide.store.nodestore.controls.utils.Validation;
import com.ixnotec.guide.store.nodestore.controls.utils.Visible;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NodeStore implements Store {
    private static String TAG = NodeStore.class.getSimpleName();
    /**
     * Keyed by the name given to addToStore; LinkedHashMap keeps nodes in the order they were
     * added, and a repeated key replaces the node but keeps its first position.
     */
    private LinkedHashMap<String, Node> nodes = new LinkedHashMap<>();


    @Override
    public void addToStore(String key, Object val) {
        // val must be a JsonReader positioned inside an object just before its first name; any
        // other type throws ClassCastException. A null result from parsing is stored as well.
        nodes.put(key, parseNodeJson((JsonReader) val));
    }

    @Override
    public Object getFromStore(String key) {
        return nodes.get(key);
    }

    private Node parseNodeJson(JsonReader reader) {
        Node node = null;
        try {
            // The first name is consumed even when it is not form-controls; in that case its value
            // is left unread and null is returned.
            if (reader.hasNext() && reader.nextName().equals("form-controls")) {
                Control control;
                // The Node exists before reading starts, so an IOException part-way through
                // returns, and so stores, a partly filled Node.
                node = new Node();
                reader.beginObject();
                while (reader.hasNext()) {
                    // The name of each control entry is read and thrown away; only the object
                    // under it is parsed.
                    reader.nextName();
                    reader.beginObject();
                    control = new Control();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        // Inside a control, label sets the label, one of the element keys sets the
                        // element name and parses its props, and any other key is skipped with its
                        // whole value.
                        switch (name) {
                            case "label":
                                control.setLabel(reader.nextString());
                                break;
                            case "input":
                            case "radio":
                            case "checkbox":
                            case "select":
                            case "button":
                            case "alert":
                            case "list":
                            case "subtitle":
                                // If a control holds two element keys, the later one's name
                                // replaces the earlier element name.
                                control.setElementName(name);
                                parseControlProps(reader, control);
                                break;
                            case "heading":
                                control.setElementName(name);
                                parseControlProps(reader, control);
                                // A heading in any control marks the whole node to show a heading.
                                node.setShowHeading(true);
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    node.addControl(control);
                }
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return node;
    }

    private void parseControlProps(JsonReader reader, Control control) throws IOException {
        PropsBase props;
        // An element value may be a single props object or an array of them; the array form gives
        // a list with one props object per entry, in order.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            Log.d(TAG, "array of name= " + reader.toString());
            reader.beginArray();
            ArrayList<PropsBase> propList = new ArrayList<>();
            while (reader.hasNext()) {
                // Entries whose props class cannot be loaded come back as null and are still added
                // to the list.
                props = parseProperties(reader, control);
                propList.add(props);
            }
            reader.endArray();
            control.setProperties(propList);

        } else {
            props = parseProperties(reader, control);
            // In the single-object form the result goes to setProperty, null included.
            control.setProperty(props);
        }
    }

    private PropsBase parseProperties(JsonReader reader, Control control) throws IOException {
        PropsBase props = instantiate(control.getElementName());
        // With no matching props class the entire value is skipped, so the reader moves on to the
        // next key.
        if (props == null) {
            reader.skipValue();
        } else {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Keys shared by all props (id, enabled, visible, validation, default-error,
                // event) go straight to PropsBase; type, text and selected-index are stored only
                // for the element names listed in their inner switches and skipped otherwise.
                switch (name) {
                    case "id":
                        props.setId(reader.nextString());
                        break;
                    case "placeholder":
                        // This tests the props class rather than the element name, so placeholder
                        // is read for any InputProps.
                        if (props instanceof InputProps)
                            ((InputProps) props).setPlaceHolder(reader.nextString());
                        else
                            reader.skipValue();
                        break;
                    case "type":
                        // Each case casts to the props class of that element; the default skips
                        // the value so it is not left unread.
                        switch (control.getElementName()) {
                            case "Input":
                                ((InputProps) props).setType(reader.nextString());
                                break;
                            case "Button":
                                ((ButtonProps) props).setType(reader.nextString());
                                break;
                            case "Alert":
                                ((AlertProps) props).setType(reader.nextString());
                                break;
                            default:
                                reader.skipValue();
                        }
                        break;
                    case "text":
                        switch (control.getElementName()) {
                            case "Button":
                                ((ButtonProps) props).setText(reader.nextString());
                                break;
                            case "Heading":
                                ((HeadingProps) props).setText(reader.nextString());
                                break;
                            case "Subtitle":
                                ((SubtitleProps) props).setText(reader.nextString());
                                break;
                            case "Alert":
                                ((AlertProps) props).setText(reader.nextString());
                                break;
                            default:
                                reader.skipValue();
                        }
                        break;
                    case "selected-index":
                        switch (control.getElementName()) {
                            case "Select":
                                ((SelectProps)props).setDefaultSelected(reader.nextInt());
                                break;
                            case "Radio":
                                ((RadioProps)props).setDefaultSelected(reader.nextInt());
                                break;
                            case "List":
                                ((ListProps)props).setDefaultSelected(reader.nextInt());
                                break;
                            default:
                                reader.skipValue();
                        }
                        break;
                    case "items":
                    case "options":
                        // Checkbox options become CheckboxProps.Item objects; every other element
                        // reads a plain string array.
                        if(control.getElementName().equals("Checkbox"))
                            parseOptions(reader, (CheckboxProps) props);
                        else {
                            // The array is always consumed here, so for an element name not
                            // matched below it is read and dropped without breaking the reader's
                            // position.
                            ArrayList<String> v = parseItems(reader);
                            switch (control.getElementName()) {
                                case "Select":
                                    ((SelectProps) props).setItems(v);
                                    break;
                                case "Radio":
                                    ((RadioProps) props).setOptions(v);
                                    break;
                                case "List":
                                    ((ListProps) props).setItems(v);
                                    break;
                            }
                        }
                        break;
                    case "enabled":
                        props.setEnabled(parseEnabled(reader));
                        break;
                    case "visible":
                        props.setVisible(parseVisible(reader));
                        break;
                    case "default-error":
                        // default-error only sets the default error text, creating a Validation
                        // when none exists yet. A validation key read afterwards replaces the
                        // whole Validation, so text set here earlier is lost; the order of the two
                        // keys matters.
                        Validation validation = props.getValidation();
                        if (validation == null) {
                            validation = new Validation();
                            props.setValidation(validation);
                        }
                        validation.setDefaultErrorText(reader.nextString());
                        break;
                    case "validation":
                        props.setValidation(parseValidation(reader));
                        break;
                    case "event":
                        // The event value must be an object; only name and when are kept, and the
                        // event is attached even if both are absent.
                        reader.beginObject();
                        GuideEvent event = new GuideEvent();
                        while (reader.hasNext()) {
                            String eProps = reader.nextName();
                            switch (eProps) {
                                case "name":
                                    event.setName(reader.nextString());
                                    break;
                                case "when":
                                    event.setWhen(reader.nextString());
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        props.setEvent(event);
                        reader.endObject();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        return props;
    }

    /**
     * Loads com.ixnotec.guide.store.nodestore.controls.<name>Props by reflection; for example
     * "Radio" gives RadioProps. The class needs an accessible no-argument constructor. Returns
     * null on any failure.
     */
    private PropsBase instantiate(String name) {
        PropsBase propsBase = null;

        try {
            // For element name Select the lookup is
            // com.ixnotec.guide.store.nodestore.controls.SelectProps; the name is used exactly as
            // stored, with no change of case.
            Class<?> c = Class.forName("com.ixnotec.guide.store.nodestore.controls." + name + "Props");
            // A class that is found but is not a PropsBase throws ClassCastException, which none
            // of the catches handle.
            propsBase = (PropsBase) c.newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("Nuance Guide", e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return propsBase;
    }

    private ArrayList<String> parseItems(JsonReader reader) throws IOException {
        ArrayList<String> items = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Entries are read with nextString, so nested objects or arrays are not accepted as
            // items.
            items.add(reader.nextString());
        }
        reader.endArray();
        return items;
    }

    private void parseOptions(JsonReader reader, CheckboxProps props) throws IOException {
        ArrayList<CheckboxProps.Item> options = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // props.new Item creates an inner Item bound to this CheckboxProps instance.
            options.add(props.new Item(reader.nextString()));
        }
        reader.endArray();
        props.setItems(options);
    }

    private Enabled parseEnabled(JsonReader reader) throws IOException {
        reader.beginObject();
        // Only trigger and guard are kept; either stays unset if the JSON leaves it out.
        Enabled enabled = new Enabled();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "trigger":
                    enabled.setTrigger(reader.nextString());
                    break;
                case "guard":
                    enabled.setGuard(reader.nextString());
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return enabled;
    }

    private Visible parseVisible(JsonReader reader) throws IOException {
        reader.beginObject();
        // Same shape as enabled: an object with trigger and guard.
        Visible visible = new Visible();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "trigger":
                    visible.setTrigger(reader.nextString());
                    break;
                case "guard":
                    visible.setGuard(reader.nextString());
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return visible;
    }

    private Validation parseValidation(JsonReader reader) throws IOException {
        // Expects an object whose values are themselves objects, such as required with value true
        // and an error text, or minlength with length 3; each rule key builds a fresh rule, so a
        // repeated key keeps only its last entry.
        reader.beginObject();
        Validation validation = new Validation();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The object is opened before the switch, so even an unknown rule name must have an
            // object value, whose pairs the default branch skips.
            reader.beginObject();
            switch (name) {
                // required takes a boolean value, minlength and maxlength an int length, and
                // pattern a string value; each may also carry an error text.
                case "required":
                    validation.setRequired(new Required());
                    while (reader.hasNext()) {
                        String vProps = reader.nextName();
                        switch (vProps) {
                            case "value":
                                validation.getRequired().setRequired(reader.nextBoolean());
                                break;
                            case "error":
                                validation.getRequired().setErrorText(reader.nextString());
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    break;
                case "minlength":
                    validation.setMinLength(new MinLength());
                    while (reader.hasNext()) {
                        String vProps = reader.nextName();
                        switch (vProps) {
                            case "length":
                                validation.getMinLength().setCount(reader.nextInt());
                                break;
                            case "error":
                                validation.getMinLength().setErrorText(reader.nextString());
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    break;
                case "maxlength":
                    validation.setMaxLength(new MaxLength());
                    while (reader.hasNext()) {
                        String vProps = reader.nextName();
                        switch (vProps) {
                            case "length":
                                validation.getMaxLength().setCount(reader.nextInt());
                                break;
                            case "error":
                                validation.getMaxLength().setErrorText(reader.nextString());
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    break;
                case "pattern":
                    validation.setPattern(new Pattern());
                    while (reader.hasNext()) {
                        String vProps = reader.nextName();
                        switch (vProps) {
                            case "value":
                                validation.getPattern().setPattern(reader.nextString());
                                break;
                            case "error":
                                validation.getPattern().setErrorText(reader.nextString());
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    break;
                default:
                    while (reader.hasNext()) {
                        reader.nextName();
                        reader.skipValue();
                    }
            }
            reader.endObject();
        }
        reader.endObject();
        return validation;
    }

    @Override
    public void clearValues() {
        // Drops every node; clearNode instead keeps the nodes and resets their controls.
        nodes.clear();
    }

    public void clearNode(String nodeName) {
        // nodeName must be a stored key: for an unknown name get returns null and the loop throws
        // NullPointerException.
        Node node = nodes.get(nodeName);
        for (Control c : node.getControls())
            c.reset();
    }

}
