package com.evranex.adsdk;

import android.net.Uri;

/** Reports a click-through to the API with the ad's ids. */
class ClickThread extends Thread
{
    private final AdSlideView view;

    ClickThread(AdSlideView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        AdInfo ad = view.settings;
        view.postRequest(view.apiUrl + "?action=click&sid=" + Uri.encode(ad.getSid()) + "&aid=" + Uri.encode(ad.getAid())
                + "&ssq=" + Uri.encode(ad.getSsq()) + "&asq=" + Uri.encode(ad.getAsq()));
    }
}
