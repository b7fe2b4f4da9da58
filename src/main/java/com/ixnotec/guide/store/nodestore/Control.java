/*
 * Holds one guide control's label, element name, and either a single property set or a list of
 * them. reset prefers the single property and resets the list only when that property is null;
 * getQuestion falls back from the label to an alert's text.
 */
package com.ixnotec.guide.store.nodestore;

import com.ixnotec.guide.store.nodestore.controls.AlertProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;

import java.util.ArrayList;
import java.util.Locale;

public class Control {
    private String label;
    private String elementName;
    private ArrayList<PropsBase> properties;
    private  PropsBase property;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<PropsBase> getProperties() {
        return properties;
    }

    public void setProperties(ArrayList<PropsBase> properties) {
        this.properties = properties;
    }

    public PropsBase getProperty() {
        return property;
    }

    public void setProperty(PropsBase properties) {
        this.property = properties;
    }

    public String getElementName() {
        // Upper-cases only the first character, so "alert" is returned as "Alert"; the stored name
        // stays unchanged.
        return elementName.substring(0, 1).toUpperCase(Locale.ROOT) + elementName.substring(1);
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }
    public void reset(){
        if(property != null) {
            property.reset();
        } else if(properties != null && properties.size() > 0) {
            for(PropsBase propsBase : properties) {
                 propsBase.reset();
            }
        }

    }

    public String getQuestion() {
        // Compares the raw stored name, not the capitalized getter, and casts the single property
        // to AlertProps only for "alert"; any other element without a label yields an empty
        // string.
        return label != null ? label : elementName.equals("alert") ? ((AlertProps) property).getText() : "";
    }
}
