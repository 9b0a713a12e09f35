package com.ericsson.labs.push.android.core;

import java.util.ArrayList;

/**
 * Provides callback methods from the service list downloader.
 *
 */
interface ServiceListDownloadListener {

    /**
     * Called when the service list was successfully downloaded
     */
    public void onServiceListDownloaded(ArrayList<PushService> list);

    /**
     * The ServiceListGetter failed to download the List.
     */
    public void onServiceListDownloadFailed(Exception e);
}
