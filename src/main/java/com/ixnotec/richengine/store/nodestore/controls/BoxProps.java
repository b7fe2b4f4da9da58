/*
 * Holds layout settings for a box that wraps a single child control's properties: a size, the box
 * alignment and the child's alignment. Width is read straight from a JSON reader, reset is passed
 * on to the child, and validation and output text both yield null.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.io.IOException;

public class BoxProps extends PropsBase
{
    /**
     * The wrapped child's properties; reset calls into it, so it must be set before reset runs.
     */
    private PropsBase item;
    private Size size;
    private String alignment;
    private String itemAlignment;

    public BoxProps()
    {
        // The size is created up front so setWidth and setHeight can write into it without a null
        // check.
        size = new Size();
    }

    @Override
    public void reset()
    {
        item.reset();
    }

    /**
     * A string token, whatever its text, sets the width to Integer.MAX_VALUE and is consumed; a
     * number token sets the width to that int. On an IOException the trace is printed and the
     * width keeps its previous value.
     */
    public void setWidth(JsonReader reader)
    {
        try
        {
            if (reader.peek() == JsonToken.STRING)
            {
                size.setWidth(Integer.MAX_VALUE);
                reader.nextString();
            }
            
            if (reader.peek() == JsonToken.NUMBER)
            {
                size.setWidth(reader.nextInt());
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setHeight(int height) {
        size.setHeight(height);
    }

    public void setAlignment(String alignment)
    {
        this.alignment = alignment;
    }

    public String getAlignment()
    {
        return alignment;
    }

    public void setItemAlignment(String alignment) { this.itemAlignment = alignment; }

    public String getItemAlignment() { return itemAlignment; }

    public void setItem(PropsBase itemProperties)
    {
        item = itemProperties;
    }

    public PropsBase getItem()
    {
        return item;
    }

    public Size getBoxSize()
    {
        return size;
    }

    @Override
    public ValidationResult executeValidation()
    {
        return null;
    }

    @Override
    public String getOutputText()
    {
        return null;
    }

    /**
     * Key names for box styling values kept in the base context.
     */
    public static class Context extends BaseContext
    {
        public static final String BOX_PADDING  = "boxPadding";
        public static final String BORDER_RADIUS = "borderRadius";
        public static final String BORDER_COLOR = "borderColor";
        public static final String BACKGROUND_COLOR = "backgroundColor";
    }
}
