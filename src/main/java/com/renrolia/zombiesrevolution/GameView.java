/*
 * Connects Android input and surface events to a game that polls shared static state. Key presses
 * set bits in keyMask and releases clear them, and the trackball is turned into the same D-pad
 * bits. Touches are scaled into game coordinates and kept in touchX, touchY and touchState, which
 * the static helpers test and consume once per gesture. Screen size and its fractions are fixed
 * once, in the static initializer, from ActivityMain.screenSize. Each surfaceCreated builds and
 * starts a fresh GameThread, and surfaceDestroyed stops its loop by clearing running.
 */
package com.renrolia.zombiesrevolution;

import compat.midp.graphics.Graphics;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * View that draws, takes key-board and touch input and handles device
 * configuration changes.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    
    // Game Options
    public static boolean vibrationEnabled = true;

    // Game Flags
    public static boolean  isPhone = false;
    public static boolean  kindleFire;

    // Game Objects
    public static GameThread gameThread;
    public static GameView2 game;
    public static Context appContext;
    public static Graphics renderer;
    public static Resources resources;
    public static AssetManager assets;
    public static Random random;
    public static Paint paint;
    static Thread thread;
    public static float trackballX;
    public static float trackballY;
    public static boolean ready = false;
    private Context context;
    private SurfaceHolder holder;
    
    // Last typed character
    static char lastChar;
    
    // Screen dimensions and layout
    public static int screenWidth;
    public static int halfWidth;
    public static int quarterWidth;
    public static int eighthWidth;
    public static int twelfthWidth;
    public static int sixteenthWidth;
    public static int twentyFourthWidth;
    public static int thirtySecondWidth;

    public static int screenHeight;
    public static int halfHeight;
    public static int quarterHeight;
    public static int eighthHeight;
    public static int twelfthHeight;
    public static int sixteenthHeight ;
    public static int twentyFourthHeight ;
    public static int thirtySecondHeight ;
    
    // Input state
    static float touchX;
    static float touchY;
    static float downX;
    static float downY;
    /**
     * Holds the last MotionEvent action: 0 down, 2 move, 1 up. 1 is also the idle value written
     * when a tap is consumed, so the same tap is not seen twice.
     */
    static int touchState = 1;
    static int touchMoveCount;
    /**
     * Set when a tap is consumed; while it is set, onTouchEvent drops down and move events until
     * the finger lifts.
     */
    static boolean touchConsumed;
    static boolean running = true;
    static boolean dimScreen = false;
    
    // Display layout calculations
    static final int[][] screenSizes = {
        {240, 320}, // QVGA
        {320, 480}, // HVGA
        {480, 800}, // WVGA
    };

    static {
        // Example for index 1: width 320 gives 160, 80, 40, 26, 20, 13 and 10. Height is the lower
        // of ActivityMain.screenHeight and 480. An index outside 0 to 2 makes class initialization
        // fail.
        int sizeIndex = ActivityMain.screenSize;
        screenWidth = screenSizes[sizeIndex][0];
        halfWidth = screenWidth >> 1;
        quarterWidth = screenWidth >> 2;
        eighthWidth = screenWidth >> 3;
        twelfthWidth = screenWidth / 12;
        sixteenthWidth = screenWidth / 16;
        twentyFourthWidth = screenWidth / 24;
        thirtySecondWidth = screenWidth / 32;

        screenHeight = Math.min((int) ActivityMain.screenHeight, screenSizes[sizeIndex][1]);

        halfHeight = screenHeight >> 1;
        quarterHeight = screenHeight >> 2;
        eighthHeight = screenHeight / 8;
        twelfthHeight = screenHeight / 12;
        sixteenthHeight = screenHeight / 16;
        twentyFourthHeight = screenHeight / 24;
        thirtySecondHeight = screenHeight / 32;
    }

    /**
     * Declared after the static block, so these read the computed sizes; placed above it they
     * would see zero. For 320 by 480: sideMargin 80, buttonMargin 60 + 20 = 80.
     */
    static final int sideMargin = quarterWidth;
    static final int buttonMargin = eighthHeight + sixteenthWidth;
    
    // Input state
    static int keyMask = 0;
    static String message = "";

    /**
     * The GameView2 made here is the static game that GameThread.run updates and renders. The
     * thread made here is replaced in surfaceCreated before it is started.
     */
    public GameView(Context context) {
        super(context);
        this.context = context;
        game = new GameView2();
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        createGameThread();
        setFocusable(true);
    }

    /**
     * bit is a bit index, for example 5 for 0x20. The bit is cleared once read, so a single press is
     * reported only once.
     */
    static boolean consumeKeyBit(byte bit) {
        // Example bit 5: keyMask 0x25 gives true and leaves 0x05; XOR clears the bit because it is
        // known to be set.
        boolean pressed = (keyMask & 1 << bit) != 0;
        if (pressed)
            keyMask ^= 1 << bit;
        return pressed;
    }
    
    /**
     * button selects the region: 0 is bottom-left, 1 is bottom-right, 2 is the top-left corner.
     * Both soft-key tap flags are cleared on every call, whatever button is.
     */
    static boolean handleButtonTap(int button) {
        GameView2.leftSoftKeyTapped = false;
        GameView2.rightSoftKeyTapped = false;
        boolean tapped = false;

        // Passes for a press (state 0) or a drag of fewer than 5 move events; a release or a
        // longer drag matches no button. For 320 by 480, button 0 covers x 1 to 80 and y 400 to
        // 480, all bounds exclusive.
        if (!(touchState != 0 && (touchState != 2 || touchMoveCount >= 5))) {
            if (button == 0)
                if (touchX > 1.0f && touchX < sideMargin && touchY > screenHeight - buttonMargin && touchY < screenHeight) {
                    if (button==0) {GameView2.leftSoftKeyTapped = true;}
                    else if (button==1){GameView2.rightSoftKeyTapped = true;}
                    tapped = true;
                }

            // Button 1 is the same strip at the right edge and raises no soft-key flag. Button 2
            // is x below sideMargin and y below twelfthHeight.
            if (button == 1
                     && (touchX > screenWidth - sideMargin && touchX < screenWidth)
                     && touchY > screenHeight - buttonMargin
                     && touchY < screenHeight) 
                       tapped = true;

            if (button == 2
                     && touchX < sideMargin 
                     && touchY < twelfthHeight) 
                       tapped = true;
        }

        // A match resets touchState to idle and blocks further down and move events until the
        // finger lifts.
        if (tapped) {
            touchConsumed = true;
            touchState = 1;
        }
        return tapped;
    }
    
    /**
     * Bounds are exclusive. With onMovement, a drag of any length matches but is never consumed.
     * With consume, a matching tap is consumed.
     */
    static boolean isTouchInRect(int rectX1, int rectY1, int rectX2, int rectY2, boolean consume, boolean onMovement) {
        boolean inside = false;
        // The first part matches a press or a short drag, as in handleButtonTap; the second lets
        // any drag match when onMovement is set.
        if ((touchState == 0 || (touchState==2 && touchMoveCount<5 )) 
            || (touchState == 2 && onMovement))
                if ((touchX > rectX1) && (touchX < rectX2))
                    if ((touchY > rectY1) && (touchY < rectY2)) 
                        inside = true;

        if (inside && consume && !onMovement) {
            touchConsumed = true;
            touchState = 1;
        }

        return inside;
    }

    /**
     * Ignores position: true for a press, or for a drag only when onMovement is set. Unlike
     * isTouchInRect, a short drag does not count as a tap here.
     */
    static boolean checkTouchTap(boolean consume, boolean onMovement) {
        boolean touched = false;
        if (touchState==0 || (touchState==2 && onMovement)) 
            touched = true;

        if (touched && consume && !onMovement) {
            touchConsumed = true;
            touchState = 1;
        }
        return touched;
    }
    
    public static GameThread getGameThread(){
        return gameThread;
    }

    static void vibrate(int time) {
        try {
            // Vibrates only on devices judged to be phones with the option on; time is in
            // milliseconds and any failure is ignored.
            if (isPhone && vibrationEnabled) {
                Vibrator v = ((Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE));
                v.vibrate(time);
            }
        } catch (Exception e) {}
    }

    public static void clearGameThread() {
        gameThread = null;
    }
    
    static void resetKeys() {
        keyMask = 0;
        lastChar = 0;
    }
    
    /**
     * A Kindle Fire is never a phone, and only CDMA devices are measured. A diagonal of 7 inches
     * or more counts as a tablet: 800 by 1280 pixels at 160 dpi gives 5 and 8 inches, a diagonal
     * of about 9.4, so not a phone. Every other phone type, none included, counts as a phone.
     */
    static void detectPhoneDevice() {
        if (kindleFire) {
            isPhone = false;
        } else {
        
            TelephonyManager manager = (TelephonyManager)ActivityMain.instance.getSystemService(Context.TELEPHONY_SERVICE);
        
            int type = manager.getPhoneType();
        
            if (type == TelephonyManager.PHONE_TYPE_CDMA) {
                
                
                //  Obtenemos las medidas de la pantalla
                DisplayMetrics metrics = new DisplayMetrics();
                ActivityMain.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                //  Y obtenemos las pulgadas por la diagonal del disposi
                double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
                double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
    
                double diagonalInches = Math.sqrt(x+y);
    
                if (diagonalInches>=7)
                    isPhone = false;

                else
                    isPhone = true;
            }
            else
                isPhone = true;
        }
    
    }
    
    /**
     * Replaces the static gameThread; GameThread's constructor also resets the shared paint,
     * random source and context.
     */
    public final void createGameThread() {
        gameThread = new GameThread(this, holder, context);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent evt) {
        boolean callSuper = false;
        boolean handled = true;

        Log.e("ACTIVITYVIEW ONKEYDOWN", "keyCode = "+keyCode);
        Log.e("ACTIVITYVIEW ONKEYDOWN", "GameManager.currentGameState = "+GameManager.state);
        Log.e("ACTIVITYVIEW ONKEYDOWN", "Main.ms_iState = "+GameView2.pendingScreen );
        Log.e("ACTIVITYVIEW ONKEYDOWN", "Main.igmActived = "+GameView2.showTitle );
	
        if (evt != null) {
            // The event is null when the trackball handler calls in, leaving lastChar as it was.
            // Other keys store their Unicode character lower-cased.
            lastChar = (("" + (char) evt.getUnicodeChar()).toLowerCase()).charAt(0);
        }
        if (keyCode==KeyEvent.KEYCODE_BACK) { // Accion del boton ATRAS

            // From pendingScreen 5 up, unless subState is 2, Back is rewritten as another key so
            // the bit mapping below acts on it: key 0 after opening overlay 0, or a soft key. When
            // subState is 1 it stays Back, matches no bit, and returns true through callSuper, so
            // the event is swallowed.
            if ((GameView2.pendingScreen>= 5) && GameView2.subState!=2) {
                if (GameView2.levelState==0 && GameView2.gameMenu.state==1){ 
                    GameView2.openOverlay(0);
                    keyCode = KeyEvent.KEYCODE_0;
                }
                else if (GameView2.overlayType == 0){ keyCode = KeyEvent.KEYCODE_SOFT_RIGHT;}
                else if ((GameView2.pendingScreen == 7 && !GameView2.showTitle) || GameView2.overlayType == 0)
                {
                    if (GameView2.subState==1) {callSuper = true;}
                    else {keyCode = KeyEvent.KEYCODE_SOFT_LEFT;}
                }
                else keyCode = KeyEvent.KEYCODE_SOFT_RIGHT;
            } else {
                // Here Back matches no bit and handled becomes false, so the platform's own Back
                // handling follows this title and music reset.
                GameView2.showTitle = false;
                GameView2.fontRenderer.setFont(3);
                if (GameView2.restartMusic) SndManager.playMusic(0, true); else SndManager.resumeMusic();
            }
        }

        // Each key sets its own bit, which stays set until onKeyUp or consumeKeyBit clears it. Key
        // 0 (0x200, bit 9) has no release case, so only consumeKeyBit(9) clears it.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_CALL) {
            keyMask |= 0x20;
        }
        else if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT || keyCode == KeyEvent.KEYCODE_ENDCALL)
            keyMask |= 0x40;
        else if (keyCode == KeyEvent.KEYCODE_0)
            keyMask |= 0x200;
        else if (keyCode == KeyEvent.KEYCODE_1)
            keyMask |= 0x400;
        else if (keyCode == KeyEvent.KEYCODE_2)
            keyMask |= 0x800;
        else if (keyCode == KeyEvent.KEYCODE_3)
            keyMask |= 0x1000;
        else if (keyCode == KeyEvent.KEYCODE_4)
            keyMask |= 0x2000;
        else if (keyCode == KeyEvent.KEYCODE_5)
            keyMask |= 0x4000;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
            keyMask |= 0x1;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            keyMask |= 0x2;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            keyMask |= 0x4;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            keyMask |= 0x8;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            keyMask |= 0x10;
        else if (keyCode == KeyEvent.KEYCODE_D) {
            keyMask |= 0x100;
        }
        else
            handled = callSuper;
        return handled;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent evt) {
        boolean handled = true;

        // Clears the bit onKeyDown set for the same key; keys not listed return false.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_CALL) {
            keyMask &= ~0x20;
        }
        else if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT || keyCode == KeyEvent.KEYCODE_ENDCALL){
            keyMask &= ~0x40;
        }
        else if (keyCode == KeyEvent.KEYCODE_1)
            keyMask &= ~0x400;
        else if (keyCode == KeyEvent.KEYCODE_2)
            keyMask &= ~0x800;
        else if (keyCode == KeyEvent.KEYCODE_3)
            keyMask &= ~0x1000;
        else if (keyCode == KeyEvent.KEYCODE_4)
            keyMask &= ~0x2000;
        else if (keyCode == KeyEvent.KEYCODE_5)
            keyMask &= ~0x4000;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
            keyMask &= ~0x1;

        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            keyMask &= ~0x2;

        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            keyMask &= ~0x4;

        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            keyMask &= ~0x8;
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            keyMask &= ~0x10;
        else if (keyCode == KeyEvent.KEYCODE_D)
            keyMask &= ~0x100;
        else
            handled = false;

        return handled;
    }



    @Override
    public final boolean onTouchEvent(MotionEvent evt) {
        boolean handled = true;
        
        final int action = evt.getAction();

        // Coordinates are scaled by ActivityMain.scaleX and scaleY into game space, and the press
        // point is also kept in downX and downY. While touchConsumed is set, down and move are
        // dropped, so the rest of a consumed gesture cannot trigger again.
        if (action == MotionEvent.ACTION_DOWN) {
            if (!touchConsumed) {
                touchX = evt.getX() * ActivityMain.scaleX;
                touchY = evt.getY() * ActivityMain.scaleY;
                downX = evt.getX() * ActivityMain.scaleX;
                downY = evt.getY() * ActivityMain.scaleY;
                touchState = action;
                touchMoveCount = 0;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!touchConsumed) {
                touchX = evt.getX() * ActivityMain.scaleX;
                touchY = evt.getY() * ActivityMain.scaleY;
                touchState = action;
                // Counts move events since the press; the helpers treat fewer than 5 as still a
                // tap.
                touchMoveCount++;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Lifting always clears touchConsumed and the move count, readying the next gesture.
            touchConsumed = false;
            touchX = evt.getX() * ActivityMain.scaleX;
            touchY = evt.getY() * ActivityMain.scaleY;
            touchState = action;
            touchMoveCount = 0;
        }
        else
        {
            // Other actions, such as cancel, are left unhandled and change no touch state.
            handled = false;
        }
        return handled;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent evt) {
        boolean handled = true;
        
        int action = evt.getAction();
        // A trackball press releases all four D-pad directions and holds select (bit 16).
        if (action == MotionEvent.ACTION_DOWN) {
            onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
            keyMask |= 16;
        } else if (action == MotionEvent.ACTION_UP) {
            // -17 is ~16, so this clears only the select bit.
            keyMask &= -17;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Each move first releases all four directions, then presses those whose offset
            // exceeds 0.15. x 0.3 and y -0.2 sets right and up together, while smaller moves leave
            // no direction held.
            onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
            onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
            trackballX = evt.getX();
            trackballY = evt.getY();
            if (trackballX > 0.15f) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }
            if (trackballX < -0.15f) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }
            if (trackballY > 0.15f) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
            }
            if (trackballY < -0.15f) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
            }
        }
        else
        {
            handled = false;
        }
        return handled;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus mutes all sound and pauses the music; regaining it unmutes only if the
        // game's sound option is on. Nothing here restarts the music.
        if (!hasFocus){SndManager.soundEnabled = false;}
        else if(GameView2.soundEnabled){SndManager.soundEnabled = true; } 
        
        if (!hasFocus && gameThread != null) {
            gameThread.pause();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // Reapplies the fixed surface size for the new orientation; without focus, sound stays
        // muted.
        gameThread.updateSurfaceSize();

        if (!hasWindowFocus()) {
            SndManager.soundEnabled = false;
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder) {
        // running must be true before start, or the new loop would exit at once. A Thread can be
        // started only once, so a new GameThread is made for each surface; a start failure is
        // ignored.
        running = true;
        createGameThread();
        try {
            gameThread.start();
        } catch (Exception e) {
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // The loop stops after its current frame; sound is released here and again at the end of
        // run.
        running = false;
        SndManager.release();
    }
}
