package com.renrolia.zombiesrevolution;

import compat.midp.graphics.Graphics;
import android.util.Log;
import com.renrolia.sprite.AnimationPlayer;

/**
 * A creature with an animation, a vertical fall from currentY toward restY, and hit flags that
 * pick a damage pose. Any method that touches anim must not run after release(), which sets anim
 * to null.
 */
public final class Creature {
	private AnimationPlayer anim;
	private int startX;
	private int restY;
	public int currentY;
	public int homeX;
	public int spawnTicks;
	private int type;
	private int state;
	private int speed;
	private boolean frozen;
	private boolean idle;
	public boolean paused;
	public int pauseTicks;
	private int animState;
	private int stateFlags;
	public int hitTimer;
	protected static int[] unlocked;
	/**
	 * Indexed [screenSize][type][part 0 or 1][x, y, w, h]. draw() uses x and y as the source
	 * position in the sprite image and w and h as the clip size. There are 18 types per size.
	 */
	private static final int[][][][] frameRects = {
		{{{57, 11, 2, 2}, {57, 11, 2, 2}}, {{74, 36, 2, 2}, {74, 36, 2, 2}}, {{61, 14, 1, 1}, {61, 14, 1, 1}},
		 {{69, 25, 2, 2}, {69, 25, 2, 2}}, {{61, 13, 2, 2}, {61, 13, 2, 2}}, {{45, 41, 2, 2}, {45, 41, 2, 2}},
		 {{76, 4, 2, 2}, {76, 4, 2, 2}}, {{52, 16, 2, 2}, {52, 16, 2, 2}}, {{61, 14, 1, 1}, {61, 14, 1, 1}},
		 {{69, 25, 2, 2}, {69, 25, 2, 2}}, {{61, 13, 2, 2}, {61, 13, 2, 2}}, {{45, 41, 2, 2}, {45, 41, 2, 2}},
		 {{76, 4, 2, 2}, {76, 4, 2, 2}}, {{52, 16, 2, 2}, {52, 16, 2, 2}}, {{43, 2, 1, 1}, {43, 2, 1, 1}},
		 {{43, 2, 1, 1}, {43, 2, 1, 1}}, {{0, 0, 0, 0}, {0, 0, 0, 0}}, {{0, 0, 0, 0}, {0, 0, 0, 0}}},
		{{{101, 21, 2, 2}, {101, 21, 2, 2}}, {{72, 68, 2, 2}, {72, 68, 2, 2}}, {{77, 94, 3, 3}, {77, 94, 3, 3}},
		 {{122, 43, 2, 2}, {122, 43, 2, 2}}, {{88, 88, 4, 5}, {93, 88, 4, 5}}, {{91, 56, 3, 3}, {91, 56, 3, 3}},
		 {{98, 17, 2, 2}, {98, 17, 2, 2}}, {{80, 43, 3, 3}, {80, 43, 3, 3}}, {{77, 94, 3, 3}, {77, 94, 3, 3}},
		 {{122, 43, 2, 2}, {122, 43, 2, 2}}, {{88, 88, 4, 5}, {93, 88, 4, 5}}, {{91, 56, 3, 3}, {91, 56, 3, 3}},
		 {{98, 17, 2, 2}, {98, 17, 2, 2}}, {{80, 43, 3, 3}, {80, 43, 3, 3}}, {{71, 13, 2, 2}, {71, 13, 2, 2}},
		 {{71, 13, 2, 2}, {71, 13, 2, 2}}, {{0, 0, 0, 0}, {0, 0, 0, 0}}, {{0, 0, 0, 0}, {0, 0, 0, 0}}},
		{{{148, 36, 3, 3}, {148, 36, 3, 3}}, {{90, 100, 5, 4}, {90, 100, 5, 4}}, {{141, 31, 2, 2}, {141, 31, 2, 2}},
		 {{143, 33, 2, 2}, {143, 33, 2, 2}}, {{139, 134, 6, 8}, {146, 133, 6, 8}}, {{108, 93, 4, 4}, {108, 93, 4, 4}},
		 {{130, 5, 5, 5}, {130, 5, 5, 5}}, {{128, 12, 4, 4}, {128, 12, 4, 4}}, {{141, 31, 2, 2}, {141, 31, 2, 2}},
		 {{143, 33, 2, 2}, {143, 33, 2, 2}}, {{139, 134, 6, 8}, {146, 133, 6, 8}}, {{108, 93, 4, 4}, {108, 93, 4, 4}},
		 {{130, 5, 5, 5}, {130, 5, 5, 5}}, {{128, 12, 4, 4}, {128, 12, 4, 4}}, {{106, 19, 3, 3}, {106, 19, 3, 3}},
		 {{106, 19, 3, 3}, {106, 19, 3, 3}}, {{0, 0, 0, 0}, {0, 0, 0, 0}}, {{0, 0, 0, 0}, {0, 0, 0, 0}}}
	};
	/**
	 * Indexed [screenSize][type][part][x, y]. The pair is added to the animation offset to place
	 * each clipped part in draw().
	 */
	private static final int[][][][] spawnOffsets = {
		{{{10, 10}, {17, 10}}, {{10, 10}, {17, 10}}, {{10, 10}, {17, 10}}, {{11, 12}, {18, 12}},
		 {{10, 10}, {17, 10}}, {{10, 10}, {17, 10}}, {{10, 10}, {17, 10}}, {{10, 10}, {17, 10}},
		 {{22, 33}, {51, 33}}, {{30, 35}, {44, 35}}, {{22, 26}, {47, 26}}, {{21, 27}, {48, 27}},
		 {{25, 23}, {43, 23}}, {{24, 22}, {42, 22}}, {{10, 10}, {17, 10}}, {{10, 10}, {17, 10}},
		 {{0, 0}, {0, 0}}, {{0, 0}, {0, 0}}},
		{{{18, 21}, {31, 21}}, {{21, 18}, {30, 18}}, {{13, 25}, {33, 25}}, {{23, 29}, {31, 29}},
		 {{17, 19}, {31, 19}}, {{16, 15}, {32, 15}}, {{18, 18}, {29, 18}}, {{17, 17}, {31, 17}},
		 {{22, 33}, {51, 33}}, {{30, 35}, {44, 35}}, {{22, 26}, {47, 26}}, {{21, 27}, {48, 27}},
		 {{25, 23}, {43, 23}}, {{24, 22}, {42, 22}}, {{20, 15}, {30, 15}}, {{20, 15}, {30, 15}},
		 {{0, 0}, {0, 0}}, {{0, 0}, {0, 0}}},
		{{{26, 30}, {47, 30}}, {{27, 27}, {41, 27}}, {{22, 33}, {51, 33}}, {{30, 35}, {44, 35}},
		 {{22, 26}, {47, 26}}, {{21, 27}, {48, 27}}, {{25, 23}, {43, 23}}, {{24, 22}, {42, 22}},
		 {{22, 33}, {51, 33}}, {{30, 35}, {44, 35}}, {{22, 26}, {47, 26}}, {{21, 27}, {48, 27}},
		 {{25, 23}, {43, 23}}, {{24, 22}, {42, 22}}, {{27, 20}, {43, 20}}, {{27, 20}, {43, 20}},
		 {{0, 0}, {0, 0}}, {{0, 0}, {0, 0}}}
	};
	// Maximum fall speed, scaled to the screen height
	private static final int moveStep = Constants.screenHeight * 8 / 480;
	
	
	/**
	 * A type outside 0..17 is replaced by GameView2.randomInt(0, 13). x becomes startX and homeX,
	 * and y becomes restY.
	 */
	public Creature(int type, int x, int y) {
		if (type < 0 || type > 17) {
			type = GameView2.randomInt(0, 13);
		}
		this.type = type;
		this.init(type, x, y);
	}

	/**
	 * The type is drawn with GameView2.randomInt(minType, maxType). x and y are the position.
	 */
	public Creature(int minType, int maxType, int x, int y) {
		this.type = GameView2.randomInt(minType, maxType);
		this.init(this.type, x, y);
	}

	/**
	 * The data name is spriteNames[type] plus a size suffix plus "_anu.anu". For example, "x" at
	 * screenSize 1 gives "x_medium_anu.anu". A screenSize outside 0..2 adds no suffix.
	 */
	private void init(int type, int x, int y) {
		this.type = type;
		String imagePath = Constants.spriteNames[this.type] + ".png";
		String sizeSuffix = "";
		switch (ActivityMain.screenSize) {
		case 0: {
			sizeSuffix = "_small";
			break;
		}
		case 1: {
			sizeSuffix = "_medium";
			break;
		}
		case 2: {
			sizeSuffix = "_big";
			break;
		}
		}
		String dataPath = Constants.spriteNames[this.type] + sizeSuffix + "_anu.anu";
		this.anim = new AnimationPlayer(this.type, imagePath, dataPath, x, y, Constants.poolSize);
		this.state = 0;
		try {
			this.anim.setAnimation(this.state);
		}
		catch (Exception ex) {
			Log.d("Type", "" + this.type);
			this.anim.setAnimation(0);
		}
		// Starting at a random step means creatures built together do not share the same frame
		// phase.
		int randomInt = GameView2.randomInt(0, this.anim.getStepCount() - 1);
		this.anim.setStep(randomInt);
		this.startX = x;
		this.restY = y;
		this.paused = false;
		this.frozen = false;
		// Idle means resting at restY. setRestY() and pauseFor() clear it so that update()
		// moves the creature.
		this.idle = true;
		this.hitTimer = 0;
		this.spawnTicks = 0;
		this.animState = 0;
		this.stateFlags = 0;
		this.homeX = x;
	}

	// Maps the combined hit flags to an animation step; unknown combinations keep the current step
	private void applyStateFrame() {
		// Flags are the bits 1, 2, 4 and 8 ORed together by applyState(). For example, 1|2 = 3
		// gives step 5. The values 7, 11, 13, 14 and 15 have no case.
		int animState = this.animState;
		switch (this.stateFlags) {
		case 0: {
			animState = 0;
			break;
		}
		case 1: {
			animState = 1;
			break;
		}
		case 2: {
			animState = 2;
			break;
		}
		case 3: {
			animState = 5;
			break;
		}
		case 4: {
			animState = 3;
			break;
		}
		case 5: {
			animState = 6;
			break;
		}
		case 6: {
			animState = 8;
			break;
		}
		case 8: {
			animState = 4;
			break;
		}
		case 9: {
			animState = 7;
			break;
		}
		case 10: {
			animState = 10;
			break;
		}
		case 12: {
			animState = 9;
			break;
		}
		}
		// Every flag change forces state 4. The step is set after setState so that it applies to
		// the animation just selected.
		this.state = 4;
		this.animState = animState;
		this.setState(this.state);
		this.anim.setStep(animState);
	}

	public final int getRestY() {
		return this.restY;
	}

	public final void setRestY(int restY) {
		// From rest, the fall starts at the old restY. For example, with restY 100,
		// setRestY(300) falls from 100 to 300.
		if (this.idle) {
			this.currentY = this.restY;
		}
		this.restY = restY;
		this.anim.setOffsetY(this.currentY);
		this.idle = false;
	}

	public final void draw(Graphics graphics) {
		// Nothing is drawn while the creature is more than cellSize above the top edge.
		if (this.anim.getOffsetY() + Constants.cellSize >= 0) {
			this.anim.draw(graphics);
			if (this.state == 8) {
				// Type 10 borrows the data of type 9 while drawing
				int borrowed = 0;
				// type stays at 9 until the restore at the end of this block, so nothing in
				// between may rely on it.
				if (this.type == 10) {
					borrowed = 1;
					--this.type;
				}
				int srcX0 = Creature.frameRects[ActivityMain.screenSize][this.type][0][0];
				int srcY0 = Creature.frameRects[ActivityMain.screenSize][this.type][0][1];
				int srcX1 = Creature.frameRects[ActivityMain.screenSize][this.type][1][0];
				int srcY1 = Creature.frameRects[ActivityMain.screenSize][this.type][1][1];
				int x0 = this.anim.getOffsetX() + Creature.spawnOffsets[ActivityMain.screenSize][this.type][0][0];
				int y0 = this.anim.getOffsetY() + Creature.spawnOffsets[ActivityMain.screenSize][this.type][0][1];
				int x1 = this.anim.getOffsetX() + Creature.spawnOffsets[ActivityMain.screenSize][this.type][1][0];
				int y1 = this.anim.getOffsetY() + Creature.spawnOffsets[ActivityMain.screenSize][this.type][1][1];
				// Shift the two clipped parts toward the touch point
				int shiftX = 0;
				int shiftY = 0;
				// The shift grows in steps of 2 as startX moves away from touchX. With cellSize
				// 10 and touchX 100: above 110 gives -4, 101..110 gives -2, below 80 gives +4,
				// 80..89 gives +2, and 90..100 gives 0.
				if (this.startX > GameView.touchX + Constants.cellSize) {
					shiftX = -4;
				}
				else if (this.startX > GameView.touchX) {
					shiftX = -2;
				}
				else if (this.startX < GameView.touchX - (Constants.cellSize << 1)) {
					shiftX = 4;
				}
				else if (this.startX < GameView.touchX - Constants.cellSize) {
					shiftX = 2;
				}
				// This compares restY with touchY, using the same bands as for x.
				if (this.restY > GameView.touchY + Constants.cellSize) {
					shiftY = -4;
				}
				else if (this.restY > GameView.touchY) {
					shiftY = -2;
				}
				else if (this.restY < GameView.touchY - (Constants.cellSize << 1)) {
					shiftY = 4;
				}
				else if (this.restY < GameView.touchY - Constants.cellSize) {
					shiftY = 2;
				}
				if (this.type == 2) {
					// The arithmetic shift halves toward negative infinity: 4→2, 2→1, -2→-1,
					// -4→-2.
					shiftY >>= 1;
				}
				// Drawing the image offset by the part's source x and y shows exactly that region
				// inside the clip.
				graphics.setClip(x0 + shiftX, y0 + shiftY, Creature.frameRects[ActivityMain.screenSize][this.type][0][2], Creature.frameRects[ActivityMain.screenSize][this.type][0][3]);
				graphics.drawImage(this.anim.getImage(), x0 - srcX0 + shiftX, y0 - srcY0 + shiftY);
				graphics.setClip(x1 + shiftX, y1 + shiftY, Creature.frameRects[ActivityMain.screenSize][this.type][1][2], Creature.frameRects[ActivityMain.screenSize][this.type][1][3]);
				graphics.drawImage(this.anim.getImage(), x1 - srcX1 + shiftX, y1 - srcY1 + shiftY);
				// The full-screen clip must be restored, or later drawing would be confined to the
				// last part.
				graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
				if (borrowed != 0) {
					++this.type;
				}
			}
		}
	}

	public final void update(boolean selected) {
		if (!this.idle) {
			// Nothing here clears paused, and pauseTicks keeps decreasing past zero.
			if (this.paused) {
				--this.pauseTicks;
				return;
			}
			if (this.state != 5) {
				this.setState(5);
				// Entering state 5 restarts the fall from speed 0.
				this.speed = 0;
			}
			// Landing snaps the creature to restY on the last step. While gameState is 2 there
			// is no landing, so the fall continues past restY.
			if (this.currentY >= this.restY && GameManager.state != 2) {
				this.anim.setStep(this.anim.getStepCount() - 1);
				this.currentY = this.restY;
				this.idle = true;
				this.anim.setOffsetY(this.restY);
				this.setState(7);
				return;
			}
			// Speed grows by 1 per tick up to moveStep, so after n ticks the fall covers n(n+1)/2.
			// At screenHeight 800, moveStep is 13.
			if (this.speed < moveStep) {
				++this.speed;
			}
			this.currentY += this.speed;
			this.anim.setOffsetY(this.currentY);
			// The last step is kept for landing, so the fall animation wraps before reaching it.
			if (this.anim.getStep() == this.anim.getStepCount() - 1) {
				this.anim.setStep(0);
			}
			// Steps in the last two are held because anim.update() is skipped.
			if (this.anim.getStep() >= this.anim.getStepCount() - 2) {
				return;
			}
		}
		else {
			// kill() sets frozen, which stops idle updates including anim.update().
			if (this.frozen) {
				return;
			}
			if (!selected) {
				switch (this.state) {
				case 0: {
					final int randomInt;
					// At rest, states 1 and 2 fire only when randomInt returns exactly 1 or 2.
					if ((randomInt = GameView2.randomInt(0, 1000)) == 1) {
						this.setState(1);
						break;
					}
					if (randomInt == 2) {
						this.setState(2);
						break;
					}
					break;
				}
				case 1:
				case 2:
				case 3:
				case 7: {
					if (this.anim.isFinished()) {
						this.setState(0);
						break;
					}
					break;
				}
				case 4:
				case 6: {
					this.setState(0);
					break;
				}
				case 8: {
					// State 8 is held while the menu panel is active.
					if (!GameView2.session.selecting) {
						this.setState(0);
						break;
					}
					break;
				}
				}
			}
			else {
				// With selected set, the creature goes to 3, then to 6 when that finishes. State 6
				// is left only when selected is false.
				switch (this.state) {
				case 0:
				case 1:
				case 2:
				case 4:
				case 8: {
					this.setState(3);
					break;
				}
				case 3: {
					if (this.anim.isFinished()) {
						this.setState(6);
						break;
					}
					break;
				}
				case 7: {
					if (this.anim.isFinished()) {
						this.setState(0);
						break;
					}
					break;
				}
				}
			}
			// gameState 2 turns every resting creature into a falling one.
			if (GameManager.state == 2) {
				this.setState(5);
				this.idle = false;
			}
		}
		this.anim.update();
	}

	public final void markSeen() {
		this.anim.loadImage();
		// unlocked must already hold at least type + 1 entries.
		Creature.unlocked[this.type] = 1;
	}

	public final void release(boolean explode) {
		if (explode) {
			for (int i = 0; i < 3; ++i) {
				// Types 14, 15 and 16 get only the single effect of their own type.
				if (this.type != 15 && this.type != 14 && this.type != 16) {
					GameManager.spawnColorBurst(this.startX + GameView2.screenWidth / 15, this.currentY + GameView2.screenHeight / 20, GameView2.randomInt(-1, 1), GameView2.randomInt(-1, 1), GameManager.comboScale);
				}
			}
			GameManager.spawnExplosion(this.startX, this.currentY, GameView2.randomInt(-2, 2), GameView2.randomInt(-2, 2), this.type);
		}
		// After this, draw, update and any state change would fail on the null anim.
		this.anim = null;
	}

	/**
	 * Adds the hit bits and returns true if the pose changed. animState 0 always accepts. 1..4
	 * reject bits equal to the current flags. 5..10 reject everything. For example, flags 1 with
	 * bits 4 gives 5, which is step 6.
	 */
	public final boolean applyState(int bits) {
		switch (this.animState) {
		case 0: {
			this.stateFlags |= bits;
			this.applyStateFrame();
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4: {
			if (bits != this.stateFlags) {
				this.stateFlags |= bits;
				this.applyStateFrame();
				break;
			}
			return false;
		}
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10: {
			return false;
		}
		}
		this.state = 4;
		this.setState(this.state);
		this.anim.setStep(this.animState);
		return true;
	}

	public final int getType() {
		return this.type;
	}

	public final void setState(int state) {
		this.state = state;
		this.anim.setAnimation(this.state);
	}

	public final int kill() {
		// Freezing stops idle updates. applyState(0) recomputes the pose from the current flags.
		this.frozen = true;
		this.applyState(0);
		return this.type;
	}

	public final void pauseFor(int pauseTicks) {
		this.paused = true;
		// Clearing idle routes update() into the paused countdown.
		this.idle = false;
		this.pauseTicks = pauseTicks;
	}

	public final void reset() {
		// state, position and hitTimer are kept.
		this.frozen = false;
		this.idle = true;
		this.paused = false;
		this.animState = 0;
		this.stateFlags = 0;
	}

	public final void setSpawnTicks(int spawnTicks) {
		this.spawnTicks = spawnTicks;
	}

	public final boolean isIdle() {
		return this.idle;
	}

	public final void startHit() {
		// Only the value 7 is set here; nothing in this class counts it down.
		this.hitTimer = 7;
	}

	public final void startAttack() {
		// State 8 draws the two extra parts. It is skipped during the hit pose (state 4) and for
		// type 15.
		if (this.state != 8 && this.state != 4 && this.type != 15) {
			this.setState(8);
		}
	}
}
