/*
 * Hands each download the fullscreen web view starts to another app as an ACTION_VIEW intent and
 * then closes the fullscreen activity.
 */
package com.miterix.api.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Download listener for the fullscreen web view, opens the downloaded content with a matching activity.
 */
final class FullScreenDownloadListener implements DownloadListener
{
    final MiterixFullScreenView fullScreenView;
    
	FullScreenDownloadListener(MiterixFullScreenView fullScreenView)
	{
		this.fullScreenView = fullScreenView;
	}
	
	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		AdLog.verbose("MiterixAd", "onDownloadStart");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), mimetype);

        try
        {
            // resolveActivity returns null when no installed app matches the URL and MIME type, so
            // the intent is only started when something can open it.
            if (intent.resolveActivity(fullScreenView.getPackageManager()) != null)
			{
				fullScreenView.startActivity(intent);
			}
			else
			{
				AdLog.debug("MiterixAd","MiterixFullScreenActivity.DownloadListener.onDownloadStart --> CANT HANDLE INTENT!!!");
			}
			// Runs in both branches, so the activity closes even when nothing could open the
			// content; it stays open only if an earlier step threw.
			fullScreenView.finish();
		}
        catch (Exception e)
        {
			AdLog.verbose("MiterixAd", "failed to display the video");
		}
	}
}
