package app.raltator;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online scores API.
 * 
 * This library allows to register game installations, to add scores,
 * to retrieve the tables of best scores in game, and to obtain
 * information of a player score by knowing table and position.
 */
public final class RaltaTor {

	//=============================== atributos |

	/** Reference to the activity which execute the library. */
	static Activity activity;

	/** Reference to the listener notified by the online operations. */
	static Listener listener;

	/** Reference to the game descriptor loader. */
	static ConfigLoader descriptor;

	//=============================== parseadores |

	/** Game data and device information. */
	static JSONObject gameData;

	/** Request flags for the next score fetch. */
	static JSONObject resultData;

	/** Object where user score information is stored. */
	static JSONObject scoreData;

	/** Structure which represents score tables. */
	static ScoreTables table;

	/** Email addresses sent as additional data. */
	static StringBuffer emails = new StringBuffer();

	//=============================== control |

	/** Synchronization flag. */
	static OneShotFlag lock = new OneShotFlag();

	/** Indicates if library is initialized. */
	static boolean initialized = false;

	/** Indicates if library is in use. */
	static boolean busy = false;

	/** Indicates if the last asynchronous operation has finished. */
	static boolean ready = true;

	//================================= métodos |

	/**
	 * Requests a unique online installation code if the current device has none yet.
	 * It is a POST request operation.
	 */
	private static void registerInstallation() {
		try {
			String installation = gameData.getString("installationcode");
			// Registration runs only when there is no code yet or the code is the "-1" placeholder
			// that InitTask writes on a first run. An existing code is reused as it is.
			if (installation == null ||
					installation.equals("-1")) {
				List params = new ArrayList();
				JSONObject parameters = new JSONObject();
				parameters.put("gamecode", gameData.getString("gamecode"));
				parameters.put("gameversion", gameData.getString("gameversion"));
				parameters.put("language", gameData.getString("language"));
				parameters.put("totalgames", gameData.getInt("totalgames"));
				parameters.put("family", gameData.getString("family"));
				parameters.put("devicedata", gameData.getString("devicedata"));
				parameters.put("firstexecutiondate", gameData.getString("firstexecutiondate"));
				parameters.put("jsonadditionaldata", gameData.getString("jsonadditionaldata"));
				params.add(new BasicNameValuePair("gamecode", parameters.getString("gamecode")));
				params.add(new BasicNameValuePair("gameversion", parameters.getString("gameversion")));
				params.add(new BasicNameValuePair("language", parameters.getString("language")));
				params.add(new BasicNameValuePair("totalgames", parameters.getString("totalgames")));
				params.add(new BasicNameValuePair("family", parameters.getString("family")));
				params.add(new BasicNameValuePair("devicedata", parameters.getString("devicedata")));
				params.add(new BasicNameValuePair("firstexecutiondate", parameters.getString("firstexecutiondate")));
				params.add(new BasicNameValuePair("jsonadditionaldata", parameters.getString("jsonadditionaldata")));
				// A null result covers both a failed request and an empty body. Either way the
				// code keeps its old value, so the next fetch or submit tries to register again.
				String result = postRequest("/getInstallationCode", params);
				try {
					if (result == null) {
						throw new KitException();
					}
					JSONObject response = new JSONObject(result);
					String status = response.getString("status");
					// For any status other than "OK", the server's status_details are logged and
					// the stored code is left unchanged.
					if (!status.equals("OK")) {
						String details = response.getString("status_details");
						throw new KitException(KitException.GAME_INFO, details);
					}
					// The code is kept only in memory here. It reaches the preferences when
					// FetchScoresTask or SubmitScoreTask finishes a successful request.
					gameData.put("installationcode", response.getString("installationcode"));
				} catch (KitException ke) {
					ke.printStackTrace();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	/**
	 * Retrieves the player name located in the specified ranking table position.
	 * 
	 * @param table determines the ranking table number
	 * @param position the queried position.
	 * @return the player name in this position, "nobody" if the library is not initialized. 
	 */
	public static String getPlayerName(int table, int position) {
		// Both checks are needed. table is null before start2 and after a reset. While InitTask is
		// still running, table exists but initialized is false.
		if(!initialized) { return "nobody"; }
		if(RaltaTor.table == null) { return "nobody"; }
		return RaltaTor.table.getName(table, position);
	}

	/**
	 * Sends an HTTP POST request to main servers. It will be the response
	 * of the server if it exists.
	 * 
	 * @param path server access path connection with its parameters.
	 * @param params the parameter list to send.
	 * @return it will return the response of the server as a JSON string. If any
	 * error was produced during its execution, this function will return a null value.
	 */
	private static String postRequest(String path, List params) {
		DataInputStream dis = null;
		StringBuffer sb = new StringBuffer();
		HttpPost httpPost = null;
		HttpClient httpClient = null;
		try {
			// binMode "DEBUG" selects plain HTTP on port 8080. Any other value, or none, selects
			// HTTPS on the default port. The host and path are the same in both cases. The system
			// property scores.url, when set, replaces scheme, host and port (e.g. http://127.0.0.1:8080).
			String binMode = descriptor.getString("binMode");
			httpClient = new DefaultHttpClient();
			boolean debug = binMode != null && binMode.equals("DEBUG");
			String scheme = debug ? "http://" : "https://";
			String port = debug ? ":8080" : "";
			String url = System.getProperty("scores.url", scheme + "www.scores.example" + port) + path;
			httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);
			// Any status other than 200 is handled as an I/O failure, so the caller gets null and
			// an error body is never read.
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				// Throw the appropriate exception
				throw new IOException("HTTP response code: " + code);
			}
			HttpEntity entity = response.getEntity();
			dis = new DataInputStream(entity.getContent());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				// The loop ends only through EOFException at the end of the stream. The whole body
				// is then decoded as UTF-8.
				for (;;) {
					int ch = dis.readUnsignedByte();
					bytes.write(ch);
				}
			} catch (EOFException eof) {
				sb.append(new String(bytes.toByteArray(), "UTF-8"));
				try {
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException cpe) {
			System.err.println("Error found while trying to connect: " + cpe.toString());
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (ClassCastException cce) {
			// This failure is rethrown unchecked, so it reaches the calling task's handler instead
			// of being turned into null like the others.
			throw new IllegalArgumentException("Not an HTTP URL");
		} finally {
			// The stream and the client's connections are closed here whichever path was taken.
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// An empty body is reported as null, the same as a failed request.
		return sb.length() != 0 ? sb.toString() : null;
	}

	/**
	 * Releases all the data held by the library and leaves it uninitialized.
	 * The operation runs asynchronously.
	 */
	public static void reset() {
		// The reset waits on its own thread for the shared flag, so the fields may still be set
		// when this method returns.
		new ResetTask().start();
	}

	/**
	 * Sets the player's best score for the first table.
	 * This method must be invoked after the class has been successfully
	 * initialized.
	 * 
	 * @param score the best score value of the player in table 1.
	 */
	public static void setBestScore1(int score) {
		// The setters only write to memory, and nothing is sent until submitScore. Before
		// initialization the exception is thrown and caught at once, so the call is only logged
		// and has no effect.
		if(initialized) {
			if(scoreData == null) {
				// scoreData is created on first use because submitOnlineScore clears it before
				// each request. Every value has to be set again before the next submit.
				scoreData = new JSONObject();
			}
			try {
				scoreData.put("bestscoretable1", score);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Sets the current terminal language.
	 * This method must be invoked after the class has been successfully
	 * initialized.
	 * 
	 * @param language the language to use.
	 */
	public static void setLanguage(Language language) {
		if(initialized) {
			try {
				// The language is kept in gameData, not scoreData, so a submit does not clear it.
				// It is sent with both registration and submit requests.
				gameData.put("language", language.toString());
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Start the library loading and initialization. It will read the game data and
	 * the stored installation data.
	 * The listener is notified by the online operations. Neither the listener nor
	 * the activity may be null; otherwise the error is reported and nothing is done.
	 * 
	 * @param listener reference to the listener of the online operations.
	 * @param activity reference to the activity which is executing the library.
	 */
	public static void start2(Listener listener, Activity activity) {
		// Once the library is initialized, further calls are ignored and the listener and activity
		// are not replaced.
		if(initialized) {
			return;
		}
		try {
			if(listener == null) {
				throw new KitException(KitException.NO_GROUP, "1");
			}
			if(activity == null) {
				throw new KitException(KitException.NO_GROUP, "2");
			}
			RaltaTor.listener = listener;
			RaltaTor.activity = activity;
			// table is created here, not in InitTask. After ResetTask sets it to null, only a new
			// start2 call creates it again.
			RaltaTor.table = new ScoreTables();
			// The flag is taken here, on the caller's thread, when it is free, so that a task started
			// right after this call (addEmail) runs after the initialization.
			synchronized (lock) {
				new InitTask(lock.getAndClear()).start();
			}
		} catch (KitException ke) {
			ke.printStackTrace();
		}
	}

	/**
	 * Adds a new mail address to the list of mail addresses sent as additional
	 * data with the requests.
	 * This functionality is allowed only in DEBUG configuration mode.
	 * 
	 * @param email the new email address to add.
	 */
	public static void addEmail(String email) {
		// The address is kept only when the descriptor's binMode is "DEBUG". In any other mode the
		// call is ignored without a message.
		new EmailTask(email).start();
	}

	/**
	 * Retrieves the player avatar located in the specified ranking table position.
	 * 
	 * @param table determines the ranking table number
	 * @param position the queried position.
	 * @return the player avatar in this position, "noavatar" if the library is not initialized. 
	 */
	public static String getPlayerAvatar(int table, int position) {
		if(!initialized) { return "noavatar"; }
		if(RaltaTor.table == null) { return "noavatar"; }
		return RaltaTor.table.getAvatar(table, position);
	}

	/**
	 * Requests the results in the next score fetch.
	 */
	public static void setResultsFlag() {
		if(initialized) {
			if(resultData == null) {
				resultData = new JSONObject();
			}
			try {
				// resultData is cleared before each fetch request, so this flag and the other
				// request flags must be set again before every fetchScores call.
				resultData.put("results", 3);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Sets the player's best score for the second table.
	 * This method must be invoked after the class has been successfully
	 * initialized.
	 * 
	 * @param score the best score value of the player in table 2.
	 */
	public static void setBestScore2(int score) {
		if(initialized) {
			if(scoreData == null) {
				scoreData = new JSONObject();
			}
			try {
				scoreData.put("bestscoretable2", score);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Sets the current player name. The value is sent with the submitted score.
	 * This method must be invoked after the class has been successfully
	 * initialized.
	 * 
	 * @param name the name of the player.
	 */
	public static void setPlayerName(String name) {
		if(initialized) {
			if(scoreData == null) {
				scoreData = new JSONObject();
			}
			try {
				scoreData.put("name", name);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Retrieves the player score located in the specified ranking table position.
	 * 
	 * @param table determines the ranking table number
	 * @param position the queried position.
	 * @return the player score in this position, -1 if the library is not initialized. 
	 */
	public static int getPlayerScore(int table, int position) {
		if(!initialized) { return -1; }
		if(RaltaTor.table == null) { return -1; }
		return RaltaTor.table.getScore(table, position);
	}

	/**
	 * Requests ranking tables 1 to 4 in the next score fetch.
	 */
	public static void requestTables() {
		if(initialized) {
			if(resultData == null) {
				resultData = new JSONObject();
			}
			try {
				resultData.put("gettable1", "yes");
				resultData.put("gettable2", "yes");
				resultData.put("gettable3", "yes");
				resultData.put("gettable4", "yes");
				// Table 5 is declined explicitly rather than left out, so the server receives "no"
				// for it.
				resultData.put("gettable5", "no");
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Sets the player's best score for the third table.
	 * This method must be invoked after the class has been successfully
	 * initialized.
	 * 
	 * @param score the best score value of the player in table 3.
	 */
	public static void setBestScore3(int score) {
		if(initialized) {
			if(scoreData == null) {
				scoreData = new JSONObject();
			}
			try {
				scoreData.put("bestscoretable3", score);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Sets and define avatar for the current player. The value is sent with
	 * the submitted score.
	 * This method must be invoked after the class has been successfully
	 * initialized.
	 * 
	 * @param avatar the avatar for the player.
	 */
	public static void setAvatar(String avatar) {
		if(initialized) {
			if(scoreData == null) {
				scoreData = new JSONObject();
			}
			try {
				scoreData.put("avatar", avatar);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Request to disable get online current position for the player in all
	 * score tables in the next score fetch.
	 */
	public static void setCurrentPositionOff() {
		if(initialized) {
			if(resultData == null) {
				resultData = new JSONObject();
			}
			try {
				// A fetch sends "no" even without this call, because fetchRaltaTor uses "no"
				// when the flag is absent.
				resultData.put("getcurrentposition", "no");
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Sets the player's best score for the fourth table.
	 * This method must be invoked after the class has been successfully
	 * initialized.
	 * 
	 * @param score the best score value of the player in table 4.
	 */
	public static void setBestScore4(int score) {
		if(initialized) {
			if(scoreData == null) {
				scoreData = new JSONObject();
			}
			try {
				scoreData.put("bestscoretable4", score);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} else {
			try {
				throw new KitException(KitException.NO_GROUP, "0");
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		}
	}

	/**
	 * Tells if last asynchronous operation (fetch score or submition) has terminated.
	 * 
	 * @return true if the library is initialized and the operation has been completed, false otherwise.
	 */
	public static boolean isReady() {
		// ready is false only while a fetch or submit is pending; a reset leaves it true, so this
		// returns true again as soon as a new initialization has finished.
		return initialized && ready;
	}

	/**
	 * Makes up a request to remote servers to obtain all informed high score tables.
	 * It should be performed if last operation has terminated.
	 */
	public static void fetchScores() {
		// ready is cleared before the thread starts, so an isReady poll made right after this call
		// already sees the operation as pending.
		ready = false;
		new FetchScoresTask().start();
	}

	/**
	 * Pushes up score information to the online servers.
	 * It should be performed if last operation has terminated.
	 */
	public static void submitScore() {
		ready = false;
		new SubmitScoreTask().start();
	}

	/**
	 * Sends the requested flags and loads the returned score tables.
	 * 
	 * @return true if the server answered with an OK status.
	 */
	static boolean fetchRaltaTor() {
		boolean status = false;
		try {
			if (resultData == null) {
				// The fetch fails here when no request flag has been set since the last fetch.
				throw new KitException(KitException.REQUEST_CONFIG, "0");
			}
			// Registration has to come first because the installation code is sent with this
			// request.
			registerInstallation();
			List params = new ArrayList();
			params.add(new BasicNameValuePair("installationcode", gameData.getString("installationcode")));
			params.add(new BasicNameValuePair("jsonadditionaldata", gameData.getString("jsonadditionaldata")));
			params.add(new BasicNameValuePair("gamecode", gameData.getString("gamecode")));

			String results = resultData.getString("results");
			if (results != null) {
				params.add(new BasicNameValuePair("results", results));
			}
			String table1 = resultData.getString("gettable1");
			if (table1 != null) {
				params.add(new BasicNameValuePair("gettable1", table1));
			}
			String table2 = resultData.getString("gettable2");
			if (table2 != null) {
				params.add(new BasicNameValuePair("gettable2", table2));
			}
			String table3 = resultData.getString("gettable3");
			if (table3 != null) {
				params.add(new BasicNameValuePair("gettable3", table3));
			}
			String table4 = resultData.getString("gettable4");
			if (table4 != null) {
				params.add(new BasicNameValuePair("gettable4", table4));
			}
			String table5 = resultData.getString("gettable5");
			if (table5 != null) {
				params.add(new BasicNameValuePair("gettable5", table5));
			}
			// Each table flag is added only when getString yields a value. The position flag is
			// always sent, with "no" as the default.
			String position = resultData.getString("getcurrentposition");
			if (position == null) {
				position = "no";
			}
			params.add(new BasicNameValuePair("getcurrentposition", position));
			// The flags are cleared before sending, so they are used up even when the request
			// fails.
			resultData = null;
			String result = postRequest("/getRaltaTor", params);
			try {
				if (result == null) {
					throw new KitException();
				}
				JSONObject response = new JSONObject(result);
				String statusText = response.getString("status");
				if (!statusText.equals("OK")) {
					String details = response.getString("status_details");
					throw new KitException(KitException.INSTALLATION_INFO, details);
				}
				// The tables are replaced only on an OK status. After a failure the previous
				// tables can still be read.
				table.load(response);
				status = true;
			} catch (KitException ke) {
				ke.printStackTrace();
			}
		} catch (KitException ke) {
			ke.printStackTrace();
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return status;
	}

	/**
	 * Sends the stored score data to the server.
	 * 
	 * @return true if the server answered with an OK status.
	 */
	static boolean submitOnlineScore() {
		boolean status = false;
		// hasScoreData logs every missing required field before the submit is abandoned.
		if (hasScoreData()) {
			try {
				if (scoreData == null) {
					throw new KitException(KitException.SUBMIT_CONFIG, "0");
				}
				registerInstallation();
				List params = new ArrayList();
				params.add(new BasicNameValuePair("installationcode", gameData.getString("installationcode")));
				params.add(new BasicNameValuePair("gamecode", gameData.getString("gamecode")));
				params.add(new BasicNameValuePair("name", scoreData.getString("name")));
				params.add(new BasicNameValuePair("avatar", scoreData.getString("avatar")));
				params.add(new BasicNameValuePair("totalgames", gameData.getString("totalgames")));
				params.add(new BasicNameValuePair("bestscoretable1", scoreData.getString("bestscoretable1")));
				// Tables 2 to 5 are optional. A missing entry or the value -1 leaves that field
				// out of the form.
				try {
					int score2 = scoreData.getInt("bestscoretable2");
					if (score2 != -1) {
						params.add(new BasicNameValuePair("bestscoretable2", String.valueOf(score2)));
					}
				} catch (JSONException je) {} // bestscoretable2 not informed
				try {
					int score3 = scoreData.getInt("bestscoretable3");
					if (score3 != -1) {
						params.add(new BasicNameValuePair("bestscoretable3", String.valueOf(score3)));
					}
				} catch (JSONException je) {} // bestscoretable3 not informed
				try {
					int score4 = scoreData.getInt("bestscoretable4");
					if (score4 != -1) {
						params.add(new BasicNameValuePair("bestscoretable4", String.valueOf(score4)));
					}
				} catch (JSONException je) {} // bestscoretable4 not informed
				try {
					int score5 = scoreData.getInt("bestscoretable5");
					if (score5 != -1) {
						params.add(new BasicNameValuePair("bestscoretable5", String.valueOf(score5)));
					}
				} catch (JSONException je) {} // bestscoretable5 not informed
				params.add(new BasicNameValuePair("language", gameData.getString("language")));
				params.add(new BasicNameValuePair("jsonadditionaldata", gameData.getString("jsonadditionaldata")));
				// scoreData is cleared before the request, so the score values are dropped even if
				// the submit fails.
				scoreData = null;
				String result = postRequest("/addOnlineScore", params);
				try {
					if (result == null) {
						throw new KitException();
					}
					JSONObject response = new JSONObject(result);
					String statusText = response.getString("status");
					if (!statusText.equals("OK")) {
						String details = response.getString("status_details");
						throw new KitException(KitException.INSTALLATION_INFO, details);
					}
					status = true;
				} catch (KitException ke) {
					ke.printStackTrace();
				}
			} catch (KitException ke) {
				ke.printStackTrace();
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * Checks that score data with a name and a score for table 1 has been set.
	 * 
	 * @return true if the score data can be submitted.
	 */
	private static boolean hasScoreData() {
		boolean status = false;
		if (scoreData != null) {
			status = true; // score data informed
		} else {
			System.err.println("No information specified for submit score form");
			return status;
		}
		// Only the success of the lookup matters here; the name's value is not used.
		try {
			scoreData.getString("name");
		} catch (JSONException je) {
			je.printStackTrace();
			System.err.println("No name for score specified.");
			status = false;
		} finally {
			// This check sits inside finally so that a missing table 1 score is also checked and
			// logged when the name is missing.
			try {
				scoreData.getInt("bestscoretable1");
			} catch (JSONException je) {
				je.printStackTrace();
				System.err.println("No score for ranking table number 1 specified.");
				status = false;
			}
		}
		return status;
	}

}
