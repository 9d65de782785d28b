/*
 * Drives the static RaltaTor client under Robolectric against a local ScoresServer: the helpers
 * start it, fetch or submit, and then poll isReady, because the work finishes off the test thread.
 * Atomic counters record the listener callbacks, and the SharedPreferences file shows what was
 * stored. All client state is static, so tearDown resets it and waits for initialized to drop
 * before the next test begins.
 */
package app.raltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scores.ScoresServer;

@RunWith(RobolectricTestRunner.class)
public class RaltaTorTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final AtomicInteger shown = new AtomicInteger(), dismissed = new AtomicInteger(), hidden = new AtomicInteger();
	private final Listener listener = new Listener() {
		public void onHide() { hidden.incrementAndGet(); }
		public void onShow() { shown.incrementAndGet(); }
		public void onDismiss() { dismissed.incrementAndGet(); }
	};
	private ScoresServer server;

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms and fails once 10 seconds pass without the condition holding.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** Starts the stand-in on a free loopback port and points the client at it. */
	private void serve() throws Exception {
		server = new ScoresServer();
		// Port 0 lets the system pick a free port, and start returns the port it bound.
		System.setProperty("scores.url", "http://127.0.0.1:" + server.start(0));
	}

	private void start() throws InterruptedException {
		RaltaTor.start2(listener, activity);
		await(RaltaTor::isReady);
	}

	private void fetch() throws InterruptedException {
		RaltaTor.requestTables();
		RaltaTor.setResultsFlag();
		RaltaTor.setCurrentPositionOff();
		RaltaTor.fetchScores();
		await(RaltaTor::isReady);
	}

	private void submit(String name, String avatar, int score1, int score2) throws InterruptedException {
		RaltaTor.setPlayerName(name);
		RaltaTor.setAvatar(avatar);
		RaltaTor.setBestScore1(score1);
		RaltaTor.setBestScore2(score2);
		RaltaTor.setBestScore3(0);
		RaltaTor.setBestScore4(0);
		RaltaTor.submitScore();
		await(RaltaTor::isReady);
	}

	private SharedPreferences conf() {
		return activity.getSharedPreferences("CON_CONF", 0);
	}

	@After
	public void tearDown() throws InterruptedException {
		RaltaTor.reset();
		// Waiting for initialized to turn false keeps a reset that is still running from
		// overlapping the next test's start.
		await(() -> !RaltaTor.initialized);
		System.clearProperty("scores.url");
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void readsJadAndKeepsEmailAddedRightAfterStart() throws Exception {
		RaltaTor.start2(listener, activity);
		// Added before isReady holds, to show that an email given during start-up still reaches
		// jsonadditionaldata.
		RaltaTor.addEmail("tester@mail.test");
		await(RaltaTor::isReady);
		assertEquals("224", RaltaTor.gameData.getString("gamecode"));
		assertEquals("1.0.0", RaltaTor.gameData.getString("gameversion"));
		assertEquals("android", RaltaTor.gameData.getString("family"));
		// -1 means no installation code has been given yet; the first request to the server
		// registers one.
		assertEquals("-1", RaltaTor.gameData.getString("installationcode"));
		await(() -> RaltaTor.gameData.optString("jsonadditionaldata").contains("tester@mail.test"));
	}

	@Test
	public void firstFetchRegistersAndStoresCode() throws Exception {
		serve();
		start();
		fetch();
		// The first fetch shows and dismisses once each, and stores the registered code and the
		// first execution date under JSON_CONF.
		assertEquals(1, shown.get());
		assertEquals(1, dismissed.get());
		JSONObject saved = new JSONObject(conf().getString("JSON_CONF", "{}"));
		assertEquals("1", saved.getString("installationcode"));
		assertEquals(RaltaTor.gameData.getString("firstexecutiondate"), saved.getString("firstexecutiondate"));
	}

	@Test
	public void submitsOfTwoInstallationsComeBackRanked() throws Exception {
		serve();
		start();
		submit("ANN", "3", 120, 40);
		assertEquals(1, hidden.get());
		RaltaTor.reset();
		await(() -> !RaltaTor.initialized);
		// Clearing the stored config makes the next start register as a second installation.
		conf().edit().clear().commit();
		start();
		submit("J\u00d6RG", "5", 300, 0);
		fetch();
		// Table 0 ranks by the first score, highest first, and an empty slot reads as nobody.
		assertEquals("J\u00d6RG", RaltaTor.getPlayerName(0, 0));
		assertEquals("5", RaltaTor.getPlayerAvatar(0, 0));
		assertEquals(300, RaltaTor.getPlayerScore(0, 0));
		assertEquals("ANN", RaltaTor.getPlayerName(0, 1));
		assertEquals(120, RaltaTor.getPlayerScore(0, 1));
		assertEquals("nobody", RaltaTor.getPlayerName(0, 2));
		// In table 1 the score of 40 ranks first, and slot 1 reads -1 rather than the other
		// installation's 0.
		assertEquals("ANN", RaltaTor.getPlayerName(1, 0));
		assertEquals(-1, RaltaTor.getPlayerScore(1, 1));
	}

	@Test
	public void submitWithoutNameSendsNothing() throws Exception {
		serve();
		start();
		RaltaTor.setAvatar("1");
		RaltaTor.setBestScore1(99);
		RaltaTor.submitScore();
		await(RaltaTor::isReady);
		// no registration either, which comes first in every request
		assertEquals("-1", RaltaTor.gameData.getString("installationcode"));
		assertFalse(conf().contains("JSON_CONF"));
	}

	@Test
	public void fetchWithServerDownFailsAndComesBack() throws Exception {
		serve();
		server.stop();
		server = null;
		// a fetch asked for before the start fails too, and must not leave ready false
		RaltaTor.fetchScores();
		await(() -> RaltaTor.ready);
		start();
		fetch();
		// A failed fetch never dismisses and fills no table, so slot 0 of table 0 reads nobody.
		assertEquals(0, dismissed.get());
		assertEquals("nobody", RaltaTor.getPlayerName(0, 0));
		assertFalse(conf().contains("JSON_CONF"));
	}
}
