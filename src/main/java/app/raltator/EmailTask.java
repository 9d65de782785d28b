/*
 * Appends an email address to a shared comma-separated list and stores that list in gameData's
 * "jsonadditionaldata", but only when the descriptor's binMode is "DEBUG". The thread first waits
 * on RaltaTor.lock until getAndClear returns true, so it runs one at a time with the other tasks.
 * Afterwards it sets the flag back and notifies one waiter.
 */
package app.raltator;

import org.json.JSONException;
import org.json.JSONObject;

/** Thread performing the adding email action. */
final class EmailTask extends Thread {

	/** The added email. */
	private final String address;

	/**
	 * Constructor Method.
	 * @param address the added email.
	 */
	EmailTask(String address) {
		super();
		this.address = address;
	}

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
		if(RaltaTor.initialized) {
			// only allowed in DEBUG mode
			String binMode = RaltaTor.descriptor.getString("binMode");
			if(binMode != null && binMode.equals("DEBUG")) {
				// The first address gets no leading comma, so with "a@x" stored, adding "b@y"
				// gives "a@x,b@y".
				String separator = (RaltaTor.emails.length() > 0) ? "," : "";
				RaltaTor.emails.append(separator).append(address);
				try {
					JSONObject jsonAdditionalData = new JSONObject();
					jsonAdditionalData.put("emailto", RaltaTor.emails.toString());
					// The whole field is replaced each time by a JSON text such as
					// {"emailto":"a@x,b@y"}.
					RaltaTor.gameData.put("jsonadditionaldata", jsonAdditionalData.toString());
				} catch(JSONException je) {
					je.printStackTrace();
				}
			}
		} else {
			try {
				// When not initialized, the exception is only printed and the address is dropped.
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
		// sincronización
		synchronized (RaltaTor.lock) {
			// Releasing the flag lets the next waiting task run; without it, later tasks would
			// wait forever.
			RaltaTor.lock.value = true;
			RaltaTor.lock.notify();
		}
	}

}
