package app.raltator;

public final class ErrorGroup {

		/**
		 * KitException multiplies this by 100 to form the hundreds digit.
		 */
		int code;

		private ErrorGroup() {
			this.code = 0;
		}
		
		ErrorGroup(int code) {
			this.code = code;
		}

	}
