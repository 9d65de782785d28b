/*
 * Switches the game between screens. changeScreen clears any overlay, sets the state that the
 * chosen screen needs, asks for garbage collection, then calls loadImages with the same screen
 * number. It finishes by dropping backBuffer and choosing a font from nextScreen. All state lives
 * in static fields here and on GameView2.
 */
package com.renrolia.zombiesrevolution;

import compat.midp.graphics.Image;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.renrolia.font.FontManager;

public final class ScreenManager 
{
	/**
	 * Set to false when a change starts and to true before images load; nothing in this file sets
	 * it back.
	 */
	public static boolean isLoading;
	/**
	 * Only screens 2, 3, 5 and 7 set this, so any other screen keeps the value left by an earlier
	 * change, or 0 at first.
	 */
	private static int nextScreen;
	public static Image backBuffer;
	
	public static void changeScreen(int screen) 
	{
		ScreenManager.isLoading = false;
		GameView2.fontRenderer.setFont(1);
		// These two checks are independent, so both the release and the reset can run in one call.
		if (GameView2.overlayPanel != null) 
		{
			GameView2.releaseOverlay();
		}
		if (GameView2.overlayType != -1) 
		{
			GameView2.resetOverlay();
		}
		switch (screen) 
		{
		case 1: 
		{
			GameView2.lastTapMillis = GameView2.nowMillis;
			break;
		}
		case 2: 
		{
			ScreenManager.nextScreen = 0;
			break;
		}
		case 3: 
		{
			// Screen 3 also turns sound off.
			SndManager.soundEnabled = false;
			ScreenManager.nextScreen = 2;
			break;
		}
		case 5: 
		{
			GameView2.levelState = 0;
			ScreenManager.nextScreen = 0;
			break;
		}
		case 7: 
		{
			ScreenManager.nextScreen = 3;
			GameView2.subState = 0;
			ActivityMain.adsManager.setModeInterstitial();
			GameView2.menuIndex = 0;
			// The row count and the y position depend on size. Size 0 gives 7 and
			// boardY + height/9 (480 gives +53). Size 1 gives 8 and boardY + height/15. Any other
			// size gives 9 and boardY.
			int rows = 9;
			int boardY = Constants.boardY;
			if (ActivityMain.screenSize == 0) 
			{
				rows = 7;
				boardY += GameView2.screenHeight / 9;
			}
			else if (ActivityMain.screenSize == 1) 
			{
				rows = 8;
				boardY += GameView2.screenHeight / 15;
			}
			// Any earlier session is replaced, and this happens before the screen's images are
			// loaded.
			GameView2.session = new GameManager(GameView2.gameMode, Constants.boardX, boardY, rows, Constants.cellSize);
			break;
		}
		}
		// The second request sits in a try whose exceptions are ignored.
		System.gc();
		ScreenManager.isLoading = true;
		try {
			System.gc();
		}
		catch (Exception ex) {}
		// Screens with no case in loadImages, such as 2, load nothing.
		loadImages(screen);
		backBuffer = null;
		// Font 1 is set at the start; it is unloaded only when the target font differs, so
		// nextScreen 1 keeps it loaded.
		if (ScreenManager.nextScreen != 1) {
			FontManager.unloadFont(1);
			GameView2.fontRenderer.setFont(ScreenManager.nextScreen);
		}
	}

	public static void loadImages(int screen) {
		// Any exception ends the whole case silently, so images assigned before the failure stay
		// set and the rest keep their old values.
		try {
			switch (screen) {
			case 1: {
				GameView2.titleImage = Image.load("/renrolia.png");
				GameView2.splashImage = Image.load("/zombie_pantallazo.png");
				break;
			}
			case 3: {
				GameView2.cloudImage = Image.load("/nubeNaranja.png");
				GameView2.backImage = GameView2.loadImage("/volver.png");
				GameView2.exitImage = GameView2.loadImage("/salir.png");
				GameView2.okImage = GameView2.loadImage("/ok.png");
				GameView2.faceImage1 = GameView2.loadImage("/boton_cara_1.png");
				GameView2.faceImage2 = GameView2.loadImage("/boton_cara_2.png");
				GameView2.pupilImage = GameView2.loadImage("/pupila.png");
				GameView2.deleteImage = GameView2.loadImage("/borrar.png");
				GameView2.refreshImage = GameView2.loadImage("/actualizar.png");
				break;
			}
			case 4: {
				GameView2.backgroundImage = GameView2.loadImage("/fondo.png");
				break;
			}
			case 5: {
				GameView2.cloudImage = GameView2.loadImage("/nubeNaranja.png");
				GameView2.flashImage = GameView2.loadImage("/destello.png");
				GameView2.cloudImage1 = GameView2.loadImage("/nube1.png");
				GameView2.cloudImage2 = GameView2.loadImage("/nube2.png");
				GameView2.titleBoneImage = GameView2.loadImage("/hueso_titulo.png");
				GameView2.achievementTitleImage = GameView2.loadImage("/titulo_logro_zombie.png");
				GameView2.noAchievementTitleImage = GameView2.loadImage("/titulo_no_logro_zombie.png");
				GameView2.backgroundImage = GameView2.loadImage("/fondo.png");
				GameView2.tombstoneImage = GameView2.loadImage("/logro_lapida.png");
				GameView2.tombstoneSelectImage = GameView2.loadImage("/lapida_selectionmoco.png");
				GameView2.achievementZombieImage = GameView2.loadImage("/logro_zombie.png");
				GameView2.tombstoneElectro1 = GameView2.loadImage("/lapida_zombie_electro_1.png");
				GameView2.tombstoneElectro2 = GameView2.loadImage("/lapida_zombie_electro_2.png");
				GameView2.fumeImage = GameView2.loadImage("/humillo_zombie_electro.png");
				GameView2.faceMocoImage = GameView2.loadImage("/cara_moco.png");
				GameView2.wormQuestionImage = GameView2.loadImage("/interrogante_gusano.png");
				GameView2.holeMocoImage = GameView2.loadImage("/agujero_moco.png");
				GameView2.fissureImage = GameView2.loadImage("/rendija.png");
				GameView2.menuArrowsUpImage = GameView2.loadImage("/menuArrows_up.png");
				GameView2.menuHandImage = GameView2.loadImage("/menu_hand.png");
				GameView2.tombstoneAvatarImage = GameView2.loadImage("/lapida_avatar.png");
				GameView2.dirtImage1 = GameView2.loadImage("/jord1.png");
				GameView2.dirtImage2 = GameView2.loadImage("/jord2.png");
				GameView2.dirtImage3 = GameView2.loadImage("/jord3.png");
				GameView2.menuZombieHands = GameView2.loadImage("/menu_zombi_hands.png");
				GameView2.menuZombieHead = GameView2.loadImage("/menu_zombi_head.png");
				GameView2.vultureHandImage = GameView2.loadImage("/lapida_buitre_mano.png");
				GameView2.scytheImage = GameView2.loadImage("/scythe.png");
				GameView2.tornImage = GameView2.loadImage("/rasgado.png");
				// Enough repeats of the torn strip to cover the screen diagonal
				GameView2.tornRepeats = Math.ceil(Math.sqrt(Math.pow(GameView2.screenHeight, 2.0) + Math.pow(GameView2.screenWidth, 2.0)) / GameView2.tornImage.getHeight());
				// The height is the whole number of strip repeats times the strip height. For
				// example, a 480 by 320 screen has a diagonal of about 576.9, so a 100 pixel strip
				// gives tornRepeats 6 and a 320 by 600 bitmap. The inner round returns a long,
				// which the outer round takes as a float and returns as an int.
				GameView2.backgroundBitmap = Bitmap.createBitmap(GameView2.screenWidth, Math.round(Math.round(GameView2.tornRepeats * GameView2.tornImage.getHeight())), Bitmap.Config.ARGB_8888);
				// The canvas draws into backgroundBitmap; this is GameView2.backBuffer, not the
				// backBuffer field of this class.
				GameView2.backBuffer = new Canvas(GameView2.backgroundBitmap);
				break;
			}
			case 7: {
				GameView2.cloudImage = GameView2.loadImage("/nubeNaranja.png");
				GameView2.pauseImage = GameView2.loadImage("/pausa.png");
				GameView2.pointsHandImage = GameView2.loadImage("/points_hand.png");
				GameView2.mocoProgressImage = GameView2.loadImage("/moco_prgreso.png");
				GameView2.brainComboImage = GameView2.loadImage("/cerebro_combo.png");
				GameView2.deathImage = GameView2.loadImage("/muerte.png");
				GameView2.finalDropsImage = GameView2.loadImage("/goteo_pantalla_final.png");
				GameView2.dropImage = GameView2.loadImage("/gota.png");
				GameView2.drummerImage = GameView2.loadImage("/drummer.png");
				GameView2.drumImage2 = GameView2.loadImage("/carte_tambor_2.png");
				GameView2.drumImage1 = GameView2.loadImage("/carte_tambor_1.png");
				GameView2.zombieScoreImage = GameView2.loadImage("/zombie_puntuacion.png");
				GameView2.scoreBoardImage = GameView2.loadImage("/cartel_puntuacion.png");
				GameView2.cloudImage1 = GameView2.loadImage("/nube1.png");
				GameView2.cloudImage2 = GameView2.loadImage("/nube2.png");
				// GameManager loads its own images after the screen 7 images.
				GameManager.loadImages();
				break;
			}
			}
			// This is skipped when a load throws, because the catch follows it.
			System.gc();
		}
		catch (Exception ex) {}
	}
}
