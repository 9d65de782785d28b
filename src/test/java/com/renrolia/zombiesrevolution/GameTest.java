package com.renrolia.zombiesrevolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game played through ActivityMain and its own GameThread, on a bitmap screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    private Device device;

    @Before
    public void setUp() throws Exception {
        Player.setUp();
    }

    @After
    public void tearDown() throws Exception {
        Player.tearDown(device);
    }

    @Test
    public void startReachesTheMainMenu() throws Exception {
        device = Player.toMainMenu();
        assertEquals(0, GameView2.levelState);
        assertEquals("PLAY", GameView2.stringTable.getLine(1));
        assertTrue("sound answered yes", SndManager.soundEnabled);
    }

    @Test
    public void backAtTheMainMenuAsksAndExits() throws Exception {
        device = Player.toMainMenu();
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, GameView2.overlayType);
        device.key(KeyEvent.KEYCODE_ENTER);
        device.waitMs(300);
        assertTrue(device.activity().isFinishing());
    }

    @Test
    public void aChainClearsAndScoresInEachMode() throws Exception {
        device = Player.toMainMenu();
        for (int mode = 0; mode < 4; mode++) {
            Player.play(device, mode);
            assertEquals(mode, GameView2.currentBoard);
            Player.clearChain(device);
            // clearing creatures unlocks no achievement by itself; the first game unlocks 15
            for (int id = 0; id < 14; id++) {
                assertFalse("achievement " + id, Achievements.unlocked[id]);
            }
            assertTrue(Achievements.unlocked[15]);
            Player.quit(device);
        }
    }

    @Test
    public void pauseAndResume() throws Exception {
        device = Player.toMainMenu();
        Player.play(device, 0);
        device.tap(10, 10);
        assertTrue("the pause corner", GameView2.showTitle);
        int elapsed = (Integer) Player.field(GameView2.menuPanel, "elapsedTime");
        device.waitMs(2500);
        assertEquals("the clock stands", elapsed, Player.field(GameView2.menuPanel, "elapsedTime"));
        device.key(KeyEvent.KEYCODE_ENTER);
        assertFalse("RESUME", GameView2.showTitle);
        device.waitMs(1500);
        assertTrue("the clock runs", (Integer) Player.field(GameView2.menuPanel, "elapsedTime") > elapsed);
        for (int opening = 0; opening < 2; opening++) {
            device.key(KeyEvent.KEYCODE_MENU);
            assertTrue("the options menu pauses", GameView2.showTitle);
            device.key(KeyEvent.KEYCODE_BACK);
            assertFalse("closing it resumes", GameView2.showTitle);
        }
    }

    @Test
    public void aNewRecordReachesOverlay5AndIsStored() throws Exception {
        device = Player.toMainMenu();
        Player.play(device, 3);
        Player.clearChain(device);
        Player.waitFor(device, "the end", () -> GameManager.state == GameManager.GAME_STATE_END
                && GameView2.menuPanel.popupText == null);
        device.tap(160, 240);
        Player.waitFor(device, "overlay 5", () -> GameView2.overlayType == 5);
        device.key(KeyEvent.KEYCODE_Z);
        device.key(KeyEvent.KEYCODE_E);
        device.key(KeyEvent.KEYCODE_D);
        device.key(KeyEvent.KEYCODE_ENTER);
        Player.waitForScreen(device, 5);
        int record = GameView2.lastScore;
        assertTrue(record > 0);
        SharedPreferences records = device.activity().getSharedPreferences("record_data", 0);
        assertEquals(record, records.getInt("i3", 0));
        assertEquals("ZED", records.getString("s3", ""));
        Player.waitFor(device, "the submitted record", () -> {
            try {
                return Player.rankings().contains("\"name\":\"ZED\"");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anOptionChangeSurvivesARestart() throws Exception {
        device = Player.toMainMenu();
        Player.choose(device, 1);
        Player.choose(device, GameView.isPhone ? 2 : 1);
        assertEquals(1, GameView2.languageIndex);
        device.stop();
        device = Player.toMainMenu();
        assertEquals(1, GameView2.languageIndex);
        assertEquals("JUGAR", GameView2.stringTable.getLine(1));
    }

    @Test
    public void aBombBlastScores() throws Exception {
        device = Player.toMainMenu();
        Player.play(device, 0);
        Creature[][] tiles = Player.tiles();
        Creature old = tiles[2][2];
        tiles[2][2] = new Creature(15, old.homeX, old.getTargetX());
        tiles[2][2].markSeen();
        device.tap(old.homeX + Constants.touchMargin / 2, old.getTargetX() + Constants.touchMargin / 2);
        Player.waitFor(device, "the blast's points", () -> {
            try {
                return Player.score() > 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aWorseGameKeepsTheRecord() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("record_data", 0).edit().putInt("i3", 500).commit();
        device = Player.toMainMenu();
        Player.play(device, 3);
        Player.waitFor(device, "the end", () -> GameManager.state == GameManager.GAME_STATE_END
                && GameView2.menuPanel.popupText == null);
        device.tap(160, 240);
        Player.waitForScreen(device, 5);
        assertEquals(500, GameView2.playerScores[3]);
    }
}
