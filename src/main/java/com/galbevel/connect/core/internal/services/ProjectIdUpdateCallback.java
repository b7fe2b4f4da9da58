/*
 * Completion handler that stores the captured project id through
 * ConnectPreferenceKeys.setProjectId only when the profile update reports no error. A failed
 * update leaves the stored id as it was.
 */
package com.galbevel.connect.core.internal.services;

import android.os.Bundle;

import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;

final class ProjectIdUpdateCallback implements ICUpdateProfileDataCallback {
	ProjectIdUpdateCallback(MonitorConnection service, String projectId) {
		this.service = service;
		this.projectId = projectId;
	}
	
	@Override
	public final void onUpdateComplete(Bundle result, ICException error) {
		if (error == null) {
			ConnectPreferenceKeys.setProjectId(projectId);
		}
	}
	
	private MonitorConnection service;
	private String projectId;
}
