/*
 * Draws a growing block of text clipped to a rectangle, with vertical scrolling and a side
 * indicator that shows arrows when text runs past the top or bottom. Text added with append is
 * drawn from scrollY downwards, and the returned bottom y is kept in textEnd, which scroll and
 * draw compare with the panel edges. draw also resizes the panel from global game state, so size
 * fields can change between frames.
 */
package com.renrolia.font;

import com.renrolia.zombiesrevolution.ActivityMain;
import com.renrolia.zombiesrevolution.GameView2;

import compat.midp.graphics.Graphics;
import compat.midp.graphics.Image;

public final class TextPanel {
    FontManager font;
    StringBuffer text;
    int y;
    int x;
    int width;
    int height;
    int padding;
    int pad = 2;
    boolean hasBorder;
    int align;
    boolean showCaret;
    int scrollY;
    int textX;
    int textEnd;
    private int scrollMax;
    private int scrollTick;
    int textColor = 0;
    int borderColor = 15002604;
    private boolean fading = false;
    private int fadeColor;
    private boolean done = false;
    /**
     * visible and dirty act as a latch for the gameState 1 enlargement in draw, so it is applied
     * once and undone once.
     */
    boolean visible = true;
    boolean dirty = false;
    // set once the panel has grown for expandPanels, so it grows only once
    private boolean expanded = false;
    Image arrow;

    public TextPanel(FontManager fontIn, int px, int py, int pw, int ph, int pad) {
        this.font = fontIn;
        this.text = new StringBuffer("");
        this.x = px;
        this.y = py;
        this.width = pw;
        this.height = ph;
        this.padding = pad;
        this.hasBorder = false;
        this.align = 1;
        this.showCaret = false;
        this.scrollY = this.y + this.padding;
        this.textEnd = this.scrollY;
        // In game state 3 with language 0 the text starts a quarter of centerY lower.
        if (GameView2.gameState == 3 && GameView2.languageIndex == 0) {
            this.scrollY += GameView2.centerY / 4;
        }
        this.textX = this.x + this.padding;
        if (this.align == 1) {
            this.textX = this.x + (this.width >> 1);
        } else if (this.align == 2) {
            this.textX = this.x + this.width - this.padding * 2;
        }
        try {
            // If loading fails the image stays null and draw skips the whole scroll indicator.
            this.arrow = Image.createImage("/panelarrow_up.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.scrollTick = 0;
        this.updateScroll();
    }

    private void updateScroll() {
        // Finds the smallest line count whose total height reaches the panel height, e.g. 5 for
        // height 50 and 12-pixel lines, then adds scrollTick; needs a positive line height
        // whenever height is positive.
        for (this.scrollMax = 0; this.scrollMax * FontManager.getLineHeight() < this.height; ++this.scrollMax) {
        }
        this.scrollMax += this.scrollTick;
    }

    public final void markDone() {
        this.done = true;
    }

    public final void scroll(int direction, int speed) {
        // Direction 0 moves text up only while its end is below the panel bottom, raising
        // scrollTick as lines pass more than one line above the top; direction 1 moves it down
        // until scrollY reaches y, lowering scrollTick to match. A step may overshoot by up to
        // speed.
        if (direction == 0) {
            if (this.textEnd > this.y + this.height) {
                this.scrollY -= speed;
                while (this.scrollY + this.scrollTick * FontManager.getLineHeight() < this.y - FontManager.getLineHeight()) {
                    ++this.scrollTick;
                }
            }
        } else if (direction == 1) {
            if (this.scrollY < this.y) {
                this.scrollY += speed;
                while (this.scrollY + this.scrollTick * FontManager.getLineHeight() > this.y) {
                    --this.scrollTick;
                }
            }
        }
        this.updateScroll();
    }

    public final void draw(Graphics g) {
        // Entering game state 1 doubles the height and moves the text down by half of centerY;
        // leaving it reverses both, e.g. centerY 160 and height 100 give +80 and 200, then -80 and
        // 100.
        if (GameView2.gameState == 1 && this.visible) {
            this.scrollY += GameView2.centerY / 2;
            this.height *= 2;
            this.visible = false;
            this.dirty = true;
        } else if (GameView2.gameState != 1 && this.dirty) {
            this.scrollY -= GameView2.centerY / 2;
            this.height /= 2;
            this.visible = true;
            this.dirty = false;
        }
        if (this.hasBorder) {
            g.setColor(this.textColor);
            g.drawBox(this.x, this.y, this.width, this.height);
        }
        // Adds screenHeight/5 once while both conditions hold.
        if (GameView2.expandPanels && ActivityMain.screenSize == 0 && !this.expanded) {
            this.height += GameView2.screenHeight / 5;
            this.expanded = true;
        }
        // Inset by one pixel so text stays inside the border; reset to the full screen once the
        // text is drawn.
        g.setClip(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        // After markDone font 1 is used; otherwise screen size 1 uses font 2 and others font 0.
        if (this.done) {
            FontManager.setFont(1);
        } else {
            if (ActivityMain.screenSize == 1) {
                FontManager.setFont(2);
            } else {
                FontManager.setFont(0);
            }
        }
        this.textEnd = this.font.drawTextWithFlags(g, this.text.toString(), this.textX, this.scrollY, this.align, this.width - this.padding * 2);
        g.setClip(0, 0, GameView2.screenWidth, GameView2.screenHeight);
        if (this.textEnd > this.y + this.height || this.scrollY < this.y) {
            if (this.arrow != null) {
                // The indicator box is arrow width plus twice pad wide, starting half that width
                // past the right edge, and spans the middle half of the height plus pad each side;
                // the inner fill is inset 2 pixels.
                int caretX = this.x + this.width + ((this.arrow.getWidth() + (this.pad << 1)) >> 1);
                g.setColor(0xB5B308);
                g.fillBox(caretX, this.y + (this.height >> 2) - this.pad, this.arrow.getWidth() + (this.pad << 1), (this.height >> 1) + (this.pad << 1));
                g.setColor(0x1C3317);
                g.fillBox(caretX + 2, this.y + (this.height >> 2) - this.pad + 2, this.arrow.getWidth() + (this.pad << 1) - 4, (this.height >> 1) + (this.pad << 1) - 4);
                g.setColor(0);
                g.drawBox(caretX, this.y + (this.height >> 2) - this.pad, this.arrow.getWidth() + (this.pad << 1), (this.height >> 1) + (this.pad << 1));
                // Text below the bottom shows the transformed arrow near three quarters of the
                // height; text scrolled above shows the plain arrow at a quarter.
                if (this.textEnd > this.y + this.height) {
                    int arrowX = this.x + this.width + ((this.arrow.getWidth() + (this.pad << 1)) >> 1);
                    if (ActivityMain.screenSize == 1) {
                        arrowX = this.x + this.width + ((this.arrow.getWidth() + (this.pad << 1)) >> 1) + 1;
                    }
                    GameView2.drawImageTransformed(g, this.arrow, arrowX + 2, this.y + (this.height >> 1) + (this.height >> 2) - this.arrow.getHeight(), 3);
                }
                if (this.scrollY < this.y) {
                    int arrowX2 = this.x + this.width + ((this.arrow.getWidth() + (this.pad << 1)) >> 1);
                    GameView2.drawImage(g, this.arrow, arrowX2 + 2, this.y + (this.height >> 2));
                }
                if (this.showCaret) {
                    g.setColor(this.borderColor);
                    g.drawLine(this.x + 10, this.y + this.height - 1, this.x + this.width - 20, this.y + this.height - 1);
                }
            }
        }
    }

    public final void append(String s) {
        this.text.append(s);
        System.gc();
    }

    public final void setTextColor() {
        this.textColor = 13485590;
    }

    public final void activate() {
        this.fading = true;
        this.fadeColor = 1717014;
    }

    /**
     * After this, text is null, so draw or append would throw; call it only once the panel is no
     * longer used.
     */
    public final void release() {
        this.arrow = null;
        this.text = null;
        System.gc();
    }
}
