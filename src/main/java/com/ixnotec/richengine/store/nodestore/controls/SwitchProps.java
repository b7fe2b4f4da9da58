/*
 * Holds a switch's on/off state and a default that reset restores.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

public class SwitchProps extends PropsBase {
    private boolean active;
    private boolean defaultV;

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
        active = defaultV;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String getOutputText() {

        return null;
    }

    /**
     * Sets both the default and the current state, so reset returns the switch to this value.
     */
    public void setDefault(boolean state) {
        this.defaultV = state;
        active = state;
    }
}
