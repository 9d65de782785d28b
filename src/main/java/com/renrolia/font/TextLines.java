package com.renrolia.font;

import com.renrolia.zombiesrevolution.ActivityMain;
import com.renrolia.zombiesrevolution.GameView;

import compat.midp.graphics.Graphics;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Holds up to 150 lines of a raw resource, looked up by its lower-cased name. lineCount is always
 * 0; the array length is the real bound.
 */
public final class TextLines {
    private String[] lines;
    public final int lineCount;

    public TextLines(String resourceName) {
        this.lineCount = 0;
        int maxLines = 150;
        this.lines = new String[150];
        String packageName = ActivityMain.instance.getPackageName();
        int resourceId= Graphics.context.getResources().getIdentifier(resourceName.toLowerCase(), "raw", packageName);
        InputStream inputStream = GameView.resources.openRawResource(resourceId);
        // This replaces the preset 150-slot array. That array is kept only when the UTF-8 reader
        // can't be built.
        this.lines = readLines(this.lines, inputStream, maxLines);
    }
    
    	/**
	 * Reads one line from the reader into the buffer, skipping '\r'.
	 * Returns null for an empty line or at the end of the stream.
	 */
	private static String readLine( Reader r, char[] buf ) {
		String s = null;
		int i = 0;
		boolean keepGoing = true;
		
		try {
			while( keepGoing ) {
				final int n = r.read();
				if( n == '\n' || n == -1 ) {
					keepGoing = false;
				} else if( n != '\r' ) {
					buf[i++] = (char) n;
				}
			}
			if( i != 0 )
				s = new String( buf, 0, i );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	/**
	 * Reads up to len UTF-8 lines from the stream.
	 * Returns the given array if the reader can't be set up.
	 */
	private static String[] readLines( String[] fallback, InputStream is, int len ) {
		try {
			Reader r = new InputStreamReader( is, "UTF-8" );
			// Reused for every line, so one line holds at most 800 chars (512+288).
			char[] buf = new char[512+288];
			final String[] lines = new String[len];
			
			try {
				for( int i = 0; i < len; i++ ) {
					// Once the stream ends, every further call yields null, so the trailing slots
					// stay null.
					lines[i] = readLine( r, buf );
				}
			} finally {
				try {
					r.close();	
				} catch( Exception e ) {
				}
			}
			
			return lines;
		} catch( Exception e ) {
		}
		
		return fallback;
	}
    
  public final String getLine(int lineNumber) {
        // An index outside 0..149 returns this error text instead of throwing. An index in range
        // can still return null for an empty or missing line.
        if (lineNumber >= 0 && lineNumber < this.lines.length) {
            return this.lines[lineNumber];
        }
        return "error al leer linea " + lineNumber;
    }
}
