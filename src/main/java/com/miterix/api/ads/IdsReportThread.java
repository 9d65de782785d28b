/*
 * Registers the device on a background thread with a server chosen by AdWebView.adTypeCode and
 * keeps the client ids it returns. It posts a form with the SDK version, the ad space id, SHA-1
 * and MD5 hashes of the device and Android ids, any stored client id, the cuid and, once per
 * package, an install flag. On a 200 reply it parses the XML: an OK status stores cid, cuid and
 * the report time through adView and clears AdWebView.started, and any other status sets it.
 * adView.notifySync runs at the end on every path, success or failure.
 */
package com.miterix.api.ads;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class IdsReportThread extends Thread {
	final AdWebView adView;

	IdsReportThread(AdWebView adView) {
		this.adView = adView;
	}

	public final void run() {
		AdLog.debug("MiterixAd", "POSTDATA");
		// registerUrl is used for any code not listed below.
		String reportUrl = ServerUrls.registerUrl;
		switch (AdWebView.adTypeCode) {
		case 3:
			reportUrl = ServerUrls.certUrl;
			break;
		case 6:
			reportUrl = ServerUrls.client01Url;
			break;
		case 1:
			reportUrl = ServerUrls.testUrl01;
			break;

		case 2:
			reportUrl = ServerUrls.testUrl02;
			break;
		case 5:
			reportUrl = ServerUrls.dev02Url;
			break;
		case 4:
			reportUrl = ServerUrls.dev01Url;
			break;
		case -1:
			reportUrl = ServerUrls.testUrl;
			break;
		}
		AdLog.debug("MiterixAd", "reportUrl = " + reportUrl);
		boolean installReport = true;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// The connection timeout comes from retryDelay and the socket read timeout from
		// loadTimeout, both in milliseconds.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				AdWebView.retryDelay);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(),
				AdWebView.loadTimeout);

		// The form goes to the chosen base URL joined with createClientPath.
		HttpPost httppost = new HttpPost(reportUrl
				+ ServerUrls.createClientPath);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The version is appended before sdkVersion is read for the form.
			adView.appendSdkVersion();
			nameValuePairs.add(new BasicNameValuePair("v", adView.sdkVersion));
			nameValuePairs.add(new BasicNameValuePair("cn", adView.adSpaceId));
			if (adView.deviceId != null) {
				// The hashes are kept in adView fields as well as sent; an id that is null adds no
				// fields.
				adView.interstitialUrl = AdWebView.sha1(adView.deviceId);
				adView.mraidUrl = AdWebView.md5(adView.deviceId);
				nameValuePairs.add(new BasicNameValuePair("iesha",
						adView.interstitialUrl));
				nameValuePairs.add(new BasicNameValuePair("iemd",
						adView.mraidUrl));
			}

			if (adView.androidId != null) {
				adView.appId = AdWebView.sha1(adView.androidId);
				adView.publisherId = AdWebView.md5(adView.androidId);
				nameValuePairs
						.add(new BasicNameValuePair("asha", adView.appId));
				nameValuePairs.add(new BasicNameValuePair("amd",
						adView.publisherId));
			}
			AdLog.debug("MiterixAd", "deviceID = " + adView.deviceId
					+ " sha1DeviceID = " + adView.interstitialUrl
					+ " md5DeviceId = " + adView.mraidUrl + " androidID = "
					+ adView.androidId + " sha1AndroidID = " + adView.appId
					+ " md5AndroidID = " + adView.publisherId);
			// The stored client id is loaded first and sent only when it is non-null, not -1 and
			// not empty.
			adView.readStoredParam("ClientIDFile");
			if ((AdWebView.clientId != null)
					&& (!AdWebView.clientId.equals("-1"))
					&& (!AdWebView.clientId.equals("")))
				nameValuePairs.add(new BasicNameValuePair("cid",
						AdWebView.clientId));
			adView.loadCuid();

			// cuid is added even when loadCuid leaves it null.
			nameValuePairs.add(new BasicNameValuePair("cuid",
					AdWebView.clientUniqueId));
			SharedPreferences sp = adView.context.getSharedPreferences(
					"iaInstallSettings", 0);
			String packageName = adView.context.getPackageName();
			if (!sp.getBoolean(packageName + " install", false)) {
				nameValuePairs
						.add(new BasicNameValuePair("install", "true"));
				installReport = true;
			} else {
				installReport = false;
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			AdLog.debug("MiterixAd", "httppost values: " + nameValuePairs);
			HttpResponse response = httpclient.execute(httppost);
			int responseStatusCode = response.getStatusLine().getStatusCode();
			// Any status but 200 skips parsing and leaves the install flag unsaved.
			if (responseStatusCode == HttpStatus.SC_OK) {
				HttpEntity iDSEntity = response.getEntity();
				InputStream stream = adView.getEntityStream(iDSEntity);
				// Missing encoding and content type on adView are given defaults here.
				if ((adView.contentEncoding == null)
						|| (adView.contentEncoding.equals("")))
					adView.contentEncoding = "utf-8";
				if (adView.contentType == null)
					adView.contentType = "text/html";
				String xmlString = AdWebView.readStream(stream);
				AdLog.debug("MiterixAd", "response from IDS report = " + xmlString);
				NodeList nodes = AdWebView.parseXml(xmlString).getChildNodes();
				if (nodes.getLength() > 0) {
					// Only the first node's status attribute decides the outcome.
					Element e = (Element) nodes.item(0);
					String status =AdWebView.getAttributeValue(e, "status");

					if (status.equals("OK"))
					{
						Hashtable<String, String> hashTable_responses = new Hashtable<String, String>();
						// Each node overwrites both entries, so the last node's cid and cuid win.
						// With two nodes, the second one's values are stored.
						for (int i = 0; i < nodes.getLength(); i++) 
						{
							Element e1 = (Element) nodes.item(i);
							hashTable_responses.put("cid", AdWebView.getElementText(e1, "cid"));
							hashTable_responses.put("cuid", AdWebView.getElementText(e1, "cuid"));
							
						}
						AdWebView.clientId = hashTable_responses.get("cid");
						AdWebView.clientUniqueId = hashTable_responses.get("cuid");
						
						// Both ids and the time are persisted. The time is milliseconds since the
						// epoch, written as a decimal string.
						adView.saveParam("ClientIDFile");
						adView.saveCuid();
						adView.saveParam("ClientUniqueIDFile");
						AdWebView.lastIdsReportedTime = Long.toString(System.currentTimeMillis());
						adView.saveParam("LastIdsReportedTimeFile");
						AdLog.debug("MiterixAd", "status= " + status + " cid = " + hashTable_responses.get("cid") + " cuid= " + hashTable_responses.get("cuid"));
						AdWebView.started = false;
	
					}
					else {
						AdWebView.started = true;
					}
				}
				
				// The install flag is saved after any 200 reply, whatever the status, and commit
				// writes it synchronously.
				if (installReport) {
					AdLog.debug("MiterixAd",
							"download track successful - saving the install");
					sp = adView.context.getSharedPreferences(
							"iaInstallSettings", 0);
					sp.edit().putBoolean(packageName + " install", true)
							.commit();
				}
			}
			
		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}catch (Exception e)
		{
			AdLog.debug("MiterixAd","error: "+e.toString());
		} finally {
			adView.notifySync();
		}
	}
}
