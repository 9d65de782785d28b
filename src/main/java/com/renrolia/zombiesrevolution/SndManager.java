/*
 * Plays the game's audio through static members: a SoundPool of short effects loaded by init, and
 * one MediaPlayer for a music track chosen by index into musicTracks. init must run first, since
 * playback reads the context and audio manager it stores. release frees both players, after which
 * effects need another init. soundEnabled gates starting effects and new tracks, while pause,
 * resume and stop act regardless. Platform failures are caught and dropped.
 */
package com.renrolia.zombiesrevolution;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class SndManager extends Activity
{

	// Atributos (Attributes)
	private static Context context;
	public static int  lastSoundId;
	private static SoundPool soundPool;

	private static AudioManager audioManager;
	public static float volume;
	/**
	 * Indexed 0 to 6 by playMusic; any other index throws inside its try and sets musicId to -1.
	 */
	private final static int[] musicTracks = new int[] {
		R.raw.mainmenu,
		R.raw.mainmenuold,
		R.raw.gameover_mid,
		R.raw.zr_bgmusic_level1,
		R.raw.zr_bgmusic_level2,
	 	R.raw.zr_bgmusic_level3,
		R.raw.zr_bgmusic_level4
		};

	public static int musicId;
	public static MediaPlayer musicPlayer;
	public static boolean soundEnabled;

	public static void playSound (int id)
	{
		// id is a SoundPool sample id; an id of 0 or below, or sound turned off, plays nothing.
		if (!soundEnabled || id<=0) return;
		lastSoundId = id;
        try {
      		// Volume is the music stream level as a fraction of its maximum, for example 6 of 15
      		// gives 0.4. It is used for both channels, with priority 1, no loop and normal rate.
      		float volume  = (float) (SndManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / (float) SndManager.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		  soundPool.play(id, volume, volume, 1, 0, 1.0f);
        } catch (Exception e1) {}
		
	}
	
	
	static void pauseMusic ()
	{
		try 
		{
			if (musicPlayer!=null)
				musicPlayer.pause();
		} catch (Exception e) {}
	}

	static void playMusic (int nId, boolean mustLoop)
	{
		if (!soundEnabled) return;
		// This line is outside the try, so it needs init to have set audioManager.
		volume  = (float) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		try
		{
			if (musicPlayer != null)
			{
				// Asking for the track already playing only updates its volume, so repeated calls
				// do not restart it.
				if (musicId==nId && musicPlayer.isPlaying())
				{
					musicPlayer.setVolume(volume,volume);
					return;
				}
				// The old player is stopped, reset and released before a new one replaces it.
				stopMusic();
				musicPlayer.release();
			}
			// MediaPlayer.create returns null on failure; the next line then throws and the catch
			// sets musicId to -1. musicId is set only after start succeeds.
			musicPlayer  = MediaPlayer.create(context,musicTracks[nId]);
			musicPlayer.setLooping(mustLoop);
			musicPlayer.setVolume (volume,volume);
			musicPlayer.start();
			musicId = nId;
		} catch (Exception e) {musicId = -1;}
	}
	
	static void init (Context _context)
	{
      try {
			// Any exception stops the remaining steps silently, leaving later fields unset and
			// later sounds unloaded.
			context = _context;
			audioManager = (AudioManager)context.getSystemService (Context.AUDIO_SERVICE);
			volume  = (float) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Up to 33 effects can play at once, all on the music stream. Loading is asynchronous,
			// and the sample ids that load returns are not kept here.
			soundPool = new SoundPool(33, AudioManager.STREAM_MUSIC, 0); 
			Log.d("LoadSound", "menu_open");
			soundPool.load(context.getApplicationContext(), R.raw.menu_open, 1);
			Log.d("LoadSound", "key");
			soundPool.load(context.getApplicationContext(), R.raw.key, 1);
			Log.d("LoadSound", "leave");
			soundPool.load(context.getApplicationContext(), R.raw.leave_selection, 1);
			Log.d("LoadSound", "bomb_exp");
			soundPool.load(context.getApplicationContext(), R.raw.bomb_explosion, 1);
			Log.d("LoadSound", "exp_bg");
			soundPool.load(context.getApplicationContext(), R.raw.explosion_background, 1);
			Log.d("LoadSound", "comp_select");
			soundPool.load(context.getApplicationContext(), R.raw.completed_selection, 1);
			Log.d("LoadSound", "small_group");
			soundPool.load(context.getApplicationContext(), R.raw.small_group, 1);
			Log.d("LoadSound", "wrong");
			soundPool.load(context.getApplicationContext(), R.raw.wrong_selection, 1);
			Log.d("LoadSound", "gameOver");
			soundPool.load(context.getApplicationContext(), R.raw.game_over, 1);
			Log.d("LoadSound", "end_game");
			soundPool.load(context.getApplicationContext(), R.raw.end_game, 1);
			Log.d("LoadSound", "play_announcement");
			soundPool.load(context.getApplicationContext(), R.raw.play_announcement, 1);
			Log.d("LoadSound", "pausa");
			soundPool.load(context.getApplicationContext(), R.raw.pausa, 1);
			Log.d("LoadSound", "drop");
			soundPool.load(context.getApplicationContext(), R.raw.drop, 1);
			Log.d("brain", "drop");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_brain, 1);
			Log.d("LoadSound", "franky");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_franky, 1);
			Log.d("LoadSound", "pumpkin");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_pumpkin, 1);
			Log.d("LoadSound", "vampire");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_vampire, 1);
			Log.d("LoadSound", "devil");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_devil, 1);
			Log.d("LoadSound", "tongue");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_tongue, 1);
			Log.d("LoadSound", "mask");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_mask, 1);
			Log.d("LoadSound", "halfface");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_halfface, 1);
			Log.d("LoadSound", "mummy");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_mummy, 1);
			Log.d("LoadSound", "eye");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_eye, 1);
			Log.d("LoadSound", "girl");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_girl, 1);
			Log.d("LoadSound", "burned");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_burned, 1);
			Log.d("LoadSound", "worms");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_worms, 1);
			Log.d("LoadSound", "death");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_death, 1);
			Log.d("LoadSound", "tentacles");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_death, 1);
			Log.d("LoadSound", "bomb");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_death, 1);
			Log.d("LoadSound", "tomb");
			soundPool.load(context.getApplicationContext(), R.raw.zr_voices_death, 1);


			Log.d("LoadSound", "tambores");
			soundPool.load(context.getApplicationContext(), R.raw.zr_sfx_calaverastocando, 1);
			Log.d("LoadSound", "rise");
			soundPool.load(context.getApplicationContext(), R.raw.zr_sfx_aparececerebrazo, 1);
			Log.d("LoadSound", "mouth");
			soundPool.load(context.getApplicationContext(), R.raw.zr_sfx_mandibula, 1);
      } catch (Exception e11) {}
	}
	
	static void resumeMusic ()
	{
		try
		{
			// Restarts a paused player without checking soundEnabled.
			if (musicPlayer!=null)
				musicPlayer.start();
		} catch (Exception e) {}
	}
	
	static void stopMusic ()
	{
		try
		{
			if (musicPlayer!=null)
			{
				musicPlayer.stop();
				musicPlayer.reset();
			}
			// -1 matches no track, so the next playMusic builds a new player.
			musicId = -1;
		} catch (Exception e) {}
	}

	
	/**
	 * Stops the music and pauses every sound still playing; the game calls it when it pauses.
	 */
	static void stopAll ()
	{
		stopMusic();
		try
		{
			soundPool.autoPause();
		} catch (Exception e) {}
	}

	static void release ()
	{	
		try
		{
			// After release the pool is null, so playSound fails inside its try and plays nothing
			// until init runs again. A second release stops at the null pool.
			soundPool.release();
			soundPool = null;
			if (musicPlayer != null)
				musicPlayer.release();
			musicPlayer = null;
		} catch (Exception e) {}
	}
}
