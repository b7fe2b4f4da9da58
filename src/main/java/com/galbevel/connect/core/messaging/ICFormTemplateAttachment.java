/*
 * Converts a form template attachment, made of a title and a list of form fields, between a JSON
 * object, a Parcel and Java fields. The JSON constructor reads a nested form object holding the
 * title and a field array, and toJSON writes the same nested object back onto the superclass
 * output. The Parcel constructor and writeToParcel move the title and then the fields in a fixed
 * order. Every JSON key is produced at run time by decryptString from the static key table, which
 * the static initializer fills before any constructor can run.
 */
package com.galbevel.connect.core.messaging;

import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.d.c.CharBlockCipher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICFormTemplateAttachment extends ICTemplateAttachment {
    /**
     * Shared key material; decryptString works on a clone, so any change cryptBlock makes to the
     * key stays local to one call.
     */
    private static int[] keyTable;

    static {
        // Runs once at class load, so keyTable is set before any JSON key is decoded.
        initKeyTable();
    }

    // fields
	private String title;
	/**
	 * Starts empty so the Parcel constructor can read into it; setFields may later replace it,
	 * even with null, which toJSON tolerates.
	 */
	private List<ICFormField> fields = new ArrayList<ICFormField>();

	public ICFormTemplateAttachment() {
	}

	/**
	 * Reads the title and then the fields, the same order writeToParcel writes them; changing the
	 * order on one side only misaligns the Parcel. No Parcel-reading superclass constructor is
	 * called.
	 */
	protected ICFormTemplateAttachment(Parcel in) {
		title = (String) in.readValue(String.class.getClassLoader());

		// read fields
		in.readList(fields, ICFormField.class.getClassLoader());
	}

	public ICFormTemplateAttachment(JSONObject object) {
		super(object);

		// read form
		JSONObject formObject = object.optJSONObject(decryptString(new int[]{}, 136 - PhoneNumberUtils.toaFromString("")).intern());
		// A missing or non-object form entry leaves the title null and the field list empty.
		if (formObject != null) {
			// read title
			setTitle(formObject.optString(decryptString(new int[]{}, 5 - TextUtils.getOffsetAfter("", 0)).intern()));

			// read fields
			JSONArray fieldsArray = formObject.optJSONArray(decryptString(new int[]{}, 54 - AndroidCharacter.getMirror('0')).intern());
			if (fieldsArray != null) {
				int count = fieldsArray.length();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						// Each array slot goes through ICFormField.fromJSON; a slot that is not an
						// object is passed as null, and whatever fromJSON returns for it is still
						// added.
						fields.add(ICFormField.fromJSON(fieldsArray.optJSONObject(i)));
					}
					setFields(fields);
				}
			}
		}
	}

	/**
	 * Starts from the superclass JSON and adds the nested form object only when there is at least
	 * one field; with no fields the title is not written either, so a form with only a title loses
	 * it on a round trip.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject object = super.toJSON();

		// write fields
		if (fields != null && fields.size() > 0) {
			JSONArray fieldsArray = new JSONArray();
			for (ICFormField field : fields) {
				// Null entries are skipped, so the array can be shorter than the list.
				if (field != null) {
					fieldsArray.put(field.toJSON());
				}
			}

			JSONObject _object = new JSONObject();
			long uptimeMillis = SystemClock.uptimeMillis();
			_object.put(decryptString(new int[]{}, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 5).intern(), fieldsArray);
			// The title key is left out when the title is null.
			if (!(title == null)) { _object.put(decryptString(new int[]{}, 4 - ExpandableListView.getPackedPositionChild(0L)).intern(), title); }
			object.put(decryptString(new int[]{}, Color.rgb(0, 0, 0) + 16777223).intern(), _object);
		}
		return object;
	}

	/**
	 * Returns null for null input rather than building an empty attachment.
	 */
	public static ICFormTemplateAttachment fromJSON(JSONObject object) {
		return object == null ? null : new ICFormTemplateAttachment(object);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String value) {
		title = value; }

	public List<ICFormField> getFields() { return fields; }

	public void setFields(List<ICFormField> value) {
		fields = value; }

	public int describeContents() {
		return 0; }

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(title);

		// write fields
		dest.writeList(fields);
	}

	/**
	 * Decodes an encrypted string: every pair of ints holds four chars that are
	 * decrypted in place with the key table; the result is cut to the given length.
	 */
	private static String decryptString(int[] data, int length) {
		char[] block = new char[4];
		char[] result = new char[data.length << 1];
		int[] key = (int[]) keyTable.clone();
		for (int i = 0; i < data.length; i += 2) {
			int first = data[i];
			// Each pair of ints yields four chars: the high and then the low 16 bits of the first
			// int, then the same for the second.
			block[0] = (char) (first >> 16);
			block[1] = (char) first;
			int second = data[i + 1];
			block[2] = (char) (second >> 16);
			block[3] = (char) second;
			CharBlockCipher.cryptBlock(block, key, false);

			// The chars for the pair starting at index i land at index 2*i, e.g. ints 2 and 3 fill
			// result[4] to result[7].
			int offset = i << 1;
			result[offset] = block[0];
			result[offset + 1] = block[1];
			result[offset + 2] = block[2];
			result[offset + 3] = block[3];
		}
		// Chars past the requested length in the last block are dropped.
		return new String(result, 0, length);
	}

	static void initKeyTable() {
		keyTable = new int[]{};
	}
}
