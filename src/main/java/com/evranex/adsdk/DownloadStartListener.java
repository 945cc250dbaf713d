package com.evranex.adsdk;

import android.webkit.DownloadListener;

/** A download that the page starts is opened outside the in-app browser. */
class DownloadStartListener implements DownloadListener
{
    private final AdSlideView view;

    DownloadStartListener(AdSlideView view)
    {
        this.view = view;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        view.openExternal(url);
    }
}
