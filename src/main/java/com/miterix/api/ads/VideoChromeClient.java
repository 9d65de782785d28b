/*
 * Shows HTML5 video from the fullscreen web view in its own container over the activity, and
 * removes it again when the video leaves fullscreen. While the video is shown, the web view is
 * hidden and a close button sits in the container's top-right corner. The close-button and
 * back-key listeners use this client's customViewContainer and fullScreenView to pause the video
 * and remove that button.
 */
package com.miterix.api.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class VideoChromeClient extends WebChromeClient
{
    /**
     * The fields from here to focusedChild are non-null only while a video is shown;
     * onHideCustomView resets customView and customViewContainer to null.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    View customView;
    FrameLayout customViewContainer;
    View focusedChild;
    final MiterixFullScreenView fullScreenView;

    VideoChromeClient(MiterixFullScreenView fullScreenView)
    {
        this.fullScreenView = fullScreenView;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        AdLog.verbose("MiterixAd", "--> " + consoleMessage.message() + "-- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // Returning true marks each console message as handled, so it reaches only AdLog's verbose
        // output.
        return true;
    }

    @Override
    public final void onHideCustomView()
    {
        super.onHideCustomView();
        // The null check makes a hide with nothing shown, or a second hide, do nothing.
        if (this.customView != null)
        {
            this.customView.setVisibility(View.GONE);
            this.customViewContainer.setVisibility(View.GONE);
            this.customViewContainer.removeAllViews();
            // Removing the container from the main layout is what actually takes the video off
            // screen; clearing its children alone would leave an empty full-size frame in the
            // layout.
            this.fullScreenView.mainLayout.removeView(this.customViewContainer);
            this.customView = null;
            this.customViewContainer = null;
            // Tells the web view the video view is gone, and is done only after local teardown so
            // the fields are already cleared by then.
            this.customViewCallback.onCustomViewHidden();
            // Show the web view again.
            this.fullScreenView.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        super.onShowCustomView(view, callback);

        // If a view already exists then immediately terminate the new one
        if (customView != null)
        {
            // A second video is declined straight away through its own callback, leaving the video
            // already shown untouched.
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;
        final FrameLayout customViewDecor = (FrameLayout) customView;
        // Taken before the view is reparented, so the back-key listener below can be attached to
        // the child that holds focus.
        focusedChild = customViewDecor.getFocusedChild();
        this.fullScreenView.webView.setVisibility(View.GONE);
        customViewContainer = new FrameLayout(this.fullScreenView);
        customViewContainer.addView(view);
        this.fullScreenView.mainLayout.addView(customViewContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The web view is hidden just above while this full-size container holds the video, so
        // only one of the two is visible at a time.
        customViewContainer.setVisibility(View.VISIBLE);

        // Add close button to custom view
        final ImageView closeButton = new ImageView(this.fullScreenView);
        closeButton.setOnClickListener(new CloseButtonListener(this, closeButton));
        // The close button is placed right away with no image; CloseIconTask sets its icon later,
        // once the download finishes.
        new CloseIconTask(this, closeButton).execute();
        final FrameLayout.LayoutParams btnLayoutParams = new FrameLayout.LayoutParams(50, 50, Gravity.RIGHT
                | Gravity.TOP);
        // Added after the video, so within the FrameLayout it is drawn above the video, as a 50 by
        // 50 pixel square in the top-right corner.
        customViewContainer.addView(closeButton, btnLayoutParams);

        // Let the back key on the focused child close the fullscreen video
        if (focusedChild != null)
        {
            // Without a focused child there is no back-key handling, and the close button is the
            // only way shown here to leave the video.
            focusedChild.setOnKeyListener(new BackKeyListener(this, closeButton));
        }
    }
}
