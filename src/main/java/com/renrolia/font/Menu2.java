/*
 * Builds, animates and draws a vertical text menu whose items are numeric ids resolved to labels
 * from GameView2.stringTable. setMenuType picks the id list for a menu type, fills the labels and
 * calls reset to start an entrance animation. drawItems advances that animation and a closing
 * countdown once per call, then draws the visible window of labels and returns the selected item's
 * y. moveSelection and scrollTo change selectedIndex and firstVisible with wraparound, and
 * refreshLabels rebuilds labels after a setting shown in one changes.
 */
package com.renrolia.font;

import com.renrolia.zombiesrevolution.Constants;
import com.renrolia.zombiesrevolution.GameView;
import com.renrolia.zombiesrevolution.GameView2;
import com.renrolia.zombiesrevolution.SndManager;

import compat.midp.graphics.Graphics;
import compat.midp.graphics.Image;

public final class Menu2 {
    /**
     * Number of rows drawn at once; when it is smaller than itemIds.length the list scrolls and
     * arrows are drawn.
     */
    public int visibleCount;
    public int menuType;
    public String[] itemLabels;
    public int[] itemIds;
    public int selectedIndex;
    /**
     * Index of the item in the first drawn row; drawItems reads labels firstVisible through
     * firstVisible + visibleCount - 1.
     */
    public int firstVisible;
    public int totalWidth;
    public static Image arrowUp;
    public static Image arrowDown;
    public float itemScale;
    public int scrollX;
    public float pulse;
    public float scaleStep;
    /**
     * Entrance phase used by drawItems: 0 slides scrollX to zero, 1 shrinks itemScale, 2 wobbles
     * it back to 1.
     */
    public int animState;
    public int animTick;
    public boolean animating;
    public boolean closing;
    public boolean finished;
    public int closeTick;

    private static String itemLabel(int itemId) {
        switch (itemId) {
            case 1:  return GameView2.stringTable.getLine(1);
            case 2:  return GameView2.stringTable.getLine(5);
            case 3:  return GameView2.stringTable.getLine(2);
            case 4:  return GameView2.stringTable.getLine(4);
            case 5:  return GameView2.stringTable.getLine(6);
            case 6:  return GameView2.stringTable.getLine(7);
            case 7:  return GameView2.stringTable.getLine(8);
            case 10: return GameView2.stringTable.getLine(19);
            case 11: return GameView2.stringTable.getLine(20);
            case 12: return GameView2.stringTable.getLine(21);
            case 14: return GameView2.stringTable.getLine(16);
            case 20: return GameView2.stringTable.getLine(23);
            case 21: return GameView2.stringTable.getLine(24);
            case 22: return GameView2.stringTable.getLine(25);
            case 23: return GameView2.stringTable.getLine(26);
            case 25: {
                String label = GameView2.stringTable.getLine(27);
                if (GameView2.soundEnabled) {
                    label = label + ": " + GameView2.stringTable.getLine(13);
                } else {
                    label = label + ": " + GameView2.stringTable.getLine(14);
                }
                return label;
            }
            case 26: {
                String label = GameView2.stringTable.getLine(28);
                if (GameView.vibrationEnabled) {
                    label = label + ": " + GameView2.stringTable.getLine(13);
                } else {
                    label = label + ": " + GameView2.stringTable.getLine(14);
                }
                return label;
            }
            case 27: return GameView2.stringTable.getLine(33);
            case 30: return GameView2.stringTable.getLine(29);
            case 31: return GameView2.stringTable.getLine(30);
            case 32: return GameView2.stringTable.getLine(101);
            case 33: return GameView2.stringTable.getLine(31);
            case 34: return GameView2.stringTable.getLine(32);
            case 35: return GameView2.stringTable.getLine(3);
            case 36: return GameView2.stringTable.getLine(52);
            default: return "MENU ITEM INDEFINIDO";
        }
    }

    public Menu2() {
        loadArrow();
    }

    public final void setMenuType(int type) {
        // Write position used by type 3, where the phone-only item pushes the last entry one slot
        // down.
        int slot = 0;
        loadArrow();
        this.menuType = type;
        this.selectedIndex = 0;
        this.firstVisible = this.selectedIndex;
        int currentType = this.menuType;
        // Starts the slide-in animation for the new list.
        this.reset();
        int[] ids = null;
        switch (currentType) {
            case 0: {
                // Each recognised slot value 0..3 writes a fixed position (ids 1, 3, 35, 4)
                // whatever order menuSlots lists them in; a position no slot fills stays 0 and
                // shows the placeholder label.
                ids = new int[4];
                for (int i = 0; i < GameView2.menuSlots.length; ++i) {
                    switch (GameView2.menuSlots[i]) {
                        case 0: {
                            ids[slot] = 1;
                            break;
                        }
                        case 1: {
                            ids[1] = 3;
                            break;
                        }
                        case 2: {
                            ids[2] = 35;
                            break;
                        }
                        case 3: {
                            ids[3] = 4;
                            break;
                        }
                        default: {
                            continue;
                        }
                    }
                }
                break;
            }
            case 1: {
                ids = new int[]{10, 11, 12, 14};
                break;
            }
            case 2: {
                ids = new int[]{20, 21, 22, 23};
                break;
            }
            case 3: {
                // Traced: not a phone gives {25, 27}; a phone moves slot to 1, giving {25, 26,
                // 27}.
                ids = new int[GameView.isPhone ? 3 : 2];
                ids[slot] = 25;
                if (GameView.isPhone) {
                    slot = 1;
                    ids[1] = 26;
                }
                ids[slot + 1] = 27;
                break;
            }
            case 4: {
                ids = new int[]{30, 31, 36, 33, 34};
                break;
            }
            case 5: {
                ids = new int[GameView.isPhone ? 2 : 1];
                ids[0] = 25;
                if (GameView.isPhone) {
                    ids[1] = 26;
                }
                break;
            }
            case 6: {
                // Same fixed-position scheme as type 0, with slot values 4..7 giving ids 2, 5, 6,
                // 7.
                ids = new int[4];
                for (int i = 0; i < GameView2.menuSlots.length; ++i) {
                    switch (GameView2.menuSlots[i]) {
                        case 4: {
                            ids[0] = 2;
                            break;
                        }
                        case 5: {
                            ids[1] = 5;
                            break;
                        }
                        case 6: {
                            ids[2] = 6;
                            break;
                        }
                        case 7: {
                            ids[3] = 7;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                break;
            }
            case 7: {
                ids = new int[]{32};
                break;
            }
        }
        // A type outside 0..7 leaves ids null and this line throws a NullPointerException.
        // visibleCount starts at the full length, so the list scrolls only if visibleCount is
        // lowered afterwards.
        this.visibleCount = ids.length;
        this.itemIds = ids;
        this.itemLabels = new String[this.itemIds.length];
        for (int i = 0; i < this.itemIds.length; ++i) {
            this.itemLabels[i] = Menu2.itemLabel(this.itemIds[i]);
        }
        this.totalWidth = 0;
    }

    /**
     * Needed after toggling sound or vibration, since the labels for ids 25 and 26 are built once
     * and not refreshed when drawn.
     */
    public final void refreshLabels() {
        this.itemLabels = new String[this.itemIds.length];
        for (int i = 0; i < this.itemIds.length; ++i) {
            this.itemLabels[i] = Menu2.itemLabel(this.itemIds[i]);
        }
    }

    /**
     * Loads the shared image once; a failure is printed and leaves arrowUp null, which drawItems
     * checks before drawing either arrow.
     */
    private static void loadArrow() {
        try {
            if (arrowUp == null) {
                arrowUp = Image.createImage("/menuArrows_up.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the line height of FontManager's current font once per visible item; both branches pick
     * font 0, so each row adds the same amount. Type -1 leaves totalWidth unchanged.
     */
    public final void measureWidth() {
        if (this.menuType == -1) {
            return;
        }
        int width = 0;
        for (int i = 0; i < this.visibleCount; ++i) {
            FontManager.setFont(0);
            if (this.firstVisible + i == this.selectedIndex) {
                FontManager.setFont(0);
            }
            width += (FontManager.fonts[FontManager.currentFont].getLineHeight() + 0);
        }
        this.totalWidth = width + 0;
    }

    public final int drawItems(Graphics g2, int startX, int startY) {
        // The animation advances once per call and before the menuType check, so it runs by call
        // count even while menuType is -1.
        if (this.animating) {
            ++this.animTick;
            if (this.animState == 0) {
                // scrollX starts at Constants.itemWidth and drops by 20 per call; with itemWidth
                // 100 it reaches 0 on the fifth call, which moves to phase 1 and restarts
                // animTick.
                if (this.scrollX > 0) {
                    this.scrollX -= 20;
                }
                if (this.scrollX <= 0) {
                    this.scrollX = 0;
                    this.animState = 1;
                    this.animTick = 0;
                }
            } else if (this.animState == 1) {
                // Each call subtracts scaleStep, then cuts it by a third (0.1, about 0.067, 0.044,
                // ...); the phase runs for animTick 1..9, so nine steps take itemScale from 1.0 to
                // about 0.71.
                this.itemScale -= this.scaleStep;
                this.scaleStep -= this.scaleStep / 3.0f;
                if (this.animTick > 8) {
                    this.scaleStep = 0.1f;
                    this.animState = 2;
                }
            } else if (this.animState == 2) {
                // scaleStep restarts at 0.1 and loses 0.01 per call while itemScale flips between
                // 1 + scaleStep and 1 - scaleStep; after about ten calls it reaches zero and the
                // scale settles at 1.
                this.scaleStep -= 0.01f;
                if (this.animTick % 2 == 0) {
                    this.itemScale = 1.0f + this.scaleStep;
                } else {
                    this.itemScale = 1.0f - this.scaleStep;
                }
                if (this.scaleStep <= 0.0f) {
                    this.animating = false;
                    this.itemScale = 1.0f;
                    this.pulse = 1.0f;
                }
            }
        }
        if (this.closing) {
            // Once closing is set, finished turns true on the 21st call; reset clears both.
            ++this.closeTick;
            if (this.closeTick > 20) {
                this.finished = true;
            }
        }
        if (this.menuType == -1) {
            return startY;
        }
        GameView2.tickBlink();
        int xOffset = this.scrollX;
        int drawY = startY;
        int selectedY = 0;
        // drawTextWithMode returns the y for the next label, so rows stack by their rendered
        // height.
        for (int i = 0; i < this.visibleCount; ++i) {
            int shift = 0;
            int textWidth = FontManager.textWidth(this.itemLabels[this.firstVisible + i]);
            int dir = 1;
            float scale = this.itemScale;
            // Long labels are squeezed sideways: with itemWidth 100, a 160-pixel label draws at
            // half the scale and a 120-pixel one at two thirds.
            if (textWidth > Constants.itemWidth + (Constants.itemWidth >> 1)) {
                scale -= scale / 2.0f;
            } else if (textWidth > Constants.itemWidth) {
                scale -= scale / 3.0f;
            }
            // During the entrance, even items pass mode 0 and are shifted left by half their
            // width, odd items mode 2 and shifted right; the shift shrinks by the same ratios as
            // the scale.
            if (this.animating) {
                dir = i % 2 == 0 ? 0 : 2;
                shift = textWidth >> 1;
                if (textWidth > Constants.itemWidth + (Constants.itemWidth >> 1)) {
                    shift -= shift / 2;
                } else if (textWidth > Constants.itemWidth) {
                    shift -= shift / 3;
                }
                if (i % 2 == 0) {
                    shift = -shift;
                }
            }
            g2.setScale(scale, 1.0f);
            boolean isSelected = false;
            FontManager.setFont(0);
            // While closing, no item is marked selected and selectedY stays 0.
            if (this.firstVisible + i == this.selectedIndex && !this.closing) {
                FontManager.setFont(0);
                isSelected = true;
                selectedY = drawY;
            }
            drawY = GameView2.fontRenderer.drawTextWithMode(g2, this.itemLabels[this.firstVisible + i], shift + (startX + xOffset), drawY, dir, GameView2.screenWidth * 2, isSelected ? 1 : -1);
            // alternate the slide-in side for each item
            xOffset = -xOffset;
        }
        // Restores unit scale so later drawing on g2 is not squeezed.
        g2.setScale(1.0f, 1.0f);
        if (this.visibleCount < this.itemIds.length) {
            if (this.firstVisible > 0) {
                if (arrowUp != null) {
                    // The up arrow sits above startY when items are hidden above the window; the
                    // down arrow reuses arrowUp through drawImageTransformed, just below the last
                    // drawn row.
                    GameView2.drawImage(g2, arrowUp, startX - (arrowUp.getWidth() >> 1), startY - arrowUp.getHeight() - 5 - GameView2.arrowMargin);
                }
            }
            if (this.firstVisible + this.visibleCount < this.itemIds.length) {
                if (arrowUp != null) {
                    GameView2.drawImageTransformed(g2, arrowUp, startX - (arrowUp.getWidth() >> 1), drawY + 5 + GameView2.arrowMargin, 3);
                }
            }
        }
        // 0 when the selected item is outside the window or the menu is closing.
        return selectedY;
    }

    public final void reset() {
        this.animating = true;
        this.animState = 0;
        this.animTick = 0;
        // Items start one itemWidth off to the side and slide in as drawItems lowers scrollX.
        this.scrollX = Constants.itemWidth;
        this.itemScale = 1.0f;
        this.pulse = 1.0f;
        this.scaleStep = 0.1f;
        this.closing = false;
        this.finished = false;
        this.closeTick = 0;
    }

    /**
     * Direction 0 moves up and 1 moves down, each playing sound 2; other values do nothing, and
     * calls during closing are ignored.
     */
    public final void moveSelection(int direction) {
        if (this.closing) {
            return;
        }
        boolean scrollable = false;
        if (this.visibleCount < this.itemIds.length) {
            scrollable = true;
        }
        if (direction == 0) {
            if (scrollable) {
                // Moving up from the window's top row first pulls the window up one item; wrapping
                // past item 0 selects the last item and shows the last full window, e.g.
                // firstVisible 2 for 6 items with 4 visible.
                if (this.firstVisible > 0 && this.selectedIndex == this.firstVisible) {
                    --this.firstVisible;
                }
            }
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemIds.length - 1;
                if (scrollable) {
                    this.firstVisible = this.itemIds.length - this.visibleCount;
                } else {
                    this.firstVisible = 0;
                }
            }
            SndManager.playSound(2);
        } else if (direction == 1) {
            ++this.selectedIndex;
            if (scrollable) {
                // With 6 items and 4 visible, selecting item 4 moves firstVisible to 1 and item 5
                // to 2; moving on wraps to item 0 with the window back at the top.
                if (this.selectedIndex >= this.visibleCount && this.firstVisible + this.visibleCount < this.itemIds.length) {
                    ++this.firstVisible;
                }
            }
            if (this.selectedIndex >= this.itemIds.length) {
                this.selectedIndex = 0;
                this.firstVisible = this.selectedIndex;
            }
            SndManager.playSound(2);
        }
    }

    /**
     * Steps one item at a time through the same window rules as moveSelection, without sound.
     * target must lie in 0..itemIds.length - 1, or the stepping wraps around and the loops never
     * end.
     */
    public final void scrollTo(int target) {
        if (this.closing) {
            return;
        }
        boolean scrollable = false;
        if (this.visibleCount < this.itemIds.length) {
            scrollable = true;
        }
        while (target < this.selectedIndex) {
            if (scrollable) {
                if (this.firstVisible > 0 && this.selectedIndex == this.firstVisible) {
                    --this.firstVisible;
                }
            }
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemIds.length - 1;
                if (scrollable) {
                    this.firstVisible = this.itemIds.length - this.visibleCount;
                } else {
                    this.firstVisible = 0;
                }
            }
        }
        while (target > this.selectedIndex) {
            ++this.selectedIndex;
            if (scrollable) {
                if (this.selectedIndex >= this.visibleCount && this.firstVisible + this.visibleCount < this.itemIds.length) {
                    ++this.firstVisible;
                }
            }
            if (this.selectedIndex < this.itemIds.length) continue;
            this.selectedIndex = 0;
            this.firstVisible = this.selectedIndex;
        }
    }
}
