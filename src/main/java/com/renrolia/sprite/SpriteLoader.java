/*
 * Builds a SpriteData from a binary raw resource, keeping the image path passed in. The stream is
 * read strictly in order: a header, animation ranges, frame tuples, per-sprite part lists, grouped
 * chunk rectangles, then quad, link, transform, box and extra records, each section led by its
 * count. Arrays are filled in locals and copied onto the SpriteData only after the last section is
 * read, so a failed read throws out of load without returning partly filled data.
 */
package com.renrolia.sprite;

import compat.midp.graphics.Graphics;

import com.renrolia.zombiesrevolution.ActivityMain;
import com.renrolia.zombiesrevolution.GameView;

import java.io.DataInputStream;
import java.io.InputStream;

import lombok.SneakyThrows;

/** Loader of sprite data
 *
 */
public final class SpriteLoader {
	
	/**
	 * SneakyThrows lets the checked IOException from the reads and from close leave load without a
	 * throws clause.
	 */
	@SneakyThrows
	public static SpriteData load( String path, final String frmFile ) {
		
		DataInputStream in;
		SpriteData data = new SpriteData( path );
		InputStream raw;
		

		String packageName = ActivityMain.instance.getPackageName();
		// The resource name drops the first character and the last four of frmFile and is
		// lower-cased, so "/Hero.bin" becomes "hero".
		String source = frmFile.substring( 1, frmFile.length() - 4 );
		int resource = Graphics.context.getResources().getIdentifier( source.toLowerCase(), "raw", packageName );
		
		raw = GameView.resources.openRawResource( resource );
		in = new DataInputStream( raw );
		

		// read chunk animation definitions
		short frameAnx[];
		short frames[];

		short parts[];
		short partsStart[];

		short[] vertices, regions;

		//quad data
		int[] quads;

		//link data
		int[] links;

		//transform data
		int[] transforms;

		//broxes data
		int[] boxes;

		//extras data
		short [] extras;


		// The format short and the embedded image name are read only to advance the stream; the
		// image comes from the path argument.
		try {
			// get format
			in.readShort();

			//get image
			in.readUTF();

			// read chunk animation definitions
			short count = in.readByte();
			// The animation count is one byte and each animation takes a first and last frame, so
			// a count of 3 gives six shorts.
			frameAnx = new short[count << 1];
			for (int i = 0; i < count; ++i) {
				frameAnx[i << 1] = in.readShort();
				frameAnx[(i << 1) + 1] = in.readShort();
			}

			// read frame sequences from loaded RawData
			count = in.readShort();
			frames = new short[count << 2];
			for (int i = 0; i < count; ++i) {
				frames[i << 2] = in.readShort();
				// The duration, which AnimationPlayer.update compares in 100 ms units, is read
				// from a single byte.
				frames[(i << 2) + 1] = in.readByte();
				frames[(i << 2) + 2] = in.readShort();
				frames[(i << 2) + 3] = in.readShort();
			}

			// read frame sequences from loaded RawData
			count = in.readShort();
			// This count is the total number of shorts over all parts, four per part.
			parts = new short[count];


			count = in.readShort();
			//store the first and last index of each composition
			partsStart = new short[count << 1];
			short index = 0;
			for (int i = 0; i < count; ++i) {
				partsStart[i << 1] = index;
				final short totalCompositions = in.readShort();
				for (int j = 0; j < totalCompositions; ++j) {
					parts[index++] = in.readShort();//sprite id
					parts[index++] = in.readShort();//offset sprite x
					parts[index++] = in.readShort();//offset sprite y
					parts[index++] = in.readByte();//sprite flip

				}
				// The end is the last filled index, inclusive: a sprite with two parts starting at
				// 0 gets the pair 0 and 7.
				partsStart[(i << 1) + 1] = (short) (index - 1);
			}


			count = in.readShort();
			final int pSize = 4;

			final int totalChunks = in.readByte();
			vertices = new short [count * pSize];

			regions = new short[totalChunks];

			index = 0;
			short sum = 0;
			for (int i = 0; i < totalChunks; i++) {
				// Each group's start is the number of tuples before it, so groups of 3 and 5
				// tuples give starts 0 and 3.
				regions[i] = sum;
				final int totalChunksData = in.readShort();
				for (int j = 0; j < totalChunksData * pSize; j++) {
					vertices[index++] = in.readShort();
				}
				sum += totalChunksData;
			}

			//read quad data
			count = in.readShort();
			final int qSize = 5;

			// Quad and box records take five ints, the first four read as shorts and widened; link
			// and transform records take three.
			quads = new int[count * qSize];

			for (int i = 0; i < count; i++) {
				quads[i * qSize] = in.readShort();
				quads[i * qSize + 1] = in.readShort();
				quads[i * qSize + 2] = in.readShort();
				quads[i * qSize + 3] = in.readShort();
				quads[i * qSize + 4] = in.readInt();
			}

			//read link data
			count = in.readShort();
			final int lSize = 3;

			links = new int[count * lSize];

			for (int i = 0; i < count; i++) {
				links[i * lSize] = in.readShort();
				links[i * lSize + 1] = in.readShort();
				links[i * lSize + 2] = in.readInt();
			}


			//read transform data
			count = in.readShort();
			final int tSize = 3;
			transforms = new int[count * tSize];

			for (int i = 0; i < count; i++) {
				transforms[i * tSize] = in.readShort();
				transforms[i * tSize + 1] = in.readShort();
				transforms[i * tSize + 2] = in.readInt();
			}

			//read box data
			count = in.readShort();
			final int bSize = 5;

			boxes = new int[count * bSize];

			for (int i = 0; i < count; i++) {
				boxes[i * bSize] = in.readShort();
				boxes[i * bSize + 1] = in.readShort();
				boxes[i * bSize + 2] = in.readShort();
				boxes[i * bSize + 3] = in.readShort();
				boxes[i * bSize + 4] = in.readInt();
			}

			//read extras data
			count = in.readShort();
			final int eSize = 2;

			extras = new short[count * eSize];

			for (int i = 0; i < count; i++) {
				extras[i * eSize] = in.readShort();
				extras[i * eSize + 1] = in.readShort();

			}


		} catch (Exception e) {
			throw e;
		} finally {
			in.close();
		}

		data.animRanges = frameAnx;
		data.frames = frames;

		data.parts = parts;
		data.partStarts = partsStart;

		data.vertices = vertices;

		data.quads = quads;
		data.links = links;
		data.transforms = transforms;
		data.boxes = boxes;
		data.extras = extras;

		data.frameParts = regions;

		return data;
	}
	
}
