package com.evranex.adsdk;

/**
 * The SDK's shared state. Its images (webview_*.png) lie beside this class on the class path
 * and are read through AdResources.class.getResourceAsStream.
 */
class AdResources
{
    /** true while an ad's in-app browser dialog is showing */
    static boolean browserShowing = false;
}
