/*
 * Started, unbound Service that passes each start intent to its own DownloadManager and cancels
 * that manager when the service is destroyed. The manager is created in onCreate, so it exists
 * before any call to onStartCommand.
 */
package com.galbevel.connect.core.internal.filemanager.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galbevel.connect.core.internal.filemanager.download.DownloadManager;

public class FileDownloadService extends Service
{

    private DownloadManager downloader;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        downloader = new DownloadManager(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        downloader.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        downloader.handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }
}
