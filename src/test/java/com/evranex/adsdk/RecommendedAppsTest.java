package com.evranex.adsdk;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The click report and the panel of recommended apps, both fed by the API (its stand-in, serving stubs/data). */
public class RecommendedAppsTest extends AdTest
{
    private static final int PANEL_Y = 350, ABOVE_PANEL_Y = 100;
    private static final int FIRST_ICON = 0xffdc2828;

    /** Opens the browser on a web ad, waits for the logo to take the first item's icon and taps it. */
    private AdSlideView openPanel()
    {
        AdSlideView view = openBrowser();
        waitFor(() -> view.logoView.getAnimation() != null);
        press(view, LOGO_X, BAR_Y);
        return view;
    }

    /** container's children: the browser's 9, then the panel, its right and left shades and the hint hand */
    private static ViewGroup panel(AdSlideView view)
    {
        return (ViewGroup) container(view).getChildAt(9);
    }

    private static View shade(AdSlideView view, boolean right)
    {
        return container(view).getChildAt(right ? 10 : 11);
    }

    private static void swipe(AdSlideView view, int fromX, int toX)
    {
        touch(view, MotionEvent.ACTION_DOWN, fromX, PANEL_Y);
        touch(view, MotionEvent.ACTION_MOVE, toX, PANEL_Y);
        touch(view, MotionEvent.ACTION_UP, toX, PANEL_Y);
    }

    @Test
    public void eachClickThroughIsReportedOnceWithTheAdsValues()
    {
        tap(ad(WEB));
        adView.performClick();
        tap(ad("tel:10086"));
        waitFor(() -> api.clicks.size() == 2);
        for (int i = 0; i < 2; i++)
        {
            assertEquals("s1", api.clicks.get(i).get("sid"));
            assertEquals("a2", api.clicks.get(i).get("aid"));
            assertEquals("q3", api.clicks.get(i).get("ssq"));
            assertEquals("q4", api.clicks.get(i).get("asq"));
        }
        tap(ad(""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, api.clicks.size());
    }

    @Test
    public void theLogoTakesTheFirstIconAndShowsThePanelWithItsItems()
    {
        AdSlideView view = openPanel();
        assertEquals(FIRST_ICON, ((BitmapDrawable) view.logoView.getBackground()).getBitmap().getPixel(5, 5));
        ViewGroup panel = panel(view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        List<String> texts = new ArrayList<>();
        int buttons = 0;
        for (int i = 0; i < panel.getChildCount(); i++)
        {
            if (panel.getChildAt(i) instanceof TextView)
                texts.add(((TextView) panel.getChildAt(i)).getText().toString());
            if (panel.getChildAt(i) instanceof ImageButton)
                buttons++;
        }
        assertEquals(5, buttons);
        assertEquals("Notepad", texts.get(0));
        assertEquals("1.2MB", texts.get(1));
        assertEquals("Evranex", texts.get(2));
        assertEquals("Free", texts.get(3));
        assertTrue(texts.get(4), texts.get(4).startsWith("Notes that sync across your devices."));
        assertEquals("Flashli", texts.get(15));
        assertEquals("Kitchen Co", texts.get(22));

        assertEquals(View.VISIBLE, view.handView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, view.handView.getVisibility());
    }

    @Test
    public void swipesPageThroughTheItemsWithinTheListAndTheShadesFollow()
    {
        AdSlideView view = openPanel();
        swipe(view, 100, 200);
        assertEquals(View.GONE, shade(view, false).getVisibility());
        assertEquals(View.VISIBLE, shade(view, true).getVisibility());

        swipe(view, 250, 150);
        assertEquals(View.VISIBLE, shade(view, false).getVisibility());
        assertEquals(View.VISIBLE, shade(view, true).getVisibility());
        for (int i = 0; i < 4; i++)
            swipe(view, 250, 150);
        assertEquals(View.VISIBLE, shade(view, false).getVisibility());
        assertEquals(View.GONE, shade(view, true).getVisibility());
        press(view, 160, PANEL_Y);
        assertEquals("http://apps.example/recipes.apk", nextStarted().getDataString());

        swipe(view, 100, 200);
        assertEquals(View.VISIBLE, shade(view, true).getVisibility());
        press(view, 160, PANEL_Y);
        assertEquals("http://apps.example/flashlight.apk", nextStarted().getDataString());
    }

    @Test
    public void aTapOnThePanelOrItsDownloadButtonOpensTheCurrentItem()
    {
        AdSlideView view = openPanel();
        press(view, 160, PANEL_Y);
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://apps.example/notepad.apk", opened.getDataString());

        swipe(view, 250, 150);
        for (int i = 0; i < panel(view).getChildCount(); i++)
            if (panel(view).getChildAt(i) instanceof ImageButton)
            {
                panel(view).getChildAt(i).performClick();
                assertEquals("http://apps.example/weather.apk", nextStarted().getDataString());
            }
    }

    @Test
    public void withFewerThanFiveItemsSwipesStopAtTheLastOne() throws Exception
    {
        Path two = Files.createTempFile("items", ".tsv");
        Files.write(two, Files.readAllLines(Paths.get("stubs/data/items.tsv")).subList(0, 2));
        api.stop();
        serve(two);
        AdSlideView view = openPanel();
        for (int i = 0; i < 4; i++)
            swipe(view, 250, 150);
        assertEquals(View.GONE, shade(view, true).getVisibility());
        press(view, 160, PANEL_Y);
        assertEquals("http://apps.example/weather.apk", nextStarted().getDataString());
        Files.delete(two);
    }

    @Test
    public void aTapAboveThePanelHidesItAndTheLogoShowsItAgain()
    {
        AdSlideView view = openPanel();
        press(view, 160, ABOVE_PANEL_Y);
        assertEquals(View.GONE, panel(view).getVisibility());
        assertEquals(View.GONE, view.handView.getVisibility());
        press(view, LOGO_X, BAR_Y);
        assertEquals(View.VISIBLE, panel(view).getVisibility());
        assertEquals(View.VISIBLE, shade(view, true).getVisibility());
    }

    @Test
    public void withTheApiDownOrNoItemsTheBrowserStillWorks() throws Exception
    {
        api.stop();
        assertBrowserWorksWithoutPanel();

        Path empty = Files.createTempFile("items", ".tsv");
        serve(empty);
        assertBrowserWorksWithoutPanel();
        Files.delete(empty);
    }

    private void assertBrowserWorksWithoutPanel()
    {
        AdSlideView view = openBrowser();
        assertEquals(WEB_LOADED, shadowOf(view.webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        press(view, LOGO_X, BAR_Y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(view.items);
        assertEquals(9, container(view).getChildCount());
        press(view, RELOAD_X, BAR_Y);
        assertEquals(1, shadowOf(view.webView).getReloadInvocations());
        view.dialog.dismiss();
    }
}
