package com.galbevel.connect.core.messaging;

import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An attachment laid out by a template (a form, a generic template); each subclass reads and writes
 * its template's part of the JSON over the attachment's own.
 */
public abstract class ICTemplateAttachment extends ICAttachment implements Parcelable {

    public ICTemplateAttachment() {
    }

    public ICTemplateAttachment(JSONObject json) {
        super(json);
    }
}
