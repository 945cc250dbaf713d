package com.evranex.adsdk;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on the ad opens its target: call, SMS, mail, map or the in-app browser. */
public class ClickThroughTest extends AdTest
{
    @Test
    public void telDialsUnlessTheAppMayCall()
    {
        tap(ad("tel:10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        grant("android.permission.CALL_PHONE");
        tap(ad("tel:10086"));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void smsCarriesTheAdText()
    {
        tap(ad("smsto:10086"));
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("Try our shop", sms.getStringExtra("sms_body"));
    }

    @Test
    public void mailAndMapOpenTheirApps()
    {
        tap(ad("mailto:sales@shop.example"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:sales@shop.example", mail.getDataString());

        tap(ad("geo:39.9,116.4"));
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:39.9,116.4", map.getDataString());
    }

    @Test
    public void webOpensTheBrowserOnTheUrlWithTheAdsValues()
    {
        AdSlideView view = openBrowser();
        assertTrue(view.dialog.isShowing());
        assertTrue(AdResources.browserShowing);
        assertEquals(WEB_LOADED, shadowOf(view.webView).getLastLoadedUrl());
        assertNull(nextStarted());
    }

    @Test
    public void webUsesTheFallbackWhereTheAppIsMissing()
    {
        AdInfo forApp = new AdInfo("http://app.example/", "Get the app", "com.shop.app", "http://fallback.example/$(sid)",
                "s1", "a2", "q3", "q4");
        AdSlideView missing = openBrowser(forApp);
        assertEquals("http://fallback.example/s1", shadowOf(missing.webView).getLastLoadedUrl());
        missing.dialog.dismiss();

        PackageInfo app = new PackageInfo();
        app.packageName = "com.shop.app";
        shadowOf(activity.getPackageManager()).installPackage(app);
        AdSlideView installed = openBrowser(forApp);
        assertEquals("http://app.example/", shadowOf(installed.webView).getLastLoadedUrl());
    }

    @Test
    public void emptyActionOpensNothing()
    {
        tap(ad(""));
        tap(ad(null));
        assertNull(nextStarted());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AdResources.browserShowing);
    }
}
