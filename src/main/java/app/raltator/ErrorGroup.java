package app.raltator;

public final class ErrorGroup {

		/**
		 * KitException multiplies this by 100 to form the hundreds digit.
		 */
		int code;

		ErrorGroup(int code) {
			this.code = code;
		}

	}
