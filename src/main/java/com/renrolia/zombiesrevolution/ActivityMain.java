/*
 * Runs the game as an Android activity: onCreate measures the screen and locale once, publishes
 * them through static fields, and installs a GameView as the content. Lifecycle callbacks drive
 * the game thread held by that view: onResume creates one, onPause and the options menu pause it,
 * onStop discards it, and a screen receiver resumes it on unlock. loadPrefs and savePrefs move
 * settings, achievements and player records between static game fields and three shared-preference
 * files. On a first run an install report is posted from a background thread.
 */
package com.renrolia.zombiesrevolution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.renrolia.ads.AdsServingActivity;

import app.raltator.RaltaTor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ActivityMain
        extends AdsServingActivity {
    /**
     * Read from preferences in onCreate and set false only after the install report gets a
     * response, so a failed report is tried again on the next onResume in the same process.
     */
    private boolean firstRun;
    private Build build;
    private String response;
    /**
     * Set in onCreate; SpriteLoader reads the package name through it, so sprite loading needs
     * onCreate to have run.
     */
    public static ActivityMain instance;
    /**
     * The thread paused when the menu opened; the resume item and the menu closing both resume
     * this same thread, so it must be captured before either runs.
     */
    private GameThread menuController;
    GameView gameView;


    /**
     * True after onCreate and onStop, false after onPause; the unlock receiver resumes the game
     * only while it is false, that is after a pause with no stop.
     */
    static public boolean screenLocked;
    /**
     * True from screen-off until the next unlock; onResume keeps music off while it is set.
     */
    static public boolean screenOff;
    static int keyboardType;
    static int touchscreenType;
    static int navigationType;
    static public String language, country, versionName; //to get from default configuration
    static public float density, screenWidth, screenHeight; //from the display metrics
    static public AssetManager assets;

    /**
     * 0, 1 or 2, chosen in onCreate from the pixel size and used as the row into
     * GameView.screenSizes.
     */
    static public int screenSize = 2; //to calculate in onCreate()
    static int fps_ = 30;
    /**
     * Integer division gives 1000 / 30 = 33 milliseconds per frame.
     */
    static public int frameDelay_ = 1000 / fps_;
    static public int state = 1;
    static public int mainMenuState = -1;
    static public int menuState = -1, menuIndex = -1;
    static public int popUp = -1;
    /**
     * Game drawing size divided by real screen size, set in onCreate; scaleY never exceeds 1
     * because the game height is capped at the screen height.
     */
    static public float scaleX, scaleY;
    static public int screenLeft, screenTop, screenRight, screenBottom; //the game's drawing rectangle


    /**
     * Joins all lines with no separator; on a read error it logs and returns what was read so far.
     */
    private static String readStream( InputStream is ) {
        String result = "";
        BufferedReader myReader = new BufferedReader( new InputStreamReader( is ) );
        String line;
        try {
            while ((line = myReader.readLine()) != null) {
                result += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final BroadcastReceiver createUserPresentReceiver() {
        // The receiver keeps this activity so it can reach gameView and its game thread.
        return new ScreenReceiver( this );
    }

    public static class ScreenReceiver
            extends BroadcastReceiver {

        final ActivityMain activity;


        public ScreenReceiver( ActivityMain act ) {

            activity = act;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {

            // On unlock the game resumes only after a pause without a stop; setting screenLocked
            // makes a second unlock do nothing.
            if (intent.getAction().equals( Intent.ACTION_USER_PRESENT )) {

                if (!screenLocked && activity.gameView != null) {

                    screenLocked = true;


                    // have the thread in a loop again:
                    activity.gameView.getGameThread().resumeGame();
                    Log.e( "ON RECEIVE", "ms_lockScreen es false" );

                } else {
                    Log.e( "ON RECEIVE", "ms_lockScreen es true" );
                }

            }

            if (intent.getAction().equals( Intent.ACTION_SCREEN_ON )) {
            }

            // Screen-off silences sound at once and flags screenOff so onResume does not restart
            // the music until the user unlocks.
            if (intent.getAction().equals( Intent.ACTION_SCREEN_OFF )) {
                SndManager.soundEnabled = false;
                screenOff = true;
            }

            // This check runs after the resume branch above, which does not read screenOff.
            if (intent.getAction().equals( Intent.ACTION_USER_PRESENT )) {

                screenOff = false;
            }
        }
    }

    /**
     * Code 0 reads unlocked achievements from game_data, 1 reads vibration, language and viewed
     * achievements from system_data, and 2 reads the player and four records from record_data;
     * other codes do nothing. Keys must match the ones savePrefs writes.
     */
    public final void loadPrefs( final int preference ) {
        switch (preference) {
            case 1: {

                final SharedPreferences settings = getSharedPreferences( "system_data", Context.MODE_PRIVATE );
                GameView.vibrationEnabled = settings.getBoolean( "vibration", false );
                // The current index is the default, so a missing key leaves it as it was, for
                // example the one set from the locale in onCreate.
                GameView2.languageIndex = settings.getInt( "language", GameView2.languageIndex );

                // A missing viewed or unlocked key reads as false, so nothing starts out marked.
                for (int i = 0; i < Achievements.viewed.length; i++)
                    Achievements.viewed[i] = settings.getBoolean( "lookedAch" + i, false );

                break;
            }
            case 0: {

                //load achievements
                final SharedPreferences settings = getSharedPreferences( "game_data", Context.MODE_PRIVATE );

                for (int i = 0; i < Achievements.unlocked.length; i++)
                    Achievements.unlocked[i] = settings.getBoolean( "ach" + i, false );


                break;
            }
            case 2: {

                //load playerName, avatar ,avatars names, avatars ids, scores

                final SharedPreferences settings = getSharedPreferences( "record_data", Context.MODE_PRIVATE );

                GameView2.playerId = settings.getInt( "playerAvatar", GameView2.playerId );
                GameView2.playerName = settings.getString( "playerName", GameView2.playerName );

                int i, j;

                // Four records of three entries each; a record's score key is i plus the record
                // number, and the underscore keeps it apart from the entry keys, so i1 and i1_0
                // never collide.
                for (i = 0; i < 4; i++) {

                    for (j = 0; j < 3; j++) {

                        GameView2.playerStats[i][j] = settings.getInt( "i" + i + "_" + j, GameView2.playerStats[i][j] );
                        GameView2.playerLabels[i][j] = settings.getString( "s" + i + "_" + j, GameView2.playerLabels[i][j] );
                        GameView2.playerAvatarIds[i][j] = settings.getInt( "a" + i + "_" + j, GameView2.playerAvatarIds[i][j] );
                    }

                    GameView2.playerScores[i] = settings.getInt( "i" + i, GameView2.playerScores[i] );
                    GameView2.playerNames[i] = settings.getString( "s" + i, GameView2.playerNames[i] );
                }

                break;
            }
        }
    }//end loadPrefs

    /**
     * Writes the same fields under the same keys that loadPrefs reads for codes 0, 1 and 2; commit
     * stores them before returning.
     */
    public final void savePrefs( final int preference ) {
        switch (preference) {
            case 1: {
                //SharedPreferences to load settings
                final SharedPreferences settings = getSharedPreferences( "system_data", Context.MODE_PRIVATE );
                final SharedPreferences.Editor editor = settings.edit();

                editor.putBoolean( "vibration", GameView.vibrationEnabled );

                editor.putInt( "language", GameView2.languageIndex );

                for (int i = 0; i < Achievements.viewed.length; i++) {
                    editor.putBoolean( "lookedAch" + i, Achievements.viewed[i] );


                }

                //commit changes
                editor.commit();


                break;
            }
            case 0: {
                final SharedPreferences settings = getSharedPreferences( "game_data", Context.MODE_PRIVATE );
                final SharedPreferences.Editor editor = settings.edit();

                //write achievements
                for (int i = 0; i < Achievements.unlocked.length; i++) {
                    editor.putBoolean( "ach" + i, Achievements.unlocked[i] );
                }

                //commit changes
                editor.commit();
                break;
            }
            case 2: {
                //write playerName, avatar, scores

                final SharedPreferences settings = getSharedPreferences( "record_data", Context.MODE_PRIVATE );
                final SharedPreferences.Editor editor = settings.edit();

                editor.putString( "playerName", GameView2.playerName );
                editor.putInt( "playerAvatar", GameView2.playerId );

                int i, j;
                for (i = 0; i < 4; i++) {
                    for (j = 0; j < 3; j++) {
                        editor.putInt( "i" + i + "_" + j, GameView2.playerStats[i][j] );
                        editor.putString( "s" + i + "_" + j, GameView2.playerLabels[i][j] );
                        editor.putInt( "a" + i + "_" + j, GameView2.playerAvatarIds[i][j] );
                    }

                    editor.putInt( "i" + i, GameView2.playerScores[i] );
                    editor.putString( "s" + i, GameView2.playerNames[i] );

                }

                editor.commit();
                break;
            }
        }
    }//end savePrefs


    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        Log.e( "ON CREATE", "ms_lockScreen = " + screenLocked );
        screenLocked = true;

        // get first run data to check.
        final SharedPreferences settings = getSharedPreferences( "BBRevoPrefs", Context.MODE_PRIVATE );
        firstRun = settings.getBoolean( "firstExecution", true );


        // capture this info for the engine.
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        ActivityMain.density = metrics.density;

        // get the screen size. different from window size.
        if (metrics.widthPixels >= 480 && metrics.heightPixels >= 801) {
            ActivityMain.screenSize = 2;
        } else if (metrics.widthPixels >= 320 && metrics.heightPixels >= 240) {
            ActivityMain.screenSize = 1;
        } else {
            ActivityMain.screenSize = 0;
        }

        // For getting the version of the game, sent in the online registration.
        try {
            final PackageInfo pinfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
            ActivityMain.versionName = String.valueOf( pinfo.versionName );
        } catch (final Exception e) {
            // If the lookup throws, versionName stays null when the install report is built.
            ActivityMain.versionName = null;
        }

        // capture device's actual screen dimensions instead of standard ones.
        ActivityMain.screenWidth = metrics.widthPixels;
        ActivityMain.screenHeight = metrics.heightPixels;
        final float sw = GameView.screenSizes[screenSize][0];
        // If the table row were 480 by 854 on a 480 by 800 screen, sh would be 800, so scaleY
        // would be 1 and screenBottom 800.
        final float sh = Math.min( GameView.screenSizes[screenSize][1], screenHeight );

        ActivityMain.scaleX = sw / screenWidth;
        ActivityMain.scaleY = sh / screenHeight;
        ActivityMain.screenRight = (int) sw;
        ActivityMain.screenBottom = (int) sh;

        // removes the title. must be called before calling setContentView();
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        // get device configuration for multitouch and requeriments.
        final Configuration config = getResources().getConfiguration();
        ActivityMain.keyboardType = config.keyboard;
        ActivityMain.touchscreenType = config.touchscreen;
        ActivityMain.navigationType = config.navigation;

        // the static instance.
        ActivityMain.instance = this;


        ActivityMain.language = Locale.getDefault().getLanguage();
        ActivityMain.country = Locale.getDefault().getCountry();

        //language fix
        GameView2.languageIndex = 0;
        // Language to index: es 1, pt with country BR 2, fr 3, de 4, it 5, other pt 6, pl 7,
        // anything else 0.
        if (ActivityMain.language.equals( "es" )) {
            GameView2.languageIndex = 1;

        } else if (ActivityMain.language.equals( "de" )) {
            GameView2.languageIndex = 4;
        } else if (ActivityMain.language.equals( "fr" )) {
            GameView2.languageIndex = 3;

        } else if (ActivityMain.language.equals( "pt" )) {
            if (Locale.getDefault().getCountry().equals( "BR" ))
                GameView2.languageIndex = 2;
            else
                GameView2.languageIndex = 6;

        } else if (ActivityMain.language.equals( "it" )) {
            GameView2.languageIndex = 5;

        } else if (ActivityMain.language.equals( "pl" )) {
            GameView2.languageIndex = 7;

        }
        System.out.println( "language set to -> " + GameView2.languageIndex );


        // create the main game loop view of the application.
        gameView = new GameView( this );
        // The view is built after the screen, scale and language statics are set, so they are in
        // place when it is constructed.
        setContentView( gameView );

        ActivityMain.assets = this.getResources().getAssets();



    }


    @Override public void onRestoreInstanceState( final Bundle outState ) {
        super.onRestoreInstanceState( outState );

        // Keys land in different fields than they were saved from: state came from pendingScreen,
        // popUp from overlayType, mainMenuState from levelState, menuState and menuIndex from the
        // game menu. A missing int reads as 0 and a missing boolean as false.
        state = outState.getInt( "state" );

        GameView2.previousScreen = outState.getInt( "preState" );
        GameView2.screenId = outState.getInt( "newState" );
        GameView2.frameCounter = outState.getInt( "frame" );
        GameView2.languageIndex = outState.getInt( "language" );
        SndManager.soundEnabled = outState.getBoolean( "sound" );
        GameView.vibrationEnabled = outState.getBoolean( "vibration" );

        ActivityMain.popUp = outState.getInt( "popUp" );
        ActivityMain.mainMenuState = outState.getInt( "mainMenuState" );
        ActivityMain.menuState = outState.getInt( "menuState" );
        ActivityMain.menuIndex = outState.getInt( "menuIndex" );

        Log.i( this.getClass().getName(), "onRestoreInstanceState called" );
    }

    @Override protected void onSaveInstanceState( final Bundle onSave ) {


        super.onSaveInstanceState( onSave );

        // Every key written here must match one that onRestoreInstanceState reads.
        onSave.putInt( "state", GameView2.pendingScreen );

        onSave.putInt( "preState", GameView2.previousScreen );
        onSave.putInt( "newState", GameView2.screenId );
        onSave.putInt( "frame", GameView2.frameCounter );
        onSave.putInt( "language", GameView2.languageIndex );
        onSave.putBoolean( "sound", SndManager.soundEnabled );
        onSave.putBoolean( "vibration", GameView.vibrationEnabled );
        onSave.putInt( "popUp", GameView2.overlayType );
        onSave.putInt( "mainMenuState", GameView2.levelState );
        onSave.putInt( "menuState", GameView2.gameMenu.menuState );
        onSave.putInt( "menuIndex", GameView2.gameMenu.menuIndex );

        Log.i( this.getClass().getName(), "onSaveInstanceState called" );
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.e( "ON PAUSE", "ms_lockScreen = " + screenLocked );
        screenLocked = false; //here we set the variable to false so when android checks it is false and "pauses" the screen


        // Sound and music stop on every pause; onResume restarts music only when sound is enabled
        // and the screen is on.
        gameView.getGameThread(  ).pauseSound();
        SndManager.pauseMusic();


        this.isFinishing();

        Log.e( "ON PAUSE", "ms_lockScreen es false" );
    }

    @Override public boolean onMenuOpened( final int featureId, final Menu menu ) {
        super.onMenuOpened( featureId, menu );

        // onCreateOptionsMenu runs only the first time, so each opening pauses here too.
        // The thread that runs now: onResume and each new surface make a new one.
        menuController = this.gameView.getGameThread();
        menuController.pause();
        menu.clear();

        // Below screen 7 the menu offers resume and stop; from screen 7 on it also offers quit,
        // item 1.
        if (GameView2.pendingScreen < 7) {
            menu.add( 0, 0, 0, R.string.menu_resume );
            menu.add( 0, 2, 0, R.string.menu_stop );
        } else {
            menu.add( 0, 0, 0, R.string.menu_resume );
            menu.add( 0, 1, 0, R.string.menu_quit );
            menu.add( 0, 2, 0, R.string.menu_stop );
        }

        return true;
    }


    @Override public boolean onCreateOptionsMenu( final Menu menu ) {
        super.onCreateOptionsMenu( menu );
        // Opening the menu pauses the game thread; choosing resume or closing the menu resumes it.
        // The thread that runs now: onResume and each new surface make a new one.
        menuController = this.gameView.getGameThread();
        menuController.pause();

        if (GameView2.pendingScreen < 7) {
            menu.add( 0, 0, 0, R.string.menu_resume );
            menu.add( 0, 2, 0, R.string.menu_stop );
        } else {
            menu.add( 0, 0, 0, R.string.menu_resume );
            menu.add( 0, 1, 0, R.string.menu_quit );
            menu.add( 0, 2, 0, R.string.menu_stop );
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override public boolean onOptionsItemSelected( final MenuItem item ) {

        boolean handled = true;

        // Ids match the ones added when the menu is built: 0 resumes the captured thread, 1 clears
        // showTitle and shows dialog 5, 2 exits.
        switch (item.getItemId()) {
            case 0:
                menuController.resumeGame();
                break;

            case 1:
                GameView2.showTitle = false;

                GameView2.showDialog( 5 );


                break;

            case 2:
                // Exit.
                GameView2.showTitle = false;
                GameView.renderer = null;
                gameView = null;
                GameView.game = null;

                // The static game references are cleared first; System.exit(0) then ends the
                // process.
                finish();
                System.exit( 0 );
                break;


            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override public void onOptionsMenuClosed( final Menu menu ) {
        super.onOptionsMenuClosed( menu );
        // Closing the menu resumes the thread captured when it opened, so after the resume item
        // the same thread can be resumed twice.
        menuController.resumeGame();
    }

    @Override
    protected void onStop() {

        super.onStop();

        Log.e( "ON STOP", "ms_lockScreen" );
        // Setting this true keeps the unlock receiver from resuming a thread that clearGameThread
        // discards below.
        screenLocked = true;

        // RaltaTor.reset runs only when the activity is finishing, not on a plain stop.
        if (this.isFinishing()) {
            RaltaTor.reset();

        }

        this.gameView.getGameThread(  ).pauseSound();
        this.gameView.clearGameThread();
    }

    @Override protected void onDestroy() {

        super.onDestroy();

        Log.e( "ON DESTROY", "INSIDE METHOD" );

        // The field is cleared after unregistering, so a later destroy does not unregister again.
        if (userPresentReceiver != null) {
            unregisterReceiver( userPresentReceiver );
            userPresentReceiver = null;

            Log.e( "IN DESTROY", "MRECEIVER IS NULL" );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // RaltaTor is started only once GameView.game exists; otherwise a log line is all that
        // happens.
        if (GameView.game != null) {
            RaltaTor.start2( GameView.game, this );
            RaltaTor.addEmail( "contact@games.example" );
        } else {
            Log.e( "KitHttpManager init: ", "ms_vMainJ2ME is null" );
        }


        // The report posts the game code, version, language-country tag, a games count of 1, the
        // platform family and the device brand with model as a form. After a response or a caught
        // protocol or I/O failure the stored flag is written false, so later launches skip the
        // report, while the in-memory flag stays true after a failure.
        if (firstRun) {
            // Sent off the UI thread, where Android refuses network calls.
            new Thread() {
                @Override public void run() {
                    final HttpClient httpclient = new DefaultHttpClient();
                    final HttpPost httppost = new HttpPost( System.getProperty( "installs.url", "http://www.installs.example/getInstallationCode" ) );
                    final String gameVersion = ActivityMain.versionName;

                    try {
                        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 2 );
                        final String gameName = "224";

                        nameValuePairs.add( new BasicNameValuePair( "gamecode", gameName ) );
                        nameValuePairs.add( new BasicNameValuePair( "gameversion", gameVersion ) );

                        final String language = ActivityMain.language + "-" + ActivityMain.country;

                        nameValuePairs.add( new BasicNameValuePair( "language", language ) ) ;

                        nameValuePairs.add( new BasicNameValuePair( "totalgames", "1" ) );

                        nameValuePairs.add( new BasicNameValuePair( "family", "android" ) );

                        final String myDevice = build.BRAND + " " + build.MODEL;

                        nameValuePairs.add( new BasicNameValuePair( "devicedata", myDevice ) );


                        httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );

                        response = readStream( httpclient.execute( httppost ).getEntity().getContent() );

                        Log.i( "response", response );

                        firstRun = false;
                    } catch (final ClientProtocolException e) {


                    } catch (final IOException e) {

                    } finally {
                        // The connection manager is shut down whether the request succeeds or
                        // fails.
                        httpclient.getConnectionManager().shutdown();
                    }

                    final String prefFile = "BBRevoPrefs";
                    final SharedPreferences settings2 = getSharedPreferences( prefFile, Context.MODE_PRIVATE );
                    final SharedPreferences.Editor editor2 = settings2.edit();
                    editor2.putBoolean( "firstExecution", false );
                    editor2.commit();
                }
            }.start();
        }


        // Each resume makes a new game thread, matching clearGameThread in onStop.
        gameView.createGameThread();


        Log.e( "ON RESUME", "ms_lockScreen = " + screenLocked );
        if (GameView2.soundEnabled && !screenOff) {
            SndManager.soundEnabled = true;
            SndManager.resumeMusic();
        }


        //mute the sound while the window has no focus
        if (!this.hasWindowFocus()) {
            SndManager.soundEnabled = false;
        }
    }

}
