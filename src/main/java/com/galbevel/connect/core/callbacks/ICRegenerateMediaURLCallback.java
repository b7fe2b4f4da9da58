package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

import java.net.URL;

public interface ICRegenerateMediaURLCallback {

    /**
     * @param mediaURL the Regenerated Media file url
     * @param error information about error (if any) otherwise null
     */
    void onRegenerateMediaURLComplete(URL mediaURL, ICException error);
}
