package com.evranex.adsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs on the UI thread what the browser's tasks hand it; message 1 closes the browser dialog. */
class BrowserHandler extends Handler
{
    private final AdSlideView view;

    BrowserHandler(AdSlideView view)
    {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
            view.dialog.dismiss();
    }
}
