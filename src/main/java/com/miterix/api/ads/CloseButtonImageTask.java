/*
 * Fetches the close-button image off the main thread and keeps it in adView.bitmap. Then, on the
 * main thread, it adds to the ad view a full-width bar 50 pixels high with a 50 by 50 button at
 * its right edge, and taps on that button go through CloseButtonClickListener.
 */
package com.miterix.api.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.net.URL;

final class CloseButtonImageTask extends AsyncTask<Object, Void, Bitmap> {
	final AdWebView adView;

	CloseButtonImageTask(AdWebView adView) {
		this.adView = adView;
	}

	protected final Bitmap doInBackground(Object[] params) {
		return downloadCloseImage();
	}

	protected final void onPostExecute(Bitmap bitmap) {
		
		// The state is checked when the download finishes, so no button is added if the ad is in
		// DEFAULT by then.
		if (adView.viewState != ViewState.DEFAULT) {
			RelativeLayout layout = new RelativeLayout(adView.context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,50));
			Button button = new Button(adView.context);
			BitmapDrawable drawable = new BitmapDrawable(adView.getResources(), bitmap);
			drawable.setGravity(Gravity.CENTER);
			button.setBackgroundDrawable(drawable);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			button.setLayoutParams(params);
			button.setOnClickListener(new CloseButtonClickListener(this));
			layout.addView(button);
			adView.addView(layout);
		}
	}

	private Bitmap downloadCloseImage() {
		try {
			// A failed download is ignored, and the method returns whatever adView.bitmap already
			// held.
			adView.bitmap = AdWebView.decodeUrl(new URL("http://cdn2.example/m2m-statics/ia_x.png"));
		} catch (Exception e) {
		}
		
		return adView.bitmap;
	}
}
