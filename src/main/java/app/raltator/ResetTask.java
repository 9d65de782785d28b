package app.raltator;

/** Thread performing the library reset. */
final class ResetTask extends Thread {

	@Override
	public final void run() {
		// sincronización
		synchronized (RaltaTor.lock) {
			// The task waits until the shared flag is true and takes it. An interrupt is logged and
			// the wait continues.
			while (!RaltaTor.lock.getAndClear()) {
				try {
					RaltaTor.lock.wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		// Nothing is cleared unless the library is initialized. The emails buffer is never
		// cleared, so addresses added earlier remain.
		if(RaltaTor.initialized) {
			RaltaTor.listener = null;
			RaltaTor.activity = null;
			RaltaTor.gameData = null;
			RaltaTor.resultData = null;
			RaltaTor.scoreData = null;
			RaltaTor.descriptor.config = null;
			RaltaTor.descriptor = null;
			RaltaTor.table.clear();
			RaltaTor.table = null;
			RaltaTor.ready = true;
			RaltaTor.busy = false;
			RaltaTor.initialized = false;
		}
		// sincronización
		synchronized (RaltaTor.lock) {
			// Sets the flag and wakes one waiting task.
			RaltaTor.lock.value = true;
			RaltaTor.lock.notify();
		}
	}

}
