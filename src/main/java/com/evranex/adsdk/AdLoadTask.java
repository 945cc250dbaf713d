package com.evranex.adsdk;

import java.util.ArrayList;

/** Loads the ad's page in the browser dialog, then fetches the recommended apps and fades the logo in with the first one's icon. */
class AdLoadTask implements Runnable
{
    private final AdSlideView view;
    private final String url;

    AdLoadTask(AdSlideView view, String url)
    {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run()
    {
        view.handler.post(() -> view.webView.loadUrl(url));
        ArrayList items = ItemFetchTask.fetch(view);
        if (items.isEmpty())
            return;
        view.handler.post(() -> {
            view.items = items;
            view.fadeInLogo();
        });
    }
}
