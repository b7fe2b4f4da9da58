/*
 * Completion handler that stores the captured country code through
 * ConnectPreferenceKeys.setCountryCode only when the profile update reports no error, so a failed
 * update leaves the stored code as it was.
 */
package com.galbevel.connect.core.internal.services;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;

final class CountryCodeUpdateCallback implements ICUpdateProfileDataCallback {
	CountryCodeUpdateCallback(MonitorConnection service, String countryCode) {
		this.service = service;
		this.countryCode = countryCode;
	}
	
	@Override
	public final void onUpdateComplete(Bundle result, ICException error) {
		if (error == null) {
			ConnectPreferenceKeys.setCountryCode(countryCode);
		}
	}
	
	private MonitorConnection service;
	private String countryCode;
}
