/*
 * Receives device information collected by DeviceInfo during a profile fetch. When the result is a
 * non-empty JSON object, it sends that object to the server through MessagingApi. The context and
 * profile fields are package-visible so that the ProfileUpdateHandler created here can store the
 * payload and log on failure.
 */
package com.galbevel.connect.core.internal.profile;

import android.content.Context;

import com.galbevel.connect.core.ICDeviceProfile;
import com.galbevel.connect.core.internal.crypto.DeviceInfo;
import com.galbevel.connect.core.internal.rest.MessagingApi;

import org.json.JSONObject;

final class ProfileDataListener implements DeviceInfo.Callback2
{
    ProfileDataListener(ProfileUpdater owner, Context context, ICDeviceProfile profile) {
        this.owner = owner;
        this.context = context;
        this.profile = profile;
    }
    private ProfileUpdater owner;
    final Context context;
    final ICDeviceProfile profile;

    @Override
    public final void onResult(Object obj) {
        // The cast throws ClassCastException for any result that is not a JSONObject; null passes
        // and is skipped below.
        JSONObject json = (JSONObject) obj;

        if ((json != null) && (json.length() > 0)) {
            MessagingApi.updateProfileFromJson(json, new ProfileUpdateHandler(this, json));
        }
    }
}
