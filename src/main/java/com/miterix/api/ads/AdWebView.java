/*
 * Requests an HTML ad from a server, shows it in this WebView and drives the page's MRAID and
 * ORMMA scripts as the ad is shown, resized, expanded and closed. The constructor gathers device
 * and package data and queues RESTART_RENDERING on the handler. displayAd first waits for an ids
 * report when one is due, then builds the request URL, sets up the WebView and its script bridges
 * and calls refreshAd, which starts an AdFetchThread. When the loaded page raises an alert,
 * handleJsAlert reads the error code and ad size, notifies the AdEventListener, sizes the view and
 * fires the ready events. Refreshes run through RefreshTimer and are stopped while the ad is
 * expanded or the window loses focus, and static fields share stored ids, the last location and
 * the server selector across all instances.
 */
package com.miterix.api.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The static helpers take the view as an argument, and the instance wrappers further down forward
 * to them, so both forms read and write the same fields.
 */
final class AdWebView extends WebView implements AdResponse {
	static final String LOGGING_KEY = "MiterixAd";

	/**
	 * Message codes for AdMessageHandler: the constructor sends RESTART_RENDERING once, and
	 * sendRenderMessage sends RENDER_AD on each call while a handler still exists.
	 */
	protected static final int RESTART_RENDERING = 25;
	protected static final int RENDER_AD = 1001;

	/**
	 * Milliseconds since the epoch as a decimal string, read from and written to
	 * LastIdsReportedTimeFile; displayAd parses it with Long.parseLong to decide whether 24 hours
	 * have passed since the last ids report.
	 */
	static String lastIdsReportedTime;
	/**
	 * Persisted in InstallFile as the text "true" or "false" and read back with
	 * Boolean.parseBoolean.
	 */
	private static boolean wasInstalled;
	/**
	 * Static, so the code from the most recent page alert of any instance replaces the previous
	 * one.
	 */
	static String errorCode;
	/**
	 * Cached by getLastLocation; once it is non-null, later calls return it without asking
	 * LocationManager again.
	 */
	static Location lastLocation;
	static String userAgent;
	/**
	 * Whole seconds of the last location fetch; buildRequestUrl refetches once 3 hours have passed
	 * since this value.
	 */
	private static long locationFetchTime;
	private static long locationFetchSeconds;
	/**
	 * Forces the next buildRequestUrl to fetch a location no matter how much time has passed;
	 * every constructor sets it again.
	 */
	private static boolean locationRefreshPending;
	static int loadTimeout = 5 * 1000; // 5 seconds
	static int retryDelay = 3 * 1000; // 3 seconds
	/**
	 * "-1" means no id is stored yet; buildRequestUrl appends cid only when the value is neither
	 * "-1" nor empty, and the same rule holds for clientUniqueId and cuid.
	 */
	static String clientId = "-1";
	static String clientUniqueId = "-1";
	static boolean started = false;
	/**
	 * Guards the file existence check in fileExists so that it does not interleave with another
	 * caller on a different thread.
	 */
	private static final Object fileLock = new Object();
	/**
	 * Static selector for the server base URL and the verbose flag in buildRequestUrl; each
	 * constructor overwrites it, so the most recently built view decides it for every instance.
	 */
	static byte adTypeCode = 0;
	/**
	 * The first Defines class found by the constructor's probe, or null when none is on the
	 * classpath.
	 */
	private static Class<?> definesClass = null;
	/**
	 * Taken from Defines.getAffiliateVersion; when non-null it is inserted into sdkVersion, and
	 * the value "AW" changes the zero-interval case in the refresh validation.
	 */
	private static String affiliateVersion = null;
	/**
	 * Standard banner heights in dp; snapToNearestHeight converts each one to pixels before
	 * comparing.
	 */
	private static final int[] snapHeights = new int[] {50, 90, 250};

	/**
	 * keywords, age and gender go into the request only when sizeRequested is true, and age only
	 * when it is above 1.
	 */
	private String keywords;
	private int age;
	private String gender;
	String creativeId;
	String campaignId;
	String clickUrl;
	String impressionUrl;

	/**
	 * Display size in pixels, set by buildRequestUrl; it stays 0 until the first URL is built,
	 * which changes the results of getScreenOffset and the setCalcAd checks.
	 */
	int screenWidth;
	int screenHeigth;
	// hashes of the device and android ids, sent by the ids report
	String interstitialUrl, mraidUrl, appId, publisherId;
	/**
	 * Dp versions of the screen size, computed in buildRequestUrl and returned by
	 * getScreenSizeJson and getScreenDimensionsJson.
	 */
	private int screenWidthDpi, screenHeightDpi;

	/**
	 * Set by doExpand to the activity's android.R.id.content frame; when it is null, expanding and
	 * closing resize the view in place instead of moving it.
	 */
	FrameLayout expandedContainer;
	LinearLayout expandedLayout;
	RelativeLayout rootLayout;
	// where a resized ad came from and the content frame holding its overlay
	ViewGroup originalParent;
	FrameLayout contentFrame;
	/**
	 * finalizeExpand starts an ExpandReportTask only while this is false.
	 */
	boolean expandReported;
	String adHtml;
	protected Bitmap bitmap;
	/**
	 * Set together with the scheduler in both refresh interval setters, cleared when the interval
	 * is not positive or the window loses focus.
	 */
	private boolean refreshEnabled;
	FullScreenChromeClient chromeClient;
	private String locationString;
	String response;
	MraidDisplayBridge bridge;
	private OrmmaBridge ormmaBridge;
	private ResponseHolder generalBridge;
	/**
	 * Becomes true on the first attach and is never cleared here.
	 */
	boolean attachedToWindow;
	AdEventListener adListener;
	ViewGroup parentLayout;
	/**
	 * Created lazily by the refresh interval setters and set to null by release, so every use
	 * checks it for null first.
	 */
	RefreshTimer refreshScheduler;

	// dimensions of the retrieved ad (in dp)
	int retrievedAdWidth;
	int retrievedAdHeight;

	/**
	 * Sizes in dp requested by the host app; each is stored only when positive, so 0 means unset,
	 * and a set value takes priority over the size the server reports.
	 */
	int requiredWidth;
	int requiredHeight;
	int optionalWidth;
	int optionalHeight;

	// the parent's size before expanding
	int savedParentWidth, savedParentHeight;

	// these members will store calculated values of the ad width/height
	// according to the view size on screen
	int calcAdWidth;
	int calcAdHeight;

	/**
	 * Built by displayAd only for non-interstitial ads that make requests; otherwise both stay
	 * null.
	 */
	Animation fadeOutAnimation;
	Animation fadeInAnimation;
	private Animation.AnimationListener animationListener;

	/** The ad space ID to use for this ad request. **/
	String adSpaceId = "";

	/** The placement ID to use for this ad request. **/
	private String placementId = "";

	/**
	 * Extended exactly once by appendSdkVersion, whose length check stops it from growing on later
	 * URL builds.
	 */
	String sdkVersion = "2.1.0-";

	/**
	 * Base URL cached between requests; buildRequestUrl rebuilds it only when it is empty or a
	 * size was requested.
	 */
	private String requestUrl = null;

	/** Extra request parameters to send to the server. **/
	private String extraParams = "";

	/**
	 * Full URL of the latest request: requestUrl plus the ids, location, network, feature, package
	 * and timestamp parameters added on each build.
	 */
	String adRequestUrl = "";

	/**
	 * Added to the base URL only for the non-production values of adTypeCode.
	 */
	private final String verboseParam = "verbose=true&";

	/**
	 * Filled in by getContentStream from the response headers; an encoding that contains "gzip"
	 * makes the body be unzipped.
	 */
	String contentEncoding = "";
	String contentType = "";

	/**
	 * While false, setOriginalRefreshInterval stores the new value but schedules nothing.
	 */
	private boolean hasWindowFocus = true;

	/**
	 * Used to determine whether the ad should auto refresh. Allows saving
	 * battery and data bandwidth.
	 */
	ViewState viewState = ViewState.DEFAULT;

	// these members will hold the current ad dimensions
	int currentHeight = 0;
	/**
	 * Current size in pixels, copied from calcAdWidth and calcAdHeight in onLayout and reported to
	 * the page in the ORMMA change events.
	 */
	int currentWidth = 0;

	/**
	 * The touch target added by addCloseArea; clearCloseButton drops the reference.
	 */
	View closeButton = null;

	/**
	 * Set by open after a click has sent the user to a URL.
	 */
	private boolean browserOpened = false;

	boolean ready = true;

	// when set, the next finished page load completes an expand
	boolean expandOnLoad;

	// synchronizing between the Ids report and the ad calls
	protected Object syncLock = new Object();

	// set under syncLock when the Ids report is done, so a notify before the wait is not lost
	boolean idsReportDone;

	/**
	 * Text that follows "playerState" in the latest player alert, such as "PAUSED" or "IDLE".
	 */
	String playerState = "";

	/**
	 * Raw position and size in pixels, -1 until set elsewhere; buildRawPositionJson converts them
	 * to dp.
	 */
	float posX = -1;
	float posY = -1;
	int rawHeight = -1;
	int rawWidth = -1;

	/**
	 * Set by any of the required or optional size setters; while true, buildRequestUrl rebuilds
	 * the base URL on every call so the size and targeting parameters stay current.
	 */
	boolean sizeRequested = false;

	/**
	 * Set to true by performHttpRequest just before an AdFetchThread starts; onWindowFocusChanged
	 * does not force a refresh while it is true.
	 */
	boolean requestInFlight = false;

	/**
	 * Ad type reported by the page; handleJsAlert runs the video player steps only when it is 9
	 * and the view is an interstitial.
	 */
	int jsAdType = -1;

	boolean internalCloseCalled = false;

	/**
	 * Receives the constructor's first message and the delayed requests sent from handleJsAlert;
	 * release sets it to null, after which those messages are skipped.
	 */
	Handler handler = new AdMessageHandler(this);

	/** The context we're running in (i.e. application). */
	Context context;

	/**
	 * May be null when the telephony service is not reachable.
	 */
	String deviceId;

	String androidId;

	String packageName;

	/**
	 * The activity's requested orientation at construction time.
	 */
	private int originalRequestedOrientation;

	/**
	 * Starts with the defaults allowOrientationChange true and forceOrientation "none".
	 */
	private JSONObject mraidProperties;

	private AdWebViewClient webViewClient;

	AdType adType;

	/**
	 * Never null once setAdAlignment has run, because a null argument is replaced by CENTER.
	 */
	AdAlignment adAlignment;

	/**
	 * Seconds between automatic refreshes after validation; 0 means refreshing is off.
	 */
	private int refreshInterval;

	/**
	 * Kept apart from refreshInterval and validated by its own setter, setOriginalRefreshInterval.
	 */
	int originalRefreshInterval;

	/**
	 * When true the view makes no request on its own: displayAd builds no URL and no fade
	 * animations, no refresh is scheduled, and clicks do not report onAdCycleFinished.
	 */
	boolean dontStartReq;

	/** The device's density. Stored for performance optimization. */
	protected float density;

	AdWebView(Context context, String adSpaceID, AdType adType,
			int refreshInterval, String placementId, String extraParams,
			byte adTypeCode, AdAlignment adAlignment) {
		// The context must be an Activity, because the requested orientation is read through a
		// cast further down and any other context throws ClassCastException.
		super(context);
		// initialize working members
		this.context = context;
		// Reads the device id before anything else so it is ready for later requests; it may stay
		// null.
		deviceId = loadDeviceId();
		String androidId = Settings.Secure.getString(this.context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		AdLog.d(LOGGING_KEY, "AndroidID = " + androidId);
		this.androidId = androidId;
		packageName = context.getPackageName();
		AdLog.d(LOGGING_KEY, "package name = " + packageName);
		// This cast is what makes an Activity context required.
		originalRequestedOrientation = ((Activity) context)
				.getRequestedOrientation();
		mraidProperties = new JSONObject();
		// set defaults as explained in MRAID
		try {
			mraidProperties.put("allowOrientationChange", true);
			mraidProperties.put("forceOrientation", "none");
		} catch (JSONException e) {
		}

		// The web view client shares this view's handler, so its messages go through the same
		// queue as the constructor's.
		webViewClient = new AdWebViewClient(AdWebView.this);
		webViewClient.setHandler(handler);
		// Resets the shared location clock and marks a fetch as pending, so the next
		// buildRequestUrl of any instance gets a fresh location.
		locationFetchTime = System.currentTimeMillis();
		locationFetchSeconds = TimeUnit.MILLISECONDS
				.toSeconds(locationFetchTime);
		locationRefreshPending = true;
		this.adSpaceId = adSpaceID;
		this.adType = adType;
		this.adAlignment = adAlignment;
		this.refreshInterval = refreshInterval;
		originalRefreshInterval = refreshInterval;
		this.placementId = placementId;
		this.extraParams = extraParams;
		// Overwrites the static server selector for every existing instance.
		AdWebView.adTypeCode = adTypeCode;
		this.dontStartReq = false;

		// determine the buildType - try to load the reflective Class
		// instance
		// see if we're running on with AdWhirl..
		try {
			// Probes a fixed list of Defines classes in order, and the first one found ends the
			// search; finding none leaves definesClass null and affiliateVersion unset.
			definesClass = Class.forName("com.miterix.api.adwhirl.Defines");
		} catch (ClassNotFoundException e) {
		}
		// ..with appcelerator..
		if (definesClass == null) {
			try {
				definesClass = Class
						.forName("com.miterix.api.appcelerator.Defines");
			} catch (ClassNotFoundException e) {
			}
		}
		// ..or corona..
		if (definesClass == null) {
			try {
				definesClass = Class
						.forName("com.miterix.api.corona.Defines");
			} catch (ClassNotFoundException e) {
			}
		}
		// ..or livecode
		if (definesClass == null) {
			try {
				definesClass = Class
						.forName("com.miterix.api.livecode.Defines");
			} catch (ClassNotFoundException e) {
			}
		}
		// ..or stackmob
		if (definesClass == null) {
			try {
				definesClass = Class
						.forName("com.miterix.api.stackmob.Defines");
			} catch (ClassNotFoundException e) {
			}
		}
		// ..or unity
		if (definesClass == null) {
			try {
				definesClass = Class.forName("com.miterix.api.unity.Defines");
			} catch (ClassNotFoundException e) {
			}
		}
		// ..or unityprime
		if (definesClass == null) {
			try {
				definesClass = Class.forName("com.miterix.api.unityprime.Defines");
			} catch (ClassNotFoundException e) {
			}
		}

		// Creates the Defines class through its public no-argument constructor and calls
		// getAffiliateVersion on it; any reflection failure is swallowed and leaves
		// affiliateVersion null.
		if (definesClass != null) {
			try {
				Method method;
				method = definesClass.getMethod("getAffiliateVersion");
				Object singleton = definesClass.newInstance();
				Object returnValue = method.invoke(singleton);
				affiliateVersion = String.valueOf(returnValue);
			} catch (Exception e) {
			}
		}

		// Runs after affiliateVersion is known, because the validation reads it.
		validateRefreshInterval(refreshInterval);

		// Reads the density once so later dp conversions can use the stored value; the
		// RESTART_RENDERING message is queued only after every field above is set.
		DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		// initiate a message to be handled on the UI thread
		handler.sendEmptyMessage(RESTART_RENDERING);
	}

	/**
	 * Gives the view's position relative to the area of size screenWidth by screenHeigth, measured
	 * from the bottom-right of the display. For example, with a display 1080 wide, screenWidth
	 * 1080 and the view at x 40, the x offset is 40; while screenWidth is still 0 the same view
	 * gives 40 minus 1080, which is -1040.
	 */
	final int[] getScreenOffset() {
		// the following returns a location on screen
		// 0,0 is upper left and NOT topmost app's upper left

		int[] offset = new int[2];

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Display.getSize() returns the physical screen size, but it is only
		// available from API level 13 and above, so older versions use
		// getWidth() and getHeight().
		int displayWidth, displayHeight;
		// Display.getSize exists only from API 13, so older devices fall back to the deprecated
		// getWidth and getHeight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			displayWidth = windowManager.getDefaultDisplay().getWidth();
			displayHeight = windowManager.getDefaultDisplay().getHeight();
		} else {
			Point point = new Point();
			windowManager.getDefaultDisplay().getSize(point);
			displayWidth = point.x;
			displayHeight = point.y;
		}

		// first, get the view's location on the screen
		int[] viewLocInWindow = new int[2];
		getLocationOnScreen(viewLocInWindow);

		offset[0] = viewLocInWindow[0] - (displayWidth - screenWidth);
		offset[1] = viewLocInWindow[1] - (displayHeight - screenHeigth);
		return offset;
	}

	/**
	 * Loads the device ID as soon as possible, so that it's available on
	 * request.
	 */
	private String loadDeviceId() {
		// Also stores the id in the deviceId field as a side effect; if the telephony call throws,
		// for example for lack of permission, the field keeps its earlier value, which is null
		// during construction.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
			AdLog.d(LOGGING_KEY, "device ID =  " + deviceId);
		} catch (Exception e) {
			// if we don't have or didn't get it, just continue.
		}
		return deviceId;
	}

	/**
	 * Construct a JSON object containing the location and dimensions of this
	 * view (in dp).
	 * 
	 * @return a JSONObject containing { x, y, width, height }
	 */
	private JSONObject buildPositionJson() {
		// Converts the screen offset and the view size from pixels to dp; if a put fails, the
		// object returned is partly filled rather than null.
		JSONObject retval = null;
		// get the offset
		int[] offset = getScreenOffset();
		try {
			retval = new JSONObject();

			// now, the following needs to be converted from pixels to dp
			retval.put("x", DisplayUtils.pxToDp(context,
					(int) (offset[0] + 0.5f)));
			retval.put("y", DisplayUtils.pxToDp(context,
					(int) (offset[1] + 0.5f)));
			retval.put("width",
					DisplayUtils.pxToDp(context, getWidth()));
			retval.put("height", DisplayUtils.pxToDp(context,
					getHeight()));

		} catch (JSONException e) {
		}

		return retval;
	}

	/**
	 * Returns the entity's content, unzipped when it is gzip encoded, and
	 * stores its encoding and type.
	 */
	static InputStream getContentStream(AdWebView adView, HttpEntity entity) {
		// Records the response's content type and encoding on the view before returning the body;
		// when the encoding contains "gzip", the body is wrapped in a GZIPInputStream so callers
		// always read plain text. A null body is returned as is.
		try {
			InputStream content = entity.getContent();
			if (content != null) {
				Header encodingHeader = entity.getContentEncoding();
				Header typeHeader = entity.getContentType();
				if (typeHeader != null) {
					adView.contentType = typeHeader.getValue();
				}
				if (encodingHeader != null) {
					adView.contentEncoding = encodingHeader.getValue();
					if (adView.contentEncoding != null && adView.contentEncoding.contains("gzip")) {
						content = new GZIPInputStream(content);
					}
				}
			}
			return content;
		} catch (Throwable thrown) {
			// rethrowUnchecked never returns; putting throw in front only tells the compiler the
			// method ends here, while the original checked exception, such as an IOException,
			// still reaches the caller.
			throw rethrowUnchecked(thrown);
		}
	}

	/*
	 * Removes the given query parameter and its value from the url.
	 */
	private static String removeQueryParam(String url, String queryParam){
		// Cuts the parameter and its value out up to, but not including, the next '&'. For example
		// "x&rh=50&k=a" with "&rh=" gives "x&k=a", and when no '&' follows, everything from the
		// parameter onward is dropped, so "x&rh=50" gives "x". A null or empty parameter leaves
		// the URL as it is.
		String myUrl = url;
		
		if(myUrl!=null && queryParam!= null && !queryParam.equals("")){
			int startIndex = myUrl.indexOf(queryParam);
			if (startIndex!=-1) {
				String subStr = myUrl.substring(startIndex + 1, myUrl.length());
				int endIndex = subStr.indexOf('&');
				if(endIndex!=-1){
					String rest = subStr.substring(endIndex, subStr.length());
					myUrl = myUrl.substring(0, startIndex);
					myUrl += rest;
				}else{
					myUrl = myUrl.substring(0, startIndex);
				}
			}
		}
		return myUrl;
	}

	/**
	 * For xml parsing
	 */
	static String getElementText(Element element, String tagName) {
		// Looks only at the first element with the tag and returns its first child of type
		// TEXT_NODE; CDATA and element children are skipped, and an element that is missing or
		// holds no text gives "".
		NodeList list = element.getElementsByTagName(tagName);
		Node node = list.item(0);
		if (node != null) {
			if (node.hasChildNodes()) {
				Node child = node.getFirstChild();
				while (child != null) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					}
					child = child.getNextSibling();
				}
			}
		}
		return "";
	}

	/**
	 * Marks the view RESIZED, which also stops performHttpRequest from fetching, because it
	 * fetches only in the DEFAULT state. It then tells the page its new size and state before the
	 * layout pass runs.
	 */
	static void applyResize(AdWebView adView, int width, int height) {
		adView.viewState = ViewState.RESIZED;
		adView.loadUrl("javascript:window.mraid.sendChangeSizeEvent(" + width + ", " + height + ");");
		adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ state : 'resized' });");
		adView.requestLayout();
		if (adView.adListener != null) {
			adView.adListener.onAdResized();
		}
	}

	/**
	 * Every animation run through here lasts 500 ms, replacing any duration it already had.
	 */
	static void startCustomAnimation(AdWebView adView, Animation animation) {
		if (animation != null) {
			animation.setDuration(500L);
			adView.startAnimation(animation);
		} else {
			AdLog.d(LOGGING_KEY, "MiterixAdView.startCustomAnimation(): animation is null!!!");
		}
	}

	/**
	 * Reads the server response from the stream and stores it.
	 */
	static void readResponse(AdWebView adView, InputStream in) {
		// Adds "\n" after every line, including the last, and uses the platform's default charset;
		// an IOException stops reading early and keeps what was read so far.
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		try {
			while ((line = r.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
		}
		adView.response = sb.toString();
		AdLog.d(LOGGING_KEY, "Response = " + adView.response);
	}

	/**
	 * Handles the alert that the ad page raises with its player state or its
	 * error code and dimensions, and shows the ad.
	 */
	static void handleJsAlert(AdWebView adView, String message, JsResult result) {
		// Parses the alert text by keyword position. For example, "errorOKwidth320height50" gives
		// code "OK", width 320 and height 50, because the code lies between the end of "error" and
		// "width", and the height runs up to "adtype" or the end of the text. A "playerState"
		// alert only records the state and returns.
		AdLog.d(LOGGING_KEY, "HANDLEJSALERT");
		int errorIndex = message.indexOf("error");
		int widthIndex = message.indexOf("width");
		int heightIndex = message.indexOf("height");
		int adTypeIndex = message.indexOf("adtype");
		int playerStateIndex = message.indexOf("playerState");
		if (playerStateIndex >= 0) {
			// 11 is the length of "playerState", so the stored value is whatever text follows that
			// keyword.
			adView.playerState = message.substring(playerStateIndex + 11, message.length());
			AdLog.d(LOGGING_KEY, "Player State:" + adView.playerState);
			result.confirm();
		} else if (errorIndex >= 0) {
			// Each of these branches sets errorCode, so the comparisons below never see a null
			// code from this call.
			if (widthIndex >= 0) {
				errorIndex += 5;
				String code = message.substring(errorIndex, widthIndex);
				AdLog.d(LOGGING_KEY, "error code = " + code);
				errorCode = code;
				if (heightIndex >= 0) {
					String width = message.substring(widthIndex + 5, heightIndex);
					String height = message.substring(heightIndex + 6,
							adTypeIndex >= 0 ? adTypeIndex : message.length());
					try {
						adView.retrievedAdWidth = Integer.parseInt(width);
						adView.retrievedAdHeight = Integer.parseInt(height);
						AdLog.d(LOGGING_KEY, "iagetters - retrievedAdWidth = " + adView.retrievedAdWidth
								+ "retrievedAdHeight = " + adView.retrievedAdHeight);
					} catch (Exception e) {
						// A width or height that is not a number falls back to 320 by 50.
						adView.retrievedAdWidth = 320;
						adView.retrievedAdHeight = 50;
					}
				} else {
					adView.retrievedAdHeight = 50;
				}
			} else {
				adView.retrievedAdWidth = 320;
				errorIndex += 5;
				String code = message.substring(errorIndex, message.length());
				AdLog.d(LOGGING_KEY, "error code = " + code);
				errorCode = code;
			}
			// Read as (not Internal Error and not Invalid Input) or no listener. The else branch
			// therefore runs only when the code is one of those two and a listener exists, so its
			// listener calls cannot hit a null; any other code reports a default ad, a received
			// ad, or nothing.
			if (!errorCode.equals("Internal Error") && !errorCode.equals("Invalid Input") || adView.adListener == null) {
				if (errorCode.equals("House Ad") && adView.adListener != null) {
					if (adView.adType != AdType.Interstitial) {
						adView.adListener.onDefaultAdReceived();
					} else {
						adView.adListener.onInterstitialDefaultAdReceived();
					}
				} else if ((errorCode.equals("OK") || errorCode.equals("Unknown App Id")) && adView.adListener != null) {
					if (adView.adType != AdType.Interstitial) {
						adView.adListener.onAdReceived();
					} else {
						adView.adListener.onInterstitialAdReceived();
					}
				}
			} else {
				AdLog.i(LOGGING_KEY, "apparently the error code is Internal Error or Invalid Error.");
				if (adView.adType != AdType.Interstitial) {
					adView.adListener.onAdFailed();
				} else {
					adView.adListener.onInterstitialAdFailed();
				}
				adView.adListener.onAdCycleFinished();
			}
			result.confirm();
			if (adView.handler != null) {
				if (adView.adType != AdType.Interstitial) {
					// Banners post handler message 2 at once; with dontStartReq the view is simply
					// made visible instead.
					if (!adView.dontStartReq) {
						adView.handler.sendMessageDelayed(adView.handler.obtainMessage(2), 0L);
					} else {
						adView.setVisibility(View.VISIBLE);
					}
				}
				if (adView.adType != AdType.Interstitial) {
					int calcWidth;
					// A required size wins over the size the server reports; when neither is
					// positive, the layout is left as it is. Each value goes through
					// setCalcAdWidth or setCalcAdHeight, which converts dp to pixels and caps it
					// at the screen.
					if (adView.requiredWidth > 0) {
						adView.setCalcAdWidth(adView.requiredWidth);
						calcWidth = adView.calcAdWidth;
					} else if (adView.retrievedAdWidth > 0) {
						adView.setCalcAdWidth(adView.retrievedAdWidth);
						calcWidth = adView.calcAdWidth;
					} else {
						calcWidth = 0;
					}
					if (calcWidth > 0) {
						adView.setLayoutWidth(calcWidth);
					}
					int calcHeight;
					if (adView.requiredHeight > 0) {
						adView.setCalcAdHeight(adView.requiredHeight);
						calcHeight = adView.calcAdHeight;
					} else if (adView.retrievedAdHeight > 0) {
						adView.setCalcAdHeight(adView.retrievedAdHeight);
						calcHeight = adView.calcAdHeight;
					} else {
						calcHeight = 0;
					}
					if (calcHeight > 0) {
						adView.setLayoutHeight(calcHeight);
					}
					adView.setVisibility(View.VISIBLE);
					((ViewGroup) adView.getParent()).setVisibility(View.VISIBLE);
				}
				adView.post(new PageReadyRunnable(adView));
				// These events tell the page its screen size, that it is viewable, its state and
				// its placement type, and the ready event goes last so the page has all of them
				// before it starts.
				adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ screenSize : {width:" + adView.screenWidth
						+ ", height:" + adView.screenHeigth + "} });");
				adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ viewable : 'true' });");
				adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ state : 'default' });");
				if (adView.adType == AdType.Interstitial) {
					adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ placementType : 'interstitial' });");
				} else {
					adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ placementType : 'inline' });");
				}
				adView.loadUrl("javascript:window.mraidbridge.fireReadyEvent();");
				StringBuilder ormmaEvent = new StringBuilder("javascript:window.ormmaview.fireChangeEvent({ state: 'default', network: '")
						.append(NetworkUtils.getNetworkType(adView.context)).append("',size: { width: ").append(adView.currentWidth)
						.append(", height: ").append(adView.currentHeight)
						.append(" }, maxSize: { width: ").append(String.valueOf(adView.screenWidth)).append(", height: ")
						.append(String.valueOf(adView.screenHeigth)).append(" }, screenSize: { width: ")
						.append(String.valueOf(adView.screenWidth))
						.append(", height: ").append(String.valueOf(adView.screenHeigth)).append(" }, defaultPosition: { x:")
						.append(String.valueOf(adView.getLeft())).append(", y: ").append(String.valueOf(adView.getTop()))
						.append(", width: ").append(adView.currentWidth).append(", height: ").append(adView.currentHeight)
						.append(" }, orientation:");
				// Turns the display rotation constant into degrees for the ORMMA event; an unknown
				// value sends -1.
				int orientation = ((WindowManager) adView.context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getOrientation();
				int degrees = -1;
				switch (orientation) {
					case Surface.ROTATION_0:
						degrees = 0;
						break;
					case Surface.ROTATION_90:
						degrees = 90;
						break;
					case Surface.ROTATION_180:
						degrees = 180;
						break;
					case Surface.ROTATION_270:
						degrees = 270;
						break;
					default:
						break;
				}
				adView.loadUrl(ormmaEvent.append(String.valueOf(degrees)).append(", supports: [ 'level-1', 'screen' ] });")
						.toString());
				AdLog.d(LOGGING_KEY, "onPageFinished: mGetterAdType = " + adView.jsAdType + ", adType = " + adView.adType);
				// The alert script sent here answers through a later call to this method, so the
				// check below reads playerState as stored by an earlier alert.
				if (adView.jsAdType == 9 && adView.adType == AdType.Interstitial) {
					adView.loadUrl("javascript:if(typeof iaVideoPlayer !== 'undefined' && typeof iaVideoPlayer.getState === 'function') {alert('playerState'+iaVideoPlayer.getState())}");
					if ("PAUSED".equals(adView.playerState) || "IDLE".equals(adView.playerState)) {
						adView.post(new VideoPlayRunnable(adView));
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						adView.loadUrl("javascript:(function() { \n\tvar iaVastTimeEventListener = function(time) { \n\t\tiaVideoPlayer.setPlayPause(); \n\t\tiaVideoPlayer.setPlay(); \n\t\tiaVideoPlayer.removeListener('time', iaVastTimeEventListener); \n\t};\tiaVideoPlayer.addListener('time', iaVastTimeEventListener); \n})();");
					}
				}
			}
		}
	}

	/**
	 * Adds a touchable close area at the given position of the layout.
	 */
	static void addCloseArea(AdWebView adView, String position, RelativeLayout layout) {
		// The close area is 50 by 50 pixels. A position string that matches none of the names adds
		// no rule, which leaves the view at the layout's top-left corner, and a null position
		// throws.
		adView.closeButton = new View(adView.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
		if (position.equals("bottom-center")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		} else if (position.equals("bottom-left")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		} else if (position.equals("bottom-right")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		} else if (position.equals("center")) {
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		} else if (position.equals("top-center")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		} else if (position.equals("top-left")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		} else if (position.equals("top-right")) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}
		adView.closeButton.setOnTouchListener(new CloseAreaTouchListener(adView));
		layout.addView(adView.closeButton, params);
	}

	/**
	 * Returns whether a file exists in the application's data directory.
	 * 
	 * @param context
	 *            The application's context.
	 * @param fileName
	 *            The name of the file.
	 * @return Whether the file exists in the application's data directory.
	 */
	private static boolean fileExists(Context context, String fileName) {
		// Called only from saveParam, which deletes the file before writing it again.
		boolean result = false;
		synchronized (fileLock) {
			File file = context.getFileStreamPath(fileName);
			result = file.exists();
		}
		return result;
	}

	/**
	 * Gets the last location.
	 * 
	 * @param context
	 *            The application's context.
	 * @return The last location or null if it wasn't found.
	 */
	private static Location getLastLocation(Context context) {
		// Runs the provider lookup only while no location is cached, and holds the context's
		// monitor so that concurrent first calls do not both register for updates. A coarse
		// provider is tried first, and fine location only when no coarse provider was found.
		if (lastLocation == null && context != null) {
			synchronized (context) {
				boolean permissionGranted = false;
				String locationProvider = null;
				LocationManager locationManager = null;
				if (context
						.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					AdLog.i(LOGGING_KEY,
							"Trying to get locations from the network.");
					permissionGranted = true;
					locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
					if (locationManager != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setCostAllowed(false);
						locationProvider = locationManager.getBestProvider(
								criteria, true);
					}
				}
				if (locationProvider == null
						&& context
								.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					AdLog.i(LOGGING_KEY, "Trying to get locations from GPS.");
					permissionGranted = true;
					locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
					if (locationManager != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setCostAllowed(false);
						locationProvider = locationManager.getBestProvider(
								criteria, true);
					}
				}
				// With neither permission granted, the lookup only logs and returns null.
				if (!permissionGranted) {
					// We're unable to get the permission.
					AdLog.e(LOGGING_KEY,
							"Cannot access user's location.  To improve your revenue open manifest.xml and just before the final "
									+ "</manifest> tag add:  <uses-permission android:name=\"android.permission.ACCESS_COURSE_LOCATION\" />");
				} else {
					// Uses the last known fix at once, which may be null, and registers for
					// updates every 15 minutes or 200 metres on the main looper through an
					// AdLocationListener.
					if (locationProvider != null) {
						// We have the permission and we have a location
						// provider.
						AdLog.i(LOGGING_KEY,
								"Location provider setup successfully.");
						/*
						 * Getting the location can take time. Grab the last
						 * known location for now.
						 */
						lastLocation = locationManager
								.getLastKnownLocation(locationProvider);
						// Get an update in the background.
						locationManager.requestLocationUpdates(
								locationProvider, 15 * 60 * 1000, 200,
								new AdLocationListener(), context
										.getMainLooper());
					} else {
						// We have the permission but we don't have a location
						// provider.
						AdLog.i(LOGGING_KEY,
								"No location providers are available.  Ads will not be geotargeted.");
					}
				}
			}
		}
		return lastLocation;
	}

	/**
	 * Read stream into a string.
	 * 
	 * @param in
	 *            Stream to read.
	 * @return String read from the stream.
	 */
	static String readStream(InputStream in) {
		// Like readResponse, but returns the text instead of storing it on a view; each line ends
		// with "\n", and a read error keeps what was read so far.
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		// Read the response body.
		try {
			while ((line = r.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
		}
		return sb.toString();
	}

	/**
	 * Decodes the image at the URL and closes its stream.
	 */
	static Bitmap decodeUrl(URL url) throws IOException {
		// Returns null when BitmapFactory cannot decode the data; the stream is closed in both
		// cases.
		InputStream in = (InputStream) url.getContent();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Closes a stream that may not have been opened, ignoring a failure to close.
	 */
	static void closeQuietly(Closeable stream) {
		// Lets finally blocks close streams whose opening may have failed, so a close error never
		// hides the first one.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Under the DOM rules a missing attribute gives an empty string rather than null.
	 */
	static String getAttributeValue(Element element, String attribute) {
		return element.getAttribute(attribute);
	}

	/**
	 * Hashes using the SHA-1 algorithm.
	 */
	protected static String sha1(String s) {
		String result = "";
		try {
			// Hashes the string's bytes in the platform's default charset and returns lowercase
			// hex; if the algorithm is unavailable the result is "".
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(s.getBytes());
			byte[] digest = md.digest();

			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < digest.length; ++i) {
				// OR-ing 0x100 always gives three hex digits, and substring(1) keeps the last two,
				// so each byte has a leading zero: 0x0a becomes "10a" and then "0a".
				strBuffer.append(Integer
						.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			}
			result = strBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	/**
	 * Hashes using the MD5 algorithm.
	 */
	protected static String md5(String s) {
		String result = "";
		try {
			// Same steps as sha1 with MD5, giving 32 lowercase hex characters, or "" if the
			// algorithm is missing.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] digest = md.digest();

			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < digest.length; ++i) {
				strBuffer.append(Integer
						.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			}
			result = strBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	// Method for XML parsing
	static Document parseXml(String xml) {
		// Returns null for any configuration, syntax or read failure after printing it, so callers
		// must check for null before using the document.
		Document doc = null;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder;
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			// never resolve external entities
			docBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = docBuilder.parse(is);
		} catch (ParserConfigurationException e) {
			System.out.println("XML parse error: " + e.getMessage());
			return null;
		} catch (SAXException e) {
			System.out.println("Wrong XML file structure: " + e.getMessage());
			return null;
		} catch (IOException e) {
			System.out.println("I/O exeption: " + e.getMessage());
			return null;
		}
		return doc;
	}

	/**
	 * Reads the ad type from the content of the "miterix-ad-type" tag of
	 * the page.
	 */
	static int parseAdType(String html) {
		// Finds "content" after the "miterix-ad-type" marker and takes the text from the next
		// quote up to one character before "/>". The closing quote must sit directly before "/>",
		// as in content="9"/>, which gives 9; any other text there, or a missing tag, throws from
		// the substring or from Integer.valueOf.
		int contentIndex = html.indexOf("content", html.indexOf("miterix-ad-type") + 19) + 7;
		return Integer.valueOf(html.substring(html.indexOf("\"", contentIndex) + 1,
				html.indexOf("/>", contentIndex) - 1));
	}

	/**
	 * Validates the refreshInterval
	 */
	private void validateRefreshInterval(int a_refreshInterval) {
		AdLog.d(LOGGING_KEY, "validateRefreshInterval" + a_refreshInterval);
		// Worked values for banners and text ads: 0 or a negative gives 60, 10 gives 15, 500 gives
		// 300, 45 stays 45, and -22 gives 0, which turns refreshing off. Interstitials never
		// refresh, so they always get 0.
		if (adType != AdType.Interstitial) {
			// -22 is the internal stop command
			if (a_refreshInterval <= 0 && a_refreshInterval != -22) {
				refreshInterval = 60;
			} else if (a_refreshInterval < 15 && a_refreshInterval != -22) {
				// If interval is less than 15 then set to 15 sec
				refreshInterval = 15;
			} else if (a_refreshInterval > 300) {
				refreshInterval = 300;
			} else if (a_refreshInterval == 0
					&& (affiliateVersion == null || !affiliateVersion
							.equals("AW"))) {
				refreshInterval = 300;
			} else if (a_refreshInterval == -22) {
				// Stop command
				refreshInterval = 0;
			} else {
				refreshInterval = a_refreshInterval;
			}
		} else {
			refreshInterval = 0;
		}
	}

	// Sets the layout width to the requested value.
	final void setLayoutWidth(int value) {
		// Requires layout params to be set already; when the parent is a MiterixAd, it gets the
		// same width so the container follows the ad.
		getLayoutParams().width = value;
		View parent = (View) getParent();

		if (parent != null && parent instanceof MiterixAd) {
			parent.getLayoutParams().width = value;
		}
	}

	// Sets the layout height to the requested value.
	final void setLayoutHeight(int value) {
		// Same as setLayoutWidth, for the height.
		getLayoutParams().height = value;
		View parent = (View) getParent();

		if (parent != null && parent instanceof MiterixAd) {
			parent.getLayoutParams().height = value;
		}
	}

	/**
	 * Returns the snap height in pixels, not an index, and ties go to the later entry because of
	 * the <= test. For example, at density 2 a height of 150 px is compared with 100, 180 and 500,
	 * gives differences of 50, 30 and 350, and returns 180.
	 */
	private int snapToNearestHeight(int h) {
		int minDiff = 0, minDiffIndex = -1;
		
		for (int i = 0 ; i < snapHeights.length ; i++) {
			int curSnap = DisplayUtils.dpToPx(context,
					snapHeights[i]);
			int curDiff = Math.abs(curSnap - h);
			
			if (curDiff <= minDiff || minDiffIndex == -1) {
				minDiff = curDiff;
				minDiffIndex = curSnap;
			}
		}
		return minDiffIndex;
	}

	/**
	 * Returns true whenever no exception is thrown, including when no activity can handle the
	 * intent, which is only logged; onAdCycleFinished is reported only after an activity was
	 * actually started.
	 */
	private boolean openInBrowser(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PackageManager pm = context.getPackageManager();
			if (i.resolveActivity(pm) != null) {
				context.startActivity(i);
				if (adListener != null && !dontStartReq)
					adListener.onAdCycleFinished();
			} else {
				AdLog.i(LOGGING_KEY,
						"MiterixAdView.browse --> can't start the intent.");
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	// ************************** SAVE AND READ ***************************
	final void readStoredParam(String param) {
		// Reads the whole file in one read sized by available(). On success it sets the static
		// field that matches the file name; if the file is missing or empty, the field keeps its
		// earlier value.
		FileInputStream idFis = null;
		try {
			idFis = context.openFileInput(param);
			int size = idFis.available();
			byte[] buffer = new byte[size];
			int length = idFis.read(buffer);

			if (length > 0) {
				if (param.equals("LastIdsReportedTimeFile")) {
					lastIdsReportedTime = new String(buffer);
					AdLog.d(LOGGING_KEY, "lastIdsReportedTime = "
							+ lastIdsReportedTime);
				} else if (param.equals("ClientIDFile")) {
					clientId = new String(buffer);
					AdLog.d(LOGGING_KEY, "clientID = " + clientId);

				} else if (param.equals("ClientUniqueIDFile")) {
					clientUniqueId = new String(buffer);
					AdLog.d(LOGGING_KEY, "clientUniqueID = " + clientUniqueId);

				} else if (param.equals("InstallFile")) {
					wasInstalled = Boolean.parseBoolean(new String(buffer));
					AdLog.d(LOGGING_KEY, "wasInstalled = "
							+ (wasInstalled ? "true" : "false"));
				}
			}
		} catch (Exception ex) {
			AdLog.d(LOGGING_KEY, "failed to get the param from memory - "
					+ param);
		} finally {
			closeQuietly(idFis);
		}
	}

	/**
	 * Only drops the reference; the view stays in whatever layout addCloseArea put it in.
	 */
	static void clearCloseButton(AdWebView adView) {
		adView.closeButton = null;
	}

	/**
	 * Puts the view back in its original parent and size after it was
	 * expanded.
	 */
	static void closeExpanded(AdWebView adView) {
		// Undoes doExpand. With no content frame it shrinks the view and its parent back to the
		// current size; otherwise it moves the view from the full-screen layout back into its
		// parent at index 0 with the saved size, removes the overlay, and asks for a refresh in
		// one second.
		if (adView.expandedContainer == null) {
			adView.setLayoutParams(new RelativeLayout.LayoutParams(adView.currentWidth, adView.currentHeight));
			adView.parentLayout.setLayoutParams(new ViewGroup.LayoutParams(adView.currentWidth, adView.currentHeight));
		} else {
			adView.expandedLayout.removeView(adView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adView.savedParentWidth,
					adView.savedParentHeight);
			adView.parentLayout.addView(adView, 0, params);
			adView.expandedContainer.removeView(adView.expandedLayout);
			adView.setRefreshInterval(1, true);
			adView.expandedLayout = null;
		}
		// Restores the page's own style, which doExpand cleared.
		adView.loadUrl("javascript:window.setStyleCss();");
	}

	static void doExpand(AdWebView adView) {
		// Clears the page's style first, so the ad lays out for the bigger size, and stores the
		// parent and its size for closeExpanded. The view is then either stretched to the screen
		// size where it is, or moved into a black full-screen LinearLayout in the content frame
		// that takes focus so it gets key events.
		adView.loadUrl("javascript:clearStyleCss();");
		AdLog.d(LOGGING_KEY, "doExpand()");
		adView.parentLayout = (ViewGroup) adView.getParent();
		adView.expandedContainer = (FrameLayout) adView.parentLayout.getRootView().findViewById(android.R.id.content);
		adView.savedParentWidth = adView.parentLayout.getWidth();
		adView.savedParentHeight = adView.parentLayout.getHeight();
		if (adView.expandedContainer == null) {
			adView.parentLayout.setLayoutParams(new ViewGroup.LayoutParams(adView.screenWidth, adView.screenHeigth));
			adView.setLayoutParams(new RelativeLayout.LayoutParams(adView.screenWidth, adView.screenHeigth));
		} else {
			adView.parentLayout.removeView(adView);
			adView.expandedLayout = new LinearLayout(adView.context);
			adView.expandedLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			adView.expandedLayout.setBackgroundColor(adView.getResources().getColor(android.R.color.black));
			ExpandedKeyListener keyListener = new ExpandedKeyListener(adView);
			adView.expandedLayout.setOnKeyListener(keyListener);
			adView.setOnKeyListener(keyListener);
			adView.expandedContainer.addView(adView.expandedLayout);
			adView.expandedLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			adView.expandedLayout.setVisibility(View.VISIBLE);
			adView.expandedLayout.setFocusable(true);
			adView.expandedLayout.setFocusableInTouchMode(true);
			adView.expandedLayout.requestFocus();
		}
		// -22 stops automatic refresh while the ad is expanded.
		adView.setRefreshInterval(-22, false);
		AdLog.v(LOGGING_KEY, "doExpand - stopping the refresh");
	}

	static void finalizeExpand(AdWebView adView) {
		AdLog.d(LOGGING_KEY, "finalizeExpand()");
		// Tells the page through both the MRAID and the ORMMA scripts that it is expanded to the
		// full screen size, marks the view EXPANDED, which blocks new fetches, and stops refresh.
		// The expand report runs only while expandReported is false, and a failure to start it is
		// swallowed.
		adView.loadUrl("javascript:window.mraidbridge.fireChangeEvent({ state : 'expanded' });");
		adView.loadUrl("javascript:window.mraid.sendChangeSizeEvent(" + adView.screenWidth + ", "
				+ adView.screenHeigth + ");");
		adView.loadUrl("javascript:window.ormmaview.fireChangeEvent({ state: 'expanded', size: { width: "
				+ String.valueOf(adView.screenWidth) + ", height: " + String.valueOf(adView.screenHeigth) + "}});");
		adView.viewState = ViewState.EXPANDED;
		adView.setRefreshInterval(-22, false);
		AdLog.d(LOGGING_KEY, "finalizeExpand - stopping the refresh");
		if (adView.expandedLayout != null) {
			adView.expandedLayout.setGravity(Gravity.CENTER);
		}
		adView.requestLayout();
		if (adView.adListener != null) {
			adView.adListener.onAdExpanded();
		}
		if (!adView.expandReported) {
			try {
				new ExpandReportTask(adView).execute();
			} catch (Exception e) {
			}
		}
	}

	// Instance forms of the static helpers above, as AdMessageHandler and IdsReportThread call them.
	final void prepareExpand() {
		// prepareExpand runs the static doExpand, while the no-argument doExpand below runs
		// finalizeExpand, so the names of the two wrappers do not match the helpers they call.
		doExpand(this);
	}

	final void doExpand() {
		finalizeExpand(this);
	}

	final void restoreAfterExpand() {
		closeExpanded(this);
	}

	final void resetResizeState() {
		clearCloseButton(this);
	}

	final void playAnimation(Animation animation) {
		startCustomAnimation(this, animation);
	}

	final void resizeAd(int width, int height) {
		applyResize(this, width, height);
	}

	final void addCustomCloseButton(String position, RelativeLayout layout) {
		addCloseArea(this, position, layout);
	}

	final InputStream getEntityStream(HttpEntity entity) {
		return getContentStream(this, entity);
	}

	/**
	 * Sets the refresh interval period in seconds.
	 */
	final synchronized void setOriginalRefreshInterval(int newOriginalInterval) {
		// Unlike setRefreshInterval, this validates in place: -22 stays -22 and then falls into
		// the not-positive branch, which turns refreshing off. For example, 10 becomes 15 and 400
		// becomes 300.
		AdLog.d(LOGGING_KEY, "setOriginalRefreshInterval: seconds =  "
				+ newOriginalInterval + " originalRefreshInterval = "
				+ originalRefreshInterval + " refreshInterval = "
				+ this.refreshInterval);
		originalRefreshInterval = newOriginalInterval;
		if (!hasWindowFocus) {
			AdLog.d(LOGGING_KEY,
					"MiterixAdView.setOriginalRefreshInterval: "
							+ "window doesn't have focus. " + "Refresh process halted.");
		} else {
			AdLog.d(LOGGING_KEY, "validateRefreshInterval" + newOriginalInterval);
			if (adType != AdType.Interstitial) {
				if (originalRefreshInterval <= 0 && originalRefreshInterval != -22) {
					originalRefreshInterval = 60;
				} else if (originalRefreshInterval < 15 && originalRefreshInterval != -22) {
					originalRefreshInterval = 15;
				} else if (newOriginalInterval > 300 || originalRefreshInterval == 0
						&& (affiliateVersion == null || !affiliateVersion.equals("AW"))) {
					originalRefreshInterval = 300;
				}
			}
			// A new task is scheduled here without checking whether the scheduler is already busy.
			if (originalRefreshInterval > 0) {
				refreshEnabled = true;
				if (adType != AdType.Interstitial && !dontStartReq) {
					if (refreshScheduler == null) {
						refreshScheduler = new RefreshTimer();
					}
					refreshScheduler.scheduleRefresh(new RefreshTask(this,
							refreshScheduler), originalRefreshInterval);
				}
			} else {
				refreshEnabled = false;
				if (refreshScheduler != null)
					refreshScheduler.cancelRefresh();
			}
		}
	}

	final synchronized void setRefreshInterval(int newInterval, boolean forceImmediate) {
		AdLog.d(LOGGING_KEY, "setRefreshInterval - " + newInterval);

		// forceImmediate skips validation and uses 1 second, which is how closeExpanded and
		// regaining focus get a prompt refresh.
		if (!forceImmediate) {
			validateRefreshInterval(newInterval);
		} else { 
			this.refreshInterval = 1;
		}
		
		if (refreshInterval > 0) {
			refreshEnabled = true;
			if (adType != AdType.Interstitial && !dontStartReq) {
				if (refreshScheduler == null) {
					refreshScheduler = new RefreshTimer();
				}

				AdLog.d(LOGGING_KEY,
						"SETTING THE REFRESHING INTERVAL TO " + newInterval
								+ " scheduling task - " + refreshInterval);
				// A task already waiting on the scheduler is kept, so a new interval takes effect
				// only on a later call.
				if (!refreshScheduler.isBusy())
					refreshScheduler.scheduleRefresh(new RefreshTask(this,
							refreshScheduler), refreshInterval);
			}
		} else {
			refreshEnabled = false;
			if (refreshScheduler != null)
				refreshScheduler.cancelRefresh();
		}
	}

	/**
	 * First we have to send the last known Ids to the server and only then
	 * request the ad
	 */
	protected final void displayAd(Context context) {
		// Blocks the calling thread until an ids report finishes when one is due: on the first run
		// for this package, or when LastIdsReportedTimeFile is missing, empty, or 24 hours old. It
		// then builds the request URL, sets up the WebView, its script bridges and the fade
		// animations, and requests an ad.
		boolean checkForIds = false;
		AdLog.i(LOGGING_KEY, " displayAd ");

		// now, let's see if we need to report the device ids to the server
		SharedPreferences preferences = context.getSharedPreferences(
				"iaInstallSettings", Context.MODE_PRIVATE);
		String packageName = context.getPackageName();
		// The install flag lives in the iaInstallSettings preferences under the package name
		// followed by " install".
		if (!preferences.getBoolean(packageName + " install", false)) {
			checkForIds = true;
		} else {
			boolean needReport = false;
			readStoredParam("LastIdsReportedTimeFile");
			if (lastIdsReportedTime == null || lastIdsReportedTime.equals("")) {

				AdLog.d(LOGGING_KEY, "lastIdsReportedTime = null "
						+ " report is needed");
				needReport = true;
			} else {
				// if 24 hours passed since the last time the report was
				// sent, we want to send the IDs again
				long currentTime = System.currentTimeMillis();
				// For example, a difference of 90,000,000 ms is 90,000 seconds, or 25 hours after
				// integer division, so a report is needed.
				long previousTime = Long.parseLong(lastIdsReportedTime);
				long diff = currentTime - previousTime;
				long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
				// now, seconds into hours
				long elapsedHours = elapsedSeconds / 60 / 60;
				if (elapsedHours >= 24) {
					AdLog.d(LOGGING_KEY, "elapsedHours = " + elapsedHours
							+ " report is needed");
					needReport = true;
				} else {
					AdLog.d(LOGGING_KEY, "elapsedHours = " + elapsedHours
							+ " no need to send a report");

					needReport = false;
				}

			}

			if (needReport) {
				checkForIds = true;
			}
		}

		if (checkForIds) {
			AdLog.d(LOGGING_KEY,
					"This is the first time or" + "24 hours passed from "
							+ "the latest ids report");
			// The flag is cleared before the report thread starts, so a notifySync from a report
			// that ends quickly is not lost.
			idsReportDone = false;
			startIdsReport();
			// wait until the ids report is done
			synchronized (syncLock) {
				try {
					// With timeout at -1 the loop waits until notifySync sets idsReportDone, and
					// the loop guards against a spurious wakeup, so only a finished report ends
					// the wait.
					int timeout = -1;
					if (timeout > 0) {
						syncLock.wait(timeout);
					} else {
						while (!idsReportDone) {
							syncLock.wait();
						}
					}
				} catch (Exception iex) {
					AdLog.d(LOGGING_KEY, "waitSync failed!");
				}
			}
		}

		if (!dontStartReq) {
			buildRequestUrl();
		}

		try {
			final WebSettings webSettings = this.getSettings();
			// The user agent is saved in a static field so other classes can send it with their
			// requests.
			userAgent = webSettings.getUserAgentString();
			webSettings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				webSettings.setPluginState(WebSettings.PluginState.ON);
				chromeClient = new FullScreenChromeClient(this);
				setWebChromeClient(chromeClient);
			}
			// Remote debugging of the page is enabled only on KitKat or later and only in
			// debuggable builds.
			if (DisplayUtils.isKitKatOrAbove()
					&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				setWebContentsDebuggingEnabled(true);
			}
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			webSettings.setSavePassword(false);

			// The bridges get the screen size that buildRequestUrl just measured; when
			// dontStartReq is set that call is skipped and they may get 0 by 0.
			bridge = new MraidDisplayBridge(this, context,
					screenWidth, this.screenHeigth);
			ormmaBridge = new OrmmaBridge(this, context,
					screenWidth, this.screenHeigth);

			generalBridge = new ResponseHolder(this);

			// Below API 17 page script could reach any public method of the bridges by reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				addJavascriptInterface(ormmaBridge, "ORMMAUtilityControllerBridge");
				addJavascriptInterface(ormmaBridge, "ORMMADisplayControllerBridge");
				addJavascriptInterface(ormmaBridge, "ORMMAXControllerBridge");

				addJavascriptInterface(bridge, "MRAIDDisplayControllerBridge");
				addJavascriptInterface(bridge, "MRAIDXControllerBridge");
				addJavascriptInterface(generalBridge, "GeneralControllerBridge");
			}
			this.setWebViewClient(webViewClient);

			this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
			this.setScrollContainer(false);

			this.setBackgroundColor(Color.TRANSPARENT);
			this.setPadding(0, 0, 0, 0);

			// now do all the transitions building
			if (!dontStartReq && adType != AdType.Interstitial) {
				// Fades are set up only for views that load their own ads; the view stays hidden
				// until the first ad loads.
				fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
				animationListener = new FadeAnimationListener(this);
				fadeInAnimation.setAnimationListener(animationListener);
				fadeOutAnimation.setAnimationListener(animationListener);
				// hidden until the first ad is loaded
				this.setVisibility(View.GONE);
			}

			// Any exception or error from setup is logged and ends the method, so no request
			// starts.
			refreshAd();
		} catch (Exception exception) {
			AdLog.d(LOGGING_KEY, "displayAd catch. "
					+ exception.getMessage());
		} catch (Throwable exception) {
			AdLog.d(LOGGING_KEY, "displayAd catch. "
					+ exception.getMessage());
		}
	}

	protected final void setAdListener(AdEventListener listener) {
		this.adListener = listener;
	}

	/**
	 * Sets the ad's alignment within its parent's view.
	 * 
	 * @param alignment
	 *            The ad's alignment within its parent's view.
	 */
	final void setAdAlignment(AdAlignment alignment) {
		// A null alignment falls back to CENTER instead of being stored.
		if (alignment != null) {
			this.adAlignment = alignment;
		} else {
			AdLog.w(LOGGING_KEY,
					"You are trying to set NULL AdAlignment!"
							+ " the default is MiterixAd.IaAdAlignment.CENTER");
			this.adAlignment = AdAlignment.CENTER;
		}
	}

	protected final void saveParam(String param) {
		FileOutputStream idFos = null;
		try {
			// Deletes the old file before writing it again. An unknown name only deletes the file
			// and writes nothing, and a failure is logged, leaving the file missing or partly
			// written.
			boolean fileExists = fileExists(context, param);
			if (fileExists) {
				context.deleteFile(param);
			}
			if (param.equals("ClientIDFile")) {
				AdLog.d(LOGGING_KEY, "saving clientID - " + clientId);
				idFos = context.openFileOutput("ClientIDFile",
						Context.MODE_PRIVATE);
				idFos.write(clientId.getBytes());

			} else if (param.equals("LastIdsReportedTimeFile")) {
				AdLog.d(LOGGING_KEY, "saving lastIdsReportedTime - "
						+ lastIdsReportedTime);
				idFos = context.openFileOutput("LastIdsReportedTimeFile",
						Context.MODE_PRIVATE);
				idFos.write(lastIdsReportedTime.getBytes());

			} else if (param.equals("ClientUniqueIDFile")) {
				AdLog.d(LOGGING_KEY, "saving clientUniqueID - "
						+ clientUniqueId);
				idFos = context.openFileOutput("ClientUniqueIDFile",
						Context.MODE_PRIVATE);
				idFos.write(clientUniqueId.getBytes());

			} else if (param.equals("InstallFile")) {
				AdLog.d(LOGGING_KEY, "saving Install - " + wasInstalled);
				idFos = context.openFileOutput("InstallFile",
						Context.MODE_PRIVATE);
				if (wasInstalled) {
					idFos.write("true".getBytes());
				} else {
					idFos.write("false".getBytes());
				}
			}
		} catch (Exception ex) {
			AdLog.d(LOGGING_KEY, "failed to save: " + param);
		} finally {
			closeQuietly(idFos);
		}
	}

	final void setRefreshEnabled(boolean isEnabled) {
		this.refreshEnabled = isEnabled;
	}

	/**
	 * Synchronized with the other synchronized methods of this view, so it reads the value under
	 * the same lock they use.
	 */
	final synchronized boolean isRequestInFlight() {
		return requestInFlight;
	}

	final void setRequiredWidth(int value) {
		// A value that is not positive is rejected with a warning and leaves both the width and
		// sizeRequested unchanged.
		if (value > 0) {
			this.requiredWidth = value;
			sizeRequested = true;
		} else {
			AdLog.w(LOGGING_KEY,
					"You are trying to set invalid required ad width (<0)!");
		}
	}

	final void runJavascript(String javascript) {
		// On KitKat or later the script runs through evaluateJavascript and its result is ignored;
		// older versions call super.loadUrl directly, so the overridden loadUrl is not entered
		// again.
		if (DisplayUtils.isKitKatOrAbove()) {
			AdLog.d(LOGGING_KEY, "JS = " + javascript + " isKitKat = true");
			evaluateJavascript(javascript, new IgnoringValueCallback(this));
		} else {
			super.loadUrl(javascript);
		}
	}

	final boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	final void appendSdkVersion() {
		if (sdkVersion.length() < 11) {
			if (affiliateVersion != null) {
				sdkVersion += affiliateVersion + "-";
			}
			sdkVersion += "Android-";
			sdkVersion += "4.0.4";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				sdkVersion += ".7";
			} else {
				sdkVersion += ".4";
			}
		}
	}

	final void setRequiredHeight(int value) {
		if (value > 0) {
			this.requiredHeight = value;
			sizeRequested = true;
		} else {
			AdLog.w(LOGGING_KEY,
					"You are trying to set invalid ad height (<0)!");
		}
	}

	/**
	 * Opens the url in the full screen view, or in the default browser if
	 * that fails.
	 */
	protected final void open(String url) {
		AdLog.d(LOGGING_KEY, " open: " + url + " !!!");
		// Opens the URL in MiterixFullScreenView with the current request URL as its base. If that
		// cannot start, the default browser is tried; either way onAdClicked is reported
		// afterwards.
		try {
			Intent intent = new Intent(context, MiterixFullScreenView.class);
			intent.putExtra("URL", url);
			intent.putExtra("BROWSER", true);
			intent.putExtra("BASE_URL", getAdRequestUrl());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (adListener != null && !dontStartReq) {
				adListener.onAdCycleFinished();
			}
		} catch (Exception e) {
			openInBrowser(url);
		}
		refreshDrawableState();
		if (adListener != null) {
			adListener.onAdClicked();
		}
		browserOpened = true;
	}

	final void buildRequestUrl() {
		// The base URL is rebuilt only when it is empty or a size was requested, and the
		// per-request parameters below are added on every call to a fresh copy in adRequestUrl, so
		// the cached base never grows.
		if (requestUrl == null || requestUrl.length() == 0 ||
		 sizeRequested) // In case the url wasn't set, build it
		{
			// Switch string base on server type.

			switch (adTypeCode) {
				// Each non-default value picks a different server base URL from ServerUrls; any
				// other value, including 0, picks the production URL.
				case -1:
					requestUrl = ServerUrls.testUrl;
					break;
				case 1:
					requestUrl = ServerUrls.testUrl01;
					break;
				case 2:
					requestUrl = ServerUrls.testUrl02;
					break;
				case 3:
					requestUrl = ServerUrls.certUrl;
					break;
				case 4:
					requestUrl = ServerUrls.dev01Url;
					break;
				case 5:
					requestUrl = ServerUrls.dev02Url;
					break;
				case 6:
					requestUrl = ServerUrls.client01Url;
					break;
				default:
					requestUrl = ServerUrls.productionUrl;
					break;
			}

			AdLog.d(LOGGING_KEY, "baseUrl = " + requestUrl);

			// The endpoint depends on the ad type: interstitials, text ads and banners each have
			// their own.
			if (adType == AdType.Interstitial) {
				requestUrl += "clientRequestWVFullScreenTouch?";
			} else if (adType == AdType.Text) {
				requestUrl += "clientRequestWVTextOnly?";
			} else {
				requestUrl += "clientRequestWVBannerOnly?";

			}

			if (adTypeCode == -1
			 || (adTypeCode > 0 && adTypeCode <= 6)) {
				requestUrl += verboseParam;
			}

			// An empty placement, or the default of the other ad type, is replaced by the default
			// for this ad type, so switching between text and banner does not keep the wrong one.
			if (placementId == null || placementId.length() == 0 ||
			 (placementId.equals("600") && adType != AdType.Text) ||
			 (placementId.equals("559") && adType == AdType.Text)) {
				if (adType == AdType.Text) {
					placementId = "600";
				} else {
					placementId = "559";
				}
			}

			// Measures the screen in pixels and dp here; these fields stay 0 until this first
			// runs.
			screenWidth = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();

			screenWidthDpi = DisplayUtils.pxToDp(context,
					screenWidth);

			AdLog.i(LOGGING_KEY, "screenWidth = " + screenWidth
					+ " mScreenWidthDpi = " + screenWidthDpi);

			this.screenHeigth = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getHeight();

			screenHeightDpi = DisplayUtils.pxToDp(context,
					screenHeigth);
			AdLog.i(LOGGING_KEY, "screenHeight = " + this.screenHeigth
					+ " mScreenHeightDpi = " + screenHeightDpi);

			appendSdkVersion();
			requestUrl = requestUrl + "po=" + placementId + "&aid="
					+ adSpaceId + "&v=" + sdkVersion + "&w=" + screenWidthDpi
					+ "&h=" + screenHeightDpi + extraParams;

			// Required sizes are sent only for banners, and an optional size only when no required
			// size of the same dimension was added. Each old value is removed first so that
			// rebuilding does not repeat a parameter.
			if(adType == AdType.Banner&& sizeRequested){
				
				boolean addedRH = false;
				boolean addedRW = false;
				
				if(requiredHeight>0){
					requestUrl = removeQueryParam(requestUrl, "&rh=");
					requestUrl += "&rh=" + requiredHeight;
					addedRH = true;
				}
				if(requiredWidth>0){
					requestUrl = removeQueryParam(requestUrl, "&rw=");
					requestUrl += "&rw=" + requiredWidth;
					addedRW = true;
				}
				if(optionalHeight>0&&!addedRH){
					requestUrl = removeQueryParam(requestUrl, "&oh=");
					requestUrl += "&oh=" + optionalHeight;
				}
				if(optionalWidth>0&&!addedRW){
					requestUrl = removeQueryParam(requestUrl, "&ow=");
					requestUrl += "&ow=" + optionalWidth;
				}
			}
			
			if (sizeRequested) {
				if (age > 1) {
					requestUrl = removeQueryParam(requestUrl, "&a=");
					requestUrl += "&a=" + age;
				}
				if (gender != null) {
					requestUrl = removeQueryParam(requestUrl, "&g=");
					requestUrl += "&g=" + gender;
				}
				if (keywords != null) {
					requestUrl = removeQueryParam(requestUrl, "&k=");
					requestUrl += "&k=" + keywords;
				}
			}

			AdLog.d(LOGGING_KEY, "setBasUrl - " + requestUrl);
		}

		adRequestUrl = requestUrl;

		// The stored client id and cuid are read again on every build, so ids saved by another
		// instance or by the ids report are picked up.
		readStoredParam("ClientIDFile");
		AdLog.d(LOGGING_KEY, "clientId= " + clientId);
		if (clientId != null && !clientId.equals("-1")
		 && !clientId.equals("")) {
			adRequestUrl += "&cid=" + clientId;

		}

		loadCuid();

		if (clientUniqueId != null && !clientUniqueId.equals("-1")
		 && !clientUniqueId.equals("")) {
			adRequestUrl += "&cuid=" + clientUniqueId;
		}

		// HANDLE THE SDK GEO-TARGETING
		long currentTime = System.currentTimeMillis();
		// For example, a fetch 3 hours and 1 second ago gives 10,801 elapsed seconds, which is
		// past the 10,800 limit, so a new location is fetched.
		long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(currentTime) - locationFetchSeconds;

		/* Check if we have location in last 3 hours. */
		if (locationRefreshPending || elapsedSeconds >= 3 * 60 * 60) {
			// getLastLocation returns the static cache once it is set, so this mostly reuses an
			// earlier fix; a null result drops the lg parameter.
			Location location = getLastLocation(context);
			if (location != null) {
				locationString = location.getLatitude() + ","
				 + location.getLongitude();
			} else {
				locationString = null;
			}
			AdLog.i(LOGGING_KEY, "Time to get the GPS location...");
			locationFetchTime = System.currentTimeMillis();
			locationFetchSeconds = TimeUnit.MILLISECONDS.toSeconds(
			 locationFetchTime);
			locationRefreshPending = false;
		}

		if (locationString != null) {
			adRequestUrl += "&lg=" + locationString;
		}
		// check it wifi or cell
		if (NetworkUtils.getNetworkType(context).equals("cell")) {
			adRequestUrl += "&nt=3G";
		} else {
			adRequestUrl += "&nt=WIFI";
		}

		// Text ads send no feature flag. Devices below API 11 and hardware-accelerated banners
		// send one value; the other code is sent only for a non-accelerated banner on API 11 or
		// later, while interstitials on those versions keep the first value.
		if (adType != AdType.Text) {
			// Check if video tag is supported
			boolean html5VideoSupported = true;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				AdLog.d(LOGGING_KEY, "API is < 11, so HTML5Video is supported!");
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isHardwareAccelerated()
			 && adType != AdType.Interstitial) {
				AdLog.d(LOGGING_KEY, "API is >= 11 && " +
				 "hardwareAccelerated is true, so HTML5Video is supported!");
			} else if (adType != AdType.Interstitial) {
				AdLog.d(LOGGING_KEY, "Unfortunately HTML5Video is " +
				 "NOT supported! :-(");
				html5VideoSupported = false;
			}

			if (html5VideoSupported) {
				adRequestUrl += "&f=628";
			} else {
				adRequestUrl += "&f=116";
			}
		}

		// add package name
		if (packageName != null) {
			adRequestUrl += "&bid=" + packageName;
		}

		// The timestamp makes every request URL different.
		adRequestUrl += "&t=" + System.currentTimeMillis();

	}

	final void setOptionalWidth(int value) {
		if (value > 0) {
			this.optionalWidth = value;
			sizeRequested = true;
		} else {
			AdLog.w(LOGGING_KEY,
					"You are trying to set invalid optional ad width (<0)!");
		}
	}

	/**
	 * Synchronized with the refresh interval setters, so a refresh does not start halfway through
	 * a scheduling change.
	 */
	protected final synchronized void refreshAd() {
		performHttpRequest();
	}

	final void setOptionalHeight(int value) {
		if (value > 0) {
			this.optionalHeight = value;
			sizeRequested = true;
		} else {
			AdLog.w(LOGGING_KEY,
					"You are trying to set invalid optional ad height (<0)!");
		}
	}

	final void performHttpRequest() {
		// Banners and text ads are fetched only while the window is visible and the screen is on;
		// interstitials skip both checks. A fetch starts only in the DEFAULT state, so resized or
		// expanded ads are never replaced.
		if (adType != AdType.Interstitial) { // If interstitial ignore
			// If we are outside a refresh panel do not send requests
			if (this.getWindowVisibility() == VISIBLE) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				boolean screenOn = pm.isScreenOn();
				if (!screenOn) {
					AdLog.d(LOGGING_KEY,
							"MiterixAdView.performHttpRequest(): "
									+ "Screen is OFF. No refresh.");
					return;
				}
			} else {
				AdLog.d(LOGGING_KEY,
						"MiterixAdView.performHttpRequest(): "
								+ "getWindowVisibility()="
								+ this.getWindowVisibility()
								+ ". We're on the background. No refresh.");
				return;
			}
		}

		if (viewState == ViewState.DEFAULT) {
			requestInFlight = true;
			new AdFetchThread(this).start();
		}
	}

	final void setCalcAdWidth(int value) {
		// Converts dp to pixels and, if the result is wider than a known screen, keeps the dp
		// value unchanged. For example, at density 2 a width of 400 gives 800 px, which is more
		// than a 720 px screen, so calcAdWidth becomes 400.
		calcAdWidth = DisplayUtils.dpToPx(context, value);

		// check that the calculated ad width is not larger than the actual
		// screen width
		if (screenWidth != 0 && calcAdWidth > screenWidth) {
			AdLog.d(LOGGING_KEY,  "calcAdWidth is wider than the screen width, so setting it to "		+ value);
			// put it back to the received width
			calcAdWidth = value;
		}
	}

	final int getJsAdType(){
		return jsAdType;
	}

	final void setCalcAdHeight(int value) {
		// Same rule as setCalcAdWidth, for the height against screenHeigth.
		calcAdHeight = DisplayUtils.dpToPx(context, value);
		// check that the calculated ad height is not larger than the actual
		// screen height
		if (screenHeigth != 0 && calcAdHeight > screenHeigth) {
			AdLog.d(LOGGING_KEY,	"calcAdHeight is heigher than the screen height, so setting it to "		+ value);
			// put it back to the received height
			calcAdHeight = value;
		}
	}

	final void sendPosition() {
		// bridge is created in displayAd, so this must not run before displayAd has set it up.
		bridge.setCurrentPosition(buildPositionJson());
	}

	final JSONObject buildRawPositionJson() {
		JSONObject retval = null;

		try {
			retval = new JSONObject();

			// now, the following needs to be converted from pixels to dp
			retval.put("x", DisplayUtils.pxToDp(context,
					(int) (posX + 0.5f)));
			retval.put("y", DisplayUtils.pxToDp(context,
					(int) (posY + 0.5f)));
			retval.put("width",
					DisplayUtils.pxToDp(context, rawWidth));
			retval.put("height", DisplayUtils.pxToDp(context,
					rawHeight));

		} catch (JSONException e) {
		}

		return retval;
	}

	final JSONObject getScreenSizeJson() {
		// Both screen JSON builders return the dp size measured by buildRequestUrl, which is 0 by
		// 0 before it runs.
		JSONObject retval = new JSONObject();

		try {
			retval.put("width", screenWidthDpi);
			retval.put("height", screenHeightDpi);
		} catch (JSONException e) {
		}
		return retval;
	}

	final JSONObject getScreenDimensionsJson() {
		JSONObject retval = null;

		try {
			retval = new JSONObject();

			retval.put("width", screenWidthDpi);
			retval.put("height", screenHeightDpi);
		} catch (JSONException e) {
		}
		return retval;
	}

	protected final void sendRenderMessage(){
		// After release sets the handler to null, this does nothing.
		if (handler != null) {
			handler.sendEmptyMessage(RENDER_AD);
		}
	}

	@Override
	public final void loadUrl(String u) {
		// Every page load and script call of this view goes through here: "javascript:" URLs go to
		// runJavascript, other URLs load normally, and null is ignored.
		if (u != null) {
			AdLog.d(LOGGING_KEY, "Loading url: " + u);
			if (u.startsWith("javascript:")) {
				runJavascript(u);
			} else {
				super.loadUrl(u);
			}
		}
	}

	protected final void startIdsReport() {
		// displayAd waits until notifySync sets idsReportDone, and only notifySync sets it, so the
		// report thread must end by calling it or displayAd never returns.
		new IdsReportThread(this).start();
	}

	final void loadCuid() {
		// A cuid in the iaCuidSettings preferences wins over the stored file; the file is read
		// only when the preference still has the "-1" default.
		SharedPreferences preferences = context.getSharedPreferences(
				"iaCuidSettings", Context.MODE_PRIVATE);
		String cuid = preferences.getString("cuid", "-1");
		if (!cuid.equals("-1")) {
			AdWebView.clientUniqueId = cuid;
		} else {
			readStoredParam("ClientUniqueIDFile");
		}
	}

	final void saveCuid() {
		AdLog.d(LOGGING_KEY, "write the cuid to shared preferences");

		SharedPreferences preferences = context.getSharedPreferences(
				"iaCuidSettings", Context.MODE_PRIVATE);
		// commit writes at once and blocks until it is done, so the cuid is saved before the next
		// loadCuid.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("cuid", AdWebView.clientUniqueId);
		editor.commit();

	}

	@Override
	protected final void onAttachedToWindow() {
		// The flag records the first attach, and the superclass still runs on every attach.
		if (!attachedToWindow) {
			attachedToWindow = true;
		}
		super.onAttachedToWindow();
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Interstitials keep their own size. For other ads, on a layout that changed with a
		// positive height, an unset width follows the parent, and an unset height snaps to the
		// nearest standard banner height, before the current size is updated.
		if (adType != AdType.Interstitial) {
			AdLog.d(LOGGING_KEY, "InneractiveadView.onLayout: changed = "
					+ changed + ", l = " + left + ", r = " + right + ", t = "
					+ top + ", b = " + bottom);

			if (changed && bottom - top > 0) {
				// Check if requested width or retrieved ad width are valid, in
				// case not allow the parent to determine. Else stay fixed size.
				if (this.requiredWidth <= 0 && this.retrievedAdWidth <= 0) {
					calcAdWidth = right - left;
					this.setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				// Do the same thing for the height, snapped to a standard ad
				// height
				if (this.requiredHeight <= 0 && this.retrievedAdHeight <= 0) {
					calcAdHeight = snapToNearestHeight(bottom - top);
					this.setLayoutHeight(calcAdHeight);
				}

				this.currentWidth = this.calcAdWidth;
				this.currentHeight = this.calcAdHeight;
			}
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as the superclass does and only logs the requested sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		AdLog.d(LOGGING_KEY, "InneractiveadView.onMeasure: w = "
				+ View.MeasureSpec.getSize(widthMeasureSpec) + ", h = "
				+ View.MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		AdLog.d(LOGGING_KEY, getClass().getSimpleName()
				+ ".onWindowFocusChanged(): hasWindowFocus=" + hasWindowFocus);
		// Losing focus stops refreshing with -22. Regaining focus asks for a refresh in one second
		// only for a DEFAULT, non-interstitial view whose scheduler exists, is idle, and has no
		// request in flight; a view whose scheduler was never created gets no refresh here.
		this.hasWindowFocus = hasWindowFocus;

		if (!hasWindowFocus) {
			// window doesn't have focus. stop refresh
			AdLog.d(LOGGING_KEY, "focus changed...stopping the refresh");
			refreshEnabled = false;
			setRefreshInterval(-22, false);
		} else {

			// Window is back in focus. Can refresh ads.
			if (viewState == ViewState.DEFAULT && adType != AdType.Interstitial) {
				AdLog.d(LOGGING_KEY, "onWindowFocusChanged...performing request! ");

				if((refreshScheduler != null)&&(refreshScheduler.isBusy() == false )&&
						(!requestInFlight)){
					setRefreshInterval(1, true);
				}
			}
		}
	}

	protected final void notifySync() {

		// Sets the flag before notify, under the lock displayAd waits on, so that wait ends
		// whether or not it had already started.
		synchronized (syncLock) {
			try {
				idsReportDone = true;
				syncLock.notify();
			} catch (Exception iex) {
				AdLog.d(LOGGING_KEY, "notifySync failed!");
			}
		}
	}

	/**
	 * Called when the SDK ad is ready to be removed.
	 */
	final void release() {
		// Stop the auto-refresh.
		if (refreshScheduler != null) {
			// Cancels the pending refresh and drops the scheduler, so only a later interval setter
			// can create a new one.
			refreshScheduler.cancelRefresh();
			refreshScheduler = null;
		}
		// No Handler.callbacks and Handler.messages are received/processed.
		if (handler != null) {
			// With the handler gone, sendRenderMessage and the delayed requests in handleJsAlert
			// are skipped.
			handler = null;
		}
		if (chromeClient != null) {
			chromeClient = null;
		}
	} // release()

	final int getRequiredWidth() {
		return this.requiredWidth;
	}

	final int getRequiredHeight() {
		return this.requiredHeight;
	}

	final int getRetrievedWidth() {
		return this.retrievedAdWidth;
	}

	final int getRetrievedHeight() {
		return this.retrievedAdHeight;
	}

	final int getCalcAdWidth() {
		return calcAdWidth;
	}

	final int getCalcAdHeight() {
		return this.calcAdHeight;
	}

	/**
	 * Returns the URL from the latest buildRequestUrl, or "" before the first build.
	 */
	final String getAdRequestUrl() {
		AdLog.d(LOGGING_KEY, "getAdRequest() = " + adRequestUrl);
		return adRequestUrl;
	}

	/**
	 * Posts the delayed task after one second.
	 */
	public final void scheduleDelayedRender(){
		// Posts a HideCustomViewRunnable to run on this view's thread one second later.
		this.postDelayed(new HideCustomViewRunnable(this), 1000);
	}

	// Throws the given throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Type erasure turns the cast into a no-op, and T is inferred as RuntimeException at the
		// call site, so a checked exception escapes without being declared.
		throw (T) thrown;
	}
}
