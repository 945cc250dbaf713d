package example;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs HostActivity under Robolectric, the device's stand-in, taps its ad and prints what opened.
 * The ad's action comes from -Dad.action (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun
{
    @Test
    public void tapTheAd() throws Exception
    {
        Intent start = new Intent().putExtra("action", System.getProperty("ad.action", "https://example.org/"));
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, start).setup().get();
        activity.adView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null)
        {
            System.out.println("opened: " + started.getAction() + " " + started.getDataString() + " " + started.getExtras());
            return;
        }
        if (ShadowDialog.getLatestDialog() == null)
        {
            System.out.println("opened: nothing");
            return;
        }
        WebView webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("opened: the browser dialog, loading " + shadowOf(webView).getLastLoadedUrl());
    }

    private static WebView findWebView(View view)
    {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
