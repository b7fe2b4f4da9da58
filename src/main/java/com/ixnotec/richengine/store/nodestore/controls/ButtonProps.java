/*
 * Holds a button's label, click state, action type, style, alignment and colour context as parsed
 * from JSON. setContext reads either a bare colour name or an object of colour and other keys into
 * the inner Context, and processContext later turns a named colour class into concrete hex colours
 * using the app's colour resources; it must run after setContext, since it switches on the colour
 * that step stored. getAction exposes the label only once the button has been clicked, and reset
 * clears that click. ButtonIcon is a separate holder for an icon name, position and alignment that
 * serialises to JSON.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import android.support.v4.content.ContextCompat;

import com.ixnotec.chat.R;
import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonProps extends PropsBase
{
    private String text;
    private boolean isClicked;
    private String actionType;
    private String style;
    private String alignment;
    /**
     * Inner (non-static) colour context; protected so subclasses can reach the parsed colours.
     */
    protected Context context;

    public ButtonProps() {
        super();
        context = new Context();
        // The default colour class, so processContext has a value to switch on even when the JSON
        // gives no context.
        context.setColor("primary");
    }

    public String getText() {
        return text;
    }

    public void setText(String buttonText) {
        text = buttonText;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    /**
     * Returns the label as the action only after a click; before that, or after reset, the result
     * is null.
     */
    public String getAction() {
        return isClicked? text: null;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Only the click flag is cleared; label, style and colours stay as parsed.
     */
    @Override
    public void reset()
    {
        isClicked = false;
    }

    /**
     * Accepts two shapes: an object, whose color and textColor keys fill the typed fields and are
     * also recorded as generic properties while every other key's value is handed over through the
     * reader; or a bare value, read as a string and taken as the colour. Read failures are logged
     * and rethrown as IllegalStateException so a half-parsed context is not used silently.
     */
    @Override
    public void setContext(JsonReader reader) {
        try {
            // Token kinds are compared by enum name; only BEGIN_OBJECT takes the object branch.
            if (reader.peek().name().equals(JsonToken.BEGIN_OBJECT.name())) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "color":
                            context.setColor(reader.nextString());
                            context.setProperty(name, context.color);
                            break;
                        case "textColor":
                            context.setTextColor(reader.nextString());
                            context.setProperty(name, context.textColor);
                            break;
                        default:
                            // The reader is passed on with its cursor at this key's value, so the
                            // base context must consume that value before the loop reads the next
                            // name.
                            context.setProperty(name, reader);
                            break;
                    }
                }
                // Closes the object so the caller's reader is left at the token after it.
                reader.endObject();
            }
            else
            {
                context.setColor(reader.nextString());
            }
        } catch (IOException e) {
            Log.e("@@@", e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    /**
     * Maps the stored colour class name to concrete colours: the background colour, an outline
     * text colour and a text colour, each written as "#" plus the hex of the resolved ARGB int.
     * For example, white resolves to 0xFFFFFFFF and is written as "#ffffffff". A textColor given
     * in JSON overrides the text colour chosen here. The stored colour must not be null, because
     * switching on a null string throws.
     */
    public void processContext(android.content.Context context) {
        // Captured before the switch, since every case overwrites the text colour.
        String existingTextColor = this.context.getTextColor();
        String htmlBootstrapClass = this.context.getColor();
        switch (htmlBootstrapClass) {
            case "primary":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonPrimary))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonPrimary))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.white))));
                break;
            case "secondary":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonSecondary))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonSecondary))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.white))));
                break;
            case "success":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonSuccess))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonSuccess))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.white))));
                break;
            case "danger":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonDanger))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonDanger))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.white))));
                break;
            case "warning":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonWarning))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonWarning))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.black))));
                break;
            case "info":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonInfo))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonInfo))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.white))));
                break;
            case "dark":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonDark))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonDark))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.white))));
                break;
            case "light":
                this.context.setColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonLight))));
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonLight))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.black))));
                break;
            // Link buttons get a transparent background (alpha 00 in the #AARRGGBB form), black
            // for the outline text and the link colour for the text.
            case "link":
                this.context.setColor("#00ffffff");
                this.context.setTextColorOutline(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, android.R.color.black))));
                this.context.setTextColor(String.format("#%s", Integer.toHexString(ContextCompat.getColor(context, R.color.guideButtonLink))));
                break;
            // An unknown name is taken as a literal colour value and used for background, outline
            // and text alike.
            default:
                this.context.setColor(htmlBootstrapClass);
                this.context.setTextColorOutline(htmlBootstrapClass);
                this.context.setTextColor(htmlBootstrapClass);
        }
        // Puts back the explicit text colour from the JSON, so only buttons without one get the
        // class's default text colour.
        if (existingTextColor != null)
        {
            this.context.setTextColor(existingTextColor);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setStyle(String style) {
        this.style = style;
    }

    @Override
    public String getStyle() {
        return style;
    }

    public void setAlignment(String alignment)
    {
        this.alignment = alignment;
    }

    public String getAlignment()
    {
        return alignment;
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
     * Holds the colours processContext writes; until it runs, color holds whatever the constructor
     * or setContext stored, such as primary.
     */
    public class Context extends BaseContext
    {
        public static final String BORDER = "border";
        public static final String BORDER_WIDTH = "borderWidth";
        public static final String BORDER_RADIUS = "borderRadius";
        public static final String COLOR = "color";
        public static final String TEXT_COLOR = "textColor";

        private String textColor;
        /**
         * Filled by processContext with the class's base colour, or with black for link buttons.
         */
        private String textColorOutline;
        private String color;

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getTextColorOutline() {
            return textColorOutline;
        }

        public void setTextColorOutline(String textColorOutline) {
            this.textColorOutline = textColorOutline;
        }
    }


    /**
     * Icon settings for a button, with key names for its JSON form; position defaults to left.
     */
    public static class ButtonIcon
    {
        public static final String NAME = "name";
        public static final String ALIGN = "align";
        public static final String POSITION = "position";

        private String icon;
        private String position = "left";
        private String alignment;

        public String getIcon()
        {
            return icon;
        }

        public void setIcon(String icon)
        {
            this.icon = icon;
        }

        public String getPosition()
        {
            return position;
        }

        public void setPosition(String position)
        {
            this.position = position;
        }

        /**
         * Returns the JSON text built by toJson.
         */
        @Override
        public String toString() {
            return toJson().toString();
        }

        /**
         * The name is always written, while position and alignment are written only when non-null;
         * a JSONException is printed and the object built so far is returned.
         */
        public JSONObject toJson()
        {
            JSONObject object = new JSONObject();
            try
            {
                object.put(NAME, icon);
                if (position != null)
                    object.put(POSITION, position);
                if (alignment != null)
                    object.put(ALIGN, alignment);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }

        public void setAlignment(String alignment)
        {
            this.alignment = alignment;
        }

        public String getAlignment()
        {
            return alignment;
        }
    }
}
