package com.renrolia.sprite;

import compat.midp.graphics.Graphics;
import compat.midp.graphics.Image;

import com.renrolia.zombiesrevolution.GameView2;

/** Animation player
 */
public final class AnimationPlayer {
	/** sequence index */
	private int animIndex;
	/** sequence step */
	private int step;
	public final boolean isFinished() {
		return finished;
	}

	private boolean finished = false;

	private int stepCount;
	/** Animation rendering coordenate axis
	 */
	private int offsetX, offsetY;

	/** pointer of sprite to be drawn
	 */
	private int spriteIndex;

	private boolean running;
	private int[] slots = new int[4];

	private long lastTime;
	private final byte mask = 0x0f;
	private int poolId;

	/**
	 * Shared by all players and indexed by pool id, so each sprite file is loaded once and reused
	 * by every player with that id.
	 */
	protected static SpriteData[] pool;

	/** Creates a player for the sprite data in the given pool slot, loading the data if needed
	 *
	 * @param id pool slot of the sprite data
	 * @param path path of the sprite image
	 * @param frm name of the sprite data file
	 * @param posX initial offsetX
	 * @param posY initial offsetY
	 * @param poolSize size of the pool when it is created
	 */
	public AnimationPlayer( int id, final String path, final String frm, int posX, int posY, final int poolSize ) {

		//if pool is null
		if (pool == null) {
			// poolSize only matters when the pool is first created; later players ignore it.
			pool = new SpriteData[poolSize];
		}
		//if id is beyond the pool
		else if (id >= pool.length) {
			System.out.println( "id de pool mayor al permitido.. se expande el pool de datos.. evitarlo por favor" );

			// Grows to exactly id + 1 slots, keeping all earlier entries.
			SpriteData temp[] = new SpriteData[id + 1];

			for (int i = 0; i < pool.length; i++) {
				temp[i] = pool[i];
			}

			pool = temp;
		}

		try {
			poolId = id;
			if (pool[poolId] == null) {
				// A load failure is caught below and leaves the slot null.
				pool[poolId] = SpriteLoader.load( path, frm );
			}
		} catch (Exception e) {
			System.out.println( "error al tratar de crear data de sprites" );
			e.printStackTrace();
		}

		offsetX = posX;
		offsetY = posY;

	}

	/**
	 * getAnimIndex
	 *
	 * @return a int with the index of the current animation
	 */
	public final int getAnimIndex() {
		return animIndex;
	}

	/**
	 * setAnimation
	 *
	 * @param sequenceIndex a int with the idx of the animation
	 */
	public final void setAnimation( int sequenceIndex ) {

		this.animIndex = sequenceIndex;
		android.util.Log.d( "Animation", "" + sequenceIndex );
		int indexStart = (sequenceIndex << 1);
		try {
			// Frame ranges are inclusive, e.g. frames 3 to 6 give 4 steps.
			stepCount = pool[poolId].animRanges[indexStart + 1] - pool[poolId].animRanges[indexStart] + 1;
		} catch (Exception e) {
			stepCount = pool[poolId].animRanges[indexStart + 1] - pool[poolId].animRanges[indexStart] + 1;
		}
		setStep( 0 );

		this.finished = false;

		this.running = true;
	}

	/**
	 * Draws the parts of the current sprite
	 */
	public final void draw( Graphics g ) {
		try {

			//if image is not loaded
			if (pool[poolId].image == null) {
				return;
			}
			if (pool == null) {
				return;
			}

		} catch (Exception e) {
			android.util.Log.d( "drawFrame", "poolDataID: " + poolId );
			e.printStackTrace();
			return;
		}

		//draw parts
		int index = pool[poolId].partStarts[(spriteIndex << 1)];
		final int end = pool[poolId].partStarts[(spriteIndex << 1) + 1];

		// end is the inclusive last short of the sprite's parts; each pass consumes one four-short
		// tuple.
		for (; index < end; ) {

			// The chunk id times four is the offset of its tuple in vertices.
			final int mapIndex = pool[poolId].parts[index++] << 2;
			short dx = pool[poolId].parts[index++];
			short dy = pool[poolId].parts[index++];

			short flip = pool[poolId].parts[index++];

			// Parts with bit 0 of the flip value set are skipped and not drawn.
			if ((flip & 0x01) != 0) {
				continue;
			}

			final short imgX = pool[poolId].vertices[mapIndex];
			final short imgY = pool[poolId].vertices[mapIndex + 1];

			final short regW = pool[poolId].vertices[mapIndex + 2];
			final short regH = pool[poolId].vertices[mapIndex + 3];

			// Flip value 4 is passed to drawRegion as transform 3.
			if (flip == 4) {
				flip = 3;
			}

			try {
				g.drawRegion( pool[poolId].image, imgX, imgY, regW, regH, flip, dx + offsetX, dy + offsetY );
			} catch (Exception e) {
				android.util.Log.e( "drawSprite", "sprite: " + poolId );
			}
		}
	}


	/**
	 * getStepCount
	 *
	 * @return a int with total steps of the current sequence
	 */
	public final int getStepCount() {
		return stepCount;
	}

	/**
	 * setStep
	 *
	 * @param step a int with the step of the sequence
	 */
	public final void setStep( int step ) {


		this.step = step;
		lastTime = GameView2.nowMillis;

		// The frame record is the animation's first frame plus step, times four; its first entry
		// is the sprite index drawn.
		spriteIndex = pool[poolId].frames[(pool[poolId].animRanges[(animIndex << 1)] + step) << 2];


	}

	/**
	 * getStep
	 *
	 * @return a int with the step of the current sequence
	 */
	public final int getStep() {
		return step;
	}

	public final void setOffsetX( int offsX ) {
		offsetX = offsX;
	}

	/**
	 * getPartCount
	 *
	 * @return a int with the span of part indices of the current sprite
	 */
	public final int getPartCount() {

		final int index = pool[poolId].partStarts[(spriteIndex << 1)];
		// Inclusive end minus start, so one tuple stored at 0..3 gives 3.
		return pool[poolId].partStarts[(spriteIndex << 1) + 1] - index;
	}


	/**
	 * setOffsetY
	 *
	 * @param offsY an int with the default offsetY
	 */
	public final void setOffsetY( int offsY ) {
		offsetY = offsY;
	}

	/**
	 * Advances to the next step when the current frame duration has passed
	 */
	public final void update() {
		final int index = ((pool[poolId].animRanges[(animIndex << 1)] + step) << 2);
		// Elapsed milliseconds divided by 100 are compared with the frame duration in 100 ms
		// units; a duration of 0 advances on every call.
		if ((GameView2.nowMillis - lastTime) / 100 >= pool[poolId].frames[index + 1]) {
			//mark finished when reaching the last steps
			lastTime = GameView2.nowMillis;
			// finished is raised one step before the wrap, e.g. with 4 steps it is set while
			// leaving step 2; with a single step it is set on the first timeout.
			if (step >= stepCount - 2) {
				finished = true;
			}
			//check for loop condition
			final int loopIndex = 0;
			// After the last step the animation wraps to step 0; it keeps looping after finished
			// is set.
			if (step >= stepCount - 1) {
				setStep( loopIndex );
			} else {
				setStep( step + 1 );
			}
		}

	}

	/**
	 * getOffsetX
	 *
	 * @return a int with the default offsetX
	 */
	public final int getOffsetX() {
		return offsetX;
	}

	/**
	 * getImage
	 *
	 * @return a Image
	 */
	public final Image getImage() {
		return pool[poolId].image;
	}

	/**
	 * getOffsetY
	 *
	 * @return a int with the default offsetY
	 */
	public final int getOffsetY() {
		return offsetY;
	}

	/**
	 * Clear loaded resources
	 */
	public static void clearPool() {
		// The next AnimationPlayer created builds a new pool and reloads its sprite data.
		pool = null;
	}
	
	public final void loadImage() {

		pool[poolId].loadImage();

	}
}
