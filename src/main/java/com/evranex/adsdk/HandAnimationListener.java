package com.evranex.adsdk;

import android.view.View;
import android.view.animation.Animation;

/** Hides the panel's hint hand once its slide has ended. */
class HandAnimationListener implements Animation.AnimationListener
{
    private final AdSlideView view;

    HandAnimationListener(AdSlideView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        view.handView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
