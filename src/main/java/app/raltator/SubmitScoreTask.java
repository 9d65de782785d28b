/*
 * Submits the stored score on its own thread once it holds the shared lock flag. It marks the
 * library busy, calls the listener's onHide, then RaltaTor.submitOnlineScore. On success it saves
 * installationcode and firstexecutiondate to the "CON_CONF" preferences for the next start. The
 * finally block sets ready and releases the flag on every path.
 */
package app.raltator;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Thread performing the submit score action. */
final class SubmitScoreTask extends Thread {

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
				// Unlike a fetch, the listener gets onHide before the request and no call after
				// it.
				RaltaTor.listener.onHide();
				boolean state = RaltaTor.submitOnlineScore();
				if(state) {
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
					editor.commit();
				} else {
					// Only a failed submit clears busy; a successful one leaves it true.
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
			RaltaTor.ready = true;
			// sincronización
			synchronized (RaltaTor.lock) {
				RaltaTor.lock.value = true;
				RaltaTor.lock.notify();
			}
		}
	}

}
