/*
 * Resolves expression operands to strings. A token with no '#' comes back unchanged. A reference
 * such as #page1.name.text is split on dots. The node named in it is looked up in the node store,
 * the first control carrying a property with the given id is found, and the property name picks
 * which value to read. If the node store has no such node, the same name is looked up in the
 * dynamic variable store and that value is turned into a string. A reference that cannot be
 * resolved gives "". Both stores are fetched once, when the class is initialized.
 */
package com.ixnotec.guide.jexpp;

import android.util.Log;

import com.ixnotec.guide.store.DynamicVariableStore;
import com.ixnotec.guide.store.NodeStore;
import com.ixnotec.guide.store.StoreFactory;
import com.ixnotec.guide.store.nodestore.Control;
import com.ixnotec.guide.store.nodestore.Node;
import com.ixnotec.guide.store.nodestore.controls.ButtonProps;
import com.ixnotec.guide.store.nodestore.controls.CheckboxProps;
import com.ixnotec.guide.store.nodestore.controls.InputProps;
import com.ixnotec.guide.store.nodestore.controls.ListProps;
import com.ixnotec.guide.store.nodestore.controls.PropsBase;
import com.ixnotec.guide.store.nodestore.controls.RadioProps;
import com.ixnotec.guide.store.nodestore.controls.SelectProps;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ValueMapper {
    private static String TAG = ValueMapper.class.getSimpleName();

    public static Map<String, String> values = new HashMap<String, String>();
    /**
     * Assigned during class initialization, so StoreFactory must be able to supply both stores
     * before ValueMapper is first used.
     */
    static NodeStore store = (NodeStore) StoreFactory.getStoreFromFactory(StoreFactory.Type.NS);
    static DynamicVariableStore dvs = (DynamicVariableStore) StoreFactory.getStoreFromFactory(StoreFactory.Type.DVS);

    /**
     * Resolves a reference of the form #node.controlId.property, or returns plain values unchanged.
     * @param parameterName a plain value or a reference starting with #
     */
    public static String getValue(String parameterName) {
        String returnValue = "";
        // A '#' anywhere in the token marks it as a reference, not only a leading one.
        int index = parameterName.indexOf("#", 0);
        if(index == -1){
            // its a value, return the value directly
            returnValue = parameterName;
        }else {
            // resolve the value
            StringTokenizer refTokenizer = new StringTokenizer(parameterName, ".");
            // Drops the first character of the first token, so "#page1.name.text" gives the node
            // name "page1".
            String nodeName = refTokenizer.nextToken().substring(1);
            Node node = (Node) store.getFromStore(nodeName);
            if(node != null) {
                // The second token is the control id, so a bare #page1 for an existing node throws
                // NoSuchElementException here.
                String propertyId = refTokenizer.nextToken();
                // Read all controls
                controls:
                for (Control control : node.getControls()) {
                    PropsBase controlProperty = control.getProperty();
                    if (controlProperty != null) {
                        // The control's single property is checked first, and the labeled break
                        // ends the search at the first match, so with duplicate ids the earliest
                        // control wins.
                        if (controlProperty.getId() != null && controlProperty.getId().equals(propertyId)) {
                            String propertyName = refTokenizer.nextToken();
                            returnValue = getControlVal(propertyName, controlProperty, control.getElementName(), refTokenizer);
                            break controls;
                        }
                    }
                    // This section is for when the control has multiple properties
                    if (control.getProperties() != null) {
                        Log.d(TAG, "Coming to multiple properties case! " + control.getElementName());
                        for (PropsBase props : control.getProperties()) {
                            if (props.getId() != null && props.getId().equals(propertyId)) {
                                String propertyName = refTokenizer.nextToken();
                                returnValue = getControlVal(propertyName, props, control.getElementName(), refTokenizer);
                                break controls;
                            }
                        }
                    }
                }
            }else{
                // node is null, check in dynamic variableStore
                Object object = dvs.getFromStore(nodeName);
                if(object != null) {
                    // A variable the store does not hold leaves the result as "".
                    returnValue = String.valueOf(object);
                }
            }
        }
        return returnValue;
    }
    /**
     * The property name decides which props type is cast to, so props must actually be of that
     * type or a ClassCastException follows. An unknown property name returns "".
     */
    private static String getControlVal(String propertyName, PropsBase props, String elementName, StringTokenizer refTokenizer){
        String returnValue = "";
        switch (propertyName) {
            case "text":
                returnValue = ((InputProps) props).getText();
                break;
            case "selectedIndex":
                // Any element name other than "Radio" or "Select" is read as ListProps.
                if(elementName.equals("Radio")) {
                    returnValue = String.valueOf(((RadioProps) props).getSelectedIndex());
                } else if(elementName.equals("Select")){
                    returnValue = String.valueOf(((SelectProps)props).getSelectedIndex());
                } else {
                    returnValue = String.valueOf(((ListProps) props).getSelectedIndex());
                }
                break;
            case "selectedText":
                if(elementName.equals("Radio")) {
                    returnValue = String.valueOf(((RadioProps) props).getSelectedText());
                } else if(elementName.equals("Select")){
                    returnValue = String.valueOf(((SelectProps)props).getSelectedText());
                } else {
                    returnValue = String.valueOf(((ListProps) props).getSelectedText());
                }
                break;
            case "item":
                // Needs a zero-based index token: #page1.terms.item.2 reads the third item, and an
                // index past the end leaves "".
                int index = Integer.parseInt(refTokenizer.nextToken());
                int count = 0;
                for (CheckboxProps.Item item : ((CheckboxProps) props).getItems()) {
                    if (index == count) {
                        // Gives "true" or "false".
                        returnValue = String.valueOf(item.isChecked);
                        break;
                    } count++;
                }
                break;
            case "checkedItemsText":
                returnValue = ((CheckboxProps) props).getCheckedItemsText();
                break;
            case "isClicked":
                returnValue = String.valueOf(((ButtonProps) props).isClicked());
                break;
        }
        return returnValue;
    }
}
