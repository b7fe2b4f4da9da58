package com.galbevel.connect.core.callbacks;

import com.galbevel.connect.core.exception.ICException;

public interface ICFetchUnReadThreadCountCallback {
    /**
     * @param unread count of Unread Threads
     * @param error information about error (if any) otherwise null
     */
    void onFetchUnReadThreadCountComplete(int unread, ICException error);
}
