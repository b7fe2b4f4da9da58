/*
 * Bridges a push-messaging SDK to React Native so JavaScript can register this device under a
 * UCRN, unregister it, and query registration state. registerProfile only acts when a non-empty
 * UCRN is given and the SDK reports no current registration, and it returns nothing to JavaScript.
 * removeProfile reports its outcome through a promise. The remaining methods read the SDK's
 * current profile or registration flag.
 */
package com.dratemex.notifications;

import android.os.Bundle;

import com.dratemex.R;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.galbevel.connect.core.ICDeviceProfile;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.callbacks.ICRegistrationCallback;
import com.galbevel.connect.core.exception.ICException;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = IMIConnectModule.MODULE_NAME)
public class IMIConnectModule extends ReactContextBaseJavaModule {

    static final String IS_REGISTERED_KEY = "isRegistered";
    static final String APP_ID_KEY = "appID";
    static final String APP_USER_ID = "appUserId";
    static final String MODULE_NAME = "IMIConnectModule";

    public IMIConnectModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return IMIConnectModule.MODULE_NAME;
    }

    @ReactMethod
    private void registerProfile(final String UCRN, final String securityToken) {
        // A null or empty UCRN silently does nothing, since this method has no promise to report
        // back through.
        if (UCRN != null && UCRN.length() > 0) {
            boolean isRegistered = IMIconnect.isRegistered();
            // An existing registration is never replaced here, so switching to a different UCRN
            // requires removeProfile to finish first.
            if (!isRegistered) {
                // Set security token if one was provided
                if (securityToken != null) {
                    IMIconnect.setSecurityToken(securityToken);
                }

                ICRegistrationCallback callback = new ICRegistrationCallback() {
                    @Override
                    public void onRegistrationComplete(Bundle bundle, ICException e) {
                        // The registration result is not handled
                    }
                };

                ICDeviceProfile profile = new ICDeviceProfile(ICDeviceProfile.getDefaultDeviceId(), UCRN);
                IMIconnect.register(profile, callback);
            }
        }
    }

    @ReactMethod
    private void removeProfile(final String UCRN, final String securityToken, final Promise promise) {
        boolean isRegistered = IMIconnect.isRegistered();

        // When nothing is registered the promise resolves true at once, so callers can treat
        // "already unregistered" as success.
        if (isRegistered) {
            ICRegistrationCallback callback = new ICRegistrationCallback() {
                @Override
                public void onRegistrationComplete(Bundle bundle, ICException e) {
                    // A failed unregister resolves false instead of rejecting, so JavaScript never
                    // sees an error here.
                    if (e != null) {
                        promise.resolve(false);
                    } else {
                        promise.resolve(true);
                    }
                }
            };

            IMIconnect.unregister(callback);
        } else {
            promise.resolve(true);
        }
    }

    @ReactMethod
    private void getAppUserId(final Promise promise) {
        // Resolves an empty string, not null, when the SDK has no device profile.
        promise.resolve(IMIconnect.getDeviceProfile() == null ? "" : IMIconnect.getDeviceProfile().getAppUserId());
    }

    @ReactMethod
    private void getRegisterStatus(final Promise promise) {
        promise.resolve(IMIconnect.isRegistered());
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // This is a snapshot taken when React reads the module constants, so later registration
        // changes show only through getRegisterStatus.
        constants.put(IS_REGISTERED_KEY, IMIconnect.isRegistered());
        constants.put(APP_ID_KEY, getReactApplicationContext().getApplicationContext().getString(R.string.app_id));
        return constants;
    }

}
