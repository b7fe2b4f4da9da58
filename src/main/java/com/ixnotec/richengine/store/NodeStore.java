package com.ixnotec.richengine.store;

import android.util.JsonReader;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.store.Interface.Store;
import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.Node;

import android.util.JsonToken;

import com.ixnotec.richengine.store.nodestore.controls.PropsBase;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the engine's nodes by name, in the order they were added, and parses them. A node is
 * {"context": {...}, "form-controls": {"1": control, "2": control, ...}}; the keys are the controls'
 * ids and give their order. A control is {"label": "...", "&lt;element&gt;": props or [props, ...]},
 * where the element names the props class ("button" is ButtonProps) and the widget. Each props
 * value is read by its setters: "text" calls setText, a list calls the setter of the list
 * ("items") or of one element ("setItem"), an object fills the setter's type (a Control, a
 * Visible, a Validator, ...) the same way, and a setter that takes a JsonReader reads the value
 * itself. "context" goes to setContext. Names with no setter are skipped.
 */
public class NodeStore implements Store {
    private final LinkedHashMap<String, Node> nodes = new LinkedHashMap<>();

    NodeStore() {
    }

    /**
     * val is a JsonReader positioned on the node's object, or inside it (an automaton's node after
     * its name); the node is parsed for the engine.
     */
    @Override
    public void addToStore(String key, Object val, RenderingEngine renderingEngine) {
        try {
            Node node = parseNode((JsonReader) val, renderingEngine);
            node.setId(key);
            nodes.put(key, node);
        } catch (IOException e) {
            throw new IllegalArgumentException("Node " + key + ": " + e.getMessage(), e);
        }
    }

    private static Node parseNode(JsonReader reader, RenderingEngine engine) throws IOException {
        Node node = new Node();
        // An automaton's node is read on from inside its object, after its "node.name".
        boolean whole = reader.peek() == JsonToken.BEGIN_OBJECT;
        if (whole) {
            reader.beginObject();
        }
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(Node.CONTEXT)) {
                node.setContext(reader);
            } else if (name.equals("form-controls")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String id = reader.nextName();
                    Control control = parseControl(reader, engine);
                    control.setId(id);
                    node.addControl(control);
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        if (whole) {
            reader.endObject();
        }
        return node;
    }

    private static Control parseControl(JsonReader reader, RenderingEngine engine) throws IOException {
        Control control = new Control();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("label")) {
                control.setLabel(reader.nextString());
            } else if (name.equals(Node.ID)) {
                control.setId(reader.nextString());
            } else if (propsClass(name) == null) {
                reader.skipValue();
            } else {
                control.setElementName(name);
                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                    ArrayList<PropsBase> properties = new ArrayList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        properties.add(parseProps(reader, name, engine));
                    }
                    reader.endArray();
                    control.setProperties(properties);
                } else {
                    control.setProperty(parseProps(reader, name, engine));
                }
            }
        }
        reader.endObject();
        return control;
    }

    /**
     * The props class of an element name, e.g. "button" gives ButtonProps; null when there is none.
     */
    private static Class<?> propsClass(String element) {
        try {
            return Class.forName(PropsBase.class.getPackage().getName() + "."
                    + Character.toUpperCase(element.charAt(0)) + element.substring(1) + "Props");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static PropsBase parseProps(JsonReader reader, String element, RenderingEngine engine) throws IOException {
        return (PropsBase) parseBean(reader, propsClass(element), null, engine);
    }

    /**
     * Creates the class with its no-argument constructor (an inner class of the outer bean with
     * that bean) and fills it from the JSON object. A props object belongs to the engine, and its
     * control type is its class name without "Props".
     */
    private static Object parseBean(JsonReader reader, Class<?> type, Object outer, RenderingEngine engine) throws IOException {
        Object bean;
        try {
            bean = type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers())
                    ? type.getConstructor(type.getEnclosingClass()).newInstance(outer)
                    : type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + type.getSimpleName(), e);
        }
        if (bean instanceof PropsBase) {
            ((PropsBase) bean).setEngine(engine);
            ((PropsBase) bean).setControlType(type.getSimpleName().replaceFirst("Props$", ""));
        }
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (bean instanceof PropsBase && name.equals(Node.CONTEXT)) {
                ((PropsBase) bean).setContext(reader);
            } else if (!set(bean, name, reader, engine)) {
                reader.skipValue();
            }
        }
        reader.endObject();
        return bean;
    }

    /**
     * Hands the value to the bean's setter for name, or to the setter of one element for each
     * element of a list. False when there is none.
     */
    private static boolean set(Object bean, String name, JsonReader reader, RenderingEngine engine) throws IOException {
        Method setter = setter(bean, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), reader.peek());
        if (setter != null) {
            invoke(bean, setter, readValue(reader, bean, setter, engine));
            return true;
        }
        String one = name.endsWith("ies") ? name.substring(0, name.length() - 3) + "y"
                : name.endsWith("s") ? name.substring(0, name.length() - 1) : null;
        if (one == null || reader.peek() != JsonToken.BEGIN_ARRAY) {
            return false;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            setter = setter(bean, "set" + Character.toUpperCase(one.charAt(0)) + one.substring(1), reader.peek());
            if (setter == null) {
                reader.skipValue();
            } else {
                invoke(bean, setter, readValue(reader, bean, setter, engine));
            }
        }
        reader.endArray();
        return true;
    }

    /**
     * The public one-argument setter of that name that takes this kind of JSON value; one that
     * reads the JsonReader itself comes first.
     */
    private static Method setter(Object bean, String name, JsonToken token) {
        Method found = null;
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && accepts(method.getParameterTypes()[0], token)
                    && (found == null || method.getParameterTypes()[0] == JsonReader.class)) {
                found = method;
            }
        }
        return found;
    }

    private static boolean accepts(Class<?> type, JsonToken token) {
        if (type == JsonReader.class || type == Object.class) {
            return true;
        }
        switch (token) {
            case STRING:
                return type == String.class;
            case NUMBER:
                return type == int.class || type == Integer.class || type == double.class || type == Double.class
                        || type == long.class || type == float.class || type == String.class;
            case BOOLEAN:
                return type == boolean.class || type == Boolean.class;
            case BEGIN_ARRAY:
                return List.class.isAssignableFrom(type);
            case BEGIN_OBJECT:
                return Map.class.isAssignableFrom(type) || type == PropsBase.class || type == Control.class
                        || (!type.isPrimitive() && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())
                        && type.getName().startsWith("com.ixnotec."));
            default:
                return false;
        }
    }

    private static Object readValue(JsonReader reader, Object bean, Method setter, RenderingEngine engine) throws IOException {
        Class<?> type = setter.getParameterTypes()[0];
        if (type == JsonReader.class) {
            return reader;
        }
        switch (reader.peek()) {
            case NUMBER:
                if (type == int.class || type == Integer.class) return reader.nextInt();
                if (type == long.class) return reader.nextLong();
                if (type == float.class) return (float) reader.nextDouble();
                if (type == String.class) return reader.nextString();
                double number = reader.nextDouble();
                return type == Object.class && number == Math.rint(number) ? (Object) (int) number : (Object) number;
            case STRING:
                return reader.nextString();
            case BOOLEAN:
                return reader.nextBoolean();
            case BEGIN_ARRAY:
                ArrayList<Object> list = new ArrayList<>();
                Type element = setter.getGenericParameterTypes()[0] instanceof ParameterizedType
                        ? ((ParameterizedType) setter.getGenericParameterTypes()[0]).getActualTypeArguments()[0] : Object.class;
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(element == String.class ? reader.nextString() : element instanceof Class
                            && reader.peek() == JsonToken.BEGIN_OBJECT ? parseBean(reader, (Class<?>) element, bean, engine)
                            : readPlain(reader));
                }
                reader.endArray();
                return list;
            case BEGIN_OBJECT:
                if (type == Control.class) return parseControl(reader, engine);
                if (type == PropsBase.class) return parseElement(reader, engine);
                if (Map.class.isAssignableFrom(type) || type == Object.class) {
                    HashMap<String, Object> map = new HashMap<>();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        map.put(reader.nextName(), readPlain(reader));
                    }
                    reader.endObject();
                    return map;
                }
                return parseBean(reader, type, bean, engine);
            default:
                reader.skipValue();
                return null;
        }
    }

    private static Object readPlain(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case NUMBER:
                double number = reader.nextDouble();
                return number == Math.rint(number) ? (Object) (int) number : (Object) number;
            case BOOLEAN:
                return reader.nextBoolean();
            default:
                return reader.nextString();
        }
    }

    /**
     * An item of any kind: {"&lt;element&gt;": props}.
     */
    private static PropsBase parseElement(JsonReader reader, RenderingEngine engine) throws IOException {
        PropsBase props = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String element = reader.nextName();
            if (propsClass(element) == null) {
                reader.skipValue();
            } else {
                props = parseProps(reader, element, engine);
            }
        }
        reader.endObject();
        return props;
    }

    private static void invoke(Object bean, Method setter, Object value) throws IOException {
        try {
            setter.invoke(bean, value);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IOException(setter.getName() + ": " + e.getCause(), e);
        }
    }

    @Override
    public Object getFromStore(String key) {
        return key == null ? null : nodes.get(key);
    }

    @Override
    public void clearValues() {
        nodes.clear();
    }

    /**
     * Resets every control of the node; the node stays stored.
     */
    public void clearNode(String nodeName) {
        for (Control c : nodes.get(nodeName).getControls())
            c.reset();
    }

    /**
     * The node's position in the flow, counted from 1; 0 for a name not stored.
     */
    public int getNodeIndex(String nodeName) {
        return new ArrayList<>(nodes.keySet()).indexOf(nodeName) + 1;
    }
}
