/*
 * Keeps named values in a public map. getConstant turns each value into text with String.valueOf,
 * so a name that is missing returns the string "null" rather than null.
 */
package com.ixnotec.chat.BR.BRPojo;

import java.util.HashMap;

public class Constants {

	public HashMap<String, Object> constants;
	
	public Constants() {
		constants = new HashMap<String, Object>();
	}
	
	public void setConstants(String name, Object value) {
		constants.put(name, value);
	}
	public String getConstant(String name) {
		return String.valueOf(constants.get(name));
	}
}
