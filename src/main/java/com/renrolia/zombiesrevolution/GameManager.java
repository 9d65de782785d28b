/*
 * Runs one session of a chain-matching board game. The player links neighbouring creatures of the
 * same type by touch or keys; valid chains are scored and cleared, the board refills from above,
 * and a scan checks whether any move remains. Board geometry, the tile grid and the particle pools
 * live in static fields, while score, timers and achievement streaks are per instance. update()
 * drives a state machine (init, play, end, submit) and render() draws the matching view. Some
 * animation state also advances inside render(), so both must run once per frame, and release()
 * ends the session.
 */
package com.renrolia.zombiesrevolution;

import android.graphics.Paint;
import android.util.Log;

import com.renrolia.sprite.AnimationPlayer;
import com.renrolia.font.FontManager;

import compat.midp.graphics.Graphics;
import compat.midp.graphics.Image;
import app.raltator.RaltaTor;

/**
 * The constructor rebuilds the static grids through createBoard(), so a new GameManager replaces
 * whatever board an earlier instance left in the shared fields.
 */
public final class GameManager {

	/**
	 * update() moves INIT to PLAY once the first tiles land, PLAY to END when time runs out or no
	 * chain is left, and END to SUBMIT only for a new record; otherwise END goes straight to
	 * release().
	 */
	public static final byte GAME_STATE_INIT    = 0;
	public static final byte GAME_STATE_PLAY    = 1;
	public static final byte GAME_STATE_END     = 2;
	public static final byte GAME_STATE_SUBMIT  = 3;

	/**
	 * Capacity of each particle pool; when all slots are active, spawnExplosion and
	 * spawnColorBurst drop the new particle without replacing one.
	 */
	private static final int MAX_PARTICLES = 64;

	/* Animaciones del marquee de logros */
	public static int colorH;
	/**
	 * Set by loadImages() together with colorH; one colorImage frame drawn at this scale spans two
	 * fifths of the screen width.
	 */
	public static float colorScale;
	/**
	 * Created on the first drawAchievement() call that finds them null; any exception while
	 * drawing sets all four players back to null, so the following call loads them again.
	 */
	public static AnimationPlayer titleAnim;
	public static AnimationPlayer subtitleAnim;
	public static AnimationPlayer leftCapAnim;
	public static AnimationPlayer rightCapAnim;

	/* ========== Campos estáticos: tablero ========== */
	private static int boardX, boardY, boardWidth, boardHeight;
	private static int rowCount, colCount;
	public static boolean massClear;
	private static Image popupBgImage;
	private static int cellH, cellW;
	/**
	 * Grid indexed [row][col]; a null cell is a gap left by a removed tile that gravity and the
	 * refill in update() fill again.
	 */
	private static Creature[][] tiles;
	/**
	 * 1 marks a cell taken into the current chain or bomb blast and -1 a free cell; resetFlagged()
	 * and clearFlagged() both turn marks back to -1.
	 */
	private static int[][] tileFlags;
	/**
	 * Position of each flagged tile in the chain, 0 for the first; clearFlagged() uses it to
	 * stagger removal delays and to find the last tile, which carries the chain's points.
	 */
	private static int[][] tileOrder;
	/**
	 * Counts tiles removed from the board; it is compared with 85 to decide when a bomb column is
	 * chosen and is zeroed when that happens.
	 */
	public static int clearedCount;

	/* Banner de fin de partida */
	private static boolean bannerShown;
	private static int slideY;
	private static int ribbonY;
	private static int slideX;
	private static int textX;
	private static int bannerAlpha;
	private static long rumbleStart;

	/* Destellos al eliminar criaturas: [i][0]=x [1]=y [2]=ticks [4]=alpha [5]=activo */
	private static int[][] burstGrid;
	/**
	 * Next burstGrid slot to write; it wraps after the last of the nine rows, so the oldest glow
	 * is overwritten first.
	 */
	private static int burstIndex;
	/**
	 * Set when a chain ends; the next PLAY update runs the achievement checks once and clears it.
	 */
	private static boolean achievementsDue;

	/**
	 * Zeroed when the game enters END and incremented by each END render.
	 */
	public static int stateFrames;
	/**
	 * Holds one of the GAME_STATE_* values; being static, it is shared by every GameManager.
	 */
	public static int state;

	/* Selección */
	protected static int selCol, selRow;
	/**
	 * Cell under the finger while a chain is being dragged; only its position relative to selCol
	 * and selRow is used, to choose one step direction per frame.
	 */
	protected static int touchCol, touchRow;

	/* Combo */
	public static float comboScale;

	/* Gráficos */
	public static Image boardImage;
	public static Image explosionImage;
	public static float explosionW, explosionH;
	public static int explosionDrawW, explosionDrawH;
	public static float explosionScale;
	public static Image colorImage;
	public static float colorFrameW, colorFrameH;
	public static int colorW;

	/**
	 * True once the end screen has handed off the score; while true the end banner is not set up
	 * again. Cleared when a new game initialises.
	 */
	private static boolean scoreSubmitted = false;

	/* Textos "COMBO xN" animados */
	private static JumpPhase[] jumpPhases = {JumpPhase.FALLING, JumpPhase.FALLING, JumpPhase.FALLING, JumpPhase.FALLING};
	/**
	 * These are computed once at class initialisation, so GameView2.screenHeight must already be
	 * set when GameManager is first used. With viewHeight 800: step 16, fall step 20, bottom 800,
	 * centre 760, top 720.
	 */
	private static final int comboStep = GameView2.screenHeight / 50;
	private static final int comboFallStep = GameView2.screenHeight / 40;
	private static final int comboBottom = GameView2.screenHeight;
	private static final int comboCenter = GameView2.screenHeight - GameView2.screenHeight / 20;
	private static final int comboTop = GameView2.screenHeight - GameView2.screenHeight / 10;
	/**
	 * Current y of the four "COMBO x2" to "COMBO x5" labels; a FALLING label moves down to
	 * comboBottom and stays there.
	 */
	private static int[] comboY = {comboBottom, comboBottom, comboBottom, comboBottom};
	/**
	 * True while a label is rising; update() starts no new label change until the rising one has
	 * settled at comboCenter.
	 */
	private static boolean comboAnimating = false;

	/**
	 * End-banner sequence: RISING, then RUMBLE, then OPENING, then SWIPING; the END render sets
	 * RISING when the banner first appears.
	 */
	private static TransitionState transitionState = TransitionState.WAIT_DOWN;
	/**
	 * Example with screenHeight 800: 800 / 3 - 800 / 12 = 266 - 66 = 200 in integer division.
	 */
	private static final int bannerTextY = GameView2.screenHeight / 3 - GameView2.screenHeight / 12;
	private static final int bannerStep = GameView2.screenHeight / 50;

	/* Datos de explosiones/partículas activas */
	static int[][] explosions = new int[MAX_PARTICLES][12];      /* [i][0]=x [1]=y [2]=velX [3]=velY [4]=estado [5]=frame */
	static boolean[] explosionActive = new boolean[MAX_PARTICLES];
	/* Mapa de tipo de criatura -> fila en la hoja de explosion */
	static final int[] explosionFrames = {
			0, 4, 7, 3, 11, 12, 9, 8, 2, 6, 5, 10, 1, 13, 14, 15, 16, 16
	};
	/**
	 * Same layout as explosions: [4] counts ticks up to 20 and [5] holds the sheet row taken from
	 * colorFrames.
	 */
	static int[][] colorBursts = new int[MAX_PARTICLES][6];     /* [i][0]=x [1]=y [2]=velX [3]=velY [4]=estado [5]=frame */
	static boolean[] colorActive = new boolean[MAX_PARTICLES];
	/* Filas de colorImage según el nivel de combo */
	static final int[] colorFrames = {0, 1, 2, 3, 4};

	/* Marquee de logro */
	float tickCount;
	/**
	 * Widest achievement text measured so far; Math.max only lets it grow, so a short name reuses
	 * the ribbon length of a longer earlier one.
	 */
	int maxWidth;

	private int elapsedTime;   // tiempo acumulado (score en modo timer)
	private long lastTickMillis;
	private int timeLeft;      // tiempo restante en modo timer
	private int score;         // puntuacion
	private int displayTime;   // tiempo que muestra el contador
	private int minType;       // tipo minimo de criatura en el tablero
	private int maxType;       // tipo maximo de criatura en el tablero
	private boolean anyMoving;  // true = hay criaturas desapareciendo
	/**
	 * Set when a refill completes with nothing still falling; the dead-board scan runs only while
	 * it is true and more than 5 s after the last removal, and clears it.
	 */
	private boolean checkChains;
	/**
	 * Number of tiles in the chain being built; selectTile() starts it at 1 and each accepted step
	 * adds one. For a bomb it is recounted from the flags.
	 */
	private int comboLength;
	/**
	 * Time of the last accepted chain step; a chain with no new step for more than 1000 ms ends.
	 */
	private long lastMoveMillis;
	/**
	 * elapsedTime, in seconds, when the last chain was cleared; comboScale drops back to 1 more
	 * than 3 s later.
	 */
	private long lastComboTime;
	private int pendingType;          /* tipo de la cadena actual */
	/**
	 * True while gaps may remain; each frame the refill fills at most one cell, and only a pass
	 * that finds no gap clears it.
	 */
	private boolean refillPending;
	private int bonusCol;         /* columna donde aparece la bomba (-1 = ninguna) */
	private int[] columnFill;       /* col -> cuenta de nuevas criaturas en esta columna */
	/**
	 * Set by render() once a label beyond "COMBO x2" rises; in mode 3 it blocks achievement 19,
	 * which needs 100 points without such a combo.
	 */
	private boolean hasMultiCombo;
	private int markerWidth;      /* ancho de la cinta del marquee */

	/**
	 * True while a chain is being built; update() then reads moves as chain steps instead of
	 * cursor moves.
	 */
	public boolean selecting;
	/**
	 * Message shown sliding across the screen; while it is non-null the end screen accepts no
	 * input to continue, and render() sets it to null when it has faded out.
	 */
	public String popupText;
	public int popupX;
	public int popupAlpha;

	/* Indices de la tabla de popups */
	private final int popupCount = 9;
	private final int popupXSlot = 0;
	private final int popupYSlot = 1;
	private final int popupValueSlot = 2;
	private final int popupTicksSlot = 3;
	private final int popupDirSlot = 4;
	private final int popupSwaySlot = 5;

	/**
	 * True while the achievement marquee is on screen; update() scrolls it and clears the flag
	 * once the marquee has left the screen.
	 */
	private boolean announcing = false;
	private int announceId = -1;
	boolean paused = false;

	/**
	 * Each streakN counts consecutive chain steps onto type N cells, and achievedN latches once
	 * the streak reaches 5 (3 for type 14); any rejected step clears both, and ending a chain
	 * clears the streaks.
	 */
	private int streak0 = 0;
	private boolean achieved0 = false;
	private int streak1 = 0;
	private boolean achieved1 = false;
	private int streak2 = 0;
	private boolean achieved2 = false;
	private int streak3 = 0;
	private boolean achieved3 = false;
	private int streak5 = 0;
	private boolean achieved5 = false;
	private int streak6 = 0;
	private boolean achieved6 = false;
	private int streak4 = 0;
	private boolean achieved4 = false;
	private int streak7 = 0;
	private boolean achieved7 = false;
	private int streak8 = 0;
	private boolean achieved8 = false;
	private int streak13 = 0;
	private boolean achieved13 = false;
	private int streak10 = 0;
	private boolean achieved10 = false;
	private int streak9 = 0;
	private boolean achieved9 = false;
	private int streak11 = 0;
	private boolean achieved11 = false;
	private int streak12 = 0;
	private boolean achieved12 = false;
	private int streak14 = 0;
	private boolean achieved14 = false;

	/**
	 * Wall-clock time of the last tile removal; the dead-board scan waits more than 5000 ms after
	 * it.
	 */
	private long lastRemoveMillis = 0L;
	private final long noMoveDelay = 5000L;
	/**
	 * Set every frame while the chain type is 17; the next tryMove() consumes it and returns
	 * false, which ends the chain.
	 */
	private boolean skipMove = false;
	/**
	 * True right after a type 14 tile joins the chain; the next tile accepted then makes its own
	 * type the chain type.
	 */
	boolean wildcardActive = false;
	/**
	 * In mode 2, counts refilled cells to decide when a type 17 blocker spawns; spawnCounter paces
	 * the blockers after step 90.
	 */
	private int spawnStep = 0;
	private int spawnCounter = 0;

	/* Posición animada del marquee de logro */
	int marqueeY = Constants.screenHeight;
	/**
	 * Starts one third of a screen width past the right edge and moves left while the marquee is
	 * announcing.
	 */
	int marqueeX = Constants.screenWidth + Constants.screenWidth / 3;
	/**
	 * y of the ribbon row, one eighth of the screen height above the bottom.
	 */
	int marqueeBaseY = Constants.screenHeight - Constants.screenHeight / 8;
	/**
	 * drawAchievement() measures the text while this is false; update() sets it back to false when
	 * the marquee leaves the screen.
	 */
	private boolean marqueeMeasured = false;
	Paint paint = new Paint();

	public int mode;
	protected boolean idle;
	/**
	 * Number of type 14 tiles spawned and not yet cleared; the refill adds another only while it
	 * is 3 or less.
	 */
	private int pendingDeaths;
	/**
	 * Number of type 16 tiles on the board; the refill adds another only while it is 4 or less.
	 */
	private int jokerCount;
	/**
	 * Number of type 17 blockers on the board; reaching exactly 21 unlocks achievement 14.
	 */
	private int blockerCount;
	/**
	 * Created on the first refill; when every entry is true, achievement 21 unlocks.
	 */
	private boolean[] lineDone;       /* columna -> true = ya salió un bloqueo */
	private int[][] popups;  /* [i][0]=x [1]=y [2]=valor [3]=ticks [4]=dir [5]=offset */
	/**
	 * Per-slot draw scale; each popup starts at 0.4 and grows toward 1.2.
	 */
	private float[] popupScales;
	/**
	 * Next slot in the nine-entry popup ring; a tenth popup overwrites the oldest.
	 */
	private int popupIndex;

	/**
	 * colCount is always 6 whatever rows is. Example: cellSize 80 with a spacing of 4 gives cellH
	 * 80, cellW 84 and boardWidth 6 * 84 = 504.
	 */
	public GameManager(int mode, int boardX, int boardY, int rows, int cellSize) {
		/* --- Inicializar coords del tablero --- */
		this.mode = mode;
		GameManager.boardX = boardX;
		GameManager.boardY = boardY;
		rowCount = rows;
		colCount = 6;
		cellH = cellSize;
		cellW = Constants.cellSpacing + cellSize;
		boardWidth = colCount * cellW;
		boardHeight = rowCount * cellH;

		// createBoard() reads mode to pick the starting types, so mode has to be assigned before
		// this call.
		createBoard();
		// With idle true render() draws nothing, and the first INIT update during the opening
		// transition resets the session and clears it.
		idle = true;
		pendingDeaths = 0;
		jokerCount = 0;
		blockerCount = 0;
		lineDone = null;

		/* --- Inicializar efectos --- */
		comboScale = 1.0f;
		popups = new int[9][6];
		popupScales = new float[9];
		// -1 marks a free popup slot; drawScorePopups() skips any slot whose value is not
		// positive.
		fill(popups, -1);
		popupIndex = 0;
		state = GAME_STATE_INIT;
	}

	/* --- Sistema trofeos: dispara el aviso --- */

	private void unlockAchievement(int id) {
		// Marks the achievement unlocked, saves preferences and starts the marquee; an unlock
		// while another is showing replaces announceId, so the newest name is drawn.
		announcing = true;
		announceId = id;
		Achievements.pending[id] = false;
		Achievements.unlocked[id] = true;
		ActivityMain.instance.savePrefs(0);

		SndManager.playSound(31);
	}

	/* --- Bomba: marca vecinos en radio 2 --- */

	private void markGroup(int row, int col) {
		// Marks the bomb cell and its blast: two cells each way along the row and the column plus
		// the four diagonal neighbours, clipped at the edges, at most 12 cells around the centre.
		tileFlags[row][col] = 1;

		if (col-1 >= 0) flagNeighbor(row, col-1);
		if (col-2 >= 0) flagNeighbor(row, col-2);
		if (col+1 < colCount) flagNeighbor(row, col+1);
		if (col+2 < colCount) flagNeighbor(row, col+2);

		if (row-1 >= 0) flagNeighbor(row-1, col);
		if (row-2 >= 0) flagNeighbor(row-2, col);
		if (row+1 < rowCount) flagNeighbor(row+1, col);
		if (row+2 < rowCount) flagNeighbor(row+2, col);

		/* Diagonales */
		if (row-1 >= 0 && col-1 >= 0) flagNeighbor(row-1, col-1);
		if (row+1 < rowCount && col+1 < colCount) flagNeighbor(row+1, col+1);
		if (row+1 < rowCount && col-1 >= 0) flagNeighbor(row+1, col-1);
		if (row-1 >= 0 && col+1 < colCount) flagNeighbor(row-1, col+1);
	}

	/* --- Popup de score flotante --- */

	private void addScorePopup(int points, int x, int y) {
		// Fills the next ring slot, overwriting the oldest after nine: tick 0, sway direction 0
		// and sway offset 4. The points join score only when the popup floats off the top.
		popups[popupIndex][0] = x;
		popups[popupIndex][1] = y;
		popups[popupIndex][2] = points;
		popups[popupIndex][3] = 0;
		popups[popupIndex][4] = 0;
		popups[popupIndex][5] = 4;
		popupScales[popupIndex] = 0.4f;
		popupIndex++;
		if (popupIndex >= popups.length) popupIndex = 0;
	}

	/* --- Partículas de color --- */

	static void spawnColorBurst(int x, int y, int velX, int velY, float combo) {
		int i;
		int t = 3;
		// Takes the first free slot and centres the frame on (x, y); with every slot busy nothing
		// spawns.
		for (i = 0; i < MAX_PARTICLES; ++i) {
			if (!colorActive[i]) {
				colorBursts[i][0] = x - (int)(colorFrameW / 2.0f);
				colorBursts[i][1] = y - (int)(colorFrameH / 2.0f);
				colorBursts[i][2] = velX;
				colorBursts[i][3] = velY;
				colorBursts[i][4] = 1;

				// The combo picks the sheet row: 3.5 is above 3 but not 4, so row 2; 1 or 2 gives
				// row 0 and anything above 5 gives row 4.
				if (combo > 5.0f) t = 4;
				else if (combo > 4.0f) t = 3;
				else if (combo > 3.0f) t = 2;
				else if (combo > 2.0f) t = 1;
				else t = 0;

				colorBursts[i][5] = colorFrames[t];
				colorActive[i] = true;
				break;
			}
		}
	}

	/* --- Partículas de explosion --- */

	static void spawnExplosion(int x, int y, int velX, int velY, int type) {
		int i;
		// type indexes explosionFrames, which has 18 entries, so it must lie in 0..17.
		for (i = 0; i < MAX_PARTICLES; ++i) {
			if (!explosionActive[i]) {
				/* Posición especial para tipos 14, 15, 16 */
				if (type == 15 || type == 14 || type == 16) {
					explosions[i][0] = x - (int)(explosionW / 2.0f) + GameView2.screenWidth / 15;
					explosions[i][1] = y - (int)(explosionH / 2.0f) + GameView2.screenHeight / 25;
				} else {
					explosions[i][0] = x - (int)(explosionW / 2.0f);
					explosions[i][1] = y - (int)(explosionH / 2.0f);
				}

				/* Velocidad de desplazamiento */
				if (type != 15 && type != 14 && type != 16) {
					explosions[i][2] = velX;
					explosions[i][3] = velY;
				} else {
					/* Sin desplazamiento */
					explosions[i][2] = 0;
					explosions[i][3] = 0;
				}

				explosions[i][4] = 1;
				explosions[i][5] = explosionFrames[type];
				explosionActive[i] = true;
				break;
			}
		}
	}

	/* --- Dibujo de trofeo con animación de marquee --- */

	private void drawAchievement(Graphics canvas, int idx) {
		// Draws nothing unless an announcement is active.
		if (!announcing) return;

		// When either player is missing, this call only loads all four players, so the marquee
		// starts drawing on the next frame.
		if (titleAnim != null && subtitleAnim != null) {
			try {
				if (!marqueeMeasured) {
					/* Texto del logro en mayúsculas */
					String text = GameView2.stringTable.getLine(announceId + 54).toUpperCase();
					FontManager.setFont(2);

					/* Ancho de texto más largo visto */
					maxWidth = Math.max(maxWidth, FontManager.textWidth(text));

					/* Número de tramos de cinta necesarios */
					tickCount = ((float)maxWidth / GameView2.marqueeTick.getWidth());
					markerWidth = Math.round((float)Math.ceil(tickCount)) * GameView2.marqueeTick.getWidth();

					Log.d("test", markerWidth + " " + maxWidth + " " + text + " " + (maxWidth != FontManager.measureLine(text)));
					Log.d("Marquee", "cinta = " + markerWidth + " | texto = " + maxWidth);
				}

				titleAnim.setOffsetY(this.marqueeY);
				titleAnim.draw(canvas);
				titleAnim.update();

				subtitleAnim.setOffsetY(this.marqueeY + GameView2.screenHeight / 10);
				subtitleAnim.draw(canvas);

				/* Animación según el logro */
				int animCounter = 2;
				// Maps the achievement id to a subtitle animation index; id 9 keeps the initial 2
				// and unknown ids use 0.
				switch (idx) {
					case 0: animCounter = 0; break;
					case 1: animCounter = 3; break;
					case 2: animCounter = 10; break;
					case 3: animCounter = 11; break;
					case 4: animCounter = 5; break;
					case 5: animCounter = 7; break;
					case 6: animCounter = 1; break;
					case 7: animCounter = 6; break;
					case 8: animCounter = 8; break;
					case 9: break;
					case 10: animCounter = 4; break;
					case 11: animCounter = 9; break;
					case 12: animCounter = 13; break;
					case 13: animCounter = 12; break;
					case 14: animCounter = 15; break;
					case 15: animCounter = 19; break;
					case 16: animCounter = 21; break;
					case 17: animCounter = 14; break;
					case 18: animCounter = 16; break;
					case 19: animCounter = 17; break;
					case 20: animCounter = 20; break;
					case 21: animCounter = 22; break;
					default: animCounter = 0; break;
				}
				subtitleAnim.setAnimation(animCounter);
				subtitleAnim.update();

				/* Tramos repetidos de la cinta */
				for (int n = 0; n < tickCount; ++n) {
					// Tiles start right after the start cap and repeat one tile width apart,
					// slightly below marqueeBaseY.
					GameView2.drawImage(canvas, GameView2.marqueeTick,
							marqueeX + GameView2.marqueeStart.getWidth() + (GameView2.marqueeTick.getWidth() * n),
							marqueeBaseY + GameView2.screenHeight / 60);
				}

				/* Extremo izquierdo */
				GameView2.drawImage(canvas, GameView2.marqueeEnd,
						marqueeX + GameView2.marqueeStart.getWidth() - GameView2.marqueeEnd.getWidth(),
						marqueeBaseY + GameView2.screenHeight / 60);

				/* Extremo derecho */
				GameView2.drawImageTransformed(canvas, GameView2.marqueeEnd,
						marqueeX + markerWidth + GameView2.marqueeStart.getWidth(),
						marqueeBaseY + GameView2.screenHeight / 60, 2);

				// Both cap animations follow marqueeX every frame, one at the ribbon start and one
				// just past its end.
				rightCapAnim.setOffsetX(marqueeX);
				rightCapAnim.draw(canvas);
				rightCapAnim.update();

				leftCapAnim.setOffsetX(marqueeX + markerWidth + GameView2.marqueeStart.getWidth());
				leftCapAnim.draw(canvas);
				leftCapAnim.update();

				/* Texto del logro */
				FontManager.setFont(2);
				// x is the ribbon midpoint: start cap width plus half of markerWidth from
				// marqueeX.
				GameView2.fontRenderer.drawTextSimple(canvas, GameView2.stringTable.getLine(announceId + 54).toUpperCase(),
						marqueeX + GameView2.marqueeStart.getWidth() + (markerWidth / 2),
						marqueeBaseY + GameView2.marqueeEnd.getHeight() / 3 + GameView2.screenHeight / 60);

			} catch (Exception ex) {
				/* Error al dibujar -> descartar animaciones */
				titleAnim = null;
				subtitleAnim = null;
				rightCapAnim = null;
				leftCapAnim = null;
			}
		} else {
			/* Cargar animaciones del marquee */
			int titleX = Constants.screenWidth / 3;
			// Players are created at the bottom edge; while drawing, setOffsetY moves them with
			// marqueeY.
			int titleY = Constants.screenHeight;
			String suffix;
			// The .anu file name gets a suffix for the screen size class; any other class uses the
			// bare name.
			switch (ActivityMain.screenSize) {
				case 0:
					suffix = "_small";
					break;
				case 1:
					suffix = "_medium";
					break;
				case 2:
					suffix = "_big";
					break;
				default:
					suffix = "";
					break;
			}
			titleAnim = new AnimationPlayer(25,
					Constants.spriteNames[25] + ".png", Constants.spriteNames[25] + suffix + "_anu.anu",
					titleX, titleY, Constants.poolSize);
			titleAnim.loadImage();
			titleAnim.setAnimation(0);

			subtitleAnim = new AnimationPlayer(24,
					Constants.spriteNames[24] + ".png", Constants.spriteNames[24] + suffix + "_anu.anu",
					titleX + GameView2.screenWidth / 10, titleY, Constants.poolSize);
			subtitleAnim.loadImage();
			subtitleAnim.setAnimation(0);

			rightCapAnim = new AnimationPlayer(26,
					Constants.spriteNames[26] + ".png", Constants.spriteNames[26] + suffix + "_anu.anu",
					marqueeX, marqueeBaseY, Constants.poolSize);
			rightCapAnim.loadImage();
			rightCapAnim.setAnimation(0);

			leftCapAnim = new AnimationPlayer(26,
					Constants.spriteNames[26] + ".png", Constants.spriteNames[26] + suffix + "_anu.anu",
					GameView2.marqueeStart.getWidth() + (marqueeX + markerWidth), marqueeBaseY, Constants.poolSize);
			leftCapAnim.loadImage();
			leftCapAnim.setAnimation(0);
		}
	}

	/* Dibuja las barras del HUD con la puntuación y el reloj */
	private void drawHud(Graphics canvas, boolean drawTopBar, boolean drawWashBack, boolean drawWashTop) {
		// drawTopBar only adds the top bar. The early returns mean the clock needs both
		// drawWashBack and drawWashTop, and the score needs drawWashBack.
		if (drawTopBar)
			canvas.drawImage(GameView2.topBarImage, -GameView2.topBarImage.getWidth() / 50, Constants.topBarY);

		if (!drawWashBack) return;

		canvas.drawImage(GameView2.sideBarImage,
				GameView2.screenWidth - GameView2.sideBarImage.getWidth() + (GameView2.sideBarImage.getWidth() / 50),
				Constants.footerY);

		FontManager.setFont(3);
		String str = "" + score;

		int footerX = GameView2.screenWidth / 6 + Constants.scoreOffsetX;
		// Screen size classes other than 2 move the score left by 1/24 of the screen width.
		int footerXOffset = (ActivityMain.screenSize != 2) ? (-GameView2.screenWidth / 24) : 0;
		GameView2.fontRenderer.drawTextSimple(canvas, str,
				footerXOffset + footerX,
				Constants.footerY - GameView2.screenHeight / 40);

		if (!drawWashTop) return;

		/* Reloj: desplazamiento según el tiempo restante */
		int timerSlot = 0;
		if (mode == 1) {
			// The clock fill slides by the share of time left: in mode 1 with displayTime 30 and a
			// 120 px icon, timerSlot = 120 * 30 / 60 = 60. Mode 3 uses a 5 s scale.
			timerSlot = GameView2.timerIcon.getWidth() * displayTime / 60;
		} else if (mode == 3) {
			timerSlot = GameView2.timerIcon.getWidth() * displayTime / 5;
		}

		int timerIconX = GameView2.centerX - GameView2.timerIcon.getWidth() / 2;
		int timerIconY = Constants.footerY - GameView2.timerIcon.getWidth() * 15 / 100;

		// The moving fill is drawn inside a window of the icon. clipRect is then called with a
		// wider rectangle before the icon frame is drawn over it, and finally with the whole
		// screen.
		canvas.clipRect(
				GameView2.timerIcon.getWidth() * 19 / 100 + timerIconX,
				GameView2.timerIcon.getWidth() * 7 / 100 + timerIconY,
				GameView2.timerIcon.getWidth() * 76 / 100,
				GameView2.timerIcon.getWidth() * 90 / 100);

		canvas.drawImage(GameView2.timerIcon,
				timerSlot + (GameView2.centerX - Math.round(GameView2.timerIcon.getWidth() * 1.5f) + GameView2.timerIcon.getWidth() * 21 / 100),
				Constants.footerY - GameView2.timerIcon.getWidth() * 40 / 100);

		canvas.clipRect(0, 0, GameView2.screenWidth, Constants.footerY * 2 + GameView2.timerIcon.getWidth() * 3 / 100);
		canvas.drawImage(GameView2.timerIcon, timerIconX, timerIconY);
		canvas.clipRect(0, 0, GameView2.screenWidth, GameView2.screenHeight);
	}

	/* Llena el grid int[][] con un valor */
	private static void fill(int[][] grid, int value) {
		// Does nothing on a null grid; rows may differ in length, since each row is walked by its
		// own length.
		if (grid == null) return;
		for (int i = 0; i < grid.length; i++)
			for (int j = 0; j < grid[i].length; j++)
				grid[i][j] = value;
	}

	/* Carga imagenes compartidas del tablero */
	static void loadImages() {
		// Reads the static tiles grid, so a board must already exist; every row is walked with the
		// width of row 0 and markSeen() is called on each tile present.
		for (int i = 0; i < tiles.length; i++)
			for (int j = 0; j < tiles[0].length; j++)
				if (tiles[i][j] != null)
					tiles[i][j].markSeen();

		boardImage = GameView2.loadImage(Constants.spriteNames[21] + ".png");
		popupBgImage = GameView2.loadImage(Constants.spriteNames[19] + ".png");
		explosionImage = GameView2.loadImage("/explosion.png");
		colorImage = GameView2.loadImage("/moco_colores.png");

		/* explosion: 3 columnas x 17 filas; colores: 4 columnas x 5 filas */
		explosionW = explosionImage.getWidth() / 3;
		explosionH = explosionImage.getHeight() / 17;
		colorFrameW = colorImage.getWidth() / 4;
		colorFrameH = colorImage.getHeight() / 5;

		// Example: a 480 px screen and 96 px frames give target 96 and scale 96 / 96 * 2 = 2.0, so
		// a frame is drawn 192 px wide.
		float explosionTarget = Constants.screenWidth / 5;
		float colorTarget = Constants.screenWidth / 5;
		explosionScale = explosionTarget / explosionW * 2.0f;
		colorScale = colorTarget / colorFrameW * 2.0f;
		explosionDrawW = (int)(explosionW * explosionScale);
		explosionDrawH = (int)(explosionH * explosionScale);
		colorW = (int)(colorFrameW * colorScale);
		colorH = (int)(colorFrameH * colorScale);
	}

	/* --- Marca un vecino alcanzado por la bomba --- */

	private void flagNeighbor(int row, int col) {
		// Cells that are not idle are left as they are. An idle bomb not yet flagged recurses into
		// markGroup, so bombs in range chain; markGroup flags its centre before going on, which
		// keeps a bomb from being expanded twice. Any exception, such as a null cell, is swallowed
		// and that cell stays unmarked.
		try {
			if (tiles[row][col].isIdle()) {
				if (tiles[row][col] != null && tiles[row][col].getType() == 15 && tileFlags[row][col] == -1) {
					markGroup(row, col);  /* bomba en cadena */
				} else {
					tileFlags[row][col] = 1;
					tileOrder[row][col] = 0;
				}
			}
		} catch (Exception ex) { }
	}

	/* --- Dibujar todas las criaturas del tablero --- */

	private static void drawTiles(Graphics canvas) {
		// Creature.update runs twice for each tile in every frame, once before and once after
		// draw, with true only for the cursor cell.
		for (int row = 0; row < tiles.length; row++) {
			for (int col = 0; col < tiles[0].length; col++) {
				if (tiles[row][col] == null) continue;
				boolean selectedRow;
				if (selRow == row && selCol == col)
					selectedRow = true;
				else
					selectedRow = false;
				tiles[row][col].update(selectedRow);
				tiles[row][col].draw(canvas);
				tiles[row][col].update(selectedRow);
			}
		}
	}

	/* --- Intenta extender la cadena en una dirección --- */

	private boolean tryMove(int direction) {
		// Tries to add the cell at (selRow, selCol), which the cursor has just reached, to the
		// chain. direction 0..3 means the cursor went up, down, left or right, so the previous
		// cell is on the opposite side. Returns true to keep the chain going and false to end it.
		boolean moved = false;

		// The skip flag is consumed here, so only one step is refused per time it is set.
		if (skipMove) {
			skipMove = false;
			return moved;
		}

		boolean overflow = true;

		try {
			/* Rachas por tipo de criatura */
			if (tiles[selRow][selCol].getType() != 0) streak0 = 0;
			else streak0++;
			if (tiles[selRow][selCol].getType() != 1) streak1 = 0;
			else streak1++;
			if (tiles[selRow][selCol].getType() != 2) streak2 = 0;
			else streak2++;
			if (tiles[selRow][selCol].getType() != 3) streak3 = 0;
			else streak3++;
			if (tiles[selRow][selCol].getType() != 5) streak5 = 0;
			else streak5++;
			if (tiles[selRow][selCol].getType() != 6) streak6 = 0;
			else streak6++;
			if (tiles[selRow][selCol].getType() != 4) streak4 = 0;
			else streak4++;
			if (tiles[selRow][selCol].getType() != 7) streak7 = 0;
			else streak7++;
			if (tiles[selRow][selCol].getType() != 8) streak8 = 0;
			else streak8++;
			if (tiles[selRow][selCol].getType() != 13) streak13 = 0;
			else streak13++;
			if (tiles[selRow][selCol].getType() != 10) streak10 = 0;
			else streak10++;
			if (tiles[selRow][selCol].getType() != 9) streak9 = 0;
			else streak9++;
			if (tiles[selRow][selCol].getType() != 11) streak11 = 0;
			else streak11++;
			if (tiles[selRow][selCol].getType() != 12) streak12 = 0;
			else streak12++;
			if (tiles[selRow][selCol].getType() != 14) streak14 = 0;
			else streak14++;

			// Only idle cells that are not type 17 and are not already flagged can join; otherwise
			// moved stays false.
			if (tiles[selRow][selCol].getType() != 17
					&& tiles[selRow][selCol] != null
					&& tiles[selRow][selCol].isIdle()
					&& tileFlags[selRow][selCol] != 1) {
				/* Comodín: adopta el tipo de la criatura */
				if (wildcardActive)
					pendingType = tiles[selRow][selCol].getType();

				// While the chain type is a wildcard (16 or 14), the first ordinary cell fixes the
				// chain type; a bomb (15) or blocker (17) refuses the step.
				if (pendingType == 16)
				{
					int newType = tiles[selRow][selCol].getType();
					if (newType == 15 || newType == 17) return moved;
					pendingType = newType;
					wildcardActive = false;
				}
				else if (pendingType == 14)
				{
					int newType = tiles[selRow][selCol].getType();
					if (newType == 15 || newType == 17) return moved;
					pendingType = newType;
					wildcardActive = false;
				}
				else
				{
					/* Solo se encadena el mismo tipo */
					int curType = tiles[selRow][selCol].getType();
					// Cells of type 16 or 14 join any chain, others must match pendingType: chain
					// type 3 and a type 5 cell returns false, ending the chain.
					if (curType != 16 && curType != 14 && curType != pendingType && !wildcardActive)
						return moved;
				}

				if (tiles[selRow][selCol].getType() == 14) wildcardActive = true;
				else wildcardActive = false;

				tiles[selRow][selCol].kill();
				tileFlags[selRow][selCol] = 1;

				// Both cells get the link on their facing sides, 1 and 2 for vertical links and 4
				// and 8 for horizontal ones; only the second applyState result is kept in
				// overflow.
				switch (direction) {
					case 0: { // arriba
						overflow = tiles[selRow + 1][selCol].applyState(1);
						overflow = tiles[selRow][selCol].applyState(2); break; }
					case 1: { // abajo
						overflow = tiles[selRow - 1][selCol].applyState(2);
						overflow = tiles[selRow][selCol].applyState(1); break; }
					case 2: { // izquierda
						overflow = tiles[selRow][selCol + 1].applyState(4);
						overflow = tiles[selRow][selCol].applyState(8); break; }
					case 3: { // derecha
						overflow = tiles[selRow][selCol - 1].applyState(8);
						overflow = tiles[selRow][selCol].applyState(4); break; }
					default:
						overflow = true;
						break;
				}

				if (overflow) {
					// Stored before the increment below, so chain positions run 0..comboLength-1.
					tileOrder[selRow][selCol] = comboLength;

					if (mode != 1 && mode != 0) {
						// Modes other than 0 and 1 use a sound index 2 lower than modes 0 and 1.
						SndManager.playSound(tiles[selRow][selCol].kill() + 14 - 2);
					} else {
						SndManager.playSound(tiles[selRow][selCol].kill() + 14);
					}

					comboLength++;
					wakeNeighbors();
					lastMoveMillis = GameView2.nowMillis;

					// Latches are only set on accepted steps, and cleared again below by a refused
					// one.
					if (streak0 >= 5) achieved0 = true;
					if (streak1 >= 5) achieved1 = true;
					if (streak2 >= 5) achieved2 = true;
					if (streak3 >= 5) achieved3 = true;
					if (streak5 >= 5) achieved5 = true;
					if (streak6 >= 5) achieved6 = true;
					if (streak4 >= 5) achieved4 = true;
					if (streak7 >= 5) achieved7 = true;
					if (streak8 >= 5) achieved8 = true;
					if (streak13 >= 5) achieved13 = true;
					if (streak10 >= 5) achieved10 = true;
					if (streak9 >= 5) achieved9 = true;
					if (streak11 >= 5) achieved11 = true;
					if (streak12 >= 5) achieved12 = true;
					if (streak14 >= 3) achieved14 = true;
				} else {
					// A refused link clears every streak and every latch, so an achievement needs
					// its run inside a chain that is never refused.
					achieved14 = false;
					streak14 = 0;
					achieved12 = false;
					streak12 = 0;
					achieved11 = false;
					streak11 = 0;
					achieved9 = false;
					streak9 = 0;
					achieved10 = false;
					streak10 = 0;
					achieved13 = false;
					streak13 = 0;
					achieved8 = false;
					streak8 = 0;
					achieved7 = false;
					streak7 = 0;
					achieved4 = false;
					streak4 = 0;
					achieved6 = false;
					streak6 = 0;
					achieved5 = false;
					streak5 = 0;
					achieved3 = false;
					streak3 = 0;
					achieved2 = false;
					streak2 = 0;
					achieved1 = false;
					streak1 = 0;
					achieved0 = false;
					streak0 = 0;
				}
				moved = overflow;
			}
		} catch (Exception ex) {
			/* Fuera del tablero: se rompe la cadena */
			achieved14 = false;
			streak14 = 0;
			achieved12 = false;
			streak12 = 0;
			achieved11 = false;
			streak11 = 0;
			achieved9 = false;
			streak9 = 0;
			achieved10 = false;
			streak10 = 0;
			achieved13 = false;
			streak13 = 0;
			achieved8 = false;
			streak8 = 0;
			achieved7 = false;
			streak7 = 0;
			achieved4 = false;
			streak4 = 0;
			achieved6 = false;
			streak6 = 0;
			achieved5 = false;
			streak5 = 0;
			achieved3 = false;
			streak3 = 0;
			achieved2 = false;
			streak2 = 0;
			achieved1 = false;
			streak1 = 0;
			achieved0 = false;
			streak0 = 0;
			// moved becomes true only if overflow was false when the exception came; with its
			// initial true, an out-of-board or null target ends the chain.
			if (!overflow) moved = true;
		}

		return moved;
	}

	private void showMessage(int idx) {
		// render() slides this message in from the right edge, holds it about 2.1 s after entry,
		// fades it out and then sets popupText to null.
		popupText = GameView2.stringTable.getLine(idx);
		FontManager.setFont(0);
		popupX = GameView2.screenWidth;
		popupAlpha = 0;
	}

	/* --- Dibujar popups de score animados --- */

	private void drawScorePopups(Graphics canvas) {
		// Each frame a live popup grows by 0.005 up to 1.2, rises 3 px and sways. Once it is
		// higher than one popup height above the top, its value is added to score and the slot is
		// freed.
		for (int i = 0; i < popups.length; ++i) {
			if (popups[i][2] <= 0) continue;

			/* Animación de escala */
			if (popupScales[i] < 1.2f) popupScales[i] += 0.005f;
			canvas.scale(popupScales[i], popupScales[i]);

			/* Fondo del popup */
			canvas.drawImage(popupBgImage, popups[i][0], popups[i][1], Graphics.HCENTER | Graphics.VCENTER);

			/* Texto del popup (ajustado por escala) */
			float multiplier = 1.2f - (("+" + popups[i][2]).length() * 0.12f);
			canvas.scale(multiplier * popupScales[i], popupScales[i]);

			FontManager.setFont(0);
			GameView2.fontRenderer.drawTextSimple(canvas,
					"+" + popups[i][2],
					popups[i][0],
					popups[i][1] - (FontManager.getLineHeight() >> 1) + (FontManager.getLineHeight() >> 3));

			/* Al salir por arriba se suma al score */
			if (popups[i][1] < -popupBgImage.getHeight()) {
				score += popups[i][2];
				popups[i][0] = -1;
				popups[i][1] = -1;
				popups[i][2] = -1;
				continue;
			}

			popups[i][3]++;
			popups[i][1] -= 3;

			/* Balanceo lateral */
			if (popups[i][4] == 0) {
				// Every fourth tick the offset moves one step toward +4 or -4 and then turns, so x
				// drifts between -4 and +4 px per frame.
				if (popups[i][3] % 4 == 0) popups[i][5]++;
				if (popups[i][5] >= 4) popups[i][4] = 1;
			} else {
				if (popups[i][3] % 4 == 0) popups[i][5]--;
				if (popups[i][5] <= -4) popups[i][4] = 0;
			}
			popups[i][0] += popups[i][5];
		}
		canvas.scale(1f, 1f);
	}

	/* Inicializa arrays y estado del tablero */

	private void createBoard() {
		// Allocates fresh static grids of rowCount by colCount and a zeroed Creature.unlocked with
		// one entry per type 0..17. Modes 2 and 3 start with types 6..9, other modes with 0..3.
		tiles = new Creature[rowCount][colCount];
		tileFlags = new int[rowCount][colCount];
		tileOrder = new int[rowCount][colCount];

		fill(tileFlags, -1);

		/* Limitar tipos según modo */
		minType = 0;
		maxType = 3;
		if (mode == 2 || mode == 3) {
			minType = 6;
			maxType = 9;
		}

		Creature.unlocked = new int[18];

		/* Crear grid de criaturas (caen desde arriba) */
		for (int row = 0; row < tiles.length; row++) {
			for (int col = 0; col < tiles[0].length; col++) {
				// Every creature starts the same distance, boardY plus the board height, above its
				// resting y. setRestY receives that resting y.
				tiles[row][col] = new Creature(
						minType, maxType,
						boardX + (cellW * col) + (Constants.cellSpacing >> 1),
						-((tiles.length - row) * cellH));
				tiles[row][col].setRestY(boardY + (cellH * row));
			}
		}
	}

	/* --- Animación de particulas de explosion --- */

	private static void drawExplosions(Graphics canvas) {
		/* Actualizar particulas activas */
		for (int i = 0; i < MAX_PARTICLES; i++) {
			// Positions move by their velocity before drawing, so a new particle is first drawn
			// one step from where it spawned.
			if (!explosionActive[i]) continue;
			explosions[i][0] += explosions[i][2];  /* posicion += velocidad */
			explosions[i][1] += explosions[i][3];
			// [4] starts at 1 and the post-increment compares the old value, so the particle is
			// switched off on the update that finds 20; it is drawn with ticks 2 to 20 and alpha
			// falling from 230 to 0.
			if (explosions[i][4]++ >= 20)
				explosionActive[i] = false;
		}

		/* Dibujar particulas (alpha + srcX + srcY) */
		canvas.scale(explosionScale, explosionScale);
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (!explosionActive[i]) continue;

			int alpha = 255 - (explosions[i][4] * 255 / 20);
			// The sheet has three columns: tick / 10 gives column 0 below 10, 1 from 10 to 19 and
			// 2 at 20, and [5] gives the row. Shifting the image by the frame offset puts that
			// frame under the clip rectangle.
			int srcX = explosions[i][0] - ((explosions[i][4] / 10) * explosionDrawW);
			int srcY = explosions[i][1] - (explosions[i][5] * explosionDrawH);
			canvas.setAlpha(alpha);
			canvas.clipRect(explosions[i][0], explosions[i][1], explosionDrawW, explosionDrawH);
			canvas.drawImage(explosionImage, srcX, srcY);
			canvas.clipRect(0, 0, Constants.screenWidth, Constants.screenHeight);
		}
		canvas.setAlpha(255);
		canvas.scale(1f, 1f);
	}

	/* --- Seleccionar la primera criatura de la cadena --- */

	private void selectTile() {
		// Starts a chain on the cursor cell only if it is idle: comboLength 1, order 0, flagged,
		// and pendingType takes the value kill() returns.
		if (!tiles[selRow][selCol].isIdle()) return;

		selecting = true;
		comboLength = 1;
		pendingType = tiles[selRow][selCol].kill();

		tileOrder[selRow][selCol] = 0;
		tileFlags[selRow][selCol] = 1;
		wakeNeighbors();

		if (mode != 1 && mode != 0)
			SndManager.playSound(tiles[selRow][selCol].kill() + 14 - 2);
		else
			SndManager.playSound(tiles[selRow][selCol].kill() + 14);

		lastMoveMillis = GameView2.nowMillis;
	}

	/* --- Dibujar bursts de color --- */

	private static void drawColorBursts(Graphics canvas) {
		/* Actualizar particulas activas */
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (!colorActive[i]) continue;
			colorBursts[i][0] += colorBursts[i][2];
			colorBursts[i][1] += colorBursts[i][3];
			if (colorBursts[i][4]++ >= 20)
				colorActive[i] = false;
		}

		/* Dibujar particulas */
		canvas.scale(colorScale, colorScale);
		for (int i = 0; i < MAX_PARTICLES; i++) {
			if (!colorActive[i]) continue;

			int alpha = 255 - (colorBursts[i][4] * 255 / 20);
			int srcX = colorBursts[i][0] - (colorBursts[i][4] / 10) * colorW;
			int srcY = colorBursts[i][1] - (colorBursts[i][5] * colorH);
			canvas.setAlpha(alpha);
			canvas.clipRect(colorBursts[i][0], colorBursts[i][1], colorW, colorH);
			canvas.drawImage(colorImage, srcX, srcY);
			canvas.clipRect(0, 0, Constants.screenWidth, Constants.screenHeight);
		}
		canvas.setAlpha(255);
		canvas.scale(1f, 1f);
	}

	/* --- Despierta a las criaturas vecinas de la seleccionada --- */

	private static void wakeNeighbors() {
		// Calls startAttack on idle tiles in the 3x3 block around the cursor. The lowest row is
		// fixed per screen size class: row 6 for class 0, 7 for class 1, 8 otherwise; columns stop
		// at 5.
		int minRow = Math.max(0, selRow - 1);
		int minCol = Math.max(0, selCol - 1);
		int maxRow = Math.min(8, selRow + 1);
		if (ActivityMain.screenSize == 0) maxRow = Math.min(6, selRow + 1);
		else if (ActivityMain.screenSize == 1) maxRow = Math.min(7, selRow + 1);
		int maxCol = Math.min(5, selCol + 1);

		for (int row = minRow; row < maxRow + 1; row++) {
			for (int col = minCol; col < maxCol + 1; col++) {
				if (tiles[row][col] != null && tiles[row][col].isIdle()) {
					tiles[row][col].startAttack();
				}
			}
		}
	}

	/* --- Dibujar destellos de criaturas eliminadas --- */

	private static void drawGlowBursts(Graphics canvas) {
		// The glow pool is allocated on first use, with nine rows as in the refill code that also
		// creates it.
		if (burstGrid == null)
			burstGrid = new int[9][6];

		for (int i = 0; i < burstGrid.length; i++) {
			// Active glows have [5] > 0. Each frame a glow falls 6 px and loses 12 alpha: from 255
			// it reaches 0 on its 22nd frame and is freed on the next.
			if (burstGrid[i][5] <= 0) continue;

			canvas.setAlpha(burstGrid[i][4]);

			// Three quarters of the sheet width selects the last of the four columns.
			int srcX = burstGrid[i][0] - colorImage.getWidth() * 3 / 4;
			int srcY = burstGrid[i][1] - colorBursts[i][5] * colorImage.getHeight() / 5;

			canvas.clipRect(burstGrid[i][0], burstGrid[i][1],
					colorW, colorImage.getHeight() / 5);
			canvas.drawImage(colorImage, srcX, srcY);
			canvas.clipRect(0, 0, Constants.screenWidth, Constants.screenHeight);
			canvas.setAlpha(255);

			/* Eliminar al desaparecer */
			if (burstGrid[i][4] <= 0) {
				burstGrid[i][0] = -1;
				burstGrid[i][1] = -1;
				burstGrid[i][5] = -1;
				burstGrid[i][4] = 255;
				continue;
			}

			/* Caída + desvanecimiento */
			burstGrid[i][2]++;
			burstGrid[i][1] += 6;
			burstGrid[i][4] -= 12;
			if (burstGrid[i][4] < 0) burstGrid[i][4] = 0;
		}
	}

	/* --- Desmarca todas las criaturas marcadas sin eliminarlas --- */

	private static void resetFlagged() {
		// Cancels a chain: every flagged tile is reset() and unmarked, and nothing is removed or
		// scored.
		for (int row = 0; row < rowCount; row++)
			for (int col = 0; col < colCount; col++)
				if (tileFlags[row][col] == 1) {
					if (tiles[row][col] != null)
						tiles[row][col].reset();
					tileFlags[row][col] = -1;
				}
	}

	/* --- Elimina todas las criaturas marcadas (cadena valida) --- */

	private void clearFlagged() {
		// Scores the chain and schedules removal: flagged tiles are paused here, and update()
		// removes each one when its pause runs out.
		SndManager.playSound(5);

		int multiplier;
		int sweepTime;

		if (pendingType == 15) {
			/* Bomba */
			SndManager.playSound(4);
			// Bomb points are the counted blast size times the combo multiplier, shown at once
			// above the bomb cell; in mode 1 the blast size is also added as seconds.
			multiplier = (int)(comboLength * comboScale);
			sweepTime = comboLength;
			addScorePopup(multiplier,
					tiles[selRow][selCol].homeX + (Constants.cellSize >> 1),
					tiles[selRow][selCol].currentY + (Constants.cellSize >> 1));
		} else {
			/* Cadena normal */
			SndManager.playSound(6);
			// Chain points are n * (n - 2): a chain of 5 gives 5 * 3 = 15.
			int baseScore = comboLength - 2;
			multiplier = comboLength * baseScore;

			/* Tiempo extra en modo 1, hasta un máximo de 60 */
			if (mode == 1) {
				// Mode 1 bonus seconds: a chain of 6 gives 5 * 3 = 15, cut so timeLeft does not
				// pass 60.
				sweepTime = (comboLength - 1) * (comboLength / 2);
				if (timeLeft + sweepTime >= 60)
					sweepTime = 60 - timeLeft;
			} else {
				sweepTime = 0;
			}
		}

		if (mode == 1) {
			timeLeft = sweepTime + timeLeft;
			if (timeLeft > 60) timeLeft = 60;
		} else if (mode == 3) {
			/* Modo 3: vuelve a 5 segundos por cada cadena valida */
			timeLeft = 5;
		}

		for (int col = 0; col < colCount; col++) {
			int clearedInCol = 0;

			for (int row = 0; row < rowCount; row++) {
				if (tileFlags[row][col] != 1) continue;

				tileFlags[row][col] = -1;

				// Special-tile counters drop as their tiles are cleared, so the refill may spawn
				// them again.
				if (tiles[row][col].getType() == 14) pendingDeaths--;
				if (tiles[row][col].getType() == 16) jokerCount--;
				if (tiles[row][col].getType() == 17) {
					blockerCount--;
					// the blockers left in its column, itself and blank cells aside
					int remaining = 0;
					// Counts other blockers left in this column; when none remain, the column's
					// entry for achievement 21 is cleared.
					for (int r = 0; r < tiles.length; r++)
						if (r != row && tiles[r][col] != null && tiles[r][col].getType() == 17) remaining++;
					if (remaining == 0) lineDone[col] = false;
				}

				/* Retardo escalonado según el orden en la cadena */
				tiles[row][col].pauseFor(tileOrder[row][col] * 4);
				clearedInCol++;

				/* El último de la cadena lleva los puntos */
				if (pendingType != 15 && tileOrder[row][col] == comboLength - 1) {
					// Only the last creature in the chain carries the points. Its popup appears
					// when update() removes it. A blast's points already went to the bomb's popup.
					tiles[row][col].startHit();
					tiles[row][col].setSpawnTicks(multiplier);
				}
			}

			if (clearedInCol > 85) {
				massClear = true;
				clearedCount = 0;
			}
		}

		// Stored in seconds of elapsedTime; update() compares it with the clock to drop the combo.
		lastComboTime = elapsedTime;

		// Each clear raises the multiplier by one, capped at 5; the combo labels read its rounded
		// value.
		if (comboScale < 5.0f) comboScale += 1.0f;
	}

	/* Gestiona el estado del juego cada frame */

	final void update() {
		// Each case handles one state; a state set here takes effect on the next call.
		switch (state) {
			case GAME_STATE_INIT: {
				// The first pass during the opening transition resets the session and clears idle;
				// later passes wait for tiles[0][0] to land before play starts.
				if (idle && GameView2.transitionPhase == TransitionState2.OPENING) {
					minType = 0;
					maxType = 3;
					if (mode == 2 || mode == 3) {
						minType = 6;
						maxType = 9;
					}

					selCol = 0;
					selRow = 0;
					selecting = false;
					comboLength = 0;
					refillPending = false;
					bonusCol = -1;
					columnFill = new int[colCount];
					elapsedTime = 0;
					lastTickMillis = GameView2.nowMillis;
					idle = false;
					checkChains = false;
					anyMoving = false;
					state = GAME_STATE_INIT;

					// Only modes 1 and 3 set timeLeft; in other modes the clock is neither drawn
					// nor counted down.
					if (mode == 1)
						timeLeft = 60;
					else if (mode == 3)
						timeLeft = 5;
					score = 0;
					displayTime = timeLeft;
					showMessage(37);
					scoreSubmitted = false;

					for (int i = 0; i < MAX_PARTICLES; ++i) explosionActive[i] = false;
					for (int i = 0; i < MAX_PARTICLES; ++i) colorActive[i] = false;

					SndManager.playSound(11);
					break;
				}

				/* Empieza la partida cuando tiles[0][0] termina de caer */
				if (!idle && tiles[0][0].isIdle())
					state = GAME_STATE_PLAY;
				break;
			}
			case GAME_STATE_PLAY: {
				/* 1. Comprobar logros al terminar una cadena */
				if (achievementsDue) {
					if (this.achieved0 && !Achievements.unlocked[0]) {
						unlockAchievement(0);
					}
					if (this.achieved1 && !Achievements.unlocked[1]) {
						unlockAchievement(1);
					}
					if (this.achieved2 && !Achievements.unlocked[2]) {
						unlockAchievement(2);
					}
					if (this.achieved3 && !Achievements.unlocked[3]) {
						unlockAchievement(3);
					}
					if (this.achieved5 && !Achievements.unlocked[4]) {
						unlockAchievement(4);
					}
					if (this.achieved6 && !Achievements.unlocked[5]) {
						unlockAchievement(5);
					}
					if (this.achieved4 && !Achievements.unlocked[6]) {
						unlockAchievement(6);
					}
					if (this.achieved7 && !Achievements.unlocked[7]) {
						unlockAchievement(7);
					}
					if (this.achieved8 && !Achievements.unlocked[8]) {
						unlockAchievement(8);
					}
					if (this.achieved13 && !Achievements.unlocked[9]) {
						unlockAchievement(9);
					}
					if (this.achieved10 && !Achievements.unlocked[10]) {
						unlockAchievement(10);
					}
					if (this.achieved9 && !Achievements.unlocked[11]) {
						unlockAchievement(11);
					}
					if (this.achieved11 && !Achievements.unlocked[12]) {
						unlockAchievement(12);
					}
					if (this.achieved12 && !Achievements.unlocked[13]) {
						unlockAchievement(13);
					}
					if (this.achieved14 && !Achievements.unlocked[20]) {
						unlockAchievement(20);
					}
					this.achievementsDue = false;
				}

				/* 2. Animación de los textos de combo */
				for (int idx = 0; idx < jumpPhases.length; idx++) {
					switch (jumpPhases[idx]) {
						case RISING: {
							comboAnimating = true;
							if (comboY[idx] > comboTop) {
								comboY[idx] -= comboStep;
							} else {
								comboY[idx] = comboTop;
								jumpPhases[idx] = JumpPhase.CENTER;
							}
							break;
						}
						case CENTER: {
							if (comboY[idx] < comboCenter) {
								comboY[idx] += comboStep;
							} else {
								comboY[idx] = comboCenter;
								comboAnimating = false;
							}
							break;
						}
						case FALLING: {
							if (comboY[idx] < comboBottom) {
								comboY[idx] += comboFallStep;
							} else {
								comboY[idx] = comboBottom;
							}
							break;
						}
						default:
							break;
					}
				}

				/* El combo se pierde tras 3 segundos sin cadenas */
				if (lastComboTime + 3L < elapsedTime)
					comboScale = 1.0f;

				// Rounded comboScale n raises label n - 2 ("COMBO xn") and drops the one before; a
				// scale of 1 drops every label.
				if (!comboAnimating) {
					switch (Math.round(comboScale)) {
						case 1: {
							jumpPhases[0] = JumpPhase.FALLING;
							jumpPhases[1] = JumpPhase.FALLING;
							jumpPhases[2] = JumpPhase.FALLING;
							jumpPhases[3] = JumpPhase.FALLING;
							break;
						}
						case 2: {
							if (jumpPhases[0] != JumpPhase.CENTER)
								jumpPhases[0] = JumpPhase.RISING;
							break;
						}
						case 3: {
							if (jumpPhases[1] != JumpPhase.CENTER) {
								jumpPhases[0] = JumpPhase.FALLING;
								jumpPhases[1] = JumpPhase.RISING;
							}
							break;
						}
						case 4: {
							if (jumpPhases[2] != JumpPhase.CENTER) {
								jumpPhases[1] = JumpPhase.FALLING;
								jumpPhases[2] = JumpPhase.RISING;
							}
							break;
						}
						case 5: {
							if (jumpPhases[3] != JumpPhase.CENTER) {
								jumpPhases[2] = JumpPhase.FALLING;
								jumpPhases[3] = JumpPhase.RISING;
							}
							break;
						}
						default:
							break;
					}
				}

				/* 3. Desplazamiento del marquee de logro */
				if (announcing) {
					// The marquee ends once it is above the text line and fully left of the
					// screen; with an 800 px high screen it moves 800 >> 7 = 6 px up and left per
					// frame.
					if (marqueeY < -GameView2.textBaseY && marqueeX + markerWidth + GameView2.marqueeStart.getWidth() * 2 < 0) {
						marqueeY = Constants.screenHeight;
						marqueeX = Constants.screenWidth + Constants.screenWidth / 3;
						announcing = false;
						marqueeMeasured = false;
					} else {
						marqueeY -= Constants.screenHeight >> 7;
						marqueeX -= Constants.screenHeight >> 7;
					}
				}

				// Achievement 15 unlocks on the first PLAY frame that finds it locked.
				if (!Achievements.unlocked[15])
					unlockAchievement(15);
				if (blockerCount == 21 && !Achievements.unlocked[14])
					unlockAchievement(14);
				if (mode == 3) {
					if (score >= 500 && !Achievements.unlocked[16])
						unlockAchievement(16);
					if (score >= 1000 && !Achievements.unlocked[17])
						unlockAchievement(17);
					if (!hasMultiCombo && score >= 100 && !Achievements.unlocked[19])
						unlockAchievement(19);
				}

				if (lineDone != null) {
					boolean allColumns = true;
					for (int i = 0; i < lineDone.length; i++)
						if (!lineDone[i]) allColumns = false;
					if (allColumns && !Achievements.unlocked[21])
						unlockAchievement(21);
				}

				/* 4. Lógica de juego (si no está en pausa) */
				if (!GameView2.isKeyDown((byte) 5) && !GameView2.isPressed(2)) {
					/* --- Reloj --- */
					if (GameView2.nowMillis - lastTickMillis > 1000L) {
						++elapsedTime;
						lastTickMillis = GameView2.nowMillis;

						/* Más tipos de criatura con el tiempo */
						switch (elapsedTime) {
							// New creature types join at fixed seconds: 50, 150, 270 and 400 each
							// raise maxType by one, offset by 6 in modes 2 and 3.
							case 50:
								maxType = 4;
								if (mode == 2 || mode == 3)
									maxType = 10;
								break;

							case 150:
								maxType = 5;
								if (mode == 2 || mode == 3)
									maxType = 11;
								break;

							case 270:
								maxType = 6;
								if (mode == 2 || mode == 3)
									maxType = 12;
								break;

							case 400:
								maxType = 7;
								if (mode == 2 || mode == 3)
									maxType = 13;
								break;

							default:
								break;
						}

						if (mode == 1 || mode == 3) {
							timeLeft--;
							displayTime--;
							/* Fin del tiempo */
							if (timeLeft < 0) {
								stateFrames = 0;
								showMessage(38);
								state = GAME_STATE_END;
								SndManager.playMusic(2, false);
								SndManager.playSound(10);
								resetFlagged();
							}
							if (timeLeft < 11) GameView.vibrate(200);
						}
					}

					// displayTime climbs back one per frame toward timeLeft, so added seconds
					// animate on the clock instead of jumping.
					if (displayTime < timeLeft) displayTime++;

					/* Comprobar si quedan cadenas posibles */
					if ((System.currentTimeMillis() - lastRemoveMillis) > 5000L && checkChains) {
						boolean noChain = true;
						mainLoop:
						for (int i = 0; i < rowCount; i++) {
							for (int j = 0; j < colCount; j++) {

								int curType;
								if (tiles[i][j] != null) curType = tiles[i][j].getType();
								else curType = -1;

								if (curType == 15) {
									noChain = false;
									break mainLoop;
								}

								if (curType == 14) {
									int match;
									if (i - 1 >= 0 && tiles[i - 1][j] != null && tiles[i - 1][j].getType() != 17) {
										Log.d("Next chain", "Paso1");
										match = 1;
									} else {
										match = 0;
									}
									if (i + 1 < tiles.length && tiles[i + 1][j] != null && tiles[i + 1][j].getType() != 17) {
										Log.d("Next chain", "Paso2");
										match++;
									}
									if (match < 2 && j - 1 >= 0 && tiles[i][j - 1] != null && tiles[i][j - 1].getType() != 17) {
										Log.d("Next chain", "Paso3");
										match++;
									}
									if (match < 2 && j + 1 < tiles[0].length && tiles[i][j + 1] != null && tiles[i][j + 1].getType() != 17) {
										Log.d("Next chain", "Paso4");
										match++;
									}
									if (match > 1) {
										noChain = false;
										break mainLoop;
									}
								} else if (curType == 16) {
									int type1 = -1;
									int type2 = -2;
									int type3 = -3;
									int type4 = -4;

									if (i - 1 >= 0 && tiles[i - 1][j] != null) {
										if (tiles[i - 1][j].getType() == 16) {
											noChain = false;
											break mainLoop;
										}
										type1 = tiles[i - 1][j].getType();
									}
									if (i + 1 < tiles.length && tiles[i + 1][j] != null) {
										if (tiles[i + 1][j].getType() == 16) {
											noChain = false;
											break mainLoop;
										}
										type2 = tiles[i + 1][j].getType();
									}
									if (j - 1 >= 0 && tiles[i][j - 1] != null) {
										if (tiles[i][j - 1].getType() == 16) {
											noChain = false;
											break mainLoop;
										}
										type3 = tiles[i][j - 1].getType();
									}
									if (j + 1 < tiles[0].length && tiles[i][j + 1] != null) {
										if (tiles[i][j + 1].getType() == 16) {
											noChain = false;
											break mainLoop;
										}
										type4 = tiles[i][j + 1].getType();
									}
									// Missing neighbours keep distinct negative values, so they
									// never equal each other or a real type.
									if (type1 == type2 && type1 != 17 || type1 == type3 && type1 != 17 || type1 == type4 && type1 != 17 || type2 == type3 && type2 != 17 || type2 == type4 && type2 != 17 || type3 == type4 && type3 != 17) {
										Log.d("Next chain", "Paso5");
										noChain = false;
										break mainLoop;
									}
								} else if (curType != -1 && curType != 17) {
									int match;
									if (i - 1 >= 0 && tiles[i - 1][j] != null && (tiles[i - 1][j].getType() == curType || tiles[i - 1][j].getType() == 16))
										match = 1;
									else
										match = 0;
									if (i + 1 < tiles.length && tiles[i + 1][j] != null && (tiles[i + 1][j].getType() == curType || tiles[i + 1][j].getType() == 16))
										match++;
									if (j - 1 >= 0 && tiles[i][j - 1] != null && (tiles[i][j - 1].getType() == curType || tiles[i][j - 1].getType() == 16))
										match++;
									if (j + 1 < tiles[0].length && tiles[i][j + 1] != null && (tiles[i][j + 1].getType() == curType || tiles[i][j + 1].getType() == 16))
										match++;
									if (match >= 2) {
										noChain = false;
										break mainLoop;
									}
								}
							}
						}

						// fill(tileFlags, 1) followed by resetFlagged() resets every tile on the
						// board and leaves all cells unmarked.
						if (noChain) {
							/* Sin movimientos posibles: fin de partida */
							stateFrames = 0;
							state = GAME_STATE_END;
							fill(tileFlags, 1);
							resetFlagged();
							showMessage(39);
							SndManager.playMusic(2, false);
							SndManager.playSound(9);
						}
						checkChains = false;
					}

					if (selecting) {
						if (pendingType != 15) {
							// A chain whose type is a blocker is refused on its next step, so it
							// ends without growing.
							if (pendingType == 17) skipMove = true;

							/* Dirección hacia el toque */
							boolean touchUp = false;
							boolean touchDown = false;
							boolean touchLeft = false;
							boolean touchRight = false;
							boolean cancelTouch = false;

							// Direction is taken relative to the current cell, and a touch outside
							// the board cancels. A touch in column 4 with selCol 2 gives
							// touchRight, so the chain moves one cell per frame toward the finger.
							if (GameView2.touchDown) {
								if (GameView2.isTouchInRect(boardX, boardY,
										boardX + boardWidth, boardY + boardHeight, false, true)) {
									touchCol = ((int) GameView.touchX - boardX) / cellW;
									touchRow = ((int) GameView.touchY - boardY) / cellH;
									touchLeft = touchCol < selCol;
									touchRight = touchCol > selCol;
									touchUp = touchRow < selRow;
									touchDown = touchRow > selRow;
								} else {
									cancelTouch = true;
								}
							}

							boolean validMove;
							// Stepping off an edge wraps the cursor to the far side and marks the
							// step refused, which ends the chain.
							if (GameView2.isKeyDown((byte) 12) || GameView2.isKeyDown((byte) 0) || touchUp) {
								--selRow;
								if (selRow < 0) { selRow = tiles.length - 1; validMove = false; }
								else validMove = tryMove(0);
							} else if (GameView2.isKeyDown((byte) 18) || GameView2.isKeyDown((byte) 1) || touchDown) {
								++selRow;
								if (selRow >= rowCount) { selRow = 0; validMove = false; }
								else validMove = tryMove(1);
							} else if (GameView2.isKeyDown((byte) 14) || GameView2.isKeyDown((byte) 2) || touchLeft) {
								--selCol;
								if (selCol < 0) { selCol = tiles[0].length - 1; validMove = false; }
								else validMove = tryMove(2);
							} else if (GameView2.isKeyDown((byte) 16) || GameView2.isKeyDown((byte) 3) || touchRight) {
								++selCol;
								if (selCol >= colCount) { selCol = 0; validMove = false; }
								else validMove = tryMove(3);
							} else {
								validMove = true;
							}

							/* Terminar la cadena */
							if (GameView2.isKeyDown((byte) 15) || GameView2.isKeyDown((byte) 4) || GameView2.nowMillis - lastMoveMillis > 1000L || cancelTouch || !validMove) {
								selecting = false;
								achievementsDue = true;
								streak12 = 0;
								streak11 = 0;
								streak9 = 0;
								streak10 = 0;
								streak13 = 0;
								streak8 = 0;
								streak7 = 0;
								streak4 = 0;
								streak6 = 0;
								streak5 = 0;
								streak3 = 0;
								streak2 = 0;
								streak1 = 0;
								streak0 = 0;

								// A chain is cleared only with at least 3 tiles and an accepted
								// last step; ending on a refused step cancels it at any length.
								if (comboLength >= 3 && validMove) {
									clearFlagged();
									GameView.vibrate(200);
								} else {
									/* Cadena corta o rota */
									resetFlagged();
									GameView.vibrate(50);
								}

								// Marks the touch used and moves the drag origin to the current
								// point, so the lifted finger does not start a new chain at once.
								if (GameView2.isTouched(false, true))
									GameView.touchConsumed = true;
								GameView.touchState = 1;
								GameView.downX = GameView.touchX;
								GameView.downY = GameView.touchY;
							}
						}

						else {
							/* Bomba: explota al seleccionarla */
							markGroup(selRow, selCol);
							comboLength = 0;
							for (int row = 0; row < rowCount; row++)
								for (int col = 0; col < colCount; col++)
									if (tileFlags[row][col] >= 0)
										comboLength++;
							GameView.vibrate(400);
							clearFlagged();
							GameView.touchConsumed = true;
							GameView.touchState = 1;
							selecting = false;
						}

					}
					/* Toque para seleccionar la primera criatura */
					else if (GameView2.touchDown) {
						if (GameView2.isTouchInRect(boardX, boardY,
								boardX + boardWidth, boardY + boardHeight, false, true)) {
							// Integer division maps the touch to a cell: boardX 20, cellW 84 and
							// touchX 200 give column (200 - 20) / 84 = 2.
							selCol = ((int) GameView.touchX - boardX) / cellW;
							selRow = ((int) GameView.touchY - boardY) / cellH;
							if (tiles[selRow][selCol] != null && !selecting)
								selectTile();
						}
					}
					/* Teclas: mover el cursor */
					else if (GameView2.isKeyDown((byte) 12) || GameView2.isKeyDown((byte) 0)) {
						// arriba
						--selRow;
						if (selRow < 0) selRow = tiles.length - 1;
					} else if (GameView2.isKeyDown((byte) 18) || GameView2.isKeyDown((byte) 1)) {
						// abajo
						++selRow;
						if (selRow >= rowCount) selRow = 0;
					} else if (GameView2.isKeyDown((byte) 14) || GameView2.isKeyDown((byte) 2)) {
						/* Izquierda */
						--selCol;
						if (selCol < 0) selCol = colCount - 1;
					} else if (GameView2.isKeyDown((byte) 16) || GameView2.isKeyDown((byte) 3)) {
						/* Derecha */
						++selCol;
						if (selCol >= colCount) selCol = 0;
					}
					/* Empezar cadena con la tecla de selección */
					else if ((GameView2.isKeyDown((byte) 15) || GameView2.isKeyDown((byte) 4))
							&& tiles[selRow][selCol] != null && !selecting) {
						selectTile();
					}

					anyMoving = false;
					// Labelled so the refill can break out after placing a single tile, leaving
					// the other gaps for later frames.
					refillBlock:
					if (state == GAME_STATE_PLAY) {
						for (int col = 0; col < colCount; ++col) {
							for (int row = 0; row < rowCount; ++row) {
								// Any paused tile counts as moving. When its pause runs out it is
								// removed; if it carries points (spawnTicks), they pop up with a
								// glow, and the column is then compacted.
								if (tiles[row][col] == null || !tiles[row][col].paused) continue;
								anyMoving = true;

								if (tiles[row][col].pauseTicks > 0) continue;

								/* Puntos y destello de la criatura eliminada */
								if (tiles[row][col].spawnTicks > 0) {
									addScorePopup(tiles[row][col].spawnTicks,
											tiles[row][col].homeX + (Constants.cellSize >> 1),
											tiles[row][col].currentY + (Constants.cellSize >> 1));

									int burstX = tiles[row][col].homeX + (Constants.cellSize >> 1);
									int burstY = tiles[row][col].currentY + (Constants.cellSize >> 1);
									if (burstGrid == null)
										burstGrid = new int[9][6];
									burstGrid[burstIndex][0] = burstX - (colorImage.getWidth() * 1) / 8;
									burstGrid[burstIndex][1] = burstY - colorImage.getHeight() / 10;
									burstGrid[burstIndex][3] = 0;
									burstGrid[burstIndex][3] = 0;
									burstGrid[burstIndex][4] = 255;
									burstGrid[burstIndex][5] = 1;
									burstIndex++;
									if (burstIndex >= burstGrid.length) burstIndex = 0;
								}

								SndManager.playSound(tiles[row][col].hitTimer);
								tiles[row][col].release(true);
								tiles[row][col] = null;
								clearedCount++;

								/* Gravedad: bajar las criaturas de la columna */
								for (int fillRow = rowCount - 1; fillRow >= 0; --fillRow) {
									if (tiles[fillRow][col] != null) continue;
									int found = fillRow - 1;
									while (tiles[fillRow][col] == null && found >= 0) {
										if (tiles[found][col] != null) {
											tiles[fillRow][col] = tiles[found][col];
											tiles[found][col] = null;
											tiles[fillRow][col].setRestY(tiles[fillRow][col].getRestY() + (fillRow - found) * cellH);
											continue;
										}
										--found;
									}
								}

								/* Muchas criaturas eliminadas: aparece una bomba */
								if (pendingType != 15 && (massClear || clearedCount > 85)) {
									bonusCol = selCol;
									massClear = false;
									clearedCount = 0;
								}

								refillPending = true;
								lastRemoveMillis = System.currentTimeMillis();
							}
						}

						/* Rellenar un hueco por frame */
						if (refillPending) {
							if (lineDone == null) {
								lineDone = new boolean[tiles[0].length];
								for (int i = 0; i < lineDone.length; ++i)
									lineDone[i] = false;
							}

							// New tiles start above the board: 4 cell heights plus one cell per
							// tile already added to the column in this refill, so a column's new
							// tiles arrive stacked.
							int spawnY = cellH * 4;
							for (int fillRow = tiles.length - 1; fillRow >= 0; --fillRow) {
								for (int col = 0; col < tiles[0].length; ++col) {
									if (tiles[fillRow][col] != null)
										continue;

									columnFill[col]++;

									spawn: {
										// Mode 2 blockers spawn at refill steps 5, 25, 40, 60, 72
										// and 80; after step 90 a blocker comes whenever
										// spawnCounter has reached 7, and the counter then
										// restarts at 0.
										if (mode == 2) {
											boolean fillSet;
											switch (spawnStep) {
												case 5:
												case 40:
												case 60:
												case 72:
												case 80:
													spawnStep++;
													fillSet = true;
													break;
												case 25:
													spawnCounter++;
													spawnStep++;
													fillSet = true;
													break;
												default:
													if (spawnStep > 90) {
														if (spawnCounter == 7) {
															spawnStep++;
															spawnCounter = 0;
															fillSet = true;
															break;
														}
														spawnStep++;
														spawnCounter++;
													}
													spawnStep++;
													fillSet = false;
													break;
											}

											if (fillSet) {
												/* Bloqueo */
												tiles[fillRow][col] = new Creature(17,
														boardX + (cellW * col) + (Constants.cellSpacing >> 1),
														-(spawnY + (columnFill[col] * cellH)));
												blockerCount++;
												lineDone[col] = true;
												break spawn;
											}
										}

										// A pending bomb column takes priority, then a type 14 and
										// then a type 16, each only below its cap and each on a
										// roll of randomInt(0, maxType) equal to 1, so a wider
										// type range lowers the odds.
										if (bonusCol == col) {
											/* Bomba */
											tiles[fillRow][col] = new Creature(15,
													boardX + (cellW * col) + (Constants.cellSpacing >> 1),
													-(spawnY + (columnFill[col] * cellH)));
											bonusCol = -1;
										} else if (pendingDeaths <= 3 && GameView2.randomInt(0, maxType) == 1) {
											tiles[fillRow][col] = new Creature(14,
													boardX + (cellW * col) + (Constants.cellSpacing >> 1),
													-(spawnY + (columnFill[col] * cellH)));
											pendingDeaths++;
										} else if (jokerCount <= 4 && GameView2.randomInt(0, maxType) == 1) {
											tiles[fillRow][col] = new Creature(16,
													boardX + (cellW * col) + (Constants.cellSpacing >> 1),
													-(spawnY + (columnFill[col] * cellH)));
											jokerCount++;
										} else {
											tiles[fillRow][col] = new Creature(minType, maxType,
													boardX + (cellW * col) + (Constants.cellSpacing >> 1),
													-(spawnY + (columnFill[col] * cellH)));
										}
									}

									tiles[fillRow][col].setRestY(boardY + (cellH * fillRow));
									// markSeen() is called for a tile whose type has a count of 0
									// or less in Creature.unlocked.
									if (Creature.unlocked[tiles[fillRow][col].getType()] <= 0)
										tiles[fillRow][col].markSeen();
									// Leaves the refill pending and ends this frame's refill work,
									// so the board fills one tile per frame.
									refillPending = true;
									break refillBlock;
								}
							}

							// Reached only when no gap is left: the per-column spawn offsets
							// restart, and the dead-board scan is armed once nothing is falling.
							columnFill = new int[colCount];
							refillPending = false;
							if (!anyMoving) checkChains = true;
						}
					}

					/* Fin de partida: retirar criaturas fuera de pantalla */
					if (state == GAME_STATE_END) {
						resetFlagged();

						for (int col = 0; col < colCount; ++col) {
							for (int row = 0; row < rowCount; ++row) {
								if (tiles[row][col] != null && (tiles[row][col].currentY < 0
										|| tiles[row][col].currentY > Constants.screenHeight + Constants.cellSize)) {
									tiles[row][col].release(true);
									tiles[row][col] = null;
								}
							}
						}
					}

					break;
				}

				/* Pausa */
				SndManager.stopAll();
				SndManager.playSound(12);
				GameView2.pauseRequested = true;
				break;
			}
			case GAME_STATE_END: {
				// The banner rises to a third of the height, shakes by up to 5 px for 1000 ms,
				// slides to the top at double speed, then fades and brings the score text to the
				// centre.
				switch (transitionState) {
					case RISING:
						if (slideY > GameView2.screenHeight * 33 / 100) {
							slideY -= bannerStep;
							ribbonY -= bannerStep;
						} else {
							slideY = GameView2.screenHeight * 33 / 100;
							ribbonY = slideY + GameView2.ribbonImage.getHeight() * 4 / 100;
							transitionState = TransitionState.RUMBLE;
							rumbleStart = System.currentTimeMillis();
						}
						break;

					case RUMBLE:
						/* Agitar el cartel durante 1000ms */
						if (rumbleStart + 1000L > System.currentTimeMillis()) {
							slideX = GameView2.screenWidth * 50 / 100 - (GameView2.ribbonImage.getWidth() / 2)
									+ GameView2.randomInt(-5, 5);
						} else {
							slideX = GameView2.screenWidth * 50 / 100 - (GameView2.ribbonImage.getWidth() / 2);
							transitionState = TransitionState.OPENING;
						}
						break;

					case OPENING:
						if (slideY > GameView2.screenHeight * 0 / 100) {
							slideY -= (bannerStep * 2);
							if (slideY < GameView2.screenHeight * 0 / 100)
								slideY = GameView2.screenHeight * 0 / 100;
						} else {
							transitionState = TransitionState.SWIPING;
						}
						break;

					case SWIPING:
						if (bannerAlpha > 0) {
							// Fades by a third plus one each frame: 180 becomes 119, then 79, and
							// so on down to 0.
							bannerAlpha -= (bannerAlpha / 3) + 1;
							if (bannerAlpha < 0) bannerAlpha = 0;
						}
						if (textX > GameView2.centerX) {
							// textX closes a third of its distance to the centre plus 1 px per
							// frame, starting from three times centerX.
							textX -= (textX - GameView2.centerX) / 3 + 1;
						}
						break;

					default:
						break;
				}

				// Continue is read only after the sliding message is gone. lastScore is
				// elapsedTime in any mode other than 0, 2 and 3, and score in those three.
				if (popupText == null && (GameView2.isKeyDown((byte) 5) || GameView2.isKeyDown((byte) 4)
						|| GameView2.isKeyDown((byte) 15) || GameView2.isTouched(true, false))) {
					GameView2.lastScore = mode != 0 && mode != 2 && mode != 3 ? elapsedTime : score;
					GameView2.highscoreEntry = true;
					GameView2.highscoreEntryY = Constants.screenHeight;
					// Only a new record goes through the submit dialog; otherwise the best stays.
					if (GameView2.playerScores[GameView2.currentBoard] < GameView2.lastScore) {
						GameView2.nameConfirmed = false;
						state = GAME_STATE_SUBMIT;
						break;
					}
					scoreSubmitted = true;
					GameView2.startFade();
					release();
				}
				break;
			}
			case GAME_STATE_SUBMIT: {
				// The first SUBMIT frame opens overlay 5; later frames pass key input to it.
				if (GameView2.overlayType == -1) {
					GameView2.openOverlay(5);
				} else {
					GameView2.handleKeyInput();
				}

				// Confirm and cancel both store lastScore as the board's best; only confirm sends
				// it online.
				if (GameView2.isKeyDown((byte) 5) || GameView2.isPressed(0)) {
					/* Enviar puntuación */
					Log.d("Submit Score", "GAME_STATE_SUBMIT");
					GameView2.onlineEnabled = false;
					GameView2.prepareSubmit();
					RaltaTor.submitScore();
					GameView2.playerScores[GameView2.currentBoard] = GameView2.lastScore;
					scoreSubmitted = true;
					GameView2.startFade();
					release();
				} else if (GameView2.isKeyDown((byte) 6) || GameView2.isPressed(1)) {
					/* Cancelar el envío */
					GameView2.playerScores[GameView2.currentBoard] = GameView2.lastScore;
					scoreSubmitted = true;
					GameView2.startFade();
					release();
				}
				break;
			}
			default:
				break;
		}
	}

	/* Dibuja el tablero según el estado de juego */

	public final void render(Graphics canvas) {
		// Draws nothing while idle. Popups, particles, glows, the sliding message and stateFrames
		// advance here, so skipping a render also pauses them.
		if (!idle) {
			canvas.setAlpha(255);
			switch (state) {
				case GAME_STATE_INIT: {
					drawTiles(canvas);
					break;
				}
				case GAME_STATE_PLAY: {
					FontManager.setFont(3);

					/* Combos que suben: detrás del panel */
					for (int idx = 0; idx < jumpPhases.length; idx++) {
						if (jumpPhases[idx] != JumpPhase.RISING) continue;
						if (idx > 0) hasMultiCombo = true;
						GameView2.fontRenderer.drawTextSimple(canvas, "COMBO x" + (idx + 2), GameView2.centerX, comboY[idx]);
					}

					GameView2.drawPanel(canvas, GameView2.comboPanel, 0,
							GameView2.screenHeight - ((GameView2.comboPanel.getHeight() * 4 / 7)),
							GameView2.screenWidth);

					for (int idx = 0; idx < jumpPhases.length; idx++) {
						if (jumpPhases[idx] == JumpPhase.RISING) continue;
						GameView2.fontRenderer.drawTextSimple(canvas, "COMBO x" + (idx + 2), GameView2.centerX, comboY[idx]);
					}

					drawTiles(canvas);

					/* Marco del cursor (solo sin pantalla táctil) */
					if (!GameView2.touchDown) {
						int offset = GameView2.selectionFrame.length - 1;
						if (!selecting) {
							GameView2.drawSelection(canvas,
									boardX + (selCol * cellW) - offset,
									boardY + (selRow * cellH) - offset,
									cellW + (offset << 1),
									cellH + (offset << 1),
									GameView2.selectionFrame);
						}
					}

					drawScorePopups(canvas);
					// The clock is drawn in every mode except 0 and 2.
					drawHud(canvas, true, true, mode != 0 && mode != 2);
					drawColorBursts(canvas);
					drawExplosions(canvas);
					drawGlowBursts(canvas);
					drawAchievement(canvas, announceId);
					break;
				}
				case GAME_STATE_END: {
					stateFrames++;
					// Any exception while drawing the board on the end screen is swallowed, so the
					// banner and dialog are still drawn.
					try {
						drawTiles(canvas);
						drawScorePopups(canvas);
						drawHud(canvas, false, false, false);
						drawColorBursts(canvas);
						drawExplosions(canvas);
					} catch (Exception ex) { }

					if (popupText == null) {
						// The banner is set up once per game; release() clears bannerShown for the
						// next one.
						if (!bannerShown && !scoreSubmitted) {
							bannerShown = true;
							bannerAlpha = 180;
							slideY = GameView2.screenHeight * 100 / 100;
							slideX = GameView2.screenWidth * 50 / 100 - (GameView2.ribbonImage.getWidth() / 2);
							ribbonY = slideY + GameView2.ribbonImage.getHeight() * 4 / 100;
							transitionState = TransitionState.RISING;
							textX = GameView2.centerX * 3;
							SndManager.playSound(32);
						}

						BitmapDrawer.drawRotated(GameView2.ribbonGlow.getBitmap(), bannerAlpha,
								GameView2.ribbonGlow.getWidth() * 48 / 100,
								GameView2.ribbonGlow.getHeight() * 80 / 100,
								GameView2.centerX + GameView2.ribbonImage.getWidth() * 4 / 100,
								ribbonY + GameView2.ribbonImage.getHeight() * 14 / 100,
								Graphics.defaultCanvas,
								Graphics.defaultPaint);

						/* Parte baja del cartel */
						BitmapDrawer.drawClipped(GameView2.ribbonImage.getBitmap(), GameView2.ribbonImage.getHeight() * 26 / 100.0f,
								GameView2.ribbonImage.getWidth() * 1.0f, GameView2.ribbonImage.getHeight() * 1.0f,
								GameView2.centerX - GameView2.ribbonImage.getWidth() / 2.0f, ribbonY * 1.0f,
								Graphics.defaultCanvas, Graphics.defaultPaint);

						/* Parte alta del cartel */
						BitmapDrawer.drawClipped(GameView2.ribbonImage.getBitmap(), 0.0f,
								GameView2.ribbonImage.getWidth() * 1.0f, GameView2.ribbonImage.getHeight() * 26 / 100.0f,
								slideX * 1.0f, slideY * 1.0f,
								Graphics.defaultCanvas, Graphics.defaultPaint);

						int xOffset;
						if (ActivityMain.screenSize == 0) {
							xOffset = GameView2.screenHeight / 25;
						} else {
							xOffset = 0;
						}

						/* Tiempo (modo 1) o puntuación */
						if (mode != 0 && mode != 2 && mode != 3) {
							FontManager.setFont(2);
							// Formats elapsed seconds as minutes and seconds: 125 gives "2:05",
							// and 45 gives "0:45".
							int timerCount1 = elapsedTime / 60;
							int timerCount2;
							if (timerCount1 > 0)
								timerCount2 = elapsedTime % 60;
							else
								timerCount2 = elapsedTime;
							FontManager.setFont(0);
							String timeDisplay = "" + timerCount1 + ":" + (timerCount2 < 10 ? "0" + timerCount2 : "" + timerCount2);
							GameView2.fontRenderer.drawTextSimple(canvas, timeDisplay, textX, bannerTextY - xOffset);
						} else {
							FontManager.setFont(2);
							FontManager.setFont(0);
							String scoreText = "" + score;
							GameView2.fontRenderer.drawTextSimple(canvas, scoreText, textX, bannerTextY - xOffset);
						}
					}

					GameView2.drawDialog(canvas, GameView2.stringTable.getLine(11), null, true);
					break;
				}
				case GAME_STATE_SUBMIT: {
					GameView2.renderOverlay(canvas);
					break;
				}
				default:
					break;
			}
			if (popupText != null) {
				/* Mensaje que entra por la derecha, se detiene y sale */
				if (popupX == GameView2.screenWidth) GameView2.messageStartMillis = GameView2.nowMillis;

				if (popupX > GameView2.centerX) {
					popupX -= 15;
					if (popupX < GameView2.centerX)
						popupX = GameView2.centerX;
					if (popupAlpha < Constants.messageAlphaMax)
						popupAlpha += 15;
				} else if (popupX == GameView2.centerX) {
					if (GameView2.nowMillis - GameView2.messageStartMillis > 2100L)
						popupX -= 5;
					if (popupAlpha < Constants.messageAlphaMax)
						popupAlpha += 15;
				} else {
					popupX -= 15;
					if (popupAlpha <= 0) {
						popupText = null;
						FontManager.setFont(3);
						return;
					}
					popupAlpha -= 10;
				}

				// Drawn only above alpha 4, over a backdrop with overlayType set to 4.
				if (popupAlpha > 4) {
					GameView2.overlayType = 4;
					GameView2.drawBackdrop(canvas);
					FontManager.setFont(0);
					GameView2.fontRenderer.drawTextSimple(canvas, popupText,
							popupX, GameView2.textBaseY - FontManager.getHalfLineHeight());
				}
			}
		}
	}

	/* Libera recursos al salir del juego */

	public final void release() {
		// Drops the board and the GameView2 caches and clears the animation pool and
		// Creature.unlocked, so a new GameManager and loadImages() must run before the next game.
		// Clearing bannerShown lets the next end screen set up its banner.
		tileFlags = null;

		if (tiles != null) {
			for (int row = 0; row < tiles.length; row++) {
				for (int col = 0; col < tiles[row].length; col++) {
					if (tiles[row][col] != null)
						tiles[row][col].release(false);
					// Every cell is nulled, including cells that were already empty, before the
					// grid reference itself is dropped.
					tiles[row][col] = null;
				}
			}
		}
		tiles = null;

		for (int i = 0; i < GameView2.cacheA.length; ++i) GameView2.cacheA[i] = null;
		for (int i = 0; i < GameView2.cacheB.length; ++i) GameView2.cacheB[i] = null;
		for (int i = 0; i < GameView2.cacheC.length; ++i) GameView2.cacheC[i] = null;
		for (int i = 0; i < GameView2.cacheD.length; ++i) GameView2.cacheD[i] = null;
		for (int i = 0; i < GameView2.cacheE.length; ++i) GameView2.cacheE[i] = null;

		AnimationPlayer.clearPool();
		Creature.unlocked = null;

		popups = null;
		popupBgImage = null;
		explosionImage = null;
		popupText = null;
		bannerShown = false;
	}
}
