/*
 * Runs the game loop on its own thread, about 30 frames a second. Each pass locks the surface
 * canvas and runs one update and one render of GameView.game under a lock on the surface holder.
 * It then posts the canvas and waits out the rest of the frame. The constructor sizes the surface
 * and fills the shared statics in GameView that the loop and the game read. pause and resumeGame
 * take the same holder lock, so they never run in the middle of a frame, and the loop ends once
 * GameView.running turns false.
 */
package com.renrolia.zombiesrevolution;

import compat.midp.graphics.Graphics;
import com.renrolia.font.FontManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.SurfaceHolder;

import java.util.Random;

final class GameThread extends Thread {
    
    // Device model, used to detect the Kindle Fire
    private String deviceModel;
    long frameTime;
    long nextFrameTime;
    int targetFps = 30;
    /**
     * Integer division: 1000 / 30 gives 33 ms, so the real rate is slightly above 30 frames a
     * second.
     */
    public int frameDelayMs = 1000 / targetFps;
    
    /** Main game view */
    final GameView view;
    public final int idleTimeoutMs = 1500;
    public long waitElapsed;
    public int frameSkip;
    private SurfaceHolder holder;
    
    public GameThread(final GameView gameView, SurfaceHolder surfaceholder, Context context) {
        super();
        this.view = gameView;
        this.holder = surfaceholder;
        this.deviceModel = Build.MODEL;

        // Kindle Fire models get a surface 15 pixels taller than the game screen and set the
        // shared kindleFire flag. Other devices get the game size in portrait, or width and height
        // swapped when the view is wider than tall.
        if ((deviceModel.startsWith("Kindle Fire")) || (deviceModel.equals("Kindle Fire"))) {
            GameView.kindleFire = true;
            this.holder.setFixedSize(GameView.screenWidth, GameView.screenHeight + 15);
        } else if (gameView.getWidth() < gameView.getHeight()) {
            this.holder.setFixedSize(GameView.screenWidth, GameView.screenHeight + 0);
        } else {
            this.holder.setFixedSize(GameView.screenHeight, GameView.screenWidth + 0);
        }

        // These statics are shared with the whole game, so each new GameThread replaces them; the
        // random source is seeded from the clock.
        GameView.appContext = context;
        GameView.thread = this;
        GameView.resources = context.getResources();
        GameView.assets = gameView.getResources().getAssets();
        GameView.random = new Random(System.currentTimeMillis());
        GameView.paint = new Paint();
        GameView.paint.setAntiAlias(true);
        gameView.setFocusable(true);
        gameView.setFocusableInTouchMode(true);
    }
    
    /**
     * Only pauses the music and may raise the title flag; the loop itself keeps running.
     */
    public final void pause() {
        synchronized (holder) {
            SndManager.pauseMusic();
            if (GameView2.pendingScreen == 7) GameView2.showTitle = true;

        }
    }

        /**
         * Pauses the music without taking the holder lock, so it can run during a frame.
         */
        public static void pauseSound() {
            SndManager.pauseMusic();
        }


        public final void resumeGame() {
        synchronized (holder) {
            // In subState 0 (a game runs) the music restarts with the track of the game mode,
            // looping. Otherwise the paused track continues.
            if (GameView2.subState==0){
                switch (GameView2.gameMode) {
                    case 0:
                        SndManager.playMusic(4, true);
                        break;
                    case 1:
                        SndManager.playMusic(3, true);
                        break;
                    case 2:
                        SndManager.playMusic(5, true);
                        break;
                    case 3:
                        SndManager.playMusic(6, true);
                        break;
                    default:
                        break;
                }
            } else {
                SndManager.resumeMusic();
            }
            // nextFrameTime is reset so the paused time is not counted as lag; otherwise the first
            // frame after a resume would compute a large frameSkip and hit the cap of 5.
            GameView.running = true;
            GameView2.showTitle = false;
            nextFrameTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Called when the surface changes: Kindle Fire devices keep the size set in the constructor,
     * and the rest are resized for the current orientation.
     */
    public final void updateSurfaceSize() {
        if ((deviceModel.startsWith("Kindle Fire")) || (deviceModel.equals("Kindle Fire")))
            return;
        if (view.getWidth() < view.getHeight()) {
            this.holder.setFixedSize(GameView.screenWidth, GameView.screenHeight + 0);
        } else {
            this.holder.setFixedSize(GameView.screenHeight, GameView.screenWidth + 0);
        }
    }
    
    @Override
    public final void run() {
        // SndManager.init runs here, before the first frame, because playMusic reads the audio
        // manager it sets.
        frameSkip = 1;
        nextFrameTime = System.currentTimeMillis();
        SndManager.init(GameView.appContext);
        GameView.detectPhoneDevice();
        GameView.game.updateTouchMode();
        
        while (GameView.running) {
            Canvas canvas = null;
            try {
		// A null canvas ends run at once; the finally then has nothing to post.
		canvas = holder.lockCanvas(null);
                if (canvas == null)
                    return;

                synchronized (holder) {
                    // The renderer, font manager and screen bounds are built once, on the first
                    // frame, because Graphics is made from a live canvas.
                    if (GameView.renderer == null) {
                        GameView.renderer = new Graphics(canvas, GameView.paint, GameView.appContext);
                        // reading a field forces the static initialisation of Constants
                        int initValue = Constants.initValue;
                        GameView2.fontRenderer = new FontManager();
                        GameView2.setScreen(ActivityMain.screenLeft, ActivityMain.screenTop, ActivityMain.screenRight, ActivityMain.screenBottom);

                    }
                    
                  
                    GameView.game.update();
                    GameView.game.render(GameView.renderer);
                    
                    // The dim layer is drawn straight on the canvas after the game render, in the
                    // paint color set here. Alpha is set back to 255 so later draws with the
                    // shared paint are opaque.
                    if (GameView.dimScreen) {
                        GameView.paint.setColor(-2013265920);
                        canvas.drawRect(0.0f, 0.0f, GameView.screenWidth, GameView.screenHeight, GameView.paint);
                        GameView.paint.setAlpha(255);
                    }
                }
            } finally {
                // Posting in finally hands the canvas back even when update or render throws.
                if (canvas!=null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            
            // Pacing example with 33 ms frames: ending 70 ms after nextFrameTime gives frameSkip 2
            // and moves the target 66 ms. At 400 ms the count is capped at 5, so the target moves
            // only 165 ms and the following frames stay behind until they catch up.
            frameTime = System.currentTimeMillis();
            
            // Frames elapsed since the last tick, capped at 5; wait out the rest of a short frame
            frameSkip = (int) ((frameTime - nextFrameTime) / frameDelayMs);
            if (frameSkip > 5) {
                frameSkip = 5;
            }
           
            // Under one frame elapsed: the thread spins with yield until 33 ms have passed since
            // nextFrameTime, then counts one frame, so a fast device does not run above the target
            // rate.
            if (frameSkip == 0) {
                frameSkip = 1;
   
                waitElapsed = System.currentTimeMillis() - nextFrameTime;
                while (waitElapsed < frameDelayMs) {
                    Thread.yield();
                    waitElapsed = System.currentTimeMillis() - nextFrameTime;
                }
            }
            
            nextFrameTime += frameSkip * frameDelayMs;
        }
        
        // Reached only when the loop ends through running turning false.
        SndManager.release();
    }
}
