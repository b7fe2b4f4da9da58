/*
 * Adds an optional icon and an image-specific context to button properties, filling both from JSON
 * through android.util.JsonReader. The constructor installs an ImageContext, and setContext
 * depends on that because it casts context to ImageContext. setContext accepts either an object of
 * style keys or a bare value taken as the color. Read failures are logged and rethrown as
 * IllegalStateException.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;

public class ImageButtonProps extends ButtonProps {

    private Icon icon;

    public ImageButtonProps() {
        // Replaces the inherited context, and "primary" stays the color until setContext reads
        // another one.
        context = new ImageContext();
        context.setColor("primary");
    }

    /**
     * Expects the reader at the start of an object. Each call builds a fresh Icon, so any earlier
     * icon is discarded, and keys other than name, align and position are skipped. For example,
     * {"name":"send","align":"left","size":2} sets name and alignment and skips size.
     */
    public void setIcon(JsonReader reader) {


        try {

            icon = new Icon();
            reader.beginObject();
            while (reader.hasNext()) {
                String property = reader.nextName();
                switch (property) {
                    case Icon.NAME:
                        icon.setName(reader.nextString());
                        break;
                    case Icon.ALIGNMENT:
                        icon.setAlignment(reader.nextString());
                        break;
                    case Icon.POSITION:
                        icon.setPosition(reader.nextString());
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            Log.i("@@@", e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * translate context information from string data form to respected props values
     */
    @Override
    public void setContext(JsonReader reader) {
        try {

            // A BEGIN_OBJECT token takes the object branch; any other token is read as a string
            // and used as the color.
            if (reader.peek().name().equals(JsonToken.BEGIN_OBJECT.name())) {
                String str;
                reader.beginObject();
                while (reader.hasNext()) {
                    str = reader.nextName();
                    switch (str) {
                        // Each known key sets the typed field and also records the raw string with
                        // setProperty, so the value can be reached both ways. For example,
                        // "textAlign":"center" sets textAlignment to "center" and property
                        // "textAlign" to "center".
                        case ImageContext.TEXT_ALIGNMENT:
                            String temp = reader.nextString();
                            ((ImageContext) context).setTextAlignment(temp);
                            context.setProperty(str, temp);
                            break;
                        case "color":
                            temp = reader.nextString();
                            context.setColor(temp);
                            context.setProperty(str, temp);
                            break;
                        // The key "titleColor" sets labelColor, while "textColor" (TITLE_COLOR)
                        // goes to the inherited setTextColor.
                        case ImageContext.LABEL_COLOR:
                            temp = reader.nextString();
                            ((ImageContext) context).setLabelColor(temp);
                            context.setProperty(str, temp);
                            break;
                        case ImageContext.TITLE_COLOR:
                            temp = reader.nextString();
                            ((ImageContext) context).setTextColor(temp);
                            context.setProperty(str, temp);
                            break;
                        default:
                            // Unknown keys hand over the reader itself, so setProperty has to
                            // consume exactly that one value before the loop reads the next name.
                            context.setProperty(str, reader);
                    }
                }
                reader.endObject();


            } else {
                context.setColor(reader.nextString());
            }

        } catch (IOException e) {
            Log.e("@@@", e.getMessage());
            throw new IllegalStateException(e);
        }
    }


    /**
     * Holds an icon's name, alignment and position; the key constants match the JSON names read by
     * setIcon(JsonReader).
     */
    public static class Icon {
        static final String NAME = "name";
        static final String ALIGNMENT = "align";
        static final String POSITION = "position";
        private String name;
        private String alignment;
        private String position;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setAlignment(String alignment) {
            this.alignment = alignment;
        }

        public String getAlignment() {
            return this.alignment;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getPosition() {
            return this.position;
        }
    }

    /**
     * A non-static inner class that adds text alignment and a label color to the button context;
     * its constants are the keys setContext recognises.
     */
    public class ImageContext extends ButtonProps.Context {
        public static final String LABEL_COLOR = "titleColor";
        public static final String TEXT_ALIGNMENT = "textAlign";
        public static final String TITLE_COLOR = "textColor";
        private String labelColor;
        private String textAlignment;

        public void setTextAlignment(String align) {
            this.textAlignment = align;
        }

        public String getTextAlignment() {
            return this.textAlignment;
        }

        public void setLabelColor(String labelColor) {
            this.labelColor = labelColor;
        }

        public String getLabelColor() {
            return this.labelColor;
        }
    }
}
