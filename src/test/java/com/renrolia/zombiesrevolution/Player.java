/*
 * Base for the game tests. Each test gets a new ScoresServer on a loopback port, named to the game
 * through system properties, and starts its own Device, usually through toMainMenu. The helpers
 * move the game on only through input and waiting, polling static game state with waitFor and
 * reading private state by reflection. Teardown runs in order: the device stops and GameView2's
 * static records are cleared, then RaltaTor is reset and the server stopped, so the next test
 * starts as a new process would.
 */
package com.renrolia.zombiesrevolution;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.raltator.RaltaTor;
import scores.ScoresServer;

/**
 * The game tests' base: the game on a device (a bitmap screen, native graphics) with the scores
 * stand-in on loopback, and what a player does: wait for screens, pick menu items with the keys,
 * drag a chain seen on the board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Player {
    /**
     * Static so the static post helpers can reach it; startServer replaces it before every test.
     */
    static ScoresServer server;
    static int port;
    /**
     * Set by each test; it stays null when a test never starts the game, and stop then skips the
     * device.
     */
    Device device;

    /** Starts the stand-in and points the game at it. */
    @Before
    public void startServer() throws Exception {
        server = new ScoresServer();
        port = server.start(0);
        // Set before any Device starts, so the game reads this server's address.
        System.setProperty("scores.url", "http://127.0.0.1:" + port);
        System.setProperty("installs.url", "http://127.0.0.1:" + port + "/getInstallationCode");
    }

    /** Stops the game and the stand-in. */
    @After
    public void stop() throws InterruptedException {
        if (device != null) {
            device.stop();
            // Cleared only after a device has run, since forgetRecords needs GameView2 set up by
            // an activity.
            forgetRecords();
        }
        RaltaTor.reset();
        server.stop();
    }

    /**
     * Clears the player and records that GameView2 keeps in static fields and reads its prefs over,
     * as a new process would find them. GameView2 must first be used by an activity.
     */
    static void forgetRecords() {
        GameView2.playerName = "";
        GameView2.playerId = 0;
        Arrays.fill(GameView2.playerScores, 0);
        Arrays.fill(GameView2.playerNames, "");
        // Covers four boards of stats, labels and avatar ids; avatars reset to -1, the others to 0
        // or empty.
        for (int b = 0; b < 4; b++) {
            Arrays.fill(GameView2.playerStats[b], 0);
            Arrays.fill(GameView2.playerLabels[b], "");
            Arrays.fill(GameView2.playerAvatarIds[b], -1);
        }
    }

    static void waitFor(Device device, String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms through waitMs, which also runs the main looper, for up to 15 s; the
        // condition is asked once more so the assertion reports the final state.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            device.waitMs(50);
        }
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** Waits until the screen is shown and its opening transition is over. */
    static void waitForScreen(Device device, int screen) throws InterruptedException {
        // Needs both the screen number and the OPENING phase, then waits 400 ms more before
        // returning.
        waitFor(device, "screen " + screen, () -> GameView2.pendingScreen == screen
                && GameView2.transitionPhase == TransitionState2.OPENING);
        device.waitMs(400);
    }

    /** Starts the game and skips the logo, the splash and the sound question (answering yes). */
    static Device toMainMenu() throws Exception {
        Device device = Device.start();
        // Waits for screen 1, then ENTER twice with a pause between; ENTER on screen 3 answers the
        // sound question, and the menu is screen 5.
        waitForScreen(device, 1);
        device.key(KeyEvent.KEYCODE_ENTER);
        device.waitMs(300);
        device.key(KeyEvent.KEYCODE_ENTER);
        waitForScreen(device, 3);
        device.key(KeyEvent.KEYCODE_ENTER);
        waitForScreen(device, 5);
        return device;
    }

    /** Picks the item at index of the menu shown, with the D-pad and ENTER. */
    static void choose(Device device, int index) throws InterruptedException {
        // The short wait lets menuIndex settle; from index 0, choosing 2 sends DOWN until the
        // index reaches 2.
        device.waitMs(100);
        while (GameView2.gameMenu.menuIndex < index) {
            device.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        while (GameView2.gameMenu.menuIndex > index) {
            device.key(KeyEvent.KEYCODE_DPAD_UP);
        }
        device.key(KeyEvent.KEYCODE_ENTER);
        // Leaves 200 ms for the chosen item to take effect before the next step.
        device.waitMs(200);
    }

    /** From the main menu: PLAY, the mode, then waits until the game is played. */
    static void play(Device device, int mode) throws InterruptedException {
        choose(device, 0);
        choose(device, mode);
        waitForScreen(device, 7);
        waitFor(device, "play", () -> GameManager.state == GameManager.GAME_STATE_PLAY);
    }

    /** Ends the game with the options menu's quit and its dialog, back to the main menu. */
    static void quit(Device device) throws InterruptedException {
        device.menuItem(1);
        device.key(KeyEvent.KEYCODE_ENTER);
        waitForScreen(device, 5);
    }

    static Object field(Object owner, String name) throws Exception {
        // A Class owner reads a static field of that class, and any other object reads an instance
        // field of its own class; getDeclaredField does not search superclasses.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static int score() throws Exception {
        return (Integer) field(GameView2.session, "score");
    }

    /** The board's creatures, as GameManager keeps them. */
    static Creature[][] tiles() throws Exception {
        return (Creature[][]) field(GameManager.class, "tiles");
    }

    /** Cell centres a, b, c of three resting creatures of one plain type linked a-b-c, or null. */
    static int[] findChain() throws Exception {
        Creature[][] tiles = tiles();
        // Tries each cell as the middle creature b with its four neighbours; two plain neighbours
        // of b's type make a-b-c, returned as three centres in drag order.
        for (int r = 0; r < tiles.length; r++) {
            for (int c = 0; c < tiles[r].length; c++) {
                Creature b = tiles[r][c];
                java.util.List<Creature> same = new java.util.ArrayList<>();
                // cell gives null off the board and plain rejects null, so edge cells need no
                // special case.
                for (Creature n : new Creature[]{cell(tiles, r - 1, c), cell(tiles, r + 1, c), cell(tiles, r, c - 1),
                        cell(tiles, r, c + 1)}) {
                    if (plain(b) && plain(n) && n.getType() == b.getType()) {
                        same.add(n);
                    }
                }
                if (same.size() >= 2) {
                    int half = Constants.cellSize / 2;
                    // Uses currentY, which matches the cell because plain only accepts resting
                    // creatures.
                    return new int[]{same.get(0).homeX + half, same.get(0).currentY + half, b.homeX + half,
                            b.currentY + half, same.get(1).homeX + half, same.get(1).currentY + half};
                }
            }
        }
        return null;
    }

    private static Creature cell(Creature[][] tiles, int r, int c) {
        return r < 0 || c < 0 || r >= tiles.length || c >= tiles[r].length ? null : tiles[r][c];
    }

    /** Resting, and of a type that links only with its own kind. */
    private static boolean plain(Creature creature) {
        // A null or moving creature never qualifies.
        return creature != null && creature.isIdle() && creature.getType() < 14;
    }

    /** Drags a chain found on the board and waits until its points reach the score. */
    static void clearChain(Device device) throws Exception {
        int[] chain = findChain();
        // Fails the test if the board holds no such chain, rather than dragging null.
        assertTrue("a chain on the board", chain != null);
        device.drag(chain);
        // Waits for a score above 0, so it only waits after a game's first chain; for any later
        // chain it returns at once.
        waitFor(device, "points", () -> {
            try {
                return score() > 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A form POST to the stand-in; the JSON answer. */
    static String post(String path, String form) throws Exception {
        // port is the one startServer got, so the request reaches the current test's server.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // setDoOutput makes the request a POST; the form is sent as ISO-8859-1 bytes, the same
        // charset the answer is read in.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.ISO_8859_1));
        }
        // getInputStream throws on an error status, so a refused request fails the caller.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Registers an installation with the stand-in; its code. */
    static String register() throws Exception {
        // Each call registers a new installation, so rankings sees the tables as a fresh install
        // would.
        return new org.json.JSONObject(post("/getInstallationCode", "gamecode=224&gameversion=1&language=english"
                + "&totalgames=0&family=android&devicedata=test")).getString("installationcode");
    }

    /** The stand-in's ranking of the four game tables, as a fresh installation fetches it. */
    static String rankings() throws Exception {
        // Asks for three results from each of tables 1 to 4; callers check substrings of the raw
        // JSON.
        return post("/getRaltaTor", "installationcode=" + register() + "&gamecode=224&results=3&gettable1=yes"
                + "&gettable2=yes&gettable3=yes&gettable4=yes&gettable5=no&getcurrentposition=no");
    }
}
