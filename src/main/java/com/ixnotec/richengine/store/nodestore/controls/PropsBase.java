/*
 * Is the base of every control's properties: shared settings, plus three abstract methods that
 * each subclass fills in, executeValidation, reset and getOutputText. The object is Serializable,
 * but the engine reference is transient, so a deserialized object has no engine until setEngine is
 * called again. setContext reads the context from JSON, name by name, into a BaseContext created
 * with the object.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.event.GuideEvent;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import com.ixnotec.richengine.store.nodestore.controls.utils.Validator;
import com.ixnotec.richengine.store.nodestore.controls.utils.Visible;

import java.io.IOException;
import java.io.Serializable;

/**
 * The properties every control has: its id, label and type, style and size, the visible and
 * enabled rules, the event it fires, its validator and context, and the container settings (-1
 * where unset). Each control belongs to the engine that parsed it.
 */
public abstract class PropsBase implements Serializable {
    /**
     * Transient: left out of serialization and null after an object is read back.
     */
    private transient RenderingEngine engine;
    private String id;
    private String label;
    private String controlType;
    private String style;
    private String size;
    private Visible visible;
    private Enabled enabled;
    private GuideEvent event;
    private Validator validator;
    private boolean forceDisable;
    /**
     * Created here and never replaced, since no setter takes a BaseContext, so getContext never
     * returns null.
     */
    private BaseContext context = new BaseContext();
    private String containerAlign;
    private String containerSeparator;
    /**
     * -1 marks each of these three container numbers as unset, distinct from a set 0.
     */
    private int containerSeparatorSpace = -1;
    private int containerSize = -1;
    private int containerSpace = -1;

    /**
     * Subclasses here return null when there is nothing to check, including when no validator is
     * set.
     */
    public abstract ValidationResult executeValidation();

    /**
     * Subclasses restore their user state here, such as clearing a selection or returning it to
     * its default.
     */
    public abstract void reset();

    /**
     * The control's value as text; subclasses return null when they hold no value or nothing is
     * chosen.
     */
    public abstract String getOutputText();

    public RenderingEngine getEngine() {
        return engine;
    }

    public void setEngine(RenderingEngine engine) {
        this.engine = engine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Visible getVisible() {
        return visible;
    }

    public void setVisible(Visible visible) {
        this.visible = visible;
    }

    public Enabled getEnabled() {
        return enabled;
    }

    public void setEnabled(Enabled enabled) {
        this.enabled = enabled;
    }

    public GuideEvent getEvent() {
        return event;
    }

    public void setEvent(GuideEvent event) {
        this.event = event;
    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public boolean isForceDisable() {
        return forceDisable;
    }

    public void setForceDisable(boolean forceDisable) {
        this.forceDisable = forceDisable;
    }

    public BaseContext getContext() {
        return context;
    }

    /**
     * Reads the context object: each name with its value.
     */
    public void setContext(JsonReader reader) throws IOException {
        // The reader must be at the start of a JSON object; endObject then checks that all of it
        // was read.
        reader.beginObject();
        while (reader.hasNext()) {
            // setProperty must consume the value after each name, since JsonReader will not give
            // the next name while a value is pending.
            getContext().setProperty(reader.nextName(), reader);
        }
        reader.endObject();
    }

    public String getContainerAlign() {
        return containerAlign;
    }

    public void setContainerAlign(String containerAlign) {
        this.containerAlign = containerAlign;
    }

    public String getContainerSeparator() {
        return containerSeparator;
    }

    public void setContainerSeparator(String containerSeparator) {
        this.containerSeparator = containerSeparator;
    }

    public int getContainerSeparatorSpace() {
        return containerSeparatorSpace;
    }

    public void setContainerSeparatorSpace(int containerSeparatorSpace) {
        this.containerSeparatorSpace = containerSeparatorSpace;
    }

    public int getContainerSize() {
        return containerSize;
    }

    public void setContainerSize(int containerSize) {
        this.containerSize = containerSize;
    }

    public int getContainerSpace() {
        return containerSpace;
    }

    public void setContainerSpace(int containerSpace) {
        this.containerSpace = containerSpace;
    }
}
