/*
 * Builds the library state on first start. It loads the game descriptor and fills gameData from
 * the MIDlet-1, MIDlet-Version and family entries, the device brand and model, and fixed defaults.
 * It then restores installationcode and firstexecutiondate from the "CON_CONF" preferences; on a
 * first run it sets installationcode to "-1" and stamps the current local time instead.
 * initialized becomes true only when the descriptor config loaded and no exception escaped. At the
 * end the flag is set back and one waiter notified.
 */
package app.raltator;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** Thread performing the library initialization. */
final class InitTask extends Thread {

	/** Whether start2 already took the synchronization flag for this task. */
	private final boolean owner;

	/**
	 * Constructor Method.
	 * @param owner whether the flag is already taken for this task.
	 */
	InitTask(boolean owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		// sincronización
		synchronized (RaltaTor.lock) {
			// With owner true, start2 already took the flag on the caller's thread, so the wait
			// loop is skipped.
			while (!owner && !RaltaTor.lock.getAndClear()) {
				try {
					RaltaTor.lock.wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		try {
			if(!RaltaTor.initialized) {
				RaltaTor.descriptor = new ConfigLoader();
				// A null config leaves initialized false, and later tasks then only print their
				// error.
				if(RaltaTor.descriptor.config != null) {
					RaltaTor.gameData = new JSONObject();
					try {
						// The game code is the part of MIDlet-1 before the first comma, so
						// "Game,/i.png,Main" gives "Game". A missing entry, or one with no comma,
						// throws outside the JSONException handler. The outer catch then leaves
						// the library uninitialized.
						String midlet = RaltaTor.descriptor.getString("MIDlet-1");
						int pos = midlet.indexOf(",");
						String gameCode = midlet.substring(0, pos);
						String version = RaltaTor.descriptor.getString("MIDlet-Version");
						String family = RaltaTor.descriptor.getString("family");
						String devicedata = android.os.Build.BRAND + " " + android.os.Build.MODEL;

						RaltaTor.gameData.put("gamecode", gameCode == null ? "" : gameCode);
						RaltaTor.gameData.put("gameversion", version == null ? "0.0.0" : version);
						RaltaTor.gameData.put("language", new Language(Language.ENGLISH).toString());
						RaltaTor.gameData.put("totalgames", 0);
						RaltaTor.gameData.put("family", family == null ? "nofamily" : family);
						RaltaTor.gameData.put("devicedata", devicedata == null ? "null" : devicedata);
						RaltaTor.gameData.put("jsonadditionaldata", "");
					} catch (JSONException je) {
						je.printStackTrace();
					}
					SharedPreferences sp = RaltaTor.activity.getSharedPreferences("CON_CONF", 0);
					String data = sp.getString("JSON_CONF", "");
					// An empty string means nothing has been stored yet, which is a first run.
					if (!data.equals("")) {
						try {
							JSONObject jsonData = new JSONObject(data);
							// If the stored text fails to parse, the error is only printed and
							// both fields stay unset in gameData.
							RaltaTor.gameData.put("installationcode", jsonData.getString("installationcode"));
							RaltaTor.gameData.put("firstexecutiondate", jsonData.getString("firstexecutiondate"));
						} catch (JSONException je) {
							je.printStackTrace();
						}
					} else {
						try {
							// "-1" marks a missing installation code, and registerInstallation
							// requests a new code when it sees it.
							RaltaTor.gameData.put("installationcode", "-1");
							Date date = new Date();
							StringBuffer buffer = new StringBuffer();
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							int year = calendar.get(Calendar.YEAR);
							// Calendar months start at 0
							int month = calendar.get(Calendar.MONTH) + 1;
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							int hours = calendar.get(Calendar.HOUR_OF_DAY);
							int minutes = calendar.get(Calendar.MINUTE);
							int seconds = calendar.get(Calendar.SECOND);
							// Each field below 10 gets a leading zero, so month 3, day 5 at
							// 9:07:03 gives "YYYY-03-05 09:07:03".
							buffer.append(year)
							.append("-")
							.append(month < 10 ? "0" : "")
							.append(month)
							.append("-")
							.append(day < 10 ? "0" : "")
							.append(day)
							.append(" ")
							.append(hours < 10 ? "0" : "")
							.append(hours)
							.append(":")
							.append(minutes < 10 ? "0" : "")
							.append(minutes)
							.append(":")
							.append(seconds < 10 ? "0" : "")
							.append(seconds);

							RaltaTor.gameData.put("firstexecutiondate", buffer.toString());
						} catch (JSONException je) {
							je.printStackTrace();
						}
					}
					// This is the only place the flag becomes true, and it happens after gameData
					// is complete.
					RaltaTor.initialized = true;
				}
			}
		} catch(Exception x) {
			x.printStackTrace();
		}
		// sincronización
		synchronized (RaltaTor.lock) {
			// The flag is released even when initialization failed, so queued tasks still run.
			RaltaTor.lock.value = true;
			RaltaTor.lock.notify();
		}
	}

}
