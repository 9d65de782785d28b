/*
 * Drives ActivityMain under Robolectric in place of a device, for the game tests and the script
 * launcher. The constructor takes the Screen from the GameView's shadow and calls surfaceCreated
 * and then surfaceChanged at GameView's own size, which lets the game's thread run. The test
 * thread paces itself on that thread's frame count through frames and waitMs, and waitMs also
 * drains the main looper so work posted there runs. Input goes through the decor view, with
 * touches converted from game coordinates. stop must run before the next test to end the game
 * thread.
 */
package com.renrolia.zombiesrevolution;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Plays the device's part for ActivityMain under Robolectric: the activity's real life cycle, a
 * bitmap surface created and sized as a device would, so that the game's own GameThread runs, and
 * touches and keys in game coordinates. No game logic here.
 */
final class Device {
    /**
     * Kept so that stop can take the activity through the rest of its life cycle.
     */
    final ActivityController<ActivityMain> controller;
    final ShadowGameSurfaceView.Screen screen;
    /**
     * Tracked here because Robolectric shows no options panel; key uses it to route BACK and MENU.
     */
    private boolean optionsMenuOpen;

    private Device(ActivityController<ActivityMain> controller) {
        this.controller = controller;
        ActivityMain activity = controller.get();
        // The Screen comes from ShadowGameSurfaceView, which the tests register in @Config;
        // without that shadow this cast fails.
        screen = ((ShadowGameSurfaceView) Shadow.extract(activity.gameView)).getScreen();
        // Focus on the game view lets key events dispatched through the decor view reach it.
        activity.gameView.requestFocus();
        // Created first, then sized, in the order a window gives them.
        for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
            callback.surfaceCreated(screen);
        }
        // Format 0 and GameView's static size, so the game draws on exactly the screen it laid out
        // for.
        screen.emitSurfaceChanged(0, GameView.screenWidth, GameView.screenHeight);
    }

    /** Starts ActivityMain as the launcher would and waits for its first frame. */
    static Device start() throws InterruptedException {
        Device device = new Device(Robolectric.buildActivity(ActivityMain.class).setup());
        // Allows up to 10 s for the first frame, against 5 s for later shots.
        device.screen.nextFrame(10000);
        return device;
    }

    ActivityMain activity() {
        return controller.get();
    }

    /** Ends the surface and the activity, and waits for the game thread to stop. */
    void stop() throws InterruptedException {
        // Captured before the surface goes, so join still waits on the thread that was running
        // even if the field changes afterwards.
        Thread thread = GameView.thread;
        for (SurfaceHolder.Callback callback : screen.getCallbacks()) {
            callback.surfaceDestroyed(screen);
        }
        if (thread != null) {
            // Waits at most 5 s; a thread still running after that does not hold up the teardown.
            thread.join(5000);
        }
        // Skipped when the activity is already destroyed.
        if (!activity().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Waits ms of real time, letting the main thread run what was posted to it. */
    void waitMs(long ms) throws InterruptedException {
        // Uses real time, since the game's thread runs independently of the test; the main looper
        // is idled at least every 20 ms so that what it is given runs meanwhile.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps between 1 and 20 ms: with 7 ms left it sleeps 7, and with 0 or less it still
            // sleeps 1, so the loop always yields.
            Thread.sleep(Math.min(20, Math.max(1, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end);
        // One last idle, so anything posted during the final sleep has run when waitMs returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the game has drawn n more frames (5 s at most), as a finger or key is held. */
    void frames(int n) throws InterruptedException {
        // Counted from the current frame: with 120 drawn and n = 3, it waits for 123.
        long until = screen.getFrames() + n;
        long end = System.currentTimeMillis() + 5000;
        // A stalled game makes this return after 5 s without failing; callers check the state
        // themselves.
        while (screen.getFrames() < until && System.currentTimeMillis() < end) {
            waitMs(5);
        }
    }

    void tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Three frames pass between down and up, so the game's loop sees the finger held before it
        // is lifted.
        frames(3);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(3);
    }

    /** A finger pressed at the first point, moved through the others, lifted at the last. */
    void drag(int... points) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, points[0], points[1]);
        frames(3);
        // Each pair after the first is a target reached in four moves; from 0,0 to 40,20 the
        // finger moves through (10,5), (20,10), (30,15) and (40,20), one frame apiece.
        for (int i = 2; i < points.length; i += 2) {
            int steps = 4;
            for (int s = 1; s <= steps; s++) {
                // Multiplying before dividing means the integer step s = steps lands exactly on
                // the target.
                touch(MotionEvent.ACTION_MOVE, points[i - 2] + (points[i] - points[i - 2]) * s / steps,
                        points[i - 1] + (points[i + 1] - points[i - 1]) * s / steps);
                frames(1);
            }
            frames(3);
        }
        // Lifted at the last pair, where the final move already ended.
        touch(MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
        frames(3);
    }

    /**
     * A key pressed and released, through the window's decor view as a device sends it. While the
     * options menu is open its panel has the keys, and BACK or MENU closes it.
     */
    void key(int keyCode) throws InterruptedException {
        if (optionsMenuOpen && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            optionsMenuOpen = false;
            // the panel closes and tells the activity, as its window would (Robolectric shows none)
            activity().closeOptionsMenu();
            activity().onPanelClosed(Window.FEATURE_OPTIONS_PANEL, null);
            frames(2);
            return;
        }
        // Only MENU opens the menu; any other key sent here means no menu is being tracked.
        optionsMenuOpen = keyCode == KeyEvent.KEYCODE_MENU;
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, with the up 100 ms later in event time, so the game
        // sees a 100 ms press however long the frames took.
        activity().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        frames(3);
        activity().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(now, now + 100, KeyEvent.ACTION_UP, keyCode, 0));
        frames(2);
    }

    /** Opens the options menu, picks the item, and the menu closes. */
    void menuItem(int itemId) throws InterruptedException {
        key(KeyEvent.KEYCODE_MENU);
        // The item is picked by id through the activity's shadow, since no panel is drawn; the
        // BACK then takes key's open-menu branch.
        shadowOf(activity()).clickMenuItem(itemId);
        key(KeyEvent.KEYCODE_BACK);
    }

    /** Saves the next frame as a PNG file. */
    File shot(File dir, String name) throws InterruptedException, IOException {
        // Takes the frame drawn after the call, so the shot shows the state after the last step;
        // PNG ignores the quality 100.
        Bitmap frame = screen.nextFrame(5000);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Game coordinates are scaled to the device's pixels, which GameView scales back. */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Game coordinates are divided by ActivityMain's scale, so GameView's scaling by the same
        // factor gets back the game point.
        MotionEvent event = MotionEvent.obtain(now, now, action, x / ActivityMain.scaleX, y / ActivityMain.scaleY, 0);
        activity().getWindow().getDecorView().dispatchTouchEvent(event);
        // Recycled once dispatched, returning the event to MotionEvent's pool.
        event.recycle();
    }
}
