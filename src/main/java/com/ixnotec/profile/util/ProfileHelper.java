/*
 * Reads string arrays, flat string maps and maps of string sets from an Android JsonReader into
 * collections the caller supplies, and merges the ProfileManager singleton's unique ids into its
 * profile's key list. Each parser must be called with the reader positioned at the matching array
 * or object, and it consumes that value through its closing bracket.
 */
package com.ixnotec.profile.util;

import android.util.JsonReader;

import com.ixnotec.profile.ProfileManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileHelper {

    public static List<String> parseStringArray(JsonReader reader, List<String> elements) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            elements.add(reader.nextString());
        }
        reader.endArray();
        return elements;
    }

    public static Map<String,Object> parseAdditionalStrings(JsonReader reader, Map<String,Object> elements) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            // JsonReader.nextString accepts string and number values, so a nested object or
            // boolean value here throws IllegalStateException.
            elements.put(reader.nextName(), reader.nextString());
        }
        reader.endObject();
        return elements;
    }

    public static void parseAdditionalSet(JsonReader reader, Map<String,Set<String>> elements) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            Set<String> valSet = new HashSet<String>();
            reader.beginArray();
            while (reader.hasNext()) {
                valSet.add(reader.nextString());
            }
            reader.endArray();
            // A repeated name replaces the earlier set rather than merging into it.
            elements.put(name,valSet);
        }
        reader.endObject();
    }


    /*For controlling the addition of unique keys to the profile keyObject*/
    public static void addUniqueKeyToProfile() {
        ProfileManager pManager = ProfileManager.getInstance();
        HashMap<String,String> uniqueIds = pManager.getUniqueIds();
        // The cast assumes the profile keeps its keys in an ArrayList, and any other List type
        // throws ClassCastException; entries are added in place, so the profile sees them without
        // a setter.
        ArrayList<String> keyObject = (ArrayList<String>)pManager.getProfile().getKeyObject();
        for (Map.Entry<String,String> uIdEntry : uniqueIds.entrySet()) {
            // Each entry becomes "key:value"; for example, id "device" with value "7" gives
            // "device:7", which is added only if that exact string is absent.
            StringBuilder uIdb = new StringBuilder(uIdEntry.getKey()).append(":").append(uIdEntry.getValue());
            if(!keyObject.contains(uIdb.toString())) {
                keyObject.add(uIdb.toString());
            }
        }
    }
}
