package com.galbevel.connect.core.callbacks;

import android.os.Bundle;
import com.galbevel.connect.core.exception.ICException;

/**
 * Callback when profile data is updated or removed.
 */
public interface ICUpdateProfileDataCallback {
    void onUpdateComplete(Bundle bundle, ICException e);
}
