/*
 * Resolves dotted references containing '#' into display strings for the rendering engine. The
 * first segment names a node in the engine's node store. Later segments walk that node's control
 * properties, through column sets, row sets, boxes and item lists, down to one control, and a
 * final segment picks which field to read. All walking methods share one StringTokenizer, so each
 * level consumes its segments before passing the rest down. When no node matches, the DVS store
 * and then the constant store are tried.
 */
package com.ixnotec.richengine.jexpp;

import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.store.StoreFactory;
import com.ixnotec.richengine.store.nodestore.Control;
import com.ixnotec.richengine.store.nodestore.Node;
import com.ixnotec.richengine.store.nodestore.controls.BoxProps;
import com.ixnotec.richengine.store.nodestore.controls.ButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.CalendarProps;
import com.ixnotec.richengine.store.nodestore.controls.CheckBoxProps;
import com.ixnotec.richengine.store.nodestore.controls.ColorPickerProps;
import com.ixnotec.richengine.store.nodestore.controls.ColumnProps;
import com.ixnotec.richengine.store.nodestore.controls.ColumnSetProps;
import com.ixnotec.richengine.store.nodestore.controls.FormattedLinkTextProps;
import com.ixnotec.richengine.store.nodestore.controls.ImageProps;
import com.ixnotec.richengine.store.nodestore.controls.InputProps;
import com.ixnotec.richengine.store.nodestore.controls.ItemsProps;
import com.ixnotec.richengine.store.nodestore.controls.ListProps;
import com.ixnotec.richengine.store.nodestore.controls.PropsBase;
import com.ixnotec.richengine.store.nodestore.controls.QuickReplyButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.RadioButtonProps;
import com.ixnotec.richengine.store.nodestore.controls.RatingProps;
import com.ixnotec.richengine.store.nodestore.controls.RowProps;
import com.ixnotec.richengine.store.nodestore.controls.RowSetProps;
import com.ixnotec.richengine.store.nodestore.controls.SelectProps;
import com.ixnotec.richengine.store.nodestore.controls.SliderProps;
import com.ixnotec.richengine.store.nodestore.controls.SwitchProps;
import com.ixnotec.richengine.store.nodestore.controls.TimePickerProps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ValueMapper {
	private static String TAG = "ValueMapper";
	public static Map<String, String> values = new HashMap<>();

	/**
	 * The first segment loses its first character, so '#form.name.text' looks up node 'form', then
	 * control id 'name', then field 'text'. A path with too few segments makes nextToken throw
	 * NoSuchElementException.
	 */
	public static String getValue(String value, RenderingEngine renderingEngine) {
		if (value.indexOf("#", 0) != -1) {
			StringTokenizer st = new StringTokenizer(value, ".");
			String elementName = st.nextToken().substring(1);
			String nodeId = elementName;

			Object node = renderingEngine.getNodeStore().getFromStore(nodeId);
			if (node != null) {
				Node nodeTypeVal = (Node)node;
				String id = st.nextToken();
				List<Control> controlList = nodeTypeVal.getControls();
				// Every control gets the same tokenizer, so segments consumed while matching one
				// control are gone for the next; the first non-empty result wins.
				for (Control c: controlList) {
					String val = extractValueFromPropBase(c.getProperty(), st, id);

					if (val != null && !val.equals("")) {
						return val;
					}
				}

				// A node that exists but yields nothing gives an empty string, not the original
				// reference.
				return "";
			} else {
				// Grab it from DVS store.
				Object dvsValue = StoreFactory.getStoreInstanceFromFactory(StoreFactory.Type.DVS).getFromStore(elementName);

				if(dvsValue != null) {
					return String.valueOf(dvsValue);
				} else if (renderingEngine.getConstantStore() != null){
					// Reached only when the DVS store has nothing; if the constant store is absent
					// or also has nothing, the input comes back unchanged.
					Object o = renderingEngine.getConstantStore().getFromStore(nodeId);
					if (o != null) {
						value = String.valueOf(o);
					}
				}
			}

		}

		return value;
	}

	/**
	 * Drops the first character and uses the rest as the constant key, so '#title' reads 'title';
	 * with no hit or no constant store, val is returned as given.
	 */
	public static String getFromConstant(String val, RenderingEngine renderingEngine) {
		if (val.indexOf("#", 0) != -1 && renderingEngine.getConstantStore() != null) {
			Object o = renderingEngine.getConstantStore().getFromStore(val.substring(1));
			if (o != null) {
				val = String.valueOf(o);
			}
		}
		return val;
	}

	/**
	 * Consumes segments only when p's id equals id, except in the ItemsProps fallback. Example:
	 * for 'grid.col1.name.text' under column set 'grid', 'col1' picks the column, 'name' picks a
	 * property in its control, and getControlVal reads 'text'. Returns an empty string when
	 * nothing matches.
	 */
	private static String extractValueFromPropBase(PropsBase p, StringTokenizer st, String id) {
		if (p instanceof CalendarProps) {
			if (p != null && p.getId() != null && p.getId().equals(id)) {
				String s = st.nextToken();			
				String val = getControlVal(s, p, p.getControlType(), st);
	
				return val;
			}
		} else if (p instanceof ColumnSetProps) {
			if (p != null && p.getId() != null && p.getId().equals(id)) {
				String columnId = st.nextToken();
				for (ColumnProps cp : ((ColumnSetProps) p).getColumns()) {
					if (cp.getId().equals(columnId)) {
						Control card = cp.getControl();

						String s = st.nextToken();

						for (PropsBase cpnxt: card.getProperties()) {
							// An ItemsProps is entered even when its id differs from s, so its
							// inner control is searched for s; the first qualifying property ends
							// the loop.
							if (cpnxt instanceof ItemsProps || (cpnxt.getId() != null && cpnxt.getId().equals(s))) {
								return extractValueFromPropBase(cpnxt, st, s);
							}

						}
					}
				}
			}
		} else if (p instanceof RowSetProps) {
			if (p != null && p.getId() != null && p.getId().equals(id)) {
				String rowId = st.nextToken();
				for (RowProps cp : ((RowSetProps) p).getRows()) {
					if (cp.getId().equals(rowId)) {
						Control card = cp.getControl();

						String s = st.nextToken();

						for (PropsBase cpnxt: card.getProperties()) {
							if (cpnxt instanceof ItemsProps || (cpnxt.getId() != null && cpnxt.getId().equals(s))) {
								return extractValueFromPropBase(cpnxt, st, s);
							}

						}
					}
				}

			}
		} 
		else if (p instanceof BoxProps) {
			if (p != null && p.getId() != null && p.getId().equals(id)) {
				// The segment after the box id becomes the id expected on the box's single item.
				return extractValueFromPropBase(((BoxProps) p).getItem(), st, st.nextToken());
			}
		}
		else {
			if (p != null && p.getId() != null && p.getId().equals(id)) {
				String s = st.nextToken();
				String val = getControlVal(s, p,p.getControlType(), st);

				return val;
			}
		}

		// Reached when no branch above returned, including an ItemsProps whose own id did not
		// match; the search continues into its nested control with the same id.
		if (p instanceof ItemsProps) {
			Control ct = ((ItemsProps) p).getControl();
			for (PropsBase cpnxt: ct.getProperties()) {
				if (cpnxt.getId() != null && cpnxt.getId().equals(id)) {
					return extractValueFromPropBase(cpnxt, st, id);
				}
			}
		}

		return "";

	}
	
	public static String parseValueMapperTemplate(String inputText, RenderingEngine renderingEngine) {

			// Only the first '{#' placeholder is resolved; String.replace substitutes every copy
			// of that exact text, and other placeholders remain for later calls.
			int startIndex = inputText.indexOf("{#");
			int endIndex = inputText.indexOf("}", startIndex);

			if(startIndex > -1 && endIndex > -1) {
				String templateText = inputText.substring(startIndex, endIndex + 1);
				// Keeps the '#' and drops the braces, so '{#form.name.text}' becomes
				// '#form.name.text', the form getValue expects.
				String expression = inputText.substring(startIndex + 1, endIndex);
				if (expression.startsWith("#nodeIndex")) {
					// '#nodeIndex' is answered from the engine's node index instead of any store.
					return inputText.replace(templateText, String.valueOf(renderingEngine.getNodeIndex()));
				}
				inputText = inputText.replace(templateText, getValue(expression, renderingEngine));
			}

		return inputText;
	}

	/**
	 * Casts p to the props type that owns the named field; a mismatched control type makes the
	 * cast throw ClassCastException.
	 */
	private static String getControlVal(String controlName, PropsBase p, String controlType, StringTokenizer st) {
		switch(controlName) {
			case "snapShot": return getSnapshot(controlType, p);
			case "text": return ((InputProps)p).getText();

			case "item" : {
				// The next segment is a zero-based position: 'item.2' returns the third checkbox's
				// checked flag as 'true' or 'false'. A position past the end falls through to the
				// empty string, and a non-number throws NumberFormatException.
				int itemToReturn = Integer.parseInt(st.nextToken());
				int counter = 0;
				List<CheckBoxProps.Item> items = ((CheckBoxProps) p).getItems();

				for (CheckBoxProps.Item item : items) {
					if(itemToReturn == counter) {

						return String.valueOf(item.isChecked);
					}
					counter++;
				}
				break;
			}
			case "checkedItemsText": return ((CheckBoxProps)p).getCheckedItemsText();
			case "isClicked": return String.valueOf(((ButtonProps) p).isClicked());
			case "selectedDate" : return ((CalendarProps) p).getSelectedDate();
			case "rangeStartDate" : return ((CalendarProps) p).getRangeStartDate();
			case "rangeEndDate" : return ((CalendarProps) p).getRangeEndDate();
			case "selectedIndex" : {
				switch (controlType) {
					case "QuickReplyButton" : return String.valueOf(((QuickReplyButtonProps) p).getSelectedIndex());
					case "RadioButton" : return String.valueOf(((RadioButtonProps) p).getSelectedIndex());
					case "Select" : return String.valueOf(((SelectProps) p).getSelectedIndex());
					case "TimePicker" : return String.valueOf(((TimePickerProps) p).getSelectedIndex());
					case "ColorPicker" : return String.valueOf(((ColorPickerProps) p).getSelectedIndex());
					case "Image" : return String.valueOf(((ImageProps) p).getSelectedIndex());
					// Any control type not listed is treated as a list.
					default : return String.valueOf(((ListProps) p).getSelectedIndex());
				}
			}
			case "selectedText" : {
				switch (controlType) {
					case "QuickReplyButton" : return ((QuickReplyButtonProps) p).getSelectedText();
					case "RadioButton" : return ((RadioButtonProps) p).getSelectedText();
					case "TimePicker" : return ((TimePickerProps) p).getSelectedTime();
					case "Select" : return ((SelectProps) p).getSelectedText();
					case "Rating" : return ((RatingProps) p).getSelectedText();
					default : return ((ListProps) p).getSelectedText();
				}
			}
			case "selectedTick" : return ((SliderProps) p).getSelectedTick();
			case "selectedValue" : return getSelectedValue(controlType, p);
			case "selectedRating" : return String.valueOf(((RatingProps) p).getSelectedRating());
			case "ratingText" : return ((RatingProps) p).getSelectedValue();
			case "state" : return ((SwitchProps) p).isActive() ? "on" : "off";
			case "selectedLinkText" : return ((FormattedLinkTextProps) p).getSelectedLink();
			case "selectedColor" : return ((ColorPickerProps) p).getSelectedOutlineColor();
			case "selectedImage" : return ((ImageProps) p).getSelectedImage();
			default: {
				// Unknown field names are read as 'vtz-' attributes only on formatted link text,
				// so 'href' reads 'vtz-href'; other types get the empty string.
				if (controlType.equals("FormattedLinkText")) {

					return (String) ((FormattedLinkTextProps) p).getAttributes().get("vtz-"+controlName);
				}
			}
		}
		return "";
	}

	/**
	 * Only time pickers and quick reply buttons carry a snapshot; other types yield the empty
	 * string.
	 */
	private static String getSnapshot(String controlType, PropsBase p) {
		switch (controlType) {
			case "TimePicker": return ((TimePickerProps) p).getSnapShot();
			case "QuickReplyButton": return ((QuickReplyButtonProps) p).getSnapShot();
		}

		return "";
	}

	/**
	 * A time picker's selected value is its selected time; other types yield the empty string.
	 */
	private static String getSelectedValue(String controlType, PropsBase p) {
		switch (controlType) {
			case "TimePicker": return ((TimePickerProps) p).getSelectedTime();
			case "QuickReplyButton": return ((QuickReplyButtonProps) p).getSelectedValue();
		}

		return "";
	}
}
