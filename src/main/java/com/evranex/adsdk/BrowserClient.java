package com.evranex.adsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the spinning loading icon while a page loads, and sets the back and forward images after. */
class BrowserClient extends WebViewClient
{
    private final AdSlideView view;

    BrowserClient(AdSlideView view)
    {
        this.view = view;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon)
    {
        view.loadingIcon.setVisibility(View.VISIBLE);
        view.spinLoading();
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
        view.loadingIcon.clearAnimation();
        view.loadingIcon.setVisibility(View.GONE);
        view.updateNavButtons();
    }
}
