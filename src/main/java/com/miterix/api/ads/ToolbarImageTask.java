/*
 * Downloads the fullscreen toolbar's background and four button icons off the UI thread, then
 * builds the toolbar and adds it to the fullscreen activity's main layout. The click listeners it
 * creates receive this task and reach the fullscreen activity and its web view through the
 * fullScreenView field. If any download fails, no toolbar is added at all.
 */
package com.miterix.api.ads;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A simple AsyncTask to download the images used by the fullscreen toolbar.
 */
final class ToolbarImageTask extends AsyncTask<Object, Integer, Boolean> {
    final MiterixFullScreenView fullScreenView;
    /**
     * Filled by loadImages on the background thread and read only in onPostExecute, which
     * AsyncTask runs after doInBackground has returned.
     */
    Bitmap backIcon, forwardIcon, refreshIcon, closeIcon, barBackground;

    ToolbarImageTask(MiterixFullScreenView fullScreenView) {
        this.fullScreenView = fullScreenView;
    }

    /**
     * Downloads the images one after another; the first MalformedURLException or IOException stops
     * the sequence and returns false, and images fetched before it stay in their fields unused.
     */
    private Boolean loadImages() {
        boolean valid = true;
        try {
            final URL bgUrl = new URL("http://cdn.ads.example/m2m-statics/ia_bar_bg.png");
            barBackground = AdWebView.decodeUrl(bgUrl);
            final URL backIconUrl = new URL("http://cdn.ads.example/m2m-statics/ia_back.png");
            backIcon = AdWebView.decodeUrl(backIconUrl);
            final URL forwardIconUrl = new URL("http://cdn.ads.example/m2m-statics/ia_forward.png");
            forwardIcon = AdWebView.decodeUrl(forwardIconUrl);
            final URL refreshIconUrl = new URL("http://cdn.ads.example/m2m-statics/ia_refresh.png");
            refreshIcon = AdWebView.decodeUrl(refreshIconUrl);
            final URL closeIconUrl = new URL("http://cdn.ads.example/m2m-statics/ia_close.png");
            closeIcon = AdWebView.decodeUrl(closeIconUrl);
        } catch (MalformedURLException e) {
            valid = false;
        } catch (IOException e) {
            valid = false;
        }
        return valid;
    }

    @Override
    protected final Boolean doInBackground(Object... arg) {
        return this.loadImages();
    }

    /**
     * Runs on the UI thread, so it may create views and attach them to the activity; AsyncTask
     * skips it if the task was cancelled.
     */
    @Override
    protected final void onPostExecute(Boolean result) {

        // If the images were successfully loaded, initialize the toolbar.
        if (result.booleanValue()) {
            final RelativeLayout toolbarLayout = new RelativeLayout(this.fullScreenView);
            // The toolbar spans the full width and is 50 pixels high, since integer layout sizes
            // are in pixels, and it is pinned to the bottom of its parent.
            final RelativeLayout.LayoutParams toolbarParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50);
            toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            toolbarLayout.setLayoutParams(toolbarParams);
            final BitmapDrawable barDrawable = new BitmapDrawable(this.barBackground);
            // Repeating only along x tiles the background bitmap across the toolbar's width.
            barDrawable.setTileModeX(Shader.TileMode.REPEAT);
            toolbarLayout.setBackgroundDrawable(barDrawable);
            final Button backButton = new Button(this.fullScreenView);
            final BitmapDrawable backDrawable = new BitmapDrawable(this.backIcon);
            backDrawable.setGravity(Gravity.CENTER);
            backButton.setBackgroundDrawable(backDrawable);
            // Each button is a 50 by 50 pixel square; the back button sits at the left edge with
            // no margin.
            final RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(50, 50);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backButton.setLayoutParams(backParams);
            backButton.setOnClickListener(new BackClickListener(this));
            final Button forwardButton = new Button(this.fullScreenView);
            final BitmapDrawable forwardDrawable = new BitmapDrawable(this.forwardIcon);
            forwardDrawable.setGravity(Gravity.CENTER);
            forwardButton.setBackgroundDrawable(forwardDrawable);
            final RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams(50, 50);
            forwardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Left margins step in multiples of the 50-pixel button width: back at 0, forward at
            // 50 and refresh at 100, so the three sit side by side without overlapping.
            forwardParams.leftMargin = 50;
            forwardButton.setLayoutParams(forwardParams);
            forwardButton.setOnClickListener(new ForwardClickListener(this));
            final Button refreshButton = new Button(this.fullScreenView);
            final BitmapDrawable refreshDrawable = new BitmapDrawable(this.refreshIcon);
            refreshDrawable.setGravity(Gravity.CENTER);
            refreshButton.setBackgroundDrawable(refreshDrawable);
            final RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(50, 50);
            refreshParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            refreshParams.leftMargin = 50 * 2;
            refreshButton.setLayoutParams(refreshParams);
            refreshButton.setOnClickListener(new RefreshClickListener(this));
            final Button closeButton = new Button(this.fullScreenView);
            final BitmapDrawable closeDrawable = new BitmapDrawable(this.closeIcon);
            closeDrawable.setGravity(Gravity.CENTER);
            closeButton.setBackgroundDrawable(closeDrawable);
            final RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(50, 50);
            // The close button is pinned to the right edge instead, so it stays in the far corner
            // whatever the screen width.
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButton.setLayoutParams(closeParams);
            closeButton.setOnClickListener(new CloseClickListener(this));
            toolbarLayout.addView(backButton);
            toolbarLayout.addView(forwardButton);
            toolbarLayout.addView(refreshButton);
            toolbarLayout.addView(closeButton);
            // The toolbar only appears once this call attaches it; until then the fullscreen view
            // shows no navigation controls.
            this.fullScreenView.mainLayout.addView(toolbarLayout);
        }
    }
}
