/*
 * Runs a plain-text script of taps, drags, keys, waits and shots against the game on a Device, and
 * asserts nothing. The screen size is set as Robolectric qualifiers before the activity starts.
 * The ScoresServer starts on a free port and the game is pointed at it through system properties.
 * Each script line is then dispatched to the matching Device call. The loop ends early when the
 * game finishes its activity, and the finally block always stops the device before the server.
 */
package com.renrolia.zombiesrevolution;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import scores.ScoresServer;

/**
 * Runs the game under Robolectric as a device would and plays a plain-text script on it:
 * <pre>
 *   mvn test -Dtest=Launcher -Dscript=src/test/resources/launcher/newuser.txt -Dsize=medium -Dshots=target/shots
 * </pre>
 * Script lines (coordinates in game pixels: small 240x320, medium 320x480, big 480x800):
 * tap X Y | drag X1 Y1 X2 Y2 [X Y ...] | key BACK|MENU|ENTER|DPAD_UP|DPAD_DOWN|DPAD_LEFT|DPAD_RIGHT|DPAD_CENTER|A..Z
 * | wait MS | shot NAME | # comment. The scores stand-in runs on a loopback port meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void play() throws Exception {
        String size = System.getProperty("size", "medium");
        // Must come before Device.start, which builds the activity under these qualifiers; any
        // size other than small or big gives medium.
        RuntimeEnvironment.setQualifiers(size.equals("small") ? "w240dp-h320dp-mdpi"
                : size.equals("big") ? "w480dp-h854dp-mdpi" : "w320dp-h480dp-mdpi");
        List<String> script = Files.readAllLines(new File(System.getProperty("script",
                "src/test/resources/launcher/newuser.txt")).toPath());
        File shots = new File(System.getProperty("shots", "target/shots"));
        ScoresServer server = new ScoresServer();
        // Port 0 asks for any free port, and start returns the one in use.
        int port = server.start(0);
        // Set before the game starts, so it reads the local server's address.
        System.setProperty("scores.url", "http://127.0.0.1:" + port);
        System.setProperty("installs.url", "http://127.0.0.1:" + port + "/getInstallationCode");
        Device device = Device.start();
        try {
            for (String line : script) {
                // Words are split on runs of whitespace after trimming; a blank line gives one
                // empty word and is skipped like a comment.
                String[] word = line.trim().split("\\s+");
                if (word[0].isEmpty() || word[0].startsWith("#")) {
                    continue;
                }
                System.out.println("launcher: " + line);
                switch (word[0]) {
                    case "tap":
                        device.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
                        break;
                    case "drag":
                        int[] points = new int[word.length - 1];
                        for (int i = 0; i < points.length; i++) {
                            points[i] = Integer.parseInt(word[i + 1]);
                        }
                        device.drag(points);
                        break;
                    case "key":
                        // keyCodeFromString takes the full constant name, so "key ENTER" becomes
                        // KEYCODE_ENTER.
                        device.key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1]));
                        break;
                    case "wait":
                        device.waitMs(Long.parseLong(word[1]));
                        break;
                    case "shot":
                        System.out.println("launcher: saved " + device.shot(shots, word[1]));
                        break;
                    default:
                        // An unknown command stops the run, and the finally block still tears
                        // everything down.
                        throw new IllegalArgumentException("unknown script line: " + line);
                }
                // Checked after every line, so a script that exits the game sends no more input to
                // a finishing activity.
                if (device.activity().isFinishing()) {
                    System.out.println("launcher: the game finished the activity");
                    break;
                }
            }
        } finally {
            device.stop();
            server.stop();
        }
    }
}
