/*
 * Runs the game's front end once per frame. update reads the clock and, on the first frame, loads
 * the string table and asks for the splash screen. It then either lets a running transition take
 * the whole frame or hands the frame to the current screen's update. render clears the screen and
 * draws the current screen, then any exit or quit confirmation, then the transition curtain on
 * top. Every screen change goes through requestScreen and then changeTo, which runs once, on the
 * covered LOADING frame. The menus of screen 5 and the in-game pause menu share one Menu2 and one
 * choose dispatcher, and yes/no dialogs read their input through answer.
 */
package com.renrolia.zombiesrevolution;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;

import com.renrolia.font.FontManager;
import com.renrolia.font.Keyboard;
import com.renrolia.font.Menu2;
import com.renrolia.font.TextLines;
import com.renrolia.font.TextPanel;

import app.raltator.Listener;
import app.raltator.RaltaTor;

import compat.midp.graphics.Graphics;
import compat.midp.graphics.Image;

/**
 * The game object that GameThread drives every frame: the clock, the input wrappers over GameView,
 * the screens of ScreenManager (1 logo and splash, 3 sound question, 5 menus, 7 a game session run
 * by GameManager) changed through the TransitionState2 phases, the menus, overlays and dialogs, the
 * string table of the chosen language, the prefs and the music of each screen. Its state is static
 * because the other classes read it that way.
 */
public final class GameView2 implements Listener {

    /* Screens and states */
    public static int pendingScreen;            // the screen shown; 0 before the first
    /**
     * requestScreen sets this before a transition starts, and changeTo reads it on the LOADING
     * frame. A second request made while the curtain is still closing therefore changes the target
     * instead of queueing a second change.
     */
    public static int screenId;                 // the screen the last transition went to
    /**
     * Written by changeTo just before pendingScreen changes, so it holds the screen shown before
     * the latest change.
     */
    public static int previousScreen;
    /**
     * Incremented once per update call, including the frames that a transition takes over.
     */
    public static int frameCounter;
    public static int levelState;               // the sub-screen of screen 5, one of LEVEL_*
    public static int subState = 1;             // 0 while a game runs (ScreenManager sets it)
    public static int gameState;                // read by TextPanel
    public static boolean showTitle;            // the in-game menu is shown
    public static boolean restartMusic;
    /**
     * updateGame reads this on the next game frame, clears it and turns it into showTitle, which
     * opens the pause menu.
     */
    public static boolean pauseRequested;
    /**
     * updateSplash measures each splash stage's time from this value and resets it when the second
     * stage begins.
     */
    public static long lastTapMillis;
    public static int menuIndex;
    public static int gameMode;                 // the game mode chosen in the mode menu
    public static GameManager session;          // the running game
    /**
     * updateMenus copies menu's state into it every frame on screen 5. The reference is final but
     * its fields change.
     */
    public static final MenuState gameMenu = new MenuState();
    public static int[] menuSlots = {0, 1, 2, 3, 4, 5, 6, 7};
    public static int overlayType = -1;         // 0 exit, 4 message backdrop, 5 new record
    /**
     * Holds the scrollable text of the help and about pages and of the pause menu's help. At most
     * one exists: releaseOverlay frees it before another is made and whenever a level opens.
     */
    public static TextPanel overlayPanel;
    /**
     * Starts at OPENING with transitionTick already at its maximum, so the first frame is
     * uncovered and the first requestScreen can start closing at once.
     */
    public static TransitionState2 transitionPhase = TransitionState2.OPENING;

    /* The end of a game, as GameManager hands it over */
    public static int currentBoard;
    /**
     * startFade and prepareSubmit compare this with playerScores[currentBoard] to tell whether the
     * game just ended set a new best.
     */
    public static int lastScore;
    public static boolean highscoreEntry;
    public static int highscoreEntryY;
    /**
     * Set on every name-entry frame of screen 7, after playerName has been copied from the buffer.
     */
    public static boolean nameConfirmed;
    public static boolean onlineEnabled = true;

    /* Geometry and clock; setScreen sets them again on the first frame */
    public static int screenWidth = GameView.screenWidth;
    public static int screenHeight = GameView.screenHeight;
    /**
     * Computed once from the starting width. setScreen computes it again with the left offset
     * added.
     */
    public static int centerX = screenWidth / 2;
    public static int centerY = screenHeight / 2;
    /**
     * The vertical centre line of in-game messages. drawBackdrop draws its band from one line
     * above it to one line below it.
     */
    public static int textBaseY = centerY;
    /**
     * This and currentTime are both set from one System.currentTimeMillis call at the start of
     * every update.
     */
    public static long nowMillis;
    public static long currentTime;
    public static long messageStartMillis;

    /* Fonts, text and options */
    public static FontManager fontRenderer;
    /**
     * Null means no table is loaded. The constructor clears it, and update then reloads it and
     * restarts at the splash screen.
     */
    public static TextLines stringTable;
    /**
     * An index into LANGUAGE_FILES. The language option cycles it modulo the table length.
     */
    public static int languageIndex;
    public static boolean soundEnabled;         // the sound option
    public static boolean touchDown;            // touch mode: the device has a touchscreen
    public static boolean leftSoftKeyTapped;
    public static boolean rightSoftKeyTapped;
    public static int arrowMargin = 4;
    public static boolean expandPanels;
    public static int highlightColor = 0xFFF3B0;
    /**
     * drawSelection reads these colours from the outside ring inwards, so three entries give a
     * border three pixels thick.
     */
    public static int[] selectionFrame = {0x000000, 0xFFE23B, 0x000000};

    /* Player and records, saved in "record_data" */
    public static String playerName = "";
    /**
     * The avatar index into faces. Menu item 36 cycles it from 0 to 17.
     */
    public static int playerId;
    /**
     * The local best score for each mode, indexed by currentBoard.
     */
    public static int[] playerScores = new int[4];
    /**
     * The name of each mode's best holder. startFade stores it when a game sets the best.
     */
    public static String[] playerNames = {"", "", "", ""};
    /**
     * The online top three of each mode, filled from RaltaTor by finishOnlineTask. A score of 0
     * marks an empty slot in drawRecords.
     */
    public static int[][] playerStats = new int[4][3];
    public static String[][] playerLabels = {{"", "", ""}, {"", "", ""}, {"", "", ""}, {"", "", ""}};
    /**
     * Holds -1 when an entry has no avatar or its text did not parse; drawFace draws nothing for
     * -1.
     */
    public static int[][] playerAvatarIds = {{-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}, {-1, -1, -1}};

    /* Images loaded by ScreenManager */
    public static Image titleImage, splashImage, cloudImage, backImage, exitImage, okImage, faceImage1,
            faceImage2, pupilImage, deleteImage, refreshImage, backgroundImage, flashImage, cloudImage1,
            cloudImage2, titleBoneImage, achievementTitleImage, noAchievementTitleImage, tombstoneImage,
            tombstoneSelectImage, achievementZombieImage, tombstoneElectro1, tombstoneElectro2, fumeImage,
            faceMocoImage, wormQuestionImage, holeMocoImage, fissureImage, menuArrowsUpImage, menuHandImage,
            tombstoneAvatarImage, dirtImage1, dirtImage2, dirtImage3, menuZombieHands, menuZombieHead,
            vultureHandImage, scytheImage, tornImage, pauseImage, pointsHandImage, mocoProgressImage,
            brainComboImage, deathImage, finalDropsImage, dropImage, drummerImage, drumImage2, drumImage1,
            zombieScoreImage, scoreBoardImage;
    public static double tornRepeats;
    public static Bitmap backgroundBitmap;
    public static Canvas backBuffer;
    /* The game's HUD, taken from the screen 7 images when a game starts */
    public static Image topBarImage, sideBarImage, timerIcon, comboPanel, ribbonImage, ribbonGlow,
            marqueeStart, marqueeTick, marqueeEnd;
    /* Image caches a game session empties on release; nothing else fills them */
    public static Image[] cacheA = {}, cacheB = {}, cacheC = {}, cacheD = {}, cacheE = {};

    /** What GameView and ActivityMain read of the menu: state 1 while it takes input. */
    public static final class MenuState {
        /**
         * Set to 1 while the menu takes input and 0 while an overlay is open. menuState holds
         * menu's Menu2 type and menuIndex its selected item.
         */
        public int state;
        public int menuState;
        public int menuIndex;
    }

    /* Sub-screens of screen 5 */
    static final int LEVEL_MAIN = 0, LEVEL_MODES = 1, LEVEL_OPTIONS = 2, LEVEL_MORE = 3, LEVEL_ONLINE = 4,
            LEVEL_ACHIEVEMENTS = 5, LEVEL_RECORDS = 6, LEVEL_HELP = 7, LEVEL_ABOUT = 8, LEVEL_NAME = 9;
    /* Menu2 type and parent of each level */
    private static final int[] LEVEL_MENUS = {0, 2, 3, 6, 4, 7, 7, 7, 7, 7};
    /**
     * The level that back climbs to; -1 marks the main level, where back opens the exit overlay
     * instead. For example, name (9) goes back to online (4), online goes back to more (3), and
     * more goes back to main (0).
     */
    private static final int[] LEVEL_PARENTS = {-1, 0, 0, 0, 3, 0, 3, 3, 3, 4};
    /* String table resource per languageIndex: en, es, pt-BR, fr, de, it, pt, pl */
    private static final String[] LANGUAGE_FILES = {"lang_en", "lang_es", "lang_br", "lang_fr", "lang_de",
            "lang_it", "lang_pt", "lang_pl"};
    /**
     * The number of frames the curtain takes to close, and again to open. With one frame each for
     * ZOOM_OUT, LOADING and ZOOM_IN, a screen change blocks input for 11 frames before the opening
     * starts.
     */
    private static final int TRANSITION_STEPS = 8;
    /**
     * How long each splash stage stays on screen without a tap or a key.
     */
    private static final int SPLASH_MILLIS = 1500;
    /**
     * type drops any character beyond this length.
     */
    private static final int NAME_LENGTH = 10;
    /**
     * The values of onlineTask; 0 means no request is pending.
     */
    private static final int FETCH = 1, SUBMIT = 2;

    /**
     * Created on the first change to screen 5 and kept from then on. The in-game pause menu reuses
     * this same instance.
     */
    private static Menu2 menu;
    /**
     * openKeyboard builds it at the current screen size, and handleKeyInput builds it on demand if
     * it is null. startFade drops it, so the next name entry gets a new one.
     */
    private static Keyboard keyboard;
    /**
     * The working copy of the name while the keyboard is open. On screen 5 it reaches playerName
     * only on confirm; on screen 7 it is copied every frame.
     */
    private static StringBuffer nameBuffer = new StringBuffer();
    /**
     * True from a touch-down that landed on a key until that touch is released. A release
     * therefore types a key only when the press also began on a key.
     */
    private static boolean keyTouch;
    /**
     * Kept from 0 to TRANSITION_STEPS. During CLOSING it counts how far the curtain has come down,
     * and during OPENING how far it has gone back up.
     */
    private static int transitionTick = TRANSITION_STEPS;
    /**
     * tickBlink advances it from name entry and the end-of-game prompt. blinkTick / 8 % 2 flips
     * every 8 ticks, which drives every blink in this class.
     */
    private static int blinkTick;
    /**
     * 0 while the title image shows and 1 while the splash image shows.
     */
    private static int splashStage;
    private static int dialogId = -1;           // 5: quit the running game?
    private static int pauseLevel;              // 0 pause menu, 1 its options, 2 its help
    /**
     * Marks that the pause menu has been set up, so its menu type is set and the music paused once
     * per pause instead of every frame.
     */
    private static boolean pauseMenuOpen;
    private static boolean fading;              // the game is over and screen 7 is closing
    /**
     * drawMenus and drawGame set this while drawing, and tappedItem reads it on the next update.
     * Taps therefore hit the items where they were last drawn.
     */
    private static int menuTop;
    /**
     * The touch Y at the previous scrollText call, used to turn a drag into a scroll distance.
     */
    private static float lastDragY;
    /**
     * Wrapped into 0 to COUNT-1 on every move, so it can always index the achievement arrays.
     */
    private static int achievementCursor;
    /**
     * Marks which achievements carry the "new" label during the current visit to the achievements
     * page.
     */
    private static boolean[] shownNew = new boolean[Achievements.COUNT];
    /**
     * Avatar images for ids 0 to 17, filled on first use by drawFace.
     */
    private static Image[] faces = new Image[18];
    private static int onlineTask;
    /**
     * The string id shown under the menu after a request: 49 after a submit, 48 when a fetch did
     * not complete, -1 for none. Opening any level clears it.
     */
    private static int statusLine = -1;
    /**
     * Written from RaltaTor's threads and read on the game thread, hence volatile. startOnlineTask
     * clears onlineBusy, and choose clears fetched before a fetch.
     */
    private static volatile boolean fetched;
    private static volatile boolean onlineBusy;

    public GameView2() {
        // A new activity starts at the logo; the renderer is rebuilt over the new surface.
        pendingScreen = 0;
        stringTable = null;
        GameView.renderer = null;
        // The calls in this class save group 1 after option and achievement changes and group 2
        // after name, avatar and record changes. All three groups are loaded here before any
        // screen runs.
        ActivityMain.instance.loadPrefs(0);
        ActivityMain.instance.loadPrefs(1);
        ActivityMain.instance.loadPrefs(2);
    }

    /* ========== Listener (called on RaltaTor's threads) ========== */

    public void onShow() {
        onlineBusy = true;
    }

    public void onDismiss() {
        // Marks that fetched results have come in. finishOnlineTask copies the rankings only if
        // this was set after the fetch started.
        fetched = true;
    }

    public void onHide() {
        onlineBusy = true;
    }

    /* ========== Frame ========== */

    final void updateTouchMode() {
        // Any touchscreen type other than TOUCHSCREEN_NOTOUCH counts as a touch device.
        touchDown = ActivityMain.touchscreenType != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /**
     * Takes the edges of the drawable rectangle. For example, left 0, top 0, right 480 and bottom
     * 800 give a size of 480×800 and a centre of (240, 400). textBaseY follows centerY so in-game
     * messages stay centred.
     */
    static void setScreen(int left, int top, int right, int bottom) {
        screenWidth = right - left;
        screenHeight = bottom - top;
        centerX = left + screenWidth / 2;
        centerY = top + screenHeight / 2;
        textBaseY = centerY;
    }

    public final void update() {
        nowMillis = currentTime = System.currentTimeMillis();
        ++frameCounter;
        // The first frame after construction finds no table. requestScreen(1) is accepted there
        // because the transition starts out in OPENING.
        if (stringTable == null) {
            loadStrings();
            requestScreen(1);
        }
        // The message backdrop (4) lasts only the frame GameManager draws it in.
        if (overlayType == 4) {
            overlayType = -1;
        }
        // In any phase other than OPENING the frame ends here, so no screen reads input while the
        // curtain moves or the screen changes.
        if (stepTransition()) {
            return;
        }
        // pendingScreen is 0 before the first change and matches no case, so nothing runs.
        switch (pendingScreen) {
            case 1:
                updateSplash();
                break;
            case 3:
                updateSoundQuestion();
                break;
            case 5:
                updateMenus();
                break;
            case 7:
                updateGame();
                break;
        }
    }

    public final void render(Graphics g) {
        // Alpha, scale and clip are reset each frame so that settings left by the previous frame's
        // drawing do not carry over. The clear colour shows wherever a screen draws nothing.
        g.setAlpha(255);
        g.setScale(1f, 1f);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x101018);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (pendingScreen) {
            case 1:
                drawImageCentered(g, splashStage == 0 ? titleImage : splashImage, centerX, centerY);
                break;
            case 3:
                drawSoundQuestion(g);
                break;
            case 5:
                drawMenus(g);
                break;
            case 7:
                drawGame(g);
                break;
        }
        if (overlayType == 0) {
            drawConfirm(g, 40);
        } else if (dialogId == 5) {
            drawConfirm(g, 41);
        }
        drawTransition(g);
    }

    /* ========== Screens and transitions ========== */

    /**
     * Starts the transition to a screen: CLOSING covers the screen, LOADING changes it, and OPENING
     * uncovers it and then stays while the screen runs.
     */
    static void requestScreen(int screen) {
        // The target is stored even in the middle of a transition. A request made after LOADING,
        // during ZOOM_IN, changes screenId but starts no new transition.
        screenId = screen;
        if (transitionPhase == TransitionState2.OPENING) {
            transitionPhase = TransitionState2.CLOSING;
            transitionTick = 0;
        }
    }

    /** Advances the transition; true while it keeps the screen from taking input. */
    private static boolean stepTransition() {
        // Frame by frame: CLOSING counts transitionTick from 1 to 8, then ZOOM_OUT, LOADING (where
        // changeTo swaps the screen) and ZOOM_IN take one frame each. OPENING then counts back up
        // to 8 while the new screen already runs.
        switch (transitionPhase) {
            case CLOSING:
                if (++transitionTick >= TRANSITION_STEPS) {
                    transitionPhase = TransitionState2.ZOOM_OUT;
                }
                return true;
            case ZOOM_OUT:
                transitionPhase = TransitionState2.LOADING;
                return true;
            case LOADING:
                changeTo(screenId);
                transitionPhase = TransitionState2.ZOOM_IN;
                return true;
            case ZOOM_IN:
                transitionPhase = TransitionState2.OPENING;
                transitionTick = 0;
                return true;
            default:
                // In OPENING the tick rises to TRANSITION_STEPS and stays there, and
                // drawTransition reads that value as fully open.
                if (transitionTick < TRANSITION_STEPS) {
                    ++transitionTick;
                }
                return false;
        }
    }

    private static void changeTo(int screen) {
        // Recorded before pendingScreen is overwritten below.
        previousScreen = pendingScreen;
        GameView.resetKeys();
        // ScreenManager switches first, so the images it loads for the new screen exist before the
        // setup below, which reads them (the HUD of screen 7, for example).
        ScreenManager.changeScreen(screen);
        pendingScreen = screen;
        switch (screen) {
            case 1:
                splashStage = 0;
                break;
            case 5:
                // Returning to the menus clears everything a game left behind: subState goes back
                // to 1, the pause title and quit dialog are cleared, and the session is dropped.
                subState = 1;
                showTitle = false;
                dialogId = -1;
                session = null;
                if (menu == null) {
                    menu = new Menu2();
                }
                openLevel(LEVEL_MAIN);
                SndManager.playMusic(0, true);
                break;
            case 7:
                // Each HUD name takes the reference of one screen 7 image, so this pairing decides
                // what the game's bars, timer, combo panel, ribbon and marquee show.
                topBarImage = finalDropsImage;
                sideBarImage = pointsHandImage;
                timerIcon = mocoProgressImage;
                comboPanel = brainComboImage;
                ribbonImage = scoreBoardImage;
                ribbonGlow = zombieScoreImage;
                marqueeStart = drummerImage;
                marqueeTick = drumImage2;
                marqueeEnd = drumImage1;
                // Every game starts unpaused, with no pause menu set up and no fade, whatever
                // state the previous game left.
                showTitle = false;
                pauseMenuOpen = false;
                fading = false;
                dialogId = -1;
                // resumeGame starts the music of the chosen mode.
                if (GameView.getGameThread() != null) {
                    GameView.getGameThread().resumeGame();
                }
                break;
        }
    }

    private static void drawTransition(Graphics g) {
        // The curtain height h grows as screenHeight*tick/8 during CLOSING, covers the whole
        // screen in the three middle phases, and shrinks again during OPENING. With screenHeight
        // 800 and tick 2, closing gives 200 and opening gives 600.
        int h = 0;
        if (transitionPhase == TransitionState2.CLOSING) {
            h = screenHeight * transitionTick / TRANSITION_STEPS;
        } else if (transitionPhase != TransitionState2.OPENING) {
            h = screenHeight;
        } else if (transitionTick < TRANSITION_STEPS) {
            h = screenHeight * (TRANSITION_STEPS - transitionTick) / TRANSITION_STEPS;
        }
        if (h > 0) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, h);
            if (tornImage != null) {
                // The torn edge is tiled along the bottom of the curtain, with its lower edge at
                // h.
                for (int x = 0; x < screenWidth; x += tornImage.getWidth()) {
                    g.drawImage(tornImage, x, h - tornImage.getHeight());
                }
            }
        }
    }

    private static void updateSplash() {
        // A tap, any key, or SPLASH_MILLIS passing advances the splash. Stage 0 switches to the
        // second image and restarts the timer; stage 1 asks for the sound question.
        boolean skip = GameView.checkTouchTap(true, false) || GameView.keyMask != 0;
        GameView.resetKeys();
        if (skip || nowMillis - lastTapMillis > SPLASH_MILLIS) {
            if (splashStage == 0) {
                splashStage = 1;
                lastTapMillis = nowMillis;
            } else {
                requestScreen(3);
            }
        }
    }

    private static void updateSoundQuestion() {
        // Keys 4 and 5 or the bottom-left button answer yes; key 6 or the bottom-right button
        // answers no. Either answer sets the option and SndManager's flag, then moves on to the
        // menus, where changeTo starts the menu music.
        boolean yes = isKeyDown((byte) 4) || isKeyDown((byte) 5) || isPressed(0);
        if (yes || isKeyDown((byte) 6) || isPressed(1)) {
            soundEnabled = yes;
            SndManager.soundEnabled = yes;
            requestScreen(5);
        }
    }

    private static void drawSoundQuestion(Graphics g) {
        drawImageCentered(g, cloudImage, centerX, screenHeight / 3);
        FontManager.setFont(1);
        fontRenderer.drawTextWithFlags(g, stringTable.getLine(42), centerX, screenHeight / 3, 1, screenWidth * 4 / 5);
        drawButtons(g, okImage, 34, backImage, 35);
    }

    /* ========== Screen 5: menus ========== */

    private static void openLevel(int level) {
        // Sets the Menu2 type from LEVEL_MENUS and clears any text panel and status line. The
        // per-level setup follows.
        levelState = level;
        menu.setMenuType(LEVEL_MENUS[level]);
        releaseOverlay();
        statusLine = -1;
        switch (level) {
            case LEVEL_ACHIEVEMENTS:
                // New ones stay marked during this visit; from now on they count as seen.
                for (int i = 0; i < Achievements.COUNT; i++) {
                    shownNew[i] = Achievements.unlocked[i] && !Achievements.viewed[i];
                    Achievements.viewed[i] = Achievements.unlocked[i];
                }
                // Saved with the options group at once, so the viewed flags survive a restart.
                ActivityMain.instance.savePrefs(1);
                break;
            case LEVEL_HELP:
                openText(stringTable.getLine(98));
                break;
            case LEVEL_ABOUT:
                openText(stringTable.getLine(106) + "\\n\\n" + stringTable.getLine(99) + " " + ActivityMain.versionName);
                break;
            case LEVEL_NAME:
                openKeyboard();
                break;
        }
    }

    private static void back() {
        // Back on the main level asks whether to exit; on any other level it climbs one step by
        // LEVEL_PARENTS.
        if (levelState == LEVEL_MAIN) {
            openOverlay(0);
        } else {
            openLevel(LEVEL_PARENTS[levelState]);
        }
    }

    private static void updateMenus() {
        // The checks below run in order: an open exit overlay takes all input first, then name
        // entry, then a finished online request, and only then normal menu input.
        gameMenu.state = overlayType == -1 ? 1 : 0;
        gameMenu.menuState = menu.menuType;
        gameMenu.menuIndex = menu.selectedIndex;
        if (overlayType == 0) {
            int answer = answer();
            // Yes finishes the activity through a Runnable posted to the UI thread. Either answer
            // closes the overlay; without an answer it stays open on later frames.
            if (answer > 0) {
                ActivityMain.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        ActivityMain.instance.finish();
                    }
                });
            }
            if (answer != 0) {
                resetOverlay();
            }
            return;
        }
        if (levelState == LEVEL_NAME) {
            handleKeyInput();
            // Confirm commits the trimmed buffer and saves it. Back leaves playerName unchanged,
            // and both return to the online level.
            if (isKeyDown((byte) 5) || isPressed(0)) {
                playerName = nameBuffer.toString().trim();
                ActivityMain.instance.savePrefs(2);
                openLevel(LEVEL_ONLINE);
            } else if (isKeyDown((byte) 6) || isPressed(1)) {
                openLevel(LEVEL_ONLINE);
            }
            return;
        }
        // A pending request is finished only once RaltaTor reports it is ready; until then
        // drawMenus keeps showing its progress.
        if (levelState == LEVEL_ONLINE && onlineTask != 0 && RaltaTor.isReady()) {
            finishOnlineTask();
        }
        if (levelState == LEVEL_ACHIEVEMENTS) {
            moveAchievementCursor();
        }
        takeMenuInput();
    }

    /**
     * The D-pad moves the selection, or scrolls the text shown; a tap on an item or select picks it,
     * and back (the key or the bottom-right button) does what a BACK item does.
     */
    private static void takeMenuInput() {
        // While a text panel is open, up and down scroll it instead of moving the selection, but
        // taps and select still reach the menu beneath it.
        if (overlayPanel != null) {
            scrollText();
        } else if (isKeyDown((byte) 0)) {
            menu.moveSelection(0);
        } else if (isKeyDown((byte) 1)) {
            menu.moveSelection(1);
        }
        // A tap wins over keys in the same frame. The tapped item is first scrolled into view and
        // then chosen.
        int tapped = tappedItem();
        if (tapped >= 0) {
            menu.scrollTo(tapped);
            choose(menu.itemIds[tapped]);
        } else if (isKeyDown((byte) 4) || isKeyDown((byte) 5)) {
            choose(menu.itemIds[menu.selectedIndex]);
        } else if (isKeyDown((byte) 6) || isPressed(1)) {
            // 32 is a BACK id, so back goes through choose's default case and ends in back or
            // pauseBack, depending on the screen.
            choose(32);
        }
    }

    /** The menu item under a new touch, or -1. Items are one font-0 line each from menuTop. */
    private static int tappedItem() {
        // Font 0 is set first because the line height depends on the current font. With menuTop
        // 320 and 40-pixel lines, a touch at y 370 hits row 1, so the item at firstVisible + 1 is
        // returned.
        FontManager.setFont(0);
        int lineHeight = FontManager.getLineHeight();
        for (int i = 0; i < menu.visibleCount; i++) {
            int y = menuTop + i * lineHeight;
            if (isTouchInRect(0, y, screenWidth, y + lineHeight, true, false)) {
                return menu.firstVisible + i;
            }
        }
        return -1;
    }

    /** Carries out a menu item of screen 5 or of the in-game menu. */
    private static void choose(int id) {
        // Ids 1 to 7 and 35 open menu levels, 20 to 23 start a game, 25 to 27 toggle options, and
        // 30, 31, 33 and 36 are online actions. Ids 10 to 14 belong to the pause menu, and any
        // other id acts as BACK.
        switch (id) {
            case 1:
                openLevel(LEVEL_MODES);
                break;
            case 3:
                openLevel(LEVEL_OPTIONS);
                break;
            case 35:
                openLevel(LEVEL_ACHIEVEMENTS);
                break;
            case 4:
                openLevel(LEVEL_MORE);
                break;
            case 2:
                openLevel(LEVEL_RECORDS);
                break;
            case 5:
                openLevel(LEVEL_ONLINE);
                break;
            case 6:
                openLevel(LEVEL_HELP);
                break;
            case 7:
                openLevel(LEVEL_ABOUT);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                // The offset from 20 picks the mode; for example, id 22 gives mode and board 2.
                // The game itself is set up by the change to screen 7.
                gameMode = id - 20;
                currentBoard = id - 20;
                requestScreen(7);
                break;
            case 25:
                soundEnabled = !soundEnabled;
                SndManager.soundEnabled = soundEnabled;
                // Turning sound off stops the music at once. Turning it on restarts the menu music
                // only on screen 5, because in a game the music starts again with resumeGame.
                if (!soundEnabled) {
                    SndManager.stopMusic();
                } else if (pendingScreen == 5) {
                    SndManager.playMusic(0, true);
                }
                optionChanged();
                break;
            case 26:
                GameView.vibrationEnabled = !GameView.vibrationEnabled;
                optionChanged();
                break;
            case 27:
                // With eight files, index 7 wraps to 0. The table is reloaded at once, and
                // optionChanged refreshes the labels in the new language.
                languageIndex = (languageIndex + 1) % LANGUAGE_FILES.length;
                loadStrings();
                optionChanged();
                break;
            case 30:
                // fetched is cleared before the task starts, so only an onDismiss that arrives
                // after this point counts as a completed fetch.
                RaltaTor.requestTables();
                RaltaTor.setResultsFlag();
                RaltaTor.setCurrentPositionOff();
                fetched = false;
                startOnlineTask(FETCH);
                RaltaTor.fetchScores();
                break;
            case 31:
                openLevel(LEVEL_NAME);
                break;
            case 36:
                // Cycles through the 18 faces, wrapping 17 back to 0, and saves the choice with
                // the player group.
                playerId = (playerId + 1) % faces.length;
                ActivityMain.instance.savePrefs(2);
                break;
            case 33:
                // The name, avatar and bests are handed over first, so the submit call sends
                // current values.
                prepareSubmit();
                startOnlineTask(SUBMIT);
                RaltaTor.submitScore();
                break;
            case 10:
                resumeGame();
                break;
            case 11:
                // The pause menu's options and help switch the shared Menu2 without leaving screen
                // 7. pauseLevel records where back should return to.
                pauseLevel = 1;
                menu.setMenuType(5);
                break;
            case 12:
                pauseLevel = 2;
                menu.setMenuType(7);
                openText(stringTable.getLine(98));
                break;
            case 14:
                // Only raises the quit dialog; updateGame and render act on it over the following
                // frames.
                dialogId = 5;
                break;
            default:
                // 32 and 34: BACK
                if (pendingScreen == 7) {
                    pauseBack();
                } else {
                    back();
                }
                break;
        }
    }

    private static void optionChanged() {
        menu.refreshLabels();
        ActivityMain.instance.savePrefs(1);
    }

    private static void loadStrings() {
        // Replaces the whole table. Every draw reads its lines through stringTable, so the new
        // language shows from the next frame.
        stringTable = new TextLines(LANGUAGE_FILES[languageIndex]);
    }

    private static void openText(String text) {
        releaseOverlay();
        FontManager.setFont(0);
        // The panel spans from a sixth of the height down to two font-0 lines above the button
        // margin, across four fifths of the width. On an 800-pixel screen with a 60-pixel margin
        // and 40-pixel lines, it starts at y 133 and is 527 high.
        int bottom = screenHeight - GameView.buttonMargin - FontManager.getLineHeight() * 2;
        FontManager.setFont(1);
        overlayPanel = new TextPanel(fontRenderer, screenWidth / 10, screenHeight / 6, screenWidth * 4 / 5,
                bottom - screenHeight / 6, 4);
        overlayPanel.markDone();
        overlayPanel.append(text);
    }

    private static void scrollText() {
        // Key 1 scrolls in direction 0 and key 0 in direction 1, one font-1 line per press. A drag
        // scrolls by the distance moved since the previous frame; a move from y 300 to 280 gives
        // dy -20 and scrolls 20 in direction 0.
        FontManager.setFont(1);
        int step = FontManager.getLineHeight();
        if (isKeyDown((byte) 1)) {
            overlayPanel.scroll(0, step);
        } else if (isKeyDown((byte) 0)) {
            overlayPanel.scroll(1, step);
        } else if (GameView.touchState == 2) {
            int dy = (int) (GameView.touchY - lastDragY);
            overlayPanel.scroll(dy < 0 ? 0 : 1, Math.abs(dy));
        }
        // Updated every frame whether or not a touch is held, so the next drag measures from the
        // last known position.
        lastDragY = GameView.touchY;
    }

    private static void moveAchievementCursor() {
        // Left and right step by one item, up and down by a row, and the sum wraps into range. If
        // COUNT were 20 with four columns, left from 0 gives 19 and up from 2 gives -2, which
        // wraps to 18.
        int columns = achievementColumns();
        if (isKeyDown((byte) 2)) {
            --achievementCursor;
        } else if (isKeyDown((byte) 3)) {
            ++achievementCursor;
        } else if (isKeyDown((byte) 0)) {
            achievementCursor -= columns;
        } else if (isKeyDown((byte) 1)) {
            achievementCursor += columns;
        }
        achievementCursor = (achievementCursor + Achievements.COUNT) % Achievements.COUNT;
        int cellW = screenWidth / columns;
        int cellH = achievementCellHeight();
        // The hit cells use the same grid as drawAchievements, so a tap selects the stone under
        // it; if several cells match, the last one in index order wins.
        for (int i = 0; i < Achievements.COUNT; i++) {
            int x = (i % columns) * cellW;
            int y = screenHeight / 7 + (i / columns) * cellH;
            if (isTouchInRect(x, y, x + cellW, y + cellH, true, false)) {
                achievementCursor = i;
            }
        }
    }

    private static int achievementColumns() {
        // screenSize 0 gets four columns; any other value gets five.
        return ActivityMain.screenSize == 0 ? 4 : 5;
    }

    private static int achievementCellHeight() {
        // The grid takes two fifths of the height, split over the number of rows needed. With five
        // columns and a COUNT of 12 there are 3 rows, so an 800-pixel screen gives cells 106 high.
        int rows = (Achievements.COUNT + achievementColumns() - 1) / achievementColumns();
        return screenHeight * 2 / 5 / rows;
    }

    private static void drawMenus(Graphics g) {
        // Draws the background and title first, then the level's own content, then the menu, the
        // online status and the exit or back button. Name entry draws its own buttons and returns
        // early.
        drawImage(g, backgroundImage, 0, 0);
        FontManager.setFont(0);
        int lineHeight = FontManager.getLineHeight();
        drawImageCentered(g, titleBoneImage, centerX, screenHeight / 14);
        if (levelState == LEVEL_MAIN) {
            fontRenderer.drawTextSimple(g, stringTable.getLine(9), centerX, screenHeight / 14 - lineHeight);
            fontRenderer.drawTextSimple(g, stringTable.getLine(10), centerX, screenHeight / 14);
            drawImageCentered(g, menuZombieHead, centerX, screenHeight * 5 / 6);
        } else {
            fontRenderer.drawTextSimple(g, stringTable.getLine(levelTitle()), centerX, screenHeight / 14 - lineHeight / 2);
        }
        menuTop = menuTopFor(lineHeight);
        switch (levelState) {
            case LEVEL_ACHIEVEMENTS:
                drawAchievements(g);
                break;
            case LEVEL_RECORDS:
                drawRecords(g);
                break;
            case LEVEL_HELP:
            case LEVEL_ABOUT:
                overlayPanel.draw(g);
                break;
            case LEVEL_ONLINE:
                drawProfile(g, menuTop - lineHeight * 3);
                break;
            case LEVEL_NAME:
                drawNameEntry(g, -1, 36, 32);
                return;
        }
        drawMenu(g);
        // RaltaTor's onShow/onHide tell that a request is under way; the outcome stays shown.
        int status = onlineTask == 0 ? statusLine : onlineBusy ? 47 : -1;
        if (status >= 0) {
            FontManager.setFont(1);
            fontRenderer.drawTextWithFlags(g, stringTable.getLine(status), centerX,
                    screenHeight - GameView.buttonMargin - lineHeight * 2, 1, screenWidth * 4 / 5);
        }
        // The main level shows exit and the others show back. Both answer to isPressed(1), which
        // takeMenuInput turns into BACK id 32.
        drawButtons(g, null, -1, levelState == LEVEL_MAIN ? exitImage : backImage, 32);
    }

    private static int menuTopFor(int lineHeight) {
        // Text pages (Menu2 type 7) put the first menu line just above the buttons. The online
        // level starts a line above mid-screen to leave room for the profile above it, and all
        // other levels start at two fifths of the height.
        if (LEVEL_MENUS[levelState] == 7) {
            return screenHeight - GameView.buttonMargin - lineHeight;
        }
        return levelState == LEVEL_ONLINE ? screenHeight / 2 - lineHeight : screenHeight * 2 / 5;
    }

    private static int levelTitle() {
        switch (levelState) {
            case LEVEL_MODES: return 1;
            case LEVEL_OPTIONS: return 2;
            case LEVEL_ACHIEVEMENTS: return 3;
            case LEVEL_MORE: return 4;
            case LEVEL_RECORDS: return 5;
            case LEVEL_ONLINE: return 6;
            case LEVEL_HELP: return 7;
            case LEVEL_ABOUT: return 8;
            default: return 30;
        }
    }

    /** Draws the current Menu2 at menuTop with the hand beside the selected item. */
    private static void drawMenu(Graphics g) {
        // drawItems returns the selected item's y. The hand goes left of the label, whose width is
        // capped at Constants.itemWidth, with a 4-pixel gap: centre 240, label 200, itemWidth 160
        // and a 30-pixel hand give x 126. No hand is drawn while the menu animates.
        FontManager.setFont(0);
        int selectedY = menu.drawItems(g, centerX, menuTop);
        if (!menu.animating && menuHandImage != null) {
            FontManager.setFont(0);
            int labelWidth = FontManager.textWidth(menu.itemLabels[menu.selectedIndex]);
            int handX = centerX - Math.min(labelWidth, Constants.itemWidth) / 2 - menuHandImage.getWidth() - 4;
            drawImage(g, menuHandImage, handX, selectedY);
        }
    }

    private static void drawAchievements(Graphics g) {
        int columns = achievementColumns();
        int cellW = screenWidth / columns;
        int cellH = achievementCellHeight();
        // Stones are scaled to fit their cells with a 4-pixel margin and are never enlarged; a
        // 120-pixel cell and a 150-pixel stone give 120/154, about 0.78. The selected achievement
        // uses the select stone, locked ones the plain stone, and unlocked ones alternate between
        // two electro frames every 8 blink ticks.
        float scale = Math.min(1f, Math.min((float) cellW / (tombstoneImage.getWidth() + 4),
                (float) cellH / (tombstoneImage.getHeight() + 4)));
        for (int i = 0; i < Achievements.COUNT; i++) {
            int x = (i % columns) * cellW + cellW / 2;
            int y = screenHeight / 7 + (i / columns) * cellH + cellH / 2;
            Image stone = i == achievementCursor ? tombstoneSelectImage
                    : !Achievements.unlocked[i] ? tombstoneImage
                    : blinkTick / 8 % 2 == 0 ? tombstoneElectro1 : tombstoneElectro2;
            g.setScale(scale, scale);
            g.drawImage(stone, x, y, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(Achievements.unlocked[i] ? achievementZombieImage : wormQuestionImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            if (shownNew[i]) {
                FontManager.setFont(0);
                fontRenderer.drawTextSimple(g, stringTable.getLine(102), x, y);
            }
            g.setScale(1f, 1f);
        }
        int y = screenHeight / 7 + cellH * ((Achievements.COUNT + columns - 1) / columns);
        boolean unlocked = Achievements.unlocked[achievementCursor];
        drawImageCentered(g, unlocked ? achievementTitleImage : noAchievementTitleImage, centerX, y + 8);
        FontManager.setFont(0);
        fontRenderer.drawTextSimple(g, stringTable.getLine(54 + achievementCursor).toUpperCase(), centerX, y);
        FontManager.setFont(1);
        y += FontManager.getLineHeight() * 2;
        y = fontRenderer.drawTextWithFlags(g, stringTable.getLine(76 + achievementCursor), centerX, y, 1, screenWidth * 9 / 10);
        FontManager.setFont(2);
        fontRenderer.drawTextSimple(g, stringTable.getLine(unlocked ? 108 : 103), centerX, y);
    }

    /** Per mode: its name with the local best and its holder, then the cached online top three. */
    private static void drawRecords(Graphics g) {
        FontManager.setFont(1);
        int lineHeight = FontManager.getLineHeight();
        // The area from a seventh of the height down to menuTop is split into four equal blocks,
        // one per mode. Each block has a header line, then three rank rows, each a quarter line
        // below a whole line, with the avatar at a sixth of the width.
        int blockHeight = (menuTop - screenHeight / 7) / 4;
        for (int mode = 0; mode < 4; mode++) {
            int top = screenHeight / 7 + mode * blockHeight;
            FontManager.setFont(2);
            String name = playerNames[mode].length() > 0 ? playerNames[mode] : stringTable.getLine(104);
            fontRenderer.drawTextSimple(g, stringTable.getLine(23 + mode) + ": " + formatScore(mode, playerScores[mode])
                    + "  " + name, centerX, top);
            FontManager.setFont(1);
            for (int k = 0; k < 3; k++) {
                int rowY = top + lineHeight * (k + 1) + lineHeight / 4;
                String entry = playerStats[mode][k] > 0 ? (k + 1) + ". " + playerLabels[mode][k] + "  "
                        + formatScore(mode, playerStats[mode][k]) : (k + 1) + ". " + stringTable.getLine(105);
                fontRenderer.drawTextSimple(g, entry, centerX, rowY);
                if (playerStats[mode][k] > 0) {
                    drawFace(g, playerAvatarIds[mode][k], screenWidth / 6, rowY + lineHeight / 2, lineHeight);
                }
            }
        }
    }

    /** Mode 1 ranks by seconds survived, shown as m:ss. */
    private static String formatScore(int mode, int score) {
        // In mode 1, a score of 125 gives 2:05; other modes print the plain number.
        if (mode != 1) {
            return "" + score;
        }
        int seconds = score % 60;
        return score / 60 + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /** The avatar: the face of creature type id, scaled to size and centred on x, y. */
    private static void drawFace(Graphics g, int id, int x, int y, int size) {
        // Ids outside 0 to 17, such as -1 for no avatar, draw nothing. A face that fails to load
        // stays null and is tried again on the next draw. The scale makes the longer side equal
        // size; a 64×48 face at size 32 draws at 0.5.
        if (id < 0 || id >= faces.length) {
            return;
        }
        if (faces[id] == null) {
            try {
                faces[id] = loadImage(Constants.spriteNames[id] + ".png");
            } catch (Exception e) {
                return;
            }
        }
        float scale = (float) size / Math.max(faces[id].getWidth(), faces[id].getHeight());
        g.setScale(scale, scale);
        g.drawImage(faces[id], x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.setScale(1f, 1f);
    }

    private static void drawProfile(Graphics g, int y) {
        int size = tombstoneAvatarImage.getHeight();
        drawImageCentered(g, tombstoneAvatarImage, centerX, y);
        drawFace(g, playerId, centerX, y, size * 2 / 3);
        FontManager.setFont(0);
        fontRenderer.drawTextSimple(g, playerName.length() > 0 ? playerName : stringTable.getLine(104), centerX,
                y + size / 2 + 4);
    }

    /* ========== Online rankings ========== */

    private static void startOnlineTask(int task) {
        // Clears onlineBusy so the busy line waits for RaltaTor's next onShow or onHide of this
        // request.
        onlineTask = task;
        onlineBusy = false;
    }

    private static void finishOnlineTask() {
        if (onlineTask == SUBMIT) {
            statusLine = 49;
        } else if (fetched) {
            for (int b = 0; b < 4; b++) {
                for (int k = 0; k < 3; k++) {
                    playerLabels[b][k] = RaltaTor.getPlayerName(b, k);
                    playerStats[b][k] = RaltaTor.getPlayerScore(b, k);
                    try {
                        // Avatars arrive as text; anything that is not an integer becomes -1,
                        // which drawFace skips.
                        playerAvatarIds[b][k] = Integer.parseInt(RaltaTor.getPlayerAvatar(b, k));
                    } catch (NumberFormatException e) {
                        playerAvatarIds[b][k] = -1;
                    }
                }
            }
            ActivityMain.instance.savePrefs(2);
            openLevel(LEVEL_RECORDS);
        } else {
            statusLine = 48;
        }
        onlineTask = 0;
    }

    /**
     * Hands RaltaTor the player's name, avatar and the four bests before a submit; a new record
     * of the game just ended counts for its board.
     */
    static void prepareSubmit() {
        // Works on a copy, so the stored bests stay unchanged. During a game, the score just ended
        // replaces the board's best only when it is higher: bests {500, 90, 0, 0} on board 0 with
        // lastScore 650 submit 650 for board 0.
        int[] best = playerScores.clone();
        if (pendingScreen == 7 && best[currentBoard] < lastScore) {
            best[currentBoard] = lastScore;
        }
        RaltaTor.setPlayerName(playerName);
        RaltaTor.setAvatar(String.valueOf(playerId));
        RaltaTor.setBestScore1(best[0]);
        RaltaTor.setBestScore2(best[1]);
        RaltaTor.setBestScore3(best[2]);
        RaltaTor.setBestScore4(best[3]);
    }

    /* ========== Name entry (online menu and new record) ========== */

    private static void openKeyboard() {
        // Starts from the current name and clears any pending typed character and touch state.
        // keyWidth is a twelfth of the width (40 on a 480-wide screen), and the next argument is
        // five quarters of it, 50.
        nameBuffer = new StringBuffer(playerName);
        GameView.lastChar = 0;
        keyTouch = false;
        FontManager.setFont(0);
        int keyWidth = screenWidth / 12;
        keyboard = new Keyboard(fontRenderer, FontManager.fonts[0], screenHeight / 2, keyWidth, keyWidth * 5 / 4,
                screenWidth / 64);
    }

    /** Name entry, every frame: typed letters, the touch keyboard and the delete key. */
    static void handleKeyInput() {
        // A typed letter or space is taken once and then cleared. A tap on the delete area removes
        // the last character. Otherwise, touchState 0 on a key sets keyTouch, and touchState 1
        // types the key only if releaseKey accepts the release point.
        if (keyboard == null) {
            openKeyboard();
        }
        char c = GameView.lastChar;
        GameView.lastChar = 0;
        if (Character.isLetter(c) || c == ' ') {
            type(Character.toUpperCase(c));
        }
        // The delete area is a box a quarter of the width wide and a tenth of the height tall,
        // centred where drawNameEntry draws the delete image.
        int deleteX = centerX + screenWidth / 3;
        int deleteY = screenHeight * 2 / 5;
        if (isTouchInRect(deleteX - screenWidth / 8, deleteY - screenHeight / 20, deleteX + screenWidth / 8,
                deleteY + screenHeight / 20, true, false)) {
            if (nameBuffer.length() > 0) {
                nameBuffer.setLength(nameBuffer.length() - 1);
            }
        } else if (GameView.touchState == 0 && !keyTouch) {
            keyTouch = keyboard.pickKey((int) GameView.touchX, (int) GameView.touchY);
        } else if (GameView.touchState == 1 && keyTouch) {
            keyTouch = false;
            if (keyboard.releaseKey((int) GameView.touchX, (int) GameView.touchY)) {
                type(keyboard.takeChar().charAt(0));
            }
        }
        // On screen 7, playerName follows the buffer every frame and nameConfirmed is set, so the
        // name is current whenever the game reads it.
        if (pendingScreen == 7) {
            playerName = nameBuffer.toString().trim();
            nameConfirmed = true;
        }
    }

    private static void type(char c) {
        // Appends only while the buffer is shorter than NAME_LENGTH and never as a leading space,
        // so an eleventh character, or a space typed into an empty buffer, is dropped.
        if (nameBuffer.length() < NAME_LENGTH && (c != ' ' || nameBuffer.length() > 0)) {
            nameBuffer.append(c);
        }
    }

    private static void drawNameEntry(Graphics g, int title, int okLine, int backLine) {
        // A negative title draws no title line. The field is a dark box with an orange outline at
        // two fifths of the height. The text starts at two fifths of the width with a cursor that
        // blinks every 8 ticks, and label 51 sits over the delete image at 0.6 scale.
        FontManager.setFont(0);
        int lineHeight = FontManager.getLineHeight();
        if (title >= 0) {
            fontRenderer.drawTextSimple(g, stringTable.getLine(title), centerX, screenHeight / 7);
        }
        int fieldY = screenHeight * 2 / 5;
        g.setColor(0x2A1F10);
        g.fillRect(screenWidth / 10, fieldY - lineHeight / 2 - 4, screenWidth * 3 / 5, lineHeight + 8);
        g.setColor(0xEDA53A);
        g.drawRect(screenWidth / 10, fieldY - lineHeight / 2 - 4, screenWidth * 3 / 5, lineHeight + 8);
        String cursor = blinkTick / 8 % 2 == 0 ? "_" : " ";
        fontRenderer.drawTextSimple(g, nameBuffer + cursor, screenWidth * 2 / 5, fieldY - lineHeight / 2);
        drawImageCentered(g, deleteImage, centerX + screenWidth / 3, fieldY);
        g.setScale(0.6f, 0.6f);
        fontRenderer.drawTextSimple(g, stringTable.getLine(51), centerX + screenWidth / 3, fieldY - lineHeight / 4);
        g.setScale(1f, 1f);
        keyboard.draw(g, 0);
        drawButtons(g, okImage, okLine, backImage, backLine);
        tickBlink();
    }

    /* ========== Screen 7: the game, its pause menu and end ========== */

    private static void updateGame() {
        // Nothing runs without a session or once the game is fading. The quit dialog takes input
        // first. A pause request then becomes the pause menu, set up once with the music paused,
        // and the menu takes input; otherwise the session runs one step.
        if (session == null || fading) {
            return;
        }
        if (dialogId == 5) {
            int answer = answer();
            if (answer > 0) {
                // Yes ends the game: setting fading stops further session updates and drawing, and
                // the session is released before the change to the menus.
                fading = true;
                showTitle = false;
                session.release();
                requestScreen(5);
            }
            if (answer != 0) {
                dialogId = -1;
            }
            return;
        }
        if (pauseRequested) {
            pauseRequested = false;
            showTitle = true;
        }
        if (showTitle) {
            if (!pauseMenuOpen) {
                pauseMenuOpen = true;
                pauseLevel = 0;
                menu.setMenuType(1);
                SndManager.pauseMusic();
            }
            takeMenuInput();
            return;
        }
        pauseMenuOpen = false;
        session.update();
    }

    private static void pauseBack() {
        // At the top of the pause menu, back resumes the game. From its options or help, back
        // returns to the top menu and frees the help text.
        if (pauseLevel == 0) {
            resumeGame();
        } else {
            pauseLevel = 0;
            releaseOverlay();
            menu.setMenuType(1);
        }
    }

    private static void resumeGame() {
        // Clears the help text and showTitle, so updateGame runs the session again from the next
        // frame and resets pauseMenuOpen.
        releaseOverlay();
        if (GameView.getGameThread() != null) {
            GameView.getGameThread().resumeGame();
        }
        showTitle = false;
    }

    private static void drawGame(Graphics g) {
        drawImage(g, backgroundImage, 0, 0);
        if (fading || session == null) {
            return;
        }
        session.render(g);
        if (GameManager.state == GameManager.GAME_STATE_PLAY && !showTitle) {
            drawImage(g, pauseImage, 2, 2);
            FontManager.setFont(0);
            int labelY = 2 + pauseImage.getHeight() / 2 - FontManager.getLineHeight() / 4;
            g.setScale(0.6f, 0.6f);
            fontRenderer.drawTextSimple(g, stringTable.getLine(12), 2 + pauseImage.getWidth() / 2, labelY);
            g.setScale(1f, 1f);
        }
        if (showTitle) {
            dim(g);
            FontManager.setFont(0);
            fontRenderer.drawTextSimple(g, stringTable.getLine(12), centerX, screenHeight / 7);
            // menuTop is set here the same way menuTopFor sets it, so tappedItem hits the pause
            // menu's items.
            menuTop = pauseLevel == 2 ? screenHeight - GameView.buttonMargin - FontManager.getLineHeight()
                    : screenHeight * 2 / 5;
            if (pauseLevel == 2) {
                overlayPanel.draw(g);
            }
            drawMenu(g);
            drawButtons(g, null, -1, backImage, 32);
        }
    }

    /** The end of a game: keeps the record's name, saves the records and goes back to the menu. */
    static void startFade() {
        // The holder's name is stored only when the board's best now equals lastScore. A best of
        // 650 with lastScore 650 stores playerName; a best of 700 with lastScore 650 keeps the old
        // holder.
        if (lastScore > 0 && playerScores[currentBoard] == lastScore) {
            playerNames[currentBoard] = playerName;
        }
        ActivityMain.instance.savePrefs(2);
        fading = true;
        keyboard = null;
        requestScreen(5);
    }

    /** GAME_STATE_END's prompt, drawn every frame; it shows once the end message has gone. */
    static void drawDialog(Graphics g, String text, String title, boolean blink) {
        // Draws nothing while a popup message shows, and when blink is set it also hides on odd
        // 8-tick periods. tickBlink runs on every call, so the blink keeps time. The text is
        // fitted to the screen width less 8, at the button margin.
        if (session.popupText != null || blink && blinkTick / 8 % 2 == 1) {
            tickBlink();
            return;
        }
        tickBlink();
        FontManager.setFont(0);
        drawTextFitted(g, text, centerX, screenHeight - GameView.buttonMargin, screenWidth - 8);
    }

    /** The band behind the centred messages of a game. */
    static void drawBackdrop(Graphics g) {
        // A black band two font-0 lines tall, centred on textBaseY. Its alpha follows popupAlpha
        // but is capped at 160: 255 gives 160 and 100 gives 100.
        FontManager.setFont(0);
        int lineHeight = FontManager.getLineHeight();
        g.setAlpha(Math.min(160, session.popupAlpha));
        g.setColor(0);
        g.fillRect(0, textBaseY - lineHeight, screenWidth, lineHeight * 2);
        g.setAlpha(255);
    }

    /** The open overlay; GameManager draws it in GAME_STATE_SUBMIT (5, the new record). */
    static void renderOverlay(Graphics g) {
        if (overlayType == 5) {
            dim(g);
            drawNameEntry(g, 43, 45, 46);
            FontManager.setFont(1);
            fontRenderer.drawTextWithFlags(g, stringTable.getLine(44), centerX, screenHeight / 7 + screenHeight / 16,
                    1, screenWidth * 4 / 5);
        }
    }

    /* ========== Overlays and dialogs ========== */

    static void openOverlay(int id) {
        // The new-record overlay also opens the keyboard, filled with the current name.
        overlayType = id;
        if (id == 5) {
            openKeyboard();
        }
    }

    static void showDialog(int id) {
        // dialogId 5 is the quit-game question that updateGame and render act on.
        dialogId = id;
    }

    static void releaseOverlay() {
        // Does nothing when no panel is open; otherwise it releases the panel and drops the
        // reference.
        if (overlayPanel != null) {
            overlayPanel.release();
            overlayPanel = null;
        }
    }

    static void resetOverlay() {
        // Clears only the overlay type; a text panel stays until releaseOverlay.
        overlayType = -1;
    }

    /** A yes/no answer: 1 yes (select, soft-left, bottom-left), -1 no (back, bottom-right), 0 none. */
    private static int answer() {
        // Yes is checked first, so a frame with both a yes input and a no input counts as yes.
        if (isKeyDown((byte) 4) || isKeyDown((byte) 5) || isPressed(0)) {
            return 1;
        }
        return isKeyDown((byte) 6) || isPressed(1) ? -1 : 0;
    }

    private static void drawConfirm(Graphics g, int line) {
        // Dims the screen and draws the cloud at the centre, the question line half a line above
        // centre fitted to the screen width, and the ok and back buttons.
        dim(g);
        drawImageCentered(g, cloudImage, centerX, centerY);
        FontManager.setFont(0);
        drawTextFitted(g, stringTable.getLine(line), centerX, centerY - FontManager.getHalfLineHeight(), screenWidth - 8);
        drawButtons(g, okImage, 34, backImage, 35);
    }

    /** The two soft buttons in the corners that isPressed(0) and isPressed(1) answer to. */
    private static void drawButtons(Graphics g, Image left, int leftLine, Image right, int rightLine) {
        // Both buttons are centred in their side margins, half the bottom margin above the
        // screen's bottom edge. Labels are fitted to the margin width less 6, and a null image or
        // a negative line skips that part.
        int y = screenHeight - GameView.buttonMargin / 2;
        FontManager.setFont(0);
        if (left != null) {
            drawImageCentered(g, left, GameView.sideMargin / 2, y);
        }
        if (leftLine >= 0) {
            drawTextFitted(g, stringTable.getLine(leftLine), GameView.sideMargin / 2, y, GameView.sideMargin - 6);
        }
        if (right != null) {
            drawImageCentered(g, right, screenWidth - GameView.sideMargin / 2, y);
        }
        if (rightLine >= 0) {
            drawTextFitted(g, stringTable.getLine(rightLine), screenWidth - GameView.sideMargin / 2, y,
                    GameView.sideMargin - 6);
        }
    }

    /** A line wider than width (a button's column, or the screen) is scaled down just enough to fit in it. */
    private static void drawTextFitted(Graphics g, String label, int x, int y, int width) {
        // The scale only ever shrinks: a 300-pixel label in 200 pixels draws at about 0.67, and a
        // 150-pixel label draws at 1.
        float scale = Math.min(1f, (float) width / FontManager.textWidth(label));
        g.setScale(scale, scale);
        fontRenderer.drawTextSimple(g, label, x, y);
        g.setScale(1f, 1f);
        // The font keeps the scale it was drawn at, and menu taps measure lines with it.
        FontManager.fonts[FontManager.currentFont].setScale(1f, 1f);
    }

    private static void dim(Graphics g) {
        g.setAlpha(150);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setAlpha(255);
    }

    /* ========== Input (GameView's state) ========== */

    static boolean isKeyDown(byte code) {
        // As used in this class: 0 up, 1 down, 2 left, 3 right, 4 and 5 select, 6 back.
        return GameView.consumeKeyBit(code);
    }

    static boolean isPressed(int button) {
        return GameView.handleButtonTap(button);
    }

    static boolean isTouched(boolean consume, boolean onMovement) {
        return GameView.checkTouchTap(consume, onMovement);
    }

    static boolean isTouchInRect(int x1, int y1, int x2, int y2, boolean consume, boolean onMovement) {
        return GameView.isTouchInRect(x1, y1, x2, y2, consume, onMovement);
    }

    /* ========== Drawing and loading helpers ========== */

    /** A missing image throws unchecked; its loads run inside ScreenManager.loadImages' catch. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y);
    }

    /** MIDP transforms: 2 mirrors, 3 turns by 180 degrees. */
    public static void drawImageTransformed(Graphics g, Image img, int x, int y, int transform) {
        if (img != null) {
            // A null image is skipped. The region is the whole image, so only the transform
            // changes how it is drawn.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
        }
    }

    private static void drawImageCentered(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Repeats the image across width from x. */
    static void drawPanel(Graphics g, Image img, int x, int y, int width) {
        // Draws whole copies from x until the width is covered, so the last copy can run past x +
        // width. A 64-pixel image over 150 pixels is drawn at x, x + 64 and x + 128.
        for (int end = x + width; x < end; x += img.getWidth()) {
            g.drawImage(img, x, y);
        }
    }

    /** The cursor: one nested rectangle per colour of frame, from the outside in. */
    static void drawSelection(Graphics g, int x, int y, int w, int h, int[] frame) {
        // Each ring sits one pixel further in. With three colours, a 50×20 box gets rectangles of
        // 50×20, 48×18 and 46×16.
        for (int i = 0; i < frame.length; i++) {
            g.setColor(frame[i]);
            g.drawRect(x + i, y + i, w - 2 * i, h - 2 * i);
        }
    }

    public static void drawHighlight(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        // Fills twice w by twice h plus 2 on each side, starting half w left of x and one and a
        // half h above y. With w 20 and h 10 at (100, 50), it fills 44×24 from (88, 33).
        g.fillRect(x - w / 2 - 2, y - h - h / 2 - 2, w * 2 + 4, h * 2 + 4);
    }

    public static void tickBlink() {
        ++blinkTick;
    }

    /** A random number from lo to hi, both included. */
    public static int randomInt(int lo, int hi) {
        // Covers hi - lo + 1 values, so randomInt(3, 5) returns 3, 4 or 5. hi must not be below
        // lo, because nextInt rejects a bound of 0 or less.
        return lo + GameView.random.nextInt(hi - lo + 1);
    }
}
