/*
 * Stand-in for the online scores server that app.raltator.RaltaTor talks to, and for the install
 * report that ActivityMain sends on a first run. It keeps installations and best scores in memory
 * and answers the three form-encoded POSTs of the client: /getInstallationCode, /addOnlineScore and
 * /getRaltaTor. Every answer is HTTP 200 with UTF-8 JSON, {"status":"OK",...} or
 * {"status":"ERROR","status_details":"NN"} with the two-digit codes the client knows.
 *
 * Run: java -cp target/classes scores.ScoresServer 8080
 * and start the game with -Dscores.url=http://127.0.0.1:8080
 * -Dinstalls.url=http://127.0.0.1:8080/getInstallationCode
 */
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoresServer {

	/** One installation's best score in one table. */
	private static final class Score {
		String gamecode, installation, name, avatar, language;
		int table, score;
		/** When the score was reached; the earlier of two equal scores ranks first. */
		long reached;
	}

	/** A refused request; the message is the status_details sent back. */
	private static final class Refused extends Exception {
		Refused(String details) {
			super(details);
		}
	}

	private interface Handler {
		/** @return the fields that follow "status":"OK", or "" for none. */
		String handle(Map<String, String> form) throws Refused;
	}

	/** Registered installations by code, each with the fields it was registered with. */
	private final Map<String, Map<String, String>> installations = new HashMap<>();

	/** Best scores by gamecode/table/installation. */
	private final Map<String, Score> scores = new HashMap<>();

	private int nextCode = 1;
	private long clock;
	private HttpServer server;

	/**
	 * Starts serving on the loopback interface. The server's single thread handles every request,
	 * so the data needs no locking.
	 *
	 * @param port the port, 0 for any free one.
	 * @return the port in use.
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/getInstallationCode", e -> answer(e, this::register));
		server.createContext("/addOnlineScore", e -> answer(e, this::addScore));
		server.createContext("/getRaltaTor", e -> answer(e, this::fetch));
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new ScoresServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Scores stand-in on http://127.0.0.1:" + port);
	}

	/** Registers an installation. The install report sends no date and no additional data. */
	private String register(Map<String, String> form) throws Refused {
		integer(need(form, "gamecode", "01"), "02");
		need(form, "gameversion", "03");
		need(form, "language", "04");
		need(form, "totalgames", "05");
		need(form, "family", "06");
		String date = form.get("firstexecutiondate");
		if (date != null && !date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
			throw new Refused("08");
		}
		String extra = form.getOrDefault("jsonadditionaldata", "");
		if (!extra.isEmpty() && !(extra.startsWith("{") && extra.endsWith("}"))) {
			throw new Refused("09");
		}
		String code = String.valueOf(nextCode++);
		installations.put(code, form);
		return "\"installationcode\":" + quote(code);
	}

	/** Keeps the highest score per table and the latest name and avatar. */
	private String addScore(Map<String, String> form) throws Refused {
		String code = need(form, "installationcode", "01");
		String gamecode = need(form, "gamecode", "02");
		integer(gamecode, "03");
		String language = need(form, "language", "04");
		need(form, "totalgames", "05");
		String name = need(form, "name", "06");
		String avatar = String.valueOf(integer(need(form, "avatar", "07"), "07"));
		need(form, "bestscoretable1", "08");
		if (!installations.containsKey(code)) {
			throw new Refused("09");
		}
		int[] given = new int[6];
		for (int t = 1; t <= 5; t++) {
			String value = form.get("bestscoretable" + t);
			given[t] = value == null || value.isEmpty() ? Integer.MIN_VALUE : integer(value, "08");
		}
		for (int t = 1; t <= 5; t++) {
			if (given[t] == Integer.MIN_VALUE) {
				continue;
			}
			Score best = scores.get(gamecode + "/" + t + "/" + code);
			if (best == null) {
				best = new Score();
				best.gamecode = gamecode;
				best.installation = code;
				best.table = t;
				best.score = Integer.MIN_VALUE;
				scores.put(gamecode + "/" + t + "/" + code, best);
			}
			if (given[t] > best.score) {
				best.score = given[t];
				best.reached = ++clock;
			}
			best.name = name;
			best.avatar = avatar;
			best.language = language;
		}
		return "";
	}

	/** Answers all five tables: the top entries of those asked for, null results for the others. */
	private String fetch(Map<String, String> form) throws Refused {
		String code = need(form, "installationcode", "01");
		String gamecode = need(form, "gamecode", "02");
		integer(gamecode, "03");
		int results = integer(need(form, "results", "04"), "04");
		String[] flagErrors = {"05", "06", "07", "10", "11"};
		boolean[] wanted = new boolean[5];
		for (int t = 0; t < 5; t++) {
			wanted[t] = yesNo(form, "gettable" + (t + 1), flagErrors[t]);
		}
		boolean current = yesNo(form, "getcurrentposition", "08");
		if (!installations.containsKey(code)) {
			throw new Refused("09");
		}
		StringBuilder out = new StringBuilder();
		for (int t = 1; t <= 5; t++) {
			List<Score> ranked = new ArrayList<>();
			for (Score s : scores.values()) {
				if (s.table == t && s.gamecode.equals(gamecode) && s.score > 0) {
					ranked.add(s);
				}
			}
			ranked.sort(Comparator.comparingInt((Score s) -> -s.score).thenComparingLong(s -> s.reached));
			String list = "null";
			if (wanted[t - 1]) {
				StringBuilder entries = new StringBuilder();
				for (int i = 0; i < Math.min(results, ranked.size()); i++) {
					Score s = ranked.get(i);
					entries.append(i > 0 ? "," : "").append("{\"name\":").append(quote(s.name))
							.append(",\"avatar\":").append(quote(s.avatar)).append(",\"score\":").append(s.score).append('}');
				}
				list = "[" + entries + "]";
			}
			Score mine = null;
			int position = 0;
			for (int i = 0; current && mine == null && i < ranked.size(); i++) {
				if (ranked.get(i).installation.equals(code)) {
					mine = ranked.get(i);
					position = i + 1;
				}
			}
			out.append(t > 1 ? "," : "").append("\"table").append(t).append("\":{\"results\":").append(list)
					.append(",\"currentposition\":").append(position)
					.append(",\"currentname\":").append(quote(mine == null ? "" : mine.name))
					.append(",\"currentavatar\":").append(quote(mine == null ? "" : mine.avatar))
					.append(",\"currentscore\":").append(mine == null ? 0 : mine.score).append('}');
		}
		return out.toString();
	}

	private static void answer(HttpExchange exchange, Handler handler) throws IOException {
		String json;
		try {
			// The client encodes its form in ISO-8859-1 and names no charset.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			Map<String, String> form = new HashMap<>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(key, StandardCharsets.ISO_8859_1),
						URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
			}
			String fields = handler.handle(form);
			json = "{\"status\":\"OK\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
		} catch (Refused refused) {
			json = "{\"status\":\"ERROR\",\"status_details\":" + quote(refused.getMessage()) + "}";
		}
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String need(Map<String, String> form, String key, String details) throws Refused {
		String value = form.get(key);
		if (value == null || value.isEmpty()) {
			throw new Refused(details);
		}
		return value;
	}

	private static int integer(String value, String details) throws Refused {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new Refused(details);
		}
	}

	private static boolean yesNo(Map<String, String> form, String key, String details) throws Refused {
		String value = form.get(key);
		if (!"yes".equals(value) && !"no".equals(value)) {
			throw new Refused(details);
		}
		return "yes".equals(value);
	}

	/** A JSON string: quotes, backslashes and control characters as \\uXXXX. */
	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c < 0x20 || c == '"' || c == '\\') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
