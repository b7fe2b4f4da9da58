/*
 * Holds a row of quick-reply buttons as parallel lists indexed by button position: texts, optional
 * values and optional icons. Selecting an index derives the selected text, the selected value and
 * a snapshot, which is a small JSON record of the chosen button. getSnapShot returns that record
 * as a string, and getQuickReplyButtonSnapshot rebuilds it from a key in the engine's constant
 * store. reset clears only the selection state and keeps the button lists.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickReplyButtonProps extends ImageButtonProps {
    private int selectedIndex = -1;
    List<String> buttonTexts = new ArrayList<>();
    private String selectedText;
    private List<ButtonIcon> icons;
    private String alignment;
    private List<String> values;
    private String selectedValue;
    private ArrayList<String> titles;
    private QuickReplyButtonSnapshot buttonSnapshot;

    public List<String> getButtonTexts() {
        return buttonTexts;
    }

    public void setButtonText(String text) {
        buttonTexts.add(text);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Setting -1 only stores it, so the earlier selected text, value and snapshot remain until
     * reset. Any other index has to be valid for buttonTexts, and for icons when they are set, or
     * the list lookup throws IndexOutOfBoundsException.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        onButtonSelection();
    }

    private void onButtonSelection() {
        if (selectedIndex == -1) {
            return;
        }
        // The text has to be set before the value, because setSelectedValue falls back to
        // selectedText.
        setSnapShot();
        setSelectedText();
        setSelectedValue();
    }

    private void setSelectedValue() {
        // Uses the value at the index when values exist and reach that index; otherwise it uses
        // the button text. For example, with texts ["Yes","No"], values ["y"] and index 1,
        // selectedText is "No" and selectedValue is "No", while the snapshot value stays null.
        this.selectedValue = values != null && selectedIndex < values.size() ? this.values.get(selectedIndex) : this.selectedText;
    }

    private void setSelectedText() {
        this.selectedText = buttonTexts.get(selectedIndex);
    }

    /**
     * Reuses one snapshot object across selections and overwrites its text, icon and value each
     * time.
     */
    private void setSnapShot() {
        if (buttonSnapshot == null) {
            buttonSnapshot = new QuickReplyButtonSnapshot();
        }

        buttonSnapshot.setText(buttonTexts != null ? buttonTexts.get(selectedIndex) : null);
        buttonSnapshot.setButtonIcon(icons != null ? icons.get(selectedIndex) : null);
        buttonSnapshot.setValue(values != null && selectedIndex < values.size() ? this.values.get(selectedIndex) : null);
    }

    /**
     * The snapshot exists only after a selection other than -1 and is cleared by reset; calling
     * this before a selection throws NullPointerException.
     */
    public String getSnapShot() {
        return buttonSnapshot.toString();
    }

    /**
     * retrieve button values from values array
     *
     * @return Button values
     */
    public List<String> getValues() {
        return this.values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    /**
     * Appends, creating the list on first use, whereas setValues replaces the whole list.
     */
    public void setValue(String value) {
        if (values == null)
            values = new ArrayList<>();

        values.add(value);
    }

    public String getSelectedText() {
        return this.selectedText;
    }

    @Override
    public void setAlignment(String value) {
        this.alignment = value;
    }

    @Override
    public String getAlignment() {
        return this.alignment;
    }

    /**
     * Creates Button Icon list from the respected String value using JsonReader
     * and store in icons list
     */
    public void setIcons(JsonReader reader) {
        // Replaces any earlier icons. Each array element becomes one ButtonIcon in order, so icon
        // i pairs with button text i, and keys other than name, align and position are skipped.
        icons = new ArrayList<ButtonIcon>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                ButtonIcon buttonIcon = new ButtonIcon();

                while (reader.hasNext()) {
                    String name = reader.nextName();
                    switch (name) {
                        case "name":
                            buttonIcon.setIcon(reader.nextString());
                            break;
                        case "align":
                            buttonIcon.setAlignment(reader.nextString());
                            break;
                        case "position":
                            buttonIcon.setPosition(reader.nextString());
                            break;
                        default:
                            reader.skipValue();
                    }
                }
                reader.endObject();
                icons.add(buttonIcon);
            }
            reader.endArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * retrieve button icons from icons list
     *
     * @return List<ButtonIcon>
     */
    public List<ButtonIcon> getIcons() {
        return this.icons;
    }

    public void setIcon(ButtonIcon icon) {
        if (icons == null)
            icons = new ArrayList<>();
        icons.add(icon);
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public boolean hasSelectedIndex() {
        return this.selectedIndex != -1;
    }

    @Override
    public void reset() {
        // Only selection state is cleared; texts, values, icons and titles remain for the next
        // selection.
        super.reset();
        selectedIndex = -1;
        selectedText = null;
        selectedValue = null;
        buttonSnapshot = null;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public ArrayList<String> getTitles() {
        return this.titles;
    }

    /**
     * Key strings for the selected button index and the quick-reply text; each value spells out
     * the constant's qualified name.
     */
    public static final class Property {
        public static final String QUICK_REPLY_BUTTON_INDEX = "QuickReplyButtonProps.Property.QUICK_REPLY_BUTTON_INDEX";
        public static final String QUICK_REPLY_TEXT = "QuickReplyButtonProps.Property.QUICK_REPLY_TEXT";
    }

    public static class QuickReplyButtonSnapshot {
        public static final String TEXT = "text";
        public static final String VALUE = "value";
        private ButtonIcon buttonIcon;
        private String text;
        private String value;

        public static QuickReplyButtonSnapshot getQuickReplyButtonSnapshot(String snapshot, PropsBase props) {
            QuickReplyButtonSnapshot buttonSnapshot = new QuickReplyButtonSnapshot();
            // Removes every "#" from the snapshot reference before the lookup, so "#abc" is looked
            // up as "abc". The stored entry is cast to String and parsed as JSON.
            String json = (String) props.getEngine().getConstantStore().getFromStore(snapshot.replace("#", ""));
            try {
                JSONObject object = new JSONObject(json);

                // The icon is stored under the key "ButtonIcon", the class's simple name, and only
                // its name and position are read back.
                if (object.has(ButtonIcon.class.getSimpleName())) {
                    JSONObject icon = object.getJSONObject(ButtonIcon.class.getSimpleName());
                    ButtonIcon btnIcon = new ButtonIcon();
                    btnIcon.setIcon(icon.getString("name"));
                    btnIcon.setPosition(icon.getString("position"));
                    buttonSnapshot.setButtonIcon(btnIcon);
                }
                // "text" is required. If it or an icon field is missing, getString throws
                // JSONException, the stack trace is printed and the partly filled snapshot is
                // returned.
                buttonSnapshot.setText(object.getString(TEXT));
                if (object.has(VALUE)) {
                    buttonSnapshot.setValue(object.getString(VALUE));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return buttonSnapshot;
        }

        private void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        private void setButtonIcon(ButtonIcon icon) {
            this.buttonIcon = icon;
        }

        public ButtonIcon getButtonIcon() {
            return this.buttonIcon;
        }

        /**
         * Writes the same keys that getQuickReplyButtonSnapshot reads: the icon under
         * "ButtonIcon", "value" only when it is set, and "text".
         */
        @Override
        public String toString() {

            JSONObject object = new JSONObject();
            try {
                if (this.buttonIcon != null) {
                    object.put(ButtonIcon.class.getSimpleName(), buttonIcon.toJson());
                }
                if (this.value != null) {
                    object.put(VALUE, value);
                }
                object.put(TEXT, text);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }


    /**
     * Its constants name the style keys for a selected button's fill, text and border colors.
     */
    public class QuickButtonContext extends ButtonProps.Context {
        public static final String SELECTED_COLOR = "selectedColor";
        public static final String SELECTED_TEXT_COLOR = "selectedTextColor";
        public static final String SELECTED_BORDER_COLOR = "selectedBorderColor";
    }
}
