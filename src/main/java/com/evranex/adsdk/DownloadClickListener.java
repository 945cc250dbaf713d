package com.evranex.adsdk;

import android.view.View;

/** A tap on an item's download button opens the URL of the panel's current item. */
class DownloadClickListener implements View.OnClickListener
{
    private final AdSlideView view;

    DownloadClickListener(AdSlideView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View v)
    {
        view.openItemUrl();
    }
}
