/*
 * Base for the guide's control properties: id, the event it raises, and its visibility, enabled
 * and validation rules. Subclasses supply their answer through getOutputText and clear it in
 * reset. executeValidation runs the rules on whatever getOutputText returns, so a subclass that
 * overrides getOutputText is validated on its own answer without further code.
 */
package com.ixnotec.guide.store.nodestore.controls;

import com.ixnotec.richengine.event.GuideEvent;
import com.ixnotec.richengine.store.nodestore.controls.utils.Enabled;
import com.ixnotec.guide.store.nodestore.controls.utils.Validation;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;
import com.ixnotec.guide.store.nodestore.controls.utils.Visible;

/**
 * Properties every guide control has: id, event, visible and enabled rules, validation; and
 * its answer (getOutputText), which reset clears.
 */
public abstract class PropsBase {
    private String id;
    private GuideEvent event;
    private Visible visible;
    private Enabled enabled;
    private Validation validation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GuideEvent getEvent() {
        return event;
    }

    public void setEvent(GuideEvent event) {
        this.event = event;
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

    public Validation getValidation() {
        return validation;
    }

    public void setValidation(Validation validation) {
        this.validation = validation;
    }

    /**
     * Checks the answer against the validation rules; null when there are none.
     */
    public ValidationResult executeValidation() {
        // Callers get null, not a passing result, when no validation is set and must allow for
        // that.
        return validation == null ? null : validation.runValidation(getOutputText());
    }

    /**
     * Controls without an answer, such as headings, give an empty string.
     */
    public String getOutputText() {
        return "";
    }

    /**
     * There is nothing to clear by default.
     */
    public void reset() {
    }
}
