/*
 * Holds one of the library's numeric error codes and turns it into a readable line when printed. A
 * constructor builds the code once from an error group and a numeric string, and nothing else
 * writes it. printStackTrace looks the code up in a fixed table and writes the message with its
 * code to standard error, then the usual stack trace. Codes the table lacks, and the -1 left by
 * the no-argument constructor or by an unparsable string, all print as an unknown error.
 */
package app.raltator;

import java.io.PrintStream;

/**
 * Extends Throwable directly rather than Exception, so it is checked and a catch of Exception does
 * not catch it.
 */
public final class KitException extends Throwable {

	/**
	 * Each group's code becomes the hundreds digit of the final error code; NO_GROUP leaves codes
	 * 0 to 2 as given.
	 */
	public static final ErrorGroup GAME_INFO = new ErrorGroup(1);
	public static final ErrorGroup INSTALLATION_INFO = new ErrorGroup(2);
	public static final ErrorGroup RESULTS_INFO = new ErrorGroup(3);
	public static final ErrorGroup SUBMIT_CONFIG = new ErrorGroup(4);
	public static final ErrorGroup REQUEST_CONFIG = new ErrorGroup(5);
	public static final ErrorGroup NO_GROUP = new ErrorGroup(0);
	
	
	/**
	 * The combined code: the group's hundreds plus the parsed value, the bare parsed value for
	 * NO_GROUP, or -1 when unset or unparsable.
	 */
	private int errorCode;
	
	
	public KitException() {
		super();
		// -1 matches no case, so printStackTrace reports "Unknown error".
		this.errorCode = -1;
	}

	
	/**
	 * RESULTS_INFO with "05" gives 305, and SUBMIT_CONFIG with "00" gives 400. A string that does
	 * not parse as an int, null included, gives -1. A parsed value of 100 or more spills into the
	 * next group: GAME_INFO with "201" gives 301.
	 */
	public KitException(ErrorGroup group, String errorCode) {
		super();
		try {
			// The group code forms the hundreds, the parsed code the rest
			this.errorCode = Integer.parseInt(errorCode) + group.code * 100;
		} catch (NumberFormatException e) {
			// An empty string, or one with spaces such as " 5", fails the parse as well and lands
			// here whatever the group.
			this.errorCode =-1;
		}
	}
	
	
	/**
	 * Only this overload prints the message; the overloads taking a stream or writer are inherited
	 * unchanged.
	 */
	@Override
	final public void printStackTrace() {
		PrintStream err = System.err;
		String errorMessage;
		// Several codes share one message: 110 and 210 both report a database error, 201 and 301
		// an empty installation code, 203 and 303 a gamecode format error, and 101, 202 and 302 an
		// empty gamecode.
		switch (errorCode) {
			case 101:
				errorMessage = "Empty gamecode parameter.";
				break;
			case 102:
				errorMessage = "Error in gamecode format. Game code must be integer.";
				break;
			case 103:
				errorMessage = "Empty gameversion parameter.";
				break;
			case 104:
				errorMessage = "Empty language parameter.";
				break;
			case 105:
				errorMessage = "Empty totalgames parameter.";
				break;
			case 106:
				errorMessage = "Empty family parameter.";
				break;
			case 108:
				errorMessage = "Invalid first execution date (yyyy-mm-dd hh:mm:ss).";
				break;
			case 109:
				errorMessage = "Invalid JSON additional data.";
				break;
			case 110:
			case 210:
				errorMessage = "Database error.";
				break;
			case 201:
			case 301:
				errorMessage = "Empty installationcode parameter.";
				break;
			case 203:
			case 303:
				errorMessage = "Error in gamecode format. Game code must be integer.";
				break;
			case 204:
				errorMessage = "Empty language parameter.";
				break;
			case 205:
				errorMessage = "Empty totalgames parameter.";
				break;
			case 206:
				errorMessage = "Empty name parameter.";
				break;
			case 207:
				errorMessage = "Error in avatar format. Avatar must be integer.";
				break;
			case 208:
				errorMessage = "Empty bestscoretable1 parameter.";
				break;
			case 209:
			case 309:
				errorMessage = "Database error. Installation code does not exist.";
				break;
			case 304:
				errorMessage = "Empty results parameter";
				break;
			case 305:
				errorMessage = "Error in gettable1 format. Its value must be 'yes' or 'no'.";
				break;
			case 306:
				errorMessage = "Error in gettable2 format. Its value must be 'yes' or 'no'.";
				break;
			case 307:
				errorMessage = "Error in gettable3 format. Its value must be 'yes' or 'no'.";
				break;
			case 308:
				errorMessage = "Error in getcurrentposition format. Its value must be 'yes' or 'no'.";
				break;
			case 310:
				errorMessage = "Error in gettable4 format. Its value must be 'yes' or 'no'.";
				break;
			case 311:
				errorMessage = "Error in gettable5 format. Its value must be 'yes' or 'no'.";
				break;
			case 400:
				errorMessage = "Submitting configuration information not found. Did you forget to prepare the submitting score process?";
				break;
			case 500:
				errorMessage = "Requesting configuration information not found. Did you forget to prepare the requesting ranking process?";
				break;
			// Codes 0 to 2 come from NO_GROUP with "0" to "2" and report that KitHttpManager was
			// used before init or was given a null argument.
			case 0:
				errorMessage = "Tool still not initiated. Did you forget to call 'KitHttpManager.init(KitScore, MainActivity)";
				break;	
			case 1:
				errorMessage = "Tried to initiate the KitHttpManager class with a null object that implements a KitScore interface.";
				break;	
			case 2:
				errorMessage = "Tried to initiate the KitHttpManager class with a null MainActivity object.";
				break;	
			case 202:
				errorMessage = "Empty gamecode parameter.";
				break;	
			case 302:
				errorMessage = "Empty gamecode parameter.";
				break;	
			// Reached by -1, by codes the table lacks such as 107 or 312, and by negative strings
			// that push the sum off the table, such as GAME_INFO with "-5" giving 95.
			default:
				errorMessage = "Unknown error";
		}
		
		// The message is printed before the inherited stack trace, and both go to System.err.
		err.println(errorMessage + "\tCode: " + errorCode);
		// Without this call only the one-line message would print, with no trace of where the
		// exception was made.
		super.printStackTrace();
	}
}
