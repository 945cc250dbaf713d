package com.evranex.adsdk;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser dialog that a web ad opens: page load, bottom bar, downloads. */
public class BrowserDialogTest extends AdTest
{
    private static final int ON = 0xff195ac8, OFF = 0xffaaaaaa;

    /** The colour that the back (4) or forward (5) image of the bottom bar shows. */
    private static int navColour(AdSlideView view, int child)
    {
        return ((BitmapDrawable) ((ImageView) container(view).getChildAt(child)).getDrawable()).getBitmap().getPixel(15, 1);
    }

    @Test
    public void loadingIconSpinsWhileThePageLoadsAndNavImagesFollowHistory()
    {
        AdSlideView view = openBrowser();
        WebViewClient client = shadowOf(view.webView).getWebViewClient();
        client.onPageStarted(view.webView, WEB_LOADED, null);
        assertEquals(View.VISIBLE, view.loadingIcon.getVisibility());
        assertNotNull(view.loadingIcon.getAnimation());

        shadowOf(view.webView).pushEntryToHistory(WEB_LOADED);
        shadowOf(view.webView).pushEntryToHistory("http://shop.example/cart");
        client.onPageFinished(view.webView, "http://shop.example/cart");
        assertEquals(View.GONE, view.loadingIcon.getVisibility());
        assertNull(view.loadingIcon.getAnimation());
        assertEquals(ON, navColour(view, 4));
        assertEquals(OFF, navColour(view, 5));
    }

    @Test
    public void backForwardAndReloadWhereTheyCan()
    {
        AdSlideView view = openBrowser();
        ShadowWebView web = shadowOf(view.webView);
        press(view, BACK_X, BAR_Y);
        press(view, FORWARD_X, BAR_Y);
        assertEquals(0, web.getGoBackInvocations());
        assertEquals(0, web.getGoForwardInvocations());

        web.pushEntryToHistory(WEB_LOADED);
        web.pushEntryToHistory("http://shop.example/cart");
        press(view, BACK_X, BAR_Y);
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(OFF, navColour(view, 4));
        assertEquals(ON, navColour(view, 5));
        press(view, FORWARD_X, BAR_Y);
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(ON, navColour(view, 4));

        press(view, RELOAD_X, BAR_Y);
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void openOutsideSearchesTheUrlElseViewsIt()
    {
        AdSlideView view = openBrowser();
        press(view, OUTSIDE_X, BAR_Y);
        Intent search = nextStarted();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(WEB_LOADED, search.getStringExtra(SearchManager.QUERY));

        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LOADED)), browser);
        press(view, OUTSIDE_X, BAR_Y);
        Intent viewed = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals(WEB_LOADED, viewed.getDataString());
    }

    @Test
    public void exitClosesTheDialogAndTheAdOpensItAgain()
    {
        AdSlideView view = openBrowser();
        press(view, EXIT_X, BAR_Y);
        assertTrue(view.dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(view.dialog.isShowing());
        assertFalse(AdResources.browserShowing);

        Dialog closed = view.dialog;
        adView.performClick();
        assertNotSame(closed, view.dialog);
        assertTrue(view.dialog.isShowing());
    }

    @Test
    public void aSecondTapWhileTheBrowserShowsOpensNothingMore()
    {
        AdSlideView view = openBrowser();
        Dialog first = view.dialog;
        adView.performClick();
        assertSame(first, view.dialog);
        assertNull(nextStarted());
    }

    @Test
    public void aDownloadOpensOutside()
    {
        AdSlideView view = openBrowser();
        shadowOf(view.webView).getDownloadListener()
                .onDownloadStart("http://shop.example/app.apk", "agent", "attachment", "application/vnd.android.package-archive", 1024);
        Intent viewed = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals("http://shop.example/app.apk", viewed.getDataString());
    }
}
