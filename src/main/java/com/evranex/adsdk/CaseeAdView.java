package com.evranex.adsdk;

import android.content.Context;
import android.widget.TextView;

/**
 * The ad view that a host Activity puts on screen: it shows the ad's text, and a tap on it
 * opens the ad's target through AdSlideView.
 */
public class CaseeAdView extends TextView
{
    public CaseeAdView(Context context, AdInfo settings)
    {
        super(context);
        setText(settings.getText());
        setOnClickListener(new AdSlideView(context, settings, this));
    }
}
