package com.renrolia.sprite;

import compat.midp.graphics.Image;

/** Container for static information and data of a sprite
 *
 */
public final class SpriteData {

	/** Animation data
	 *
	 * The array stores the animation frame ranges using pairs with the following
	 * format
	 * [0] animx_first_frame
	 * [1] animx_last_frame
	 *
	 * [2] animy_first_frame
	 * [3] animy_last_frame
	 *
	 * .....
	 */
	public short[] animRanges;

	/** Stores frames by the tuple:
	 * [0] sprite index
	 * [1] frame duration in units of 100 ms
	 * [2] further frame data
	 * [3] further frame data
	 *
	 */
	public short[] frames;

	/** parts
	 * [0] part_chunk_id
	 * [1] part_x
	 * [2] part_y
	 * [3] part_flip
	 *
	 * tuples= n
	 * indexed by the start and end defined in partsStart array
	 */
	public short[] parts;

	/** Sprite chunk definitions
	 *
	 * tuple:
	 * [0] part_x
	 * [1] part_y
	 * [2] part_width
	 * [3] part_height
	 */
	public short[] vertices;

	/** quad records: four shorts and one int each
	 */
	public int[] quads;

	/** link records: two shorts and one int each
	 */
	public int[] links;

	/** transform records: two shorts and one int each
	 */
	public int[] transforms;

	/** box records: four shorts and one int each
	 */
	public int[] boxes;

	/** extra data
	 * pairs of shorts
	 */
	public short [] extras;

	/** start of each chunk group in vertices, counted in tuples */
	public short[] frameParts;

	/** first and last index in parts of each sprite */
	short [] partStarts;

	/**
	 * Stays null until loadImage succeeds; AnimationPlayer.draw returns without drawing while it
	 * is null.
	 */
	protected Image image;

	private String path;

	/**
	 * Stores the path of the sprite image
	 * @param spritePath path of the sprite image
	 */

	protected SpriteData( String spritePath ) {

		// Only the path is kept here; the image is read later by loadImage, not by the
		// constructor.
		path = spritePath;

	}

	//loads the image from the stored path
	public final void loadImage() {

		try {
			// A failed load is only logged, so image keeps its previous value (null on the first
			// try) and callers must allow for that.
			image = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("no se puede cargar imagen: " + path);
		}

	}

}
