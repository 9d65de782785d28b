package com.miterix.api.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * Bridge between ad and web container (relevant for MRAID ads)
 */
final class MraidDisplayBridge
{

    /**
     * Parent ad view
     */
    protected AdWebView adWebView;

    /**
     * Set by the constructor; not read by any method here.
     */
    protected Context context;

    private int width = -1;
    private int height = -1;

    /**
     * Constructor
     *
     * @param adWebView in which the ad is presented
     */
    public MraidDisplayBridge(AdWebView adWebView, Context context, int width, int height)
    {
        this.adWebView = adWebView;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * Each setter evaluates script in the ad page, and window.mraid must exist there.
     * JSONObject.toString() is inlined directly as a JavaScript object literal.
     */
    public final void setCurrentPosition(JSONObject position)
    {
        // notify controller to set the position object of the mraid bridge instance
        this.adWebView.loadUrl("javascript:window.mraid.setCurrentPosition(" + position.toString() + ")");
    }

    /**
     * The JavaScript function is setMraidDefaultPosition, not setDefaultPosition; it must match
     * the page's mraid object.
     */
    public final void setDefaultPosition(JSONObject defaultPosition)
    {

        // notify controller to set the default position
        this.adWebView.loadUrl("javascript:window.mraid.setMraidDefaultPosition(" + defaultPosition.toString() + ")");

    }

    public final void setScreenSize(JSONObject screenSize)
    {
        // notify controller to set the screen size
        this.adWebView.loadUrl("javascript:window.mraid.setScreenSize(" + screenSize.toString() + ")");
    }

    /**
     * Calls setMraidMaxSize in the page, so the Java and JavaScript names differ.
     */
    public final void setMaxSize(JSONObject maxSize)
    {

        // notify controller to set the max size
        this.adWebView.loadUrl("javascript:window.mraid.setMraidMaxSize(" + maxSize.toString() + ")");
    }
}
