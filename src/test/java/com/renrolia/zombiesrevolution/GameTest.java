/*
 * Plays the game end to end through the Player helpers and checks the static state left in
 * GameView2 and GameManager, and in the prefs, after each step. Every test starts at the main menu
 * through toMainMenu and leaves teardown to Player. Some checks read private fields by reflection
 * (elapsedTime, score, tiles). One test writes creatures into the live board to set up a fixed
 * case.
 */
package com.renrolia.zombiesrevolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The game played through ActivityMain and its own GameThread, on a bitmap screen. */
public class GameTest extends Player {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        device = toMainMenu();
        assertEquals(0, GameView2.levelState);
        assertEquals("PLAY", GameView2.stringTable.getLine(1));
        assertTrue("sound answered yes", SndManager.soundEnabled);
    }

    @Test
    public void backAtTheMainMenuAsksAndExits() throws Exception {
        device = toMainMenu();
        // BACK at the main menu opens overlay 0, and ENTER answers it.
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, GameView2.overlayType);
        device.key(KeyEvent.KEYCODE_ENTER);
        // Gives what the answer sets off 300 ms to reach the activity before isFinishing is
        // checked.
        device.waitMs(300);
        assertTrue(device.activity().isFinishing());
    }

    @Test
    public void aChainClearsAndScoresInEachMode() throws Exception {
        device = toMainMenu();
        // Runs modes 0 to 3, each from the main menu again, since quit returns there; currentBoard
        // shows which mode PLAY started.
        for (int mode = 0; mode < 4; mode++) {
            play(device, mode);
            assertEquals(mode, GameView2.currentBoard);
            clearChain(device);
            // clearing creatures unlocks no achievement by itself; the first game unlocks 15
            for (int id = 0; id < 14; id++) {
                assertFalse("achievement " + id, Achievements.unlocked[id]);
            }
            assertTrue(Achievements.unlocked[15]);
            quit(device);
        }
    }

    @Test
    public void pauseAndResume() throws Exception {
        device = toMainMenu();
        play(device, 0);
        // The top-left point (10,10) is the pause corner named by the assertion.
        device.tap(10, 10);
        assertTrue("the pause corner", GameView2.showTitle);
        // elapsedTime is private to the session, so it is read by reflection; 2.5 s of pause must
        // leave it unchanged.
        int elapsed = (Integer) field(GameView2.session, "elapsedTime");
        device.waitMs(2500);
        assertEquals("the clock stands", elapsed, field(GameView2.session, "elapsedTime"));
        // ENTER picks the pause screen's selected item, which the assertion message calls RESUME.
        device.key(KeyEvent.KEYCODE_ENTER);
        assertFalse("RESUME", GameView2.showTitle);
        device.waitMs(1500);
        assertTrue("the clock runs", (Integer) field(GameView2.session, "elapsedTime") > elapsed);
        // Runs twice, so the second opening shows that Device's menu tracking was reset by the
        // first BACK.
        for (int opening = 0; opening < 2; opening++) {
            device.key(KeyEvent.KEYCODE_MENU);
            assertTrue("the options menu pauses", GameView2.showTitle);
            device.key(KeyEvent.KEYCODE_BACK);
            assertFalse("closing it resumes", GameView2.showTitle);
        }
    }

    @Test
    public void aNewRecordReachesOverlay5AndIsStored() throws Exception {
        device = toMainMenu();
        play(device, 3);
        clearChain(device);
        // The tap is sent only once the game has ended and no popup text remains.
        waitFor(device, "the end", () -> GameManager.state == GameManager.GAME_STATE_END
                && GameView2.session.popupText == null);
        // The centre of the 320x480 medium screen moves on from the end.
        device.tap(160, 240);
        waitFor(device, "overlay 5", () -> GameView2.overlayType == 5);
        // The name is typed as keys Z, E and D, and ENTER stores it.
        device.key(KeyEvent.KEYCODE_Z);
        device.key(KeyEvent.KEYCODE_E);
        device.key(KeyEvent.KEYCODE_D);
        device.key(KeyEvent.KEYCODE_ENTER);
        waitForScreen(device, 5);
        // lastScore is the game just played, and the test expects it in record_data under i3 and
        // s3 for mode 3.
        int record = GameView2.lastScore;
        assertTrue(record > 0);
        SharedPreferences records = device.activity().getSharedPreferences("record_data", 0);
        assertEquals(record, records.getInt("i3", 0));
        assertEquals("ZED", records.getString("s3", ""));
        // The stored record is then expected on the scores server, so its ranking is polled until
        // it has the name; a failed request counts as not yet.
        waitFor(device, "the submitted record", () -> {
            try {
                return rankings().contains("\"name\":\"ZED\"");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anOptionChangeSurvivesARestart() throws Exception {
        device = toMainMenu();
        choose(device, 1);
        // The language item's index differs between phone and other layouts, so the second choice
        // follows GameView.isPhone.
        choose(device, GameView.isPhone ? 2 : 1);
        assertEquals(1, GameView2.languageIndex);
        // A full stop and a new start check the option after the activity's whole life cycle, and
        // JUGAR shows the string table loaded for index 1.
        device.stop();
        device = toMainMenu();
        assertEquals(1, GameView2.languageIndex);
        assertEquals("JUGAR", GameView2.stringTable.getLine(1));
    }

    @Test
    public void aBombBlastScoresAndClearsABlockerOnTheBottomRow() throws Exception {
        device = toMainMenu();
        play(device, 2);
        clearChain(device);
        // This is GameManager's own array, so the writes below change the live board.
        Creature[][] tiles = tiles();
        int row = tiles.length - 1;
        // The refill counts as done when every cell holds a resting creature.
        waitFor(device, "the refill", () -> java.util.Arrays.stream(tiles).allMatch(
                cells -> java.util.Arrays.stream(cells).allMatch(c -> c != null && c.isIdle())));
        int before = score();
        // a blank cell in the blocker's row, as while the board refills
        tiles[row][5] = null;
        Creature old = tiles[row][2];
        Creature beside = tiles[row][3];
        // The blocker, type 17, goes beside the tapped cell and type 15 goes into it, both at the
        // old cells' positions, and each gets markSeen like the board's own creatures.
        tiles[row][3] = new Creature(17, beside.homeX, beside.getRestY());
        tiles[row][3].markSeen();
        Creature blocker = tiles[row][3];
        tiles[row][2] = new Creature(15, old.homeX, old.getRestY());
        tiles[row][2].markSeen();
        // Tapped at the cell's centre, homeX and the resting y plus half a cell.
        device.tap(old.homeX + Constants.cellSize / 2, old.getRestY() + Constants.cellSize / 2);
        // Cleared means the cell no longer holds this very object, whatever replaced it.
        waitFor(device, "the blocker cleared", () -> {
            try {
                return tiles()[row][3] != blocker;
            } catch (Exception e) {
                return false;
            }
        });
        waitFor(device, "the blast's points", () -> {
            try {
                return score() > before;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aWorseGameKeepsTheRecord() throws Exception {
        // Stores a record of 500 for mode 3 before the game starts; the game is then left to end
        // with no chain cleared.
        RuntimeEnvironment.getApplication().getSharedPreferences("record_data", 0).edit().putInt("i3", 500).commit();
        device = toMainMenu();
        play(device, 3);
        waitFor(device, "the end", () -> GameManager.state == GameManager.GAME_STATE_END
                && GameView2.session.popupText == null);
        device.tap(160, 240);
        waitForScreen(device, 5);
        // The stored 500 is still the mode-3 record after the end screen.
        assertEquals(500, GameView2.playerScores[3]);
    }
}
