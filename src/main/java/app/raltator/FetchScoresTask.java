/*
 * Runs a score fetch on its own thread once it holds the shared lock flag. It marks the library
 * busy, calls the listener's onShow, then RaltaTor.fetchRaltaTor. On success it calls onDismiss
 * and saves installationcode and firstexecutiondate as JSON under "JSON_CONF" in the "CON_CONF"
 * preferences, which InitTask reads on the next start.
 */
package app.raltator;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Thread performing the fetch scores action. */
final class FetchScoresTask extends Thread {

	@Override
	public final void run() {
		// sincronización
		synchronized (RaltaTor.lock) {
			while (!RaltaTor.lock.getAndClear()) {
				try {
					RaltaTor.lock.wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		try {
			if(RaltaTor.initialized) {
				RaltaTor.busy = true;
				RaltaTor.listener.onShow();
				boolean state = RaltaTor.fetchRaltaTor();
				// On success busy stays true; only a failed fetch clears it here.
				if(state) {
					RaltaTor.listener.onDismiss();
					SharedPreferences sp = RaltaTor.activity.getSharedPreferences("CON_CONF", 0);
					JSONObject dataToSave = new JSONObject();
					try {
						dataToSave.put("installationcode", RaltaTor.gameData.getString("installationcode"));
						dataToSave.put("firstexecutiondate", RaltaTor.gameData.getString("firstexecutiondate"));
					} catch (JSONException je) {
						je.printStackTrace();
					}
					final SharedPreferences.Editor editor = sp.edit();
					editor.putString("JSON_CONF", dataToSave.toString());
					// commit writes synchronously, which is acceptable because this is a worker
					// thread.
					editor.commit();
				} else {
					RaltaTor.busy = false;
				}
			} else {
				try {
					throw new KitException(KitException.NO_GROUP, "0");
				} catch (KitException ke) {
					ke.printStackTrace();
				}
			}
		} catch(Exception x) {
			x.printStackTrace();
		} finally {
			// ready returns to true on success, failure or exception alike, so isReady cannot tell
			// them apart.
			RaltaTor.ready = true;
			// sincronización
			synchronized (RaltaTor.lock) {
				RaltaTor.lock.value = true;
				RaltaTor.lock.notify();
			}
		}
	}

}
