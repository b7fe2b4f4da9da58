/*
 * Static holder for chat values: a private SharedPreferences file for persisted strings and the
 * agent-message sound setting, plus in-memory fields for an initial customer ID and a map of extra
 * data. init must be called with a Context before any preference method, or sharedPrefs is null
 * and those calls throw NullPointerException.
 */
package com.ixnotec.chat.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Shared preference storage for chat data and the user's preference for the sound on new agent messages
 *
 */
@SuppressWarnings("ALL")
public class ChatData { // NO_UCD
    private static final String SHARED_PREFERENCE_REPO_NAME = "com.ixnotec.nuan_chat";
    private static final String AGENT_INCOMING_MESSAGE_SOUND_PREFERENCE = "AGENT_INCOMING_MESSAGE_SOUND_PREFERENCE";
    private static SharedPreferences sharedPrefs;
    private static String initialCustID;
    private static HashMap<String, String> dataPass;

    public static void init(Context context) {
        sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_REPO_NAME, Context.MODE_PRIVATE);
    }


    public static void persistToShared(String keyName, String value) {
        // commit writes synchronously on the calling thread; its success result is dropped here.
        sharedPrefs.edit().putString(keyName, value).commit();
    }

    public static String getPersistedData(String keyName) {
        // Returns null for a key that was never stored.
        return sharedPrefs.getString(keyName, null);
    }


    public static boolean shouldPlaySoundForAgent() {
        // Sound stays on by default until a preference is saved.
        return sharedPrefs.getBoolean(AGENT_INCOMING_MESSAGE_SOUND_PREFERENCE, true);
    }

    public static boolean toggleAgentSoundPreference(boolean pref) {
        // Stores pref as given rather than flipping the current value, and returns whether commit
        // succeeded.
        return sharedPrefs.edit().putBoolean(AGENT_INCOMING_MESSAGE_SOUND_PREFERENCE, pref).commit();
    }

    public static void setInitialCustID(String custId) {
        // These fields live only in memory and are lost when the process ends.
        initialCustID = custId;
    }

    public static String getInitialCustID() {
        return initialCustID;
    }

    public static void setDataPass(HashMap<String, String> dp) {
        // The map is kept by reference, so later changes the caller makes to it are seen here.
        dataPass = dp;
    }

    public static HashMap<String, String> getDataPass() {
        return dataPass;
    }


}
