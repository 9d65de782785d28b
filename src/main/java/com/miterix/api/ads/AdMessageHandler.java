/*
 * Runs the ad view's state changes on the thread whose Looper this handler was created with, one
 * case per message code: rendering, loading the stored response, expanding, closing, resizing in
 * place or in an overlay, hiding, showing, fading and reporting errors to the page. Each case
 * reads and writes fields of the shared adView, chiefly viewState, and tells adListener when one
 * is set. Close reverses whichever of expand or resize is current and notifies the page through
 * both the MRAID and ORMMA bridges. Positioned resize records rootLayout, originalParent and
 * contentFrame, and close relies on them to put the view back.
 */
package com.miterix.api.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

final class AdMessageHandler extends Handler {
	/**
	 * The single ad view every message acts on; the handler keeps no state of its own.
	 */
	final AdWebView adView;

	AdMessageHandler(AdWebView adView) {
		this.adView = adView;
	}

	public final void handleMessage(Message message) {
		// getData never returns null: it creates an empty Bundle when none was set, so the getInt
		// defaults below apply to messages sent without extras.
		Bundle data = message.getData();
		switch (message.what) {
		default:
			super.handleMessage(message);
			return;
		case AdWebView.RESTART_RENDERING:
			AdLog.debug("MiterixAd",
					"Handler.handleMessage: displaying the ad");
			adView.displayAd(adView.context);
			return;
		case 11:
			// The stored response is loaded only in DEFAULT state, so an expanded, resized or
			// hidden ad keeps what it shows and the message is dropped. The ad request URL is the
			// base, so relative links in the response resolve against it.
			if (adView.viewState == ViewState.DEFAULT) {
				AdLog.debug("MiterixAd",
						"Handler.handleMessage: LOAD_DATA_MSG: loading data to WebView");
				adView.loadDataWithBaseURL(this.adView.getAdRequestUrl(),
						this.adView.response, this.adView.contentType,
						this.adView.contentEncoding, null);
			}
			return;
		case 1004:
			AdLog.info("MiterixAd", "MESSAGE_EXPAND");
			// Expansion is allowed only from DEFAULT or RESIZED and never while a request is in
			// flight; otherwise the message is ignored and the page gets no event.
			if ((!this.adView.requestInFlight)
					&& ((this.adView.viewState == ViewState.DEFAULT) || (this.adView.viewState == ViewState.RESIZED))) {
				this.adView.prepareExpand();
				this.adView.doExpand();
			}
			return;
		case AdWebView.RENDER_AD:
			// This case closes the ad. An interstitial is hidden first and set to HIDDEN, so the
			// switch below takes its default branch and neither the expanded nor the resized
			// restore runs for it.
			if (this.adView.adType == AdType.Interstitial) {
				this.adView.setVisibility(View.INVISIBLE);
				// Both bridges are told of each state change so the page sees it whichever one it
				// listens to.
				this.adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ state:'hidden' });");
				this.adView.loadUrl("javascript:window.ormmaview.fireChangeEvent({ state: 'hidden' });");
				this.adView.viewState = ViewState.HIDDEN;
				if (adView.adListener != null) {
					adView.adListener.onAdHidden();
				}
			}
			switch (this.adView.viewState) {
			default:
				break;
			case EXPANDED:
				AdLog.debug("MiterixAd", "EXPANDED case");
				// Collapse from EXPANDED reports currentWidth by currentHeight as the default
				// size, then sets the view to DEFAULT and VISIBLE before the listener runs.
				this.adView
						.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ state : 'default' });");
				this.adView
						.loadUrl("javascript:window.ormmaview.fireChangeEvent({ state: 'default', size: { width: "
								+ String.valueOf(this.adView.currentWidth)
								+ ", height: "
								+ String.valueOf(this.adView.currentHeight)
								+ "}});");
				this.adView.viewState = ViewState.DEFAULT;
				this.adView.setVisibility(View.VISIBLE);
				if (adView.adListener != null) {
					adView.adListener.onAdCollapsed();
				}
				// When expandReported is false the ad view's children are removed, including any
				// close-button bar that CloseButtonImageTask added to it.
				if (!this.adView.expandReported) {
					this.adView.removeAllViews();
				}
				if (!this.adView.dontStartReq) {
					this.adView.restoreAfterExpand();
				}
				// With dontStartReq set and a listener present, the listener only hears
				// onAdHidden. In every other case, including dontStartReq set with no listener,
				// the refresh interval goes back to originalRefreshInterval.
				if ((this.adView.dontStartReq) && (adView.adListener != null)) {
					adView.adListener.onAdHidden();
				} else {
					this.adView.setRefreshInterval(
							this.adView.originalRefreshInterval, false);
					AdLog.debug("MiterixAd", "handler - setting refresh to orig");
				}
				break;
			case RESIZED:
				// A null rootLayout means message 1000 resized the ad in place. Otherwise message
				// 1010 moved it into an overlay, and that overlay must be taken down.
				if (adView.rootLayout == null) {
					this.adView
							.runJavascript("javascript:window.setStyleCss()");
					this.adView
							.runJavascript("javascript:window.ormmaview.fireChangeEvent({ state: 'default', size: { width: "
									+ String.valueOf(this.adView.screenWidth)
									+ ", height: "
									+ String.valueOf(this.adView.screenHeigth)
									+ "}});");
					ViewGroup.LayoutParams layoutParams = this.adView
							.getLayoutParams();
					// The stored size is written back only while the view is attached to a window;
					// requestLayout then applies it.
					if (this.adView.attachedToWindow) {
						layoutParams.height = this.adView.currentHeight;
						layoutParams.width = this.adView.currentWidth;
					}
					this.adView.setVisibility(View.VISIBLE);
					this.adView.requestLayout();
					if (adView.adListener != null) {
						adView.adListener.onAdResizeClosed();
					}
					this.adView.viewState = ViewState.DEFAULT;
				} else {
					// Emptying rootLayout detaches the ad view so it can be added back to
					// originalParent at currentWidth by currentHeight. rootLayout is then cleared
					// so a later close takes the in-place path.
					this.adView.rootLayout.removeAllViews();
					this.adView.resetResizeState();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							this.adView.currentWidth, this.adView.currentHeight);
					this.adView.originalParent
							.addView(this.adView, params);
					this.adView.contentFrame
							.removeView(this.adView.rootLayout);
					this.adView.rootLayout = null;
					this.adView
							.loadUrl("javascript:window.setStyleCss()");
					this.adView
							.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ state : 'default'})");
					if (adView.adListener != null) {
						adView.adListener.onAdResizeClosed();
					}
					this.adView.viewState = ViewState.DEFAULT;
					this.adView.setRefreshInterval(1, true);
				}
			}
			// After any close, a custom view shown by the chrome client is hidden, and the page
			// gets the current size through the MRAID object.
			if (this.adView.chromeClient != null) {
				this.adView.chromeClient.onHideCustomView();
			}
			this.adView
					.runJavascript("javascript:window.mraid.sendChangeSizeEvent("
							+ this.adView.currentWidth
							+ ", "
							+ this.adView.currentHeight
							+ ");");
			break;
		
		case 2:
			// The fade cases only start the animation; FadeAnimationListener sets the visibility.
			AdLog.debug("MiterixAd",
					"Handler.handleMessage: Starting fadeInAnimation");
			this.adView.playAnimation(this.adView.fadeInAnimation);
			return;	
		case 3:
			AdLog.debug("MiterixAd",
					"Handler.handleMessage: Starting fadeOutAnimation");
			this.adView.playAnimation(this.adView.fadeOutAnimation);
			return;	
		
		case 1000:
			// Resize in place: each missing bundle value keeps the current layout size, so a
			// bundle with only resize_width 300 on a 320 by 50 view gives 300 by 50. The params
			// object is changed in place. The message is dropped during a request and refused with
			// a logged error in EXPANDED.
			if (!this.adView.requestInFlight) {
				switch (this.adView.viewState) {
				case EXPANDED:
					AdLog.error("MiterixAd",
									"MRAID 2.0 error: Cannot resize while in expanded state.");
					return;
				default:
					ViewGroup.LayoutParams layoutParams = this.adView
							.getLayoutParams();
					layoutParams.height = data.getInt(
							"resize_height", layoutParams.height);
					layoutParams.width = data.getInt("resize_width",
							layoutParams.width);
					this.adView
							.loadUrl("javascript:window.ormmaview.fireChangeEvent({ state: 'resized', size: { width: "
									+ layoutParams.width
									+ ", height: "
									+ layoutParams.height + "}});");
					this.adView.resizeAd(layoutParams.width,
							layoutParams.height);
					return;
				}
			}
			return;
		case 1010:
			if (!this.adView.requestInFlight) {
				switch (this.adView.viewState) {
				case EXPANDED:
					AdLog.error("MiterixAd",
									"MRAID 2.0 error: Cannot resize while in expanded state.");
					return;
				default:
					// Positioned resize reads size and offset from the bundle, defaulting to the
					// current size and margins. The defaults assume the layout params are
					// RelativeLayout.LayoutParams.
					int width = data.getInt("resize_width", adView
							.getLayoutParams().width);
					int height = data.getInt("resize_height", adView.getLayoutParams().height);
					int x = data.getInt("resize_x",
							((RelativeLayout.LayoutParams) adView
									.getLayoutParams()).leftMargin);
					int y = data.getInt("resize_y",
							((RelativeLayout.LayoutParams) adView
									.getLayoutParams()).topMargin);
					String closePosition = data.getString("customClosePosition");
					// The parent is saved for close, and the view is removed from it before being
					// added to rootLayout, since a view can have only one parent. -2 is
					// WRAP_CONTENT, and the margins place the ad at x, y inside the overlay.
					adView.originalParent = ((ViewGroup) adView.getParent());
					adView.rootLayout = new RelativeLayout(adView.context);
					adView.originalParent.removeView(adView);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							-2, -2);
					params.leftMargin = x;
					params.topMargin = y;
					adView.rootLayout.addView(adView, params);
					// closePosition is passed as read and is null when the bundle lacks
					// customClosePosition.
					this.adView.addCustomCloseButton(closePosition, adView.rootLayout);
					// An interstitial attaches the overlay to the full-screen layout. Other ads
					// attach it to the activity content frame, filling it.
					// contentFrame is kept so close can remove the overlay.
					if (this.adView.adType == AdType.Interstitial) {
						MiterixFullScreenView.contentLayout
								.addView(adView.rootLayout,
										new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT));
					} else {
						adView.contentFrame = ((FrameLayout) adView.originalParent
								.getRootView().findViewById(
										android.R.id.content));
						adView.contentFrame.addView(
										adView.rootLayout,
										new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
												ViewGroup.LayoutParams.MATCH_PARENT));
					}
					this.adView.resizeAd(width, height);
					return;
				}
			}
			return;
		case 1002:
			// INVISIBLE, so the view keeps its layout space. Message 1003 makes it VISIBLE again.
			adView.setVisibility(View.INVISIBLE);
			adView.runJavascript("javascript:window.ormmaview.fireChangeEvent({ state: 'hidden' });");
			if (adView.adListener != null) {
				adView.adListener.onAdHidden();
			}
			return;
		// Reverses 1002: the page is told first, then the view is shown again.
		case 1003:
			adView.runJavascript("javascript:window.ormmaview.fireChangeEvent({ state: 'default' });");
			adView.setVisibility(View.VISIBLE);
			return;
		case 1009:
			// Both values go through escapeJs, so a missing one reaches the page as the text null.
			// This is the last case, so it ends at the return after the switch.
			String errorMessage = data.getString("message");
			String action = data.getString("action");
			adView.loadUrl("javascript:window.ormmaview.fireErrorEvent(\""
					+ escapeJs(errorMessage) + "\", \"" + escapeJs(action) + "\")");
		}
		return;
	}

	// Escapes a value for use inside a double-quoted JavaScript string literal.
	private static String escapeJs(String value) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again. For example, a"b becomes a\"b, and a null value becomes the four
		// letters null.
		return String.valueOf(value).replace("\\", "\\\\")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r");
	}
}
