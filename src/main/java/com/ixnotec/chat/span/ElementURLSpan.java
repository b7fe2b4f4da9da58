/*
 * Makes a clickable link span whose URL is the anchor element's href attribute, and keeps the
 * element itself for later reads through getElement.
 */
package com.ixnotec.chat.span;

import android.text.style.URLSpan;

public class ElementURLSpan extends URLSpan { // NO_UCD


    private Element element;

    public ElementURLSpan(Element anchor) {
        // The anchor must be non-null, since getAttributeValue is called on it before the field is
        // set.
        super(anchor.getAttributeValue("href"));
        this.element = anchor;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }
}
