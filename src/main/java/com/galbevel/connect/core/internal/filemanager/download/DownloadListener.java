/*
 * Relays a key callback from the download package onto the handler held by icConfig, where the key
 * is acted on only if the map behind access$4400 still contains it.
 */
package com.galbevel.connect.core.internal.filemanager.download;

import com.galbevel.connect.core.internal.filemanager.download.b.values;

final class DownloadListener implements values.getServerDomain {

    final ICConfig icConfig;

    DownloadListener(ICConfig config) {
        icConfig = config;
    }

    @Override
    public final void values(final String key) {
        ICConfig.access$6100(icConfig).post(new Runnable() {
            @Override
            public final void run() {
                // The membership check runs inside the posted task, so a key removed before the
                // task runs is skipped rather than passed to access$7400.
                if (ICConfig.access$4400(icConfig).containsKey(key)) {
                    ICConfig.access$7400(icConfig, key);
                }
            }
        });
    }
}
