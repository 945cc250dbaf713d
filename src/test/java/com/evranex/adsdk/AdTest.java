package com.evranex.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.ApiStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a host Activity, the API's stand-in with the five items of stubs/data, reached through
 * the JVM's proxy settings, and the device's part (taps on the ad, touches on the browser dialog, waiting for
 * the SDK's threads).
 * Robolectric's screen is 320 x 470 px at density 1: the bottom bar's regions lie at y 425-470, 53 px each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTest
{
    static final String WEB = "http://shop.example/?sid=$(sid)&aid=$(aid)&ssq=$(ssq)&asq=$(asq)";
    static final String WEB_LOADED = "http://shop.example/?sid=s1&aid=a2&ssq=q3&asq=q4";
    static final int BAR_Y = 447;
    static final int LOGO_X = 26, BACK_X = 80, FORWARD_X = 133, RELOAD_X = 186, OUTSIDE_X = 240, EXIT_X = 293;

    Activity activity;
    ApiStub api;
    CaseeAdView adView;

    @Before
    public void startHostAndApi() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        serve(Paths.get("stubs/data/items.tsv"));
    }

    /** Starts the API's stand-in on the given data file and points the proxy at it. */
    void serve(Path items) throws IOException
    {
        api = new ApiStub(items, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
    }

    @After
    public void stopApi()
    {
        api.stop();
    }

    static AdInfo ad(String action)
    {
        return new AdInfo(action, "Try our shop", null, null, "s1", "a2", "q3", "q4");
    }

    /** Puts a CaseeAdView for the ad on the host's screen and taps it; gives the AdSlideView behind it. */
    AdSlideView tap(AdInfo ad)
    {
        adView = new CaseeAdView(activity, ad);
        activity.setContentView(adView);
        adView.performClick();
        return (AdSlideView) shadowOf(adView).getOnClickListener();
    }

    /** Taps a web ad and waits until its page is being loaded. */
    AdSlideView openBrowser()
    {
        return openBrowser(ad(WEB));
    }

    AdSlideView openBrowser(AdInfo ad)
    {
        AdSlideView view = tap(ad);
        waitFor(() -> shadowOf(view.webView).getLastLoadedUrl() != null);
        return view;
    }

    Intent nextStarted()
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void touch(AdSlideView view, int action, int x, int y)
    {
        view.dialog.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void press(AdSlideView view, int x, int y)
    {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static ViewGroup container(AdSlideView view)
    {
        return (ViewGroup) view.webView.getParent();
    }

    /** Runs what the SDK's threads hand the UI thread until the condition holds. */
    static void waitFor(BooleanSupplier condition)
    {
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    void grant(String permission)
    {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = new String[] {permission};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
    }
}
