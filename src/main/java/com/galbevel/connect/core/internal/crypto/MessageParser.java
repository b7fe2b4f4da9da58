package com.galbevel.connect.core.internal.crypto;

import android.text.TextUtils;

import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.messaging.ICMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that handles conversion of JSON string to ICMessage.
 */
public final class MessageParser {
	
	/**
	 * Converts message string into {@link ICMessage}.
	 * <p>
	 * @param message JSON formated message string, decrypted first when the cipher policy is enabled.
	 * @return {@link ICMessage} instance parsed from the JSON string.
	 */
	public static ICMessage fromString(String message) {
        return parseMessage(message, true);
    }

	/**
	 * Parse the provided JSON string into {@link ICMessage}.
	 * <p>
	 * @param message message string to parse
	 * @param encrypted whether the message has to be decrypted when the cipher policy is enabled
	 * @return New instance of ICMessage, or null if the message is empty or invalid
	 */
    public static ICMessage parseMessage(String message, boolean encrypted) {
        if(FileLogger.canLog(LogCategory.DEBUG,true)) {
        	FileLogger.log(LogCategory.DEBUG, decodeCipher((byte) 6, "", 13).intern(),
        			decodeCipher((byte) 87, "", 18).intern()+message+decodeCipher((byte) 72, "", 8).intern()+encrypted);
        }           
        
        if(CipherHelper.isPolicyEnabled()) {        
            if(encrypted) {
            	message = CipherHelper.decrypt(message);
            }
        }
        
        if(!TextUtils.isEmpty(message)) {
    		try {
    			JSONObject jsonMessage = new JSONObject(message);
    			if(FileLogger.canLog(LogCategory.DEBUG,true)) {
    				FileLogger.log(LogCategory.DEBUG, decodeCipher((byte) 6, "", 13).intern(),
    						decodeCipher((byte) 97, "", 24).intern()+jsonMessage.toString());
    			}           

    			return ICMessage.fromJSON(jsonMessage);
    		} catch (JSONException e) {
    			if(FileLogger.canLog(LogCategory.ERROR,true)) {
    				FileLogger.log(LogCategory.ERROR, decodeCipher((byte) 6, "", 13).intern(), e.toString());
    			}           

			}
        }
        
		return null;
	}
	
	/** Cipher key table */
	private static char ta[] = {};
	
	/** Table dimension */
	private static char d = 5;

	/** Message Cipher - Decode a message */
	private static String decodeCipher(byte k, String s, int l) {
		
		char []m = s.toCharArray();
		
		char []t = ta;
		char dim = d;
		
		char []r = new char[l];
		
		if((l % 2) != 0) {
			l--;
			r[l] = (char)(m[l] - (char)k);

		}
		
		int i = 0;
		
		/** Decode message */
		while(i < l) {
			
			/** Consider 2 chars */
			char c = m[i];
			char s1 = m[i+1];
			
			if (c == s1) {
				/** Equal chars are only shifted */
				r[i] = (char)(c - k);
				r[i+1] = (char)(s1 - k);
				
			} else {
				
				int r1 = c / dim;
				int c1 = c % dim;
				
				int r2 = s1 / dim;
				int c2 = s1 % dim;
				
				if(c1 == c2) {
					
					/** Columns of each char are the same */
					r1 = (r1 + dim - 1) % dim;
					r2 = (r2 + dim - 1) % dim;

					r[i] = t[c1 + (r1 * dim)];
					r[i+1] = t[c2 + (r2 * dim)];
					
				} else if(r1 == r2) {
					
					/** Rows of each char are the same */
					c1 = (c1 + dim - 1) % dim;
					c2 = (c2 + dim - 1) % dim;

					r[i] = t[c1 + (r1 * dim)];
					r[i+1] = t[c2 + (r2 * dim)];
					
				} else {
										
					r[i] = t[c2 + (r1 * dim)];
					r[i+1] = t[c1 + (r2 * dim)];
					
				}
							
			}
						
			i += 2;
			
		}
		
		return new String(r);

	}
	
}
