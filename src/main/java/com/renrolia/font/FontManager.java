/*
 * Draws and measures text with up to five lazily loaded BitmapFont objects held in a static array,
 * with a static index choosing the current one. Text may hold '^', which drawText, alignText,
 * drawWrapped, countLines and measureLine treat as a switch between fonts 0 and 1, and a backslash
 * followed by 'n', which breaks the line; scanning text therefore leaves currentFont changed.
 * drawText places each line with alignText and draws glyphs as image regions or, for system fonts,
 * as outlined strings. drawWrapped splits text into lines no wider than maxWidth and passes each
 * to drawText, while wrapLines repeats a similar split to get the total height. loadFont creates a
 * font the first time setFont selects it; unloadFont and disposeAll free fonts.
 */
package com.renrolia.font;

import android.util.Log;

import compat.midp.graphics.Graphics;
import com.renrolia.zombiesrevolution.ActivityMain;
import com.renrolia.zombiesrevolution.Constants;
import com.renrolia.zombiesrevolution.GameView2;

public final class FontManager {
   /**
    * One slot per font id 0 to 4, matching the cases of loadFont; a null slot means not loaded
    * yet, and setFont fills it on demand.
    */
   public static BitmapFont[] fonts = new BitmapFont[5];
   /**
    * Shared by every static method; it stays as the last '^' marker left it, so callers that need
    * a given font must call setFont before drawing.
    */
   public static int currentFont;
   private long startTime;

   /**
    * Selects font 1 at construction so the instance drawing methods start with a loaded font.
    */
   public FontManager() {
      setFont(1);
      this.startTime = GameView2.currentTime;
   }

   /**
    * Sums the unscaled char widths, plus getSpacing() after every non-space char. Example:
    * "AB" with widths 5 and 6 and spacing 1 gives 13. A null text or an unloaded font is caught
    * and returns the sum so far.
    */
   public static int textWidth(String text) {
      int width = 0;

      try {
         for(int i = 0; i < text.length(); ++i) {
            width += fonts[currentFont].getUnscaledCharWidth(text.charAt(i));
            if(text.charAt(i) != 32) {
               width += fonts[currentFont].getSpacing();
            }
         }
      } catch (Exception e) {
         ;
      }

      return width;
   }

   /**
    * Returns the left x for one line: align 0 returns x unchanged, 1 subtracts half the measured
    * width and 2 subtracts all of it; any other value also leaves x. Example: width 40 at x 100
    * gives 80 for align 1 and 60 for align 2. Because '^' toggles currentFont while measuring, the
    * font in effect on return can differ from the one at the call.
    */
   private static int alignText(String text, int align, int x, int animation) {
      if(align != 0) {
         int size = 0;
         boolean stop = false;

         for(int i = 0; i < text.length() && !stop; ++i) {
            char c = text.charAt(i);
            int l = text.length();
            // Only a space that is the very last character is skipped, so a trailing space does
            // not shift centred or right-aligned text.
            if(i != l - 1 || c != 32) {
               if(c == 94) {
                  if(currentFont == 1) {
                     setFont(0);
                  } else {
                     setFont(1);
                  }
               } else if(c == 92 && i + 1 < l && text.charAt(i + 1) == 110) {
                  // Measuring stops at the first line break; drawText calls this again with the
                  // text after each break to place the following line.
                  stop = true;
               } else {
                  // A space adds both its char width and the scaled space width; other characters
                  // add their char width plus the spacing chosen by the animation mode.
                  size += fonts[currentFont].getCharWidth(c);
                  if(c == 32) {
                     size += fonts[currentFont].getScaledSpaceWidth();
                  } else if(animation == 0) {
                     // as in drawing, mode 0 advances by the wave instead of the spacing
                     size += fonts[currentFont].getWaveAdvance(i == 0);
                  } else {
                     size += fonts[currentFont].getScaledSpacing();
                  }
               }
            }
         }

         if(align == 1) {
            x -= size / 2;
         } else if(align == 2) {
            x -= size;
         }
      }

      return x;
   }

   /**
    * Frees each loaded font through unloadFont; the array itself is kept, so a later setFont
    * reloads a font.
    */
   public static void disposeAll() {
      if(fonts != null) {
         for(int i = 0; i < fonts.length; ++i) {
            if(fonts[i] != null) {
               unloadFont(i);
            }
         }
      }

   }

   /**
    * The index is stored before loading; a value outside 0 to 4 throws
    * ArrayIndexOutOfBoundsException on the array access, and any value from 0 to 4 ends with a
    * loaded font.
    */
   public static void setFont(int font) {
      currentFont = font;
      if(fonts[currentFont] == null) {
         loadFont(font);
      }

   }

   // '^' toggles between fonts 0 and 1, a literal "\n" starts a new line
   public static int drawText(Graphics g, String text, int x, int y, int align, int animation) {
      // Only the font current at entry gets the Graphics scale, before alignText measures with
      // scaled widths; fonts reached through '^' keep their earlier scale. Returns the number of
      // lines started, one plus one per break handled, or fewer if drawing stops at the right
      // screen edge.
      fonts[currentFont].setScale(g.getScaleX(), g.getScaleY());
      int drawX = alignText(text, align, x, animation);
      // outlineStyle is applied once before the loop, so the first outline strings are drawn with
      // it.
      if(fonts[currentFont].isSystemFont()) {
         g.applyStyle(fonts[currentFont].outlineStyle);
      }

      int lines = 1;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         int l = text.length();
         if(c == 94) {
            if(currentFont == 1) {
               setFont(0);
            } else {
               setFont(1);
            }
         } else if(c == 92 && i + 1 < l && text.charAt(i + 1) == 110) {
            // A break moves y down by the line advance, realigns the rest of the text from the
            // original x, and the extra ++i together with the loop's increment skips both the
            // backslash and the 'n'.
            y += fonts[currentFont].getLineAdvance();
            drawX = alignText(text.substring(i + 2), align, x, animation);
            ++i;
            ++lines;
         } else if(c == 32) {
            // Spaces draw nothing and only move the pen.
            drawX += fonts[currentFont].getScaledSpaceWidth();
         } else if(fonts[currentFont].isSystemFont()) {
            int width = fonts[currentFont].getCharWidth(c);
            // A zero width means the font gives no width for the character. A glyph is drawn only
            // when its right edge lies past x 0; once drawX is beyond screenWidth the method
            // returns at once, so later characters and lines are not drawn.
            if(width != 0 && width + drawX > 0) {
               if(drawX > GameView2.screenWidth) {
                  return lines;
               }

               int color = g.getColor();
               int offset = 0;
               // Mode 1 shifts each glyph vertically by the wave offset; mode 0 changes the
               // horizontal advance instead, and other values such as -1 do neither.
               if(animation == 1) {
                  offset = fonts[currentFont].getWaveOffsetY(i == 0);
               }

               // outline first, then the glyph itself on top
               g.setColor(color);
               // Four copies offset by one pixel left, right, down and up form the outline ring
               // around the glyph drawn last.
               g.drawString("" + c, drawX - 1, y + 0 + offset, 0);
               g.drawString("" + c, drawX + 1, y + 0 + offset, 0);
               g.drawString("" + c, drawX, y + 0 + offset + 1, 0);
               g.drawString("" + c, drawX, y + 0 + offset - 1, 0);
               g.applyStyle(fonts[currentFont].fillStyle);
               // The saved colour is given back after applying the fill style, so the centre glyph
               // and later drawing use the caller's colour.
               g.restoreColor(color);
               g.drawString("" + c, drawX, y + 0 + offset, 0);
            }

            // A character without width still moves the pen by a scaled space, so it leaves a gap.
            if(width != 0) {
               drawX += fonts[currentFont].getCharWidth(c);
            } else {
               drawX += fonts[currentFont].getScaledSpaceWidth();
            }

            // This branch adds the waveAdvance field directly, while the image branch below calls
            // getWaveAdvance(i == 0).
            if(animation == 0) {
               drawX += fonts[currentFont].waveAdvance;
            } else {
               drawX += fonts[currentFont].getScaledSpacing();
            }
         } else {
            // getGlyphOffset gives the glyph's source position in the font image as two ints, or
            // null when there is none; drawRegion copies a rectangle of the unscaled char width by
            // line height from there to drawX and the wave-shifted y.
            int[] glyph = fonts[currentFont].getGlyphOffset(c);
            if(glyph != null) {
               int offset = 0;
               if(animation == 1) {
                  offset = fonts[currentFont].getWaveOffsetY(i == 0);
               }

               if(fonts[currentFont].getCharWidth(c) + drawX > 0) {
                  if(drawX > GameView2.screenWidth) {
                     return lines;
                  }

                  g.drawRegion(fonts[currentFont].getSourceFont(), glyph[0], glyph[1], fonts[currentFont].getUnscaledCharWidth(c), fonts[currentFont].getLineHeight(), 0, drawX, y + 0 + offset);
               }
            }

            // A character with no glyph advances by a scaled space, the same as in the system-font
            // branch.
            if(glyph != null) {
               drawX += fonts[currentFont].getCharWidth(c);
            } else {
               drawX += fonts[currentFont].getScaledSpaceWidth();
            }

            if(animation == 0) {
               drawX += fonts[currentFont].getWaveAdvance(i == 0);
            } else {
               drawX += fonts[currentFont].getScaledSpacing();
            }
         }
      }

      return lines;
   }

   /**
    * Greedy word wrap: each pass skips leading spaces, adds words while the running width stays
    * within maxWidth, draws the line with drawText, and moves y down by the line count it returns
    * times the scaled line height. Returns the y below the last line; a null text is drawn as a
    * fixed placeholder string, and an exception ends the loop with the y reached so far.
    */
   private int drawWrapped(Graphics g, String text, int x, int y, int align, int maxWidth, int animation) {
      if(text == null) {
         text = "vacio";
      }

      int pos = 0;
      int lineIndex = 0;
      boolean noSpaces = false;

      try {
         while(pos < text.length()) {
            int spaces = 0;

            while(pos < text.length() && text.charAt(pos) == 32) {
               ++pos;
            }

            int lineWidth = 0;
            boolean lineDone = false;
            String line = "";

            while(pos < text.length() && lineWidth <= maxWidth && !lineDone) {
               String word = "";
               int wordStart;
               // A '^' at the start of a word toggles the font for measuring and is also copied
               // into the word, so drawText toggles again when it draws the line.
               if(text.charAt(pos) == 94) {
                  word = "" + "^";
                  if(currentFont == 1) {
                     setFont(0);
                  } else {
                     setFont(1);
                  }

                  wordStart = pos + 1;
               } else if(text.charAt(pos) == 92 && pos + 1 < text.length() && text.charAt(pos + 1) == 110) {
                  wordStart = pos + 2;
                  lineDone = true;
               } else {
                  wordStart = pos;
               }

               int wordWidth = 0;
               pos = wordStart;

               while(pos < text.length() && text.charAt(pos) != 32 && !lineDone) {
                  // A break inside a word keeps the characters before it, drops the marker and
                  // ends the line.
                  if(text.charAt(pos) == 92 && pos + 1 < text.length() && text.charAt(pos + 1) == 110) {
                     lineDone = true;
                     pos += 2;
                  } else if(text.charAt(pos) == 94) {
                     if(currentFont == 1) {
                        setFont(0);
                     } else {
                        setFont(1);
                     }

                     word = word + "^";
                     ++pos;
                  } else {
                     // Widths here are the unscaled char width plus getSpacing(), the same units as
                     // textWidth, so maxWidth must be given in those units.
                     wordWidth += fonts[currentFont].getUnscaledCharWidth(text.charAt(pos));
                     if(text.charAt(pos) != 32) {
                        wordWidth += fonts[currentFont].getSpacing();
                     } else {
                        ++spaces;
                     }

                     word = word + text.charAt(pos);
                     ++pos;
                  }
               }

               if(spaces == 0) {
                  noSpaces = true;
               }

               // The one space after a word is consumed here and counted as getSpaceWidth.
               if(pos < text.length() && text.charAt(pos) == 32) {
                  wordWidth += fonts[currentFont].getSpaceWidth();
                  ++pos;
               }

               lineWidth += wordWidth;
               // Example with A width 5, B 6, spacing 1, space width 3 and maxWidth 50: "AB CD"
               // gives 13 for AB, plus 3 for the consumed space, so the line is 16, and 19 after
               // the added space; CD raises it to 32 and then 35, so both words fit.
               if(lineWidth <= maxWidth) {
                  line = line + word;
                  line = line + " ";
                  lineWidth += fonts[currentFont].getSpaceWidth();
               } else if(wordWidth > maxWidth) {
                  if(noSpaces) {
                     line = line + word;
                     wordStart = pos;
                  }

                  lineDone = true;
                  noSpaces = !noSpaces;
                  pos = wordStart;
               } else {
                  // Rewinding to the word start makes the word that overflowed begin the next
                  // line; its width leaves with this line's count.
                  lineDone = true;
                  pos = wordStart;
               }
            }

            int drawn = 1;
            if(lineIndex >= -1) {
               drawn = drawText(g, line, x, y, align, animation);
            }

            // Uses the line count returned by drawText, so breaks inside the line also move y.
            y += drawn * (fonts[currentFont].getScaledLineHeight() + 0);
            ++lineIndex;
         }
      } catch (Exception e) {
         ;
      }

      return y;
   }

   /**
    * Estimates the width of the first line: each non-space character counts as the width of 'A' in
    * the current font, and each space counts its own char width. Example: "Hi you" with 'A' width
    * 7 and space width 3 gives 5 * 7 + 3 = 38. Stops at the first break and logs the text and
    * width at debug level only when the text has no break.
    */
   public static int measureLine(String text) {
      int firstCharX = 0;

      for(int i = 0; i < text.length(); ++i) {
         if(text.charAt(i) == 92 && i + 1 < text.length() && text.charAt(i + 1) == 110) {
            return firstCharX;
         }

         if(text.charAt(i) == 94) {
            if(currentFont == 1) {
               setFont(0);
            } else {
               setFont(1);
            }
         } else if(text.charAt(i) != 32) {
            firstCharX += fonts[currentFont].getCharWidth('A');
         } else {
            firstCharX += fonts[currentFont].getCharWidth(text.charAt(i));
         }
      }

      Log.d("String width","line: "+text+" | lenght: "+firstCharX);
      return firstCharX;
   }

   public static BitmapFont getCurrentFont() {
      return fonts[currentFont];
   }

   /**
    * Creates the font for the given id only if its slot is empty; ids outside 0 to 4 do nothing.
    * Fonts 0 and 3 come from image resources with per-screen-size values from Constants indexed by
    * ActivityMain.screenSize; fonts 1, 2 and 4 take an integer first argument and share one
    * character list, and font 2 passes 8 on screen size 0 and 0 otherwise.
    */
   public static void loadFont(int font) {
      switch(font) {
      case 0:
         if(fonts[0] == null) {
            fonts[0] = new BitmapFont("/big_fuuny.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZ_\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c2\u00c3\u00c4\u00c5\u00c7\u00c8\u00ca\u00cb\u00cc\u00ce\u00cf\u00d1\u00d2\u00d4\u00d5\u00d6\u00d9\u00db\u00dc\u00dd:;\u00bf?&*+,-.\u00a1!0123456789\u0106\u0118\u0141\u015a\u0179\u017b", Constants.bigFontParams[ActivityMain.screenSize][0], Constants.bigFontParams[ActivityMain.screenSize][1], Constants.bigFontParams[ActivityMain.screenSize][2], Constants.bigFontParams[ActivityMain.screenSize][3], Constants.bigFontGlyphs[ActivityMain.screenSize], Constants.bigFontParams[ActivityMain.screenSize][4], Constants.bigFontParams[ActivityMain.screenSize][6], Constants.bigFontParams[ActivityMain.screenSize][6]);
         }
         break;
      case 1:
         if(fonts[1] == null) {
            fonts[1] = new BitmapFont(13951207, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00a9\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd!\"#$%&'()*+,-./0123456789:;<=>?\u00bf\u00a1\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c", 8, Constants.textFontParams[6]);
         }
         break;
      case 2:
         if(fonts[2] == null) {
            fonts[2] = new BitmapFont(12185891, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00a9\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd!\"#$%&'()*+,-./0123456789:;<=>?\u00bf\u00a1\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c", ActivityMain.screenSize == 0?8:0, Constants.textFontParams[6]);
         }
         break;
      case 3:
         // Font 3 takes its x and y from numberFontParams[2] and [3], adding 4 and 6 on screen
         // size 2; any other size uses 0, though the array lookups below still index by
         // screenSize.
         int x;
         int y;
         switch(ActivityMain.screenSize) {
         case 0:
            x = Constants.numberFontParams[ActivityMain.screenSize][2];
            y = Constants.numberFontParams[ActivityMain.screenSize][3];
            break;
         case 1:
            x = Constants.numberFontParams[ActivityMain.screenSize][2];
            y = Constants.numberFontParams[ActivityMain.screenSize][3];
            break;
         case 2:
            x = Constants.numberFontParams[ActivityMain.screenSize][2] + 4;
            y = Constants.numberFontParams[ActivityMain.screenSize][3] + 6;
            break;
         default:
            x = 0;
            y = 0;
            break;
         }

         if(fonts[3] == null) {
            fonts[3] = new BitmapFont("/numbers.png", "x0123456789:", Constants.numberFontParams[ActivityMain.screenSize][0], Constants.numberFontParams[ActivityMain.screenSize][1], x, y, Constants.numberFontGlyphs[ActivityMain.screenSize], Constants.numberFontParams[ActivityMain.screenSize][4], Constants.numberFontParams[ActivityMain.screenSize][6], Constants.numberFontParams[ActivityMain.screenSize][6]);
         }
         break;
      case 4:
         if(fonts[4] == null) {
            fonts[4] = new BitmapFont(0, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00a9\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd!\"#$%&'()*+,-./0123456789:;<=>?\u00bf\u00a1\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c", 8, Constants.textFontParams[6]);
         }
      }

   }

   public static int getLineHeight() {
      return fonts[currentFont].getScaledLineHeight();
   }

   /**
    * Counts the lines text would take in drawText without drawing it, resetting x to 0 after each
    * break because alignText with align 0 returns its x unchanged. Returns early when a glyph's
    * right edge would pass screenWidth. Example: "A", break, "B" gives 2.
    */
   private static int countLines(String text) {
      int x = 0;
      int lines = 1;

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c == 94) {
            if(currentFont == 1) {
               setFont(0);
            } else {
               setFont(1);
            }
         } else if(c == 92 && i + 1 < text.length() && text.charAt(i + 1) == 110) {
            ++lines;
            x = alignText(text.substring(i + 2), 0, 0, -1);
            ++i;
         } else if(c == 32) {
            x += fonts[currentFont].getScaledSpaceWidth();
         } else {
            int[] glyph = fonts[currentFont].getGlyphOffset(c);
            if(glyph != null && fonts[currentFont].getCharWidth(c) + x > 0 && fonts[currentFont].getCharWidth(c) + x > GameView2.screenWidth) {
               return lines;
            }

            if(glyph != null) {
               x += fonts[currentFont].getCharWidth(c);
            } else {
               x += fonts[currentFont].getScaledSpaceWidth();
            }

            x += fonts[currentFont].getScaledSpacing();
         }
      }

      return lines;
   }

   /**
    * Releases the font and clears the slot so the next setFont for this id builds it again;
    * System.gc only asks for a collection.
    */
   public static void unloadFont(int font) {
      if(fonts[font] != null) {
         fonts[font].release();
         fonts[font] = null;
         System.gc();
      }

   }

   public static int getHalfLineHeight() {
      // Shifting right by one halves the scaled line height, rounding down for non-negative
      // values, so 15 gives 7.
      return fonts[currentFont].getScaledLineHeight() >> 1;
   }

   /**
    * Centred (align 1), without wrapping or animation; returns the number of lines drawn.
    */
   public final int drawTextSimple(Graphics g, String text, int x, int y) {
      return drawText(g, text, x, y, 1, -1);
   }

   public final int drawTextWithFlags(Graphics g, String text, int x, int y, int align, int maxWidth) {
      // Wraps to maxWidth with no animation and returns the y below the text.
      return this.drawWrapped(g, text, x, y, align, maxWidth, -1);
   }

   public final int drawTextWithMode(Graphics g, String text, int x, int y, int align, int maxWidth, int animation) {
      // Same as drawTextWithFlags but passes the animation mode: 0 changes the advance, 1 shifts
      // glyphs vertically.
      return this.drawWrapped(g, text, x, y, align, maxWidth, animation);
   }

   /**
    * Computes the pixel height text takes when wrapped to maxWidth, with the same word loop as
    * drawWrapped but with scaled char widths and scaled spacing. Leading spaces are trimmed once,
    * at the start of the text only. Each line adds one scaled line height, or countLines(str)
    * heights if it met a break; screen-size and language factors then adjust the total.
    */
   public final int wrapLines(String text, int maxWidth) {
      int height = 0;
      int i = 0;

      while(i < text.length() && text.charAt(i) == 32) {
         ++i;
      }

      text = text.substring(i, text.length());
      i = 0;

      try {
         boolean noSpaces = false;

         while(i < text.length()) {
            String str = "";
            int counter = 0;
            int lineWidth = 0;
            boolean lineDone = false;
            boolean hasBreak = false;

            while(i < text.length() && lineWidth <= maxWidth && !lineDone) {
               String newStr = "";
               // Here '^' selects the current font again, and indexes other than 0 and 1 become 2,
               // so the font does not toggle in this method.
               if(text.charAt(i) == 94) {
                  newStr = "" + "^";
                  if(currentFont == 1) {
                     setFont(1);
                  } else if(currentFont == 0) {
                     setFont(0);
                  } else {
                     setFont(2);
                  }

                  ++i;
               } else if(text.charAt(i) == 92 && i + 1 < text.length() && text.charAt(i + 1) == 110) {
                  i += 2;
                  lineDone = true;
                  hasBreak = true;
               }

               int end = i;
               int spaces = 0;

               while(end < text.length() && text.charAt(end) != 32 && !lineDone) {
                  char c = text.charAt(end);
                  if(c == 92 && end + 1 < text.length() && text.charAt(end + 1) == 110) {
                     lineDone = true;
                     end += 2;
                     hasBreak = true;
                  } else if(c == 94) {
                     if(currentFont == 1) {
                        setFont(1);
                     } else if(currentFont == 0) {
                        setFont(0);
                     } else {
                        setFont(2);
                     }

                     newStr = newStr + "^";
                     ++end;
                  } else {
                     spaces += fonts[currentFont].getCharWidth(c);
                     if(text.charAt(end) != 32) {
                        spaces += fonts[currentFont].getScaledSpacing();
                     } else {
                        ++counter;
                     }

                     newStr = newStr + c;
                     ++end;
                  }
               }

               if(counter == 0) {
                  noSpaces = true;
               }

               if(end < text.length() && text.charAt(end) == 32) {
                  spaces += fonts[currentFont].getScaledSpaceWidth();
                  ++end;
               }

               lineWidth += spaces;
               if(lineWidth <= maxWidth) {
                  str = str + newStr;
                  str = str + " ";
                  lineWidth += fonts[currentFont].getScaledSpaceWidth();
                  i = end;
               } else if(spaces > maxWidth) {
                  if(noSpaces) {
                     str = str + newStr;
                     i = end;
                  }

                  noSpaces = !noSpaces;
                  lineDone = true;
               } else {
                  lineDone = true;
               }
            }

            // The line height is read from the font current after the line was measured.
            height += (hasBreak ? countLines(str) : 1) * (fonts[currentFont].getScaledLineHeight() + 0);
         }
      } catch (Exception e) {
         ;
      }

      // On screen size 1 the height is halved and then halved again, so 80 becomes 20.
      if(ActivityMain.screenSize == 1) {
         height /= 2;
         if(currentFont != 1 || currentFont != 0) {
            height /= 2;
         }
      }

      // On other screen sizes language index 0 adds a third, so 60 becomes 80.
      if(ActivityMain.screenSize != 1 && GameView2.languageIndex == 0) {
         height += height / 3;
      }

      // On screen size 2, language indexes 2, 4, 5, 6 and 7 halve the result; index 0 keeps the
      // added third.
      return ActivityMain.screenSize == 2 && (GameView2.languageIndex == 4 || GameView2.languageIndex == 5 || GameView2.languageIndex == 2 || GameView2.languageIndex == 6 || GameView2.languageIndex == 7) ? height / 2 : height;
   }
}
