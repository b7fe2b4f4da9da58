/*
 * Converts a generic template attachment, a list of template elements plus a reference string,
 * between JSON, a Parcel and Java fields. The JSON constructor reads a nested object with an
 * element array and a reference, and toJSON writes the same nested object onto the superclass
 * output. The Parcel path writes the elements and then the reference, and reads them back in that
 * order. JSON keys are rebuilt at run time by decryptString from the static keyChars and seed,
 * which the static initializer sets at class load.
 */
package com.galbevel.connect.core.messaging;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICGenericTemplateAttachment extends ICTemplateAttachment {
	/**
	 * Mixed into every decoded char; only the low 16 bits of each product i * seed reach the
	 * result, because the whole expression is cast to char.
	 */
	private static long seed;
	/**
	 * Pool of encoded chars; each key is a run of chars starting at an offset into it.
	 */
	private static char[] keyChars;

	static {
		initSeed();
	}

	// fields
	private List<ICGenericTemplateElement> elements;
	/**
	 * Null until it is read from JSON or a Parcel; no setter exists.
	 */
	private String reference;

	public ICGenericTemplateAttachment() {
		elements = new ArrayList<ICGenericTemplateElement>();
	}

	/**
	 * Reads the elements and then the reference, matching writeToParcel; superclass fields are not
	 * restored here.
	 */
	protected ICGenericTemplateAttachment(Parcel in) {
		// read elements
		elements = new ArrayList<ICGenericTemplateElement>();
		in.readList(elements, ICFormField.class.getClassLoader());

		// read reference
		reference = (String) in.readValue(String.class.getClassLoader());
	}

	public ICGenericTemplateAttachment(JSONObject object) {
		super(object);
		elements = new ArrayList<ICGenericTemplateElement>();

		// read generic
		float length = PointF.length(0.0F, 0.0F);
		JSONObject genericObject = object.optJSONObject(decryptString((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 7,
				KeyEvent.getDeadChar(0, 0), (char) (TextUtils.indexOf("", "", 0, 0) + 45209)).intern());
		// Without the nested object, elements stays empty and reference stays null; when the
		// object exists but lacks the reference, optString yields an empty string instead of null.
		if (genericObject != null) {
			// read elements
			JSONArray elementsArray = genericObject.optJSONArray(decryptString((ViewConfiguration.getJumpTapTimeout() >> 16) + 8,
					PhoneNumberUtils.toaFromString("") - 122, (char) Color.alpha(0)).intern());
			if (elementsArray != null) {
				int count = elementsArray.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						// A slot that is not an object is passed to fromJSON as null, and its
						// result is still added.
						elements.add(ICGenericTemplateElement.fromJSON(elementsArray.optJSONObject(i)));
					}
					setElements(elements);
				}
			}

			// read reference
			reference = genericObject.optString(decryptString(View.resolveSize(0, 0) + 9,
					(ViewConfiguration.getDoubleTapTimeout() >> 16) + 15,
					(char) (ExpandableListView.getPackedPositionType(0L) + 42709)).intern());
		}
	}

	public String getReference() {
		return reference;
	}

	public List<ICGenericTemplateElement> getElements() {
		return elements;
	}

	public void setElements(List<ICGenericTemplateElement> value) {
		elements = value;
	}

	/**
	 * Adds the nested object only when there is at least one element, so a reference without
	 * elements is not written.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject object = super.toJSON();

		// write elements
		if (elements != null && elements.size() > 0) {
			JSONArray elementsArray = new JSONArray();
			for (ICGenericTemplateElement element : elements) {
				// Null elements are skipped, so the array can be shorter than the list.
				if (element != null) {
					elementsArray.put(element.toJSON());
				}
			}

			JSONObject _object = new JSONObject();
			_object.put(decryptString((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 8,
					7 - TextUtils.indexOf("", "", 0), (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24))
					.intern(), elementsArray);

			// write reference
			if (!TextUtils.isEmpty(reference)) {
				// A null or empty reference is left out; reading the JSON back then gives an empty
				// string.
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				_object.put(decryptString((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 8,
						TextUtils.lastIndexOf("", '0') + 16, (char) (42709 - TextUtils.indexOf("", "", 0, 0)))
						.intern(), reference);
			}

			object.put(decryptString(PhoneNumberUtils.toaFromString("") - 122,
					ExpandableListView.getPackedPositionGroup(0L),
					(char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 45209)).intern(), _object);
		}

		return object;
	}

	/**
	 * Returns null for null input rather than an empty attachment.
	 */
	public static ICGenericTemplateAttachment fromJSON(JSONObject object) {
		return object == null ? null : new ICGenericTemplateAttachment(object);
	}

	/**
	 * The order must match the Parcel constructor: elements first, then reference.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		// write elements
		dest.writeList(elements);

		// write reference
		dest.writeValue(reference);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Decodes an encrypted string of the given length, starting at the given offset
	 * in the key chars, using the seed and the per-string key.
	 */
	private static String decryptString(int length, int offset, char key) {
		// Output char i is keyChars[offset + i] XOR i * seed XOR key, cut to 16 bits; e.g. at i =
		// 0 the seed term is zero, so the first char is keyChars[offset] ^ key.
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char) (keyChars[offset + i] ^ i * seed ^ key);
		}
		return new String(result);
	}

	static void initSeed() {
		keyChars = new char[]{};
		// Fixed value; changing it changes every decoded key.
		seed = 2238755720994444037L;
	}
}
