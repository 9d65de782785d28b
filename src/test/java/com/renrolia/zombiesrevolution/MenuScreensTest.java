/*
 * Walks the main menu's other screens with the D-pad through Player's choose, and checks what each
 * one leaves in GameView2's static fields and in the prefs. The online tests also call the scores
 * server directly through post, register and rankings, so a ranking can be seeded or read without
 * the game. Prefs are written before toMainMenu so that the game finds them at start.
 * forgetRecords clears the static copies, so after a restart the values have to be loaded again.
 */
package com.renrolia.zombiesrevolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main menu's other screens, played through ActivityMain against the scores stand-in. */
public class MenuScreensTest extends Player {

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** MORE, then ONLINE. */
    private void openOnline() throws InterruptedException {
        choose(device, 3);
        choose(device, 1);
        assertEquals(GameView2.LEVEL_ONLINE, GameView2.levelState);
    }

    private void waitForRecords() throws InterruptedException {
        waitFor(device, "records", () -> GameView2.levelState == GameView2.LEVEL_RECORDS);
    }

    @Test
    public void eachScreenOpensFromItsItemAndReturnsWithBack() throws Exception {
        // With ach3 set beforehand, opening the achievements screen marks it as looked at in
        // system_data.
        prefs("game_data").edit().putBoolean("ach3", true).commit();
        device = toMainMenu();
        choose(device, 2);
        assertEquals(GameView2.LEVEL_ACHIEVEMENTS, GameView2.levelState);
        assertTrue("seen, and saved", prefs("system_data").getBoolean("lookedAch3", false));
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(GameView2.LEVEL_MAIN, GameView2.levelState);
        choose(device, 3);
        // MORE's items in menu order; each must open its screen and go back to MORE with BACK.
        int[] screens = {GameView2.LEVEL_RECORDS, GameView2.LEVEL_ONLINE, GameView2.LEVEL_HELP, GameView2.LEVEL_ABOUT};
        for (int item = 0; item < screens.length; item++) {
            choose(device, item);
            assertEquals(screens[item], GameView2.levelState);
            device.key(KeyEvent.KEYCODE_BACK);
            assertEquals(GameView2.LEVEL_MORE, GameView2.levelState);
        }
        device.key(KeyEvent.KEYCODE_BACK);
        assertEquals(GameView2.LEVEL_MAIN, GameView2.levelState);
    }

    @Test
    public void aFetchedRankingShowsInRecordsAndSurvivesARestart() throws Exception {
        // Seeds the server with another installation's scores, 300 in table 1 and 90 in table 2,
        // which the asserts expect in playerStats[0] and playerStats[1].
        post("/addOnlineScore", "installationcode=" + register() + "&gamecode=224&name=ANA&avatar=4"
                + "&totalgames=0&bestscoretable1=300&bestscoretable2=90&language=english&jsonadditionaldata=");
        device = toMainMenu();
        openOnline();
        choose(device, 0);
        waitForRecords();
        assertEquals("ANA", GameView2.playerLabels[0][0]);
        assertEquals(300, GameView2.playerStats[0][0]);
        assertEquals(4, GameView2.playerAvatarIds[0][0]);
        assertEquals(90, GameView2.playerStats[1][0]);
        device.stop();
        // Clears the static copies, so the values seen after the restart come from what the game
        // kept.
        forgetRecords();
        device = toMainMenu();
        assertEquals("ANA", GameView2.playerLabels[0][0]);
        assertEquals(300, GameView2.playerStats[0][0]);
    }

    @Test
    public void aTypedNameAndAvatarReachTheRanking() throws Exception {
        // A local best of 77 under i0, which the ranking is later expected to show with the new
        // name and avatar.
        prefs("record_data").edit().putInt("i0", 77).commit();
        device = toMainMenu();
        openOnline();
        choose(device, 1);
        device.key(KeyEvent.KEYCODE_Z);
        device.key(KeyEvent.KEYCODE_E);
        // the on-screen Q, the first key of the keyboard's first row
        int keyWidth = GameView2.screenWidth / 12, gap = GameView2.screenWidth / 64;
        // Keys are a twelfth of the width with a 64th gap, and ten keys are centred on centerX; at
        // 320 wide that gives keyWidth 26 and gap 5, a row 300 wide starting at 10, so x = 23 and
        // y = 240 + 13 = 253.
        device.tap(GameView2.centerX - (10 * (keyWidth + gap) - 2 * gap) / 2 + keyWidth / 2,
                GameView2.screenHeight / 2 + keyWidth / 2);
        device.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("ZEQ", GameView2.playerName);
        // Item 2, then avatar 2, makes playerId 2.
        choose(device, 2);
        choose(device, 2);
        assertEquals(2, GameView2.playerId);
        // choose 3 is the submit, as in the empty-name test, and choose 0 then fetches the
        // ranking.
        choose(device, 3);
        choose(device, 0);
        waitForRecords();
        assertEquals("ZEQ", GameView2.playerLabels[0][0]);
        assertEquals(2, GameView2.playerAvatarIds[0][0]);
        assertEquals(77, GameView2.playerStats[0][0]);
    }

    @Test
    public void aScoreWithAnEmptyNameIsRefusedAndNotRanked() throws Exception {
        prefs("record_data").edit().putInt("i0", 50).commit();
        device = toMainMenu();
        openOnline();
        choose(device, 3);
        // Waits on RaltaTor.isReady, the same wait used for a failed fetch, before fetching.
        waitFor(device, "the submit", () -> app.raltator.RaltaTor.isReady());
        choose(device, 0);
        waitForRecords();
        // The server's ranking is asked directly, so this check does not depend on what the game
        // shows.
        assertFalse(rankings().contains("\"score\":50"));
        assertEquals("nobody ranked", -1, GameView2.playerStats[0][0]);
    }

    @Test
    public void aFailedFetchKeepsTheCache() throws Exception {
        // A cached entry, OLD with 5, under the keys the records screen is expected to read.
        prefs("record_data").edit().putString("s0_0", "OLD").putInt("i0_0", 5).commit();
        device = toMainMenu();
        openOnline();
        // Stopping the server makes the fetch fail.
        server.stop();
        choose(device, 0);
        waitFor(device, "the failure", () -> app.raltator.RaltaTor.isReady());
        // After the failure the game stays on ONLINE with the cached entry instead of moving to
        // records.
        device.waitMs(300);
        assertEquals(GameView2.LEVEL_ONLINE, GameView2.levelState);
        assertEquals("OLD", GameView2.playerLabels[0][0]);
        assertEquals(5, GameView2.playerStats[0][0]);
    }
}
