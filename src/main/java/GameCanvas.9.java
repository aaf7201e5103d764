import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

	public static GameCanvas instance;

	static int counter;

	public static boolean dirty = false;

	static DirectGraphics directGraphics = null;

	static Graphics screenGraphics = blankImage.getGraphics();

	int cursor;
	int lineupMode;
	int sideChoice;

	public static boolean resumeRequested = false;

	int matchTicks;
	int cursorIndex;
	String[] lines;
	int highlight;
	boolean busy;
	byte selection;
	byte level;
	byte[] buffer;

	public static Image arrowImage;

	public static int animTick = 0;
	public static int introFrames = 15;
	public static int cornerTick = 0;

	static boolean needsRedraw = false;

	boolean playerStarts;
	public boolean kickoffTaken;
	public boolean awaitingKickoff;

	static int bestScore;

	public static int worldWidth;
	public static int worldHeight;

	public static int scaleX;
	public static int scaleY;

	public static int fontResId;

	static boolean cameraSnap;

	int offsetY;
	int slot;
	int matchMinutes;
	int[] keyMap;

	static boolean loaded = false;

	public static long frameCount = 0L;

	private static int counter3 = 0;

	public static int numTactics = 0;
	public static int numBadges = 0;

	private static int ratio;

	public static short[] cosTable;
	public static short[] matchSeeds;

	public int delay;

	public Competitor[] teams;

	public long gameClock;
	public boolean frozen;

	public static byte state;
	public static byte halfPhase = 0;

	static boolean inPlay = false;

	public static Fighter activeSprite;
	public static Fighter activeMover;

	public short heading;

	public static int objectCount;
	public static Actor[] arenas;
	static Actor[] drawOrder;

	public static Actor ballObject;
	public static Actor goalObject, pointerSprite, celebrateSprite, captionSprite, markerSprite, ringSprite, tailSprite;
	public static Actor arrow;
	public static Actor aimSprite;

	public static Fighter[] leftBars = new Fighter[11];
	public static Fighter[] opponentSlots = new Fighter[11];

	public static Actor ball;
	public static Fighter homeSlot;

	public static Actor scoreSprite;
	public static Actor headerSprite, footerSprite;

	public static int[][] cellTable;
	static int[] entryOffsets;
	static byte[] tempBuf;
	static byte[] shadowBuf;
	static SpriteSet[] spriteSets;

	public static int cameraX;
	public static int cameraY;

	static int shakeTicks;

	public static int timerStart;
	public static int timerLimit;

	int drawCount;

	static Fighter previewFighter;

	static int visibleCount;

	public static int focusDx, focusDy;

	static int cameraTimer;

	static Image[] images;

	boolean isSuspended;

	void resetActors() {
		// Negative Z is in 8.8 fixed point, like the other coordinates: -7424 is -29 pixels.
		ball.posZ = -7424;
		ball.velocityZ = 0;

		Actor.ballSpin = 0;
		Actor.ballCurve = 0;
		Actor.ballMode = 1;
	}

	void resetMovers() {
		activeSprite.setAction(0);
		activeSprite.setAction(57);
	}

	public void update() {
		int n2 = teams[0].attacking ? 0 : 1;

		if (activeMover == null) {
			resetActors();
			resetMovers();

			if ((activeMover == null) && (teams[n2].controller == 0)) {
				activeSprite.setActive(true);
				activeSprite.direction = (activeSprite.posY >> 8) < 300 ? 4 : 0;
				activeSprite.updateFacing();
			}

			// A human side takes the kick once the sprite acts; a CPU side takes it after 40 delay
			// ticks.
			if (((teams[n2].controller == 0) && (activeSprite.actionState != 0)) || ((teams[n2].controller == 1) && (delay >= 40))) {
				activeSprite.actionState = 2;
				activeSprite.setAction(57);

				if (activeMover == null) {
					activeMover = activeSprite;
					Actor.followPass = false;
				}
			}
		}
	}

	public void setupPlayers() {
		for (int n = 0; n < 2; ++n) {
			for (int k = 1; k < 11; ++k) {
				teams[n].members[k].direction = 4;
				// Positions are 8.8 fixed point: team 0 stands at x 510 and team 1 at x 530, both
				// at y -80, off the pitch.
				teams[n].members[k].posX = (520 + (2 * n - 1) * 10 << 8);
				teams[n].members[k].posY = -20480;
			}
		}
		ball.posX = 133120;
		ball.posY = 76800;
	}

	void moveView(int x, int y) {
		ball.setPosition(x, y, 0);
		Actor.ballVelX = 0;
		Actor.ballVelY = 0;
		ball.velocityZ = 0;
	}

	public int loadLevel(DataInputStream dataStream, int fileLen) throws Exception {
		tempBuf = new byte[fileLen];
		shadowBuf = new byte[fileLen];

		dataStream.readFully(tempBuf, 0, fileLen);

		objectCount = readShortAt(tempBuf, 0);

		cellTable = new int[objectCount][];
		arenas = new Actor[objectCount];
		entryOffsets = new int[objectCount];

		int blocks = 2;
		drawCount = 0;
		int fighterCount = 0, playerCount = 0, ballCount = 0, goalCount = 0;
		// Each entry starts with a 2-byte length that excludes itself; the entry's first byte
		// offset is recorded so reloadSprites can hand each actor its own slice of tempBuf.
		for (int i3 = 0; i3 < objectCount; ++i3) {

			entryOffsets[i3] = blocks;

			// the byte at offset 2 of each entry is the object type
			if (tempBuf[blocks + 2] == 2) {
				ball = new Actor();
				arenas[i3] = ball;
				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 1) {

				// Only the first type-1 entry goes to leftBars[0]; every later one overwrites
				// opponentSlots[0].
				if (playerCount == 0) {
					leftBars[0] = new Player();
					arenas[i3] = leftBars[0];

				} else {
					opponentSlots[0] = new Player();
					arenas[i3] = opponentSlots[0];

				}

				++playerCount;

				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 0) {
				// The first 10 type-0 entries fill leftBars[1..10], the next 10 fill
				// opponentSlots[1..10], and any further one becomes previewFighter, replacing an
				// earlier one.
				if (fighterCount < 10) {
					leftBars[fighterCount + 1] = new Fighter();
					arenas[i3] = leftBars[fighterCount + 1];
				} else if (fighterCount < 10 + 10) {
					int i4 = fighterCount - 10;

					opponentSlots[i4 + 1] = new Fighter();
					arenas[i3] = opponentSlots[i4 + 1];

				} else {
					previewFighter = new Fighter();
					arenas[i3] = previewFighter;
				}

				++fighterCount;

				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 5) {
				arenas[i3] = new Actor();
				arenas[i3].layer = 0;

				++drawCount;
			} else if (tempBuf[blocks + 2] == 7) {
				arenas[i3] = new Actor();
				arenas[i3].layer = 1;

				// Type-7 entries are bound to the named overlay sprites in file order; from the
				// seventh on, each one replaces tailSprite.
				if (goalCount == 0) {
					goalObject = arenas[i3];
				} else if (goalCount == 1) {
					pointerSprite = arenas[i3];
				} else if (goalCount == 2) {
					celebrateSprite = arenas[i3];
				} else if (goalCount == 3) {
					captionSprite = arenas[i3];
				} else if (goalCount == 4) {
					markerSprite = arenas[i3];
				} else if (goalCount == 5) {
					ringSprite = arenas[i3];
				} else {
					tailSprite = arenas[i3];
				}

				++goalCount;
			} else if (tempBuf[blocks + 2] == 4) {
				ballObject = new Actor();
				arenas[i3] = ballObject;
			} else if (tempBuf[blocks + 2] == 3) {
				aimSprite = new Actor();
				arenas[i3] = aimSprite;
			} else if (tempBuf[blocks + 2] == 8) {
				scoreSprite = new Actor();

				scoreSprite.layer = 0;

				++drawCount;

				arenas[i3] = scoreSprite;

			} else if (tempBuf[blocks + 2] == 9) {

				headerSprite = new Actor();
				arenas[i3] = headerSprite;

			} else if (tempBuf[blocks + 2] == 10) {

				footerSprite = new Actor();
				arenas[i3] = footerSprite;

			} else {
				arenas[i3] = new Actor();
			}

			arenas[i3].index = (byte) (i3);

			cellTable[i3] = new int[4];
			// Four 16-bit values read from entry bytes 10 to 17 fill this object's cell table.
			for (byte b = 0; b < 4; ++b) {
				cellTable[i3][b] = readShortAt(tempBuf, blocks + 10 + b * 2);
			}

			// Advance past this entry: 2 bytes of length field plus the stated length. A wrong
			// length desynchronises every later entry, and the final value is returned as the end
			// of the object block.
			blocks += 2 + readShortAt(tempBuf, blocks);
		}

		// drawOrder is sized by drawCount, so only types that increment it may later be placed
		// there by collectVisible; counting and drawing must stay in step.
		drawOrder = new Actor[drawCount];

		return blocks;
	}

	public void unloadLevel() {
		if (spriteSets == null) {
			return;
		}

		for (int i = 0; i < spriteSets.length; ++i) {
			spriteSets[i] = null;
		}
		spriteSets = null;
		SpriteSet.clear();

		for (int i = 0; i < objectCount; ++i) {
			arenas[i] = null;
		}
		arenas = null;
		drawOrder = null;

		entryOffsets = null;
		objectCount = 0;

		tempBuf = null;
		shadowBuf = null;
	}

	public void reloadSprites() {
		for (int i = 0; i < objectCount; ++i) {
			Actor objectEntry = arenas[i];

			if (objectEntry != null) {
				objectEntry.load(tempBuf, entryOffsets[i]);
			}
		}

		moveCamera(true);
	}

	public void paint2(Graphics graphics) {

		ballObject.visible = true;

		sortSprites(0, visibleCount - 1);

		for (int i = 0; i < objectCount; ++i) {
			Actor childNode = arenas[i];

			if ((childNode != null) && (childNode.kind == 6)) {
				childNode.paint(graphics, cameraX, cameraY - 0);
			}
		}

		drawOverlay(graphics);

		if (((state == 9) || (state == 8) || (state == 6)) && (activeSprite.team.controller == 0)) {
			graphics.setColor(16711680);

			// dotted aiming line in front of the ball
			for (int i = 0; i < 3; ++i) {
				// Three dots at 20, 40 and 60 times the table step along the current heading.
				aimSprite.posX = ball.posX + cosTable[heading] * 20 * (i + 1);
				aimSprite.posY = ball.posY + matchSeeds[heading] * 20 * (i + 1);

				Actor.project(aimSprite.posX, aimSprite.posY, 0);
				graphics.fillArc(Actor.projX - cameraX - 2, Actor.projY - cameraY - 2, 5, 5, 0, 360);
			}
		}

		ballObject.setAnimation(0, 1);

		for (int i = 0; i < visibleCount; ++i) {
			Actor depthNode = drawOrder[i];

			if ((depthNode != null) && ((depthNode.kind == 0) || (depthNode.kind == 1))) {
				ballObject.drawX = depthNode.drawX;
				ballObject.drawY = depthNode.drawY - (depthNode.posZ >> 8);
				ballObject.paint(graphics, cameraX, cameraY);
			}
		}

		if (Actor.playPhase == 4) {
			drawOverlay(graphics);

			markerSprite.posX = Actor.targetX;
			markerSprite.posY = Actor.targetY;

			Actor.project(markerSprite.posX, markerSprite.posY, 0);

			markerSprite.drawX = Actor.projX;
			markerSprite.drawY = Actor.projY;
			markerSprite.animId = 11;

			if (markerSprite.currentAnim != markerSprite.animId) {
				markerSprite.setAnimation(markerSprite.animId, 1);
			}

			markerSprite.paint(graphics, cameraX, cameraY);
		}

		for (int i = 0; i < visibleCount; ++i) {
			Actor depthNode = drawOrder[i];

			if (depthNode != null) {
				depthNode.paint(graphics, cameraX, cameraY - 0);
			}
		}

		int x;
		int y;

		if ((state == 10) && (activeSprite.opponents.controller != 1)) {

			x = activeSprite.opponents.members[0].drawX - cameraX;
			y = activeSprite.opponents.members[0].drawY - cameraY;
			boolean trans = false;
			boolean mirror = false;

			if (Player.aimDirection == 0) {
				x += 3;
				y -= 30;
				mirror = true;
				pointerSprite.animId = 0;
			} else if (Player.aimDirection == 2) {
				x += 3;
				y += 10;
				pointerSprite.animId = 0;
			} else {
				if (activeSprite.opponents.facingRight) {
					x += 18;
					y -= 6;
				} else {
					x -= 18;
					y -= 6;
					trans = true;
				}
				pointerSprite.animId = 1;
			}

			pointerSprite.setAnimation(pointerSprite.animId, 1);

			pointerSprite.frames.draw(graphics, x, y, trans, mirror, pointerSprite.frameIndex, 0);

		} else {
			if (homeSlot != null) {

				drawOverlay(graphics);

				placeNearby(homeSlot, goalObject);
				goalObject.paint(graphics, cameraX, cameraY);

				if (Fighter.partner != null) {
					placeNearby(Fighter.partner, pointerSprite);
					pointerSprite.paint(graphics, cameraX, cameraY);
				}

			}
			if (((homeSlot.team.controller == 0) && homeSlot.isUserControlled()) && (((Actor.ballOwner == null) && Actor.looseBall) || ((Actor.ballOwner != null) && (Actor.ballOwner.team.controller == 0) && !Fighter.aiControl))) {
				celebrateSprite.paint(graphics, cameraX, cameraY);
			}
		}

		if (bestScore == 30) {
			captionSprite.frames.draw(graphics, 166, 199, false, false, captionSprite.frameIndex, 0);
		}

		// Shows a countdown from 5, dropping by one every 15 hold ticks; it is hidden while the
		// value would read 5 because holdTicks / 15 equals 0.
		if (dirty && (state == 4) && (Actor.playPhase == 1) && (Actor.ballOwner != null) && (Actor.ballOwner.holdTicks / 15 != 5)) {
			drawText(graphics, Integer.toString(5 - Actor.ballOwner.holdTicks / 15), 83, 1, true);
		}

		drawOverlay(graphics);
	}

	// quicksort of the draw list by depth
	public void sortSprites(int low, int high) {
		// Partitions around the last element's posY, so sprites with smaller Y (further up the
		// screen) are drawn first and nearer ones overlap them.
		if (high <= low) {
			return;
		}

		int i2 = low - 1;
		int i3 = high;
		int i4 = drawOrder[high].posY;

		while (true) {
			while (drawOrder[++i2].posY < i4) {
			}

			// The low-bound check stops the scan from leaving the range; the upward scan needs
			// none because the pivot at high stops it.
			while (i4 < drawOrder[--i3].posY) {
				if (i3 == low) break;
			}

			if (i2 >= i3) {
				break;
			}

			Actor swap = drawOrder[i2];
			drawOrder[i2] = drawOrder[i3];
			drawOrder[i3] = swap;
		}

		Actor swap = drawOrder[i2];
		drawOrder[i2] = drawOrder[high];
		drawOrder[high] = swap;
		sortSprites(low, i2 - 1);
		sortSprites(i2 + 1, high);
	}

	public void collectVisible() {
		int count = 0;
		visibleCount = 0;

		// Scans backwards, so the draw list begins in reverse file order before sortSprites
		// reorders it by Y.
		for (int i = objectCount - 1; i >= 0; --i) {
			Actor objectEntry = arenas[i];

			if ((objectEntry != null) && (objectEntry.layer != 2)) {

				if (objectEntry.kind != 0) {
					objectEntry.updateScreenPos(cameraX, cameraY);
				}

				// Only layer-0 visible objects enter drawOrder; layer 1 and hidden objects get
				// screen positions but are not depth-sorted.
				if (((objectEntry.layer == 0) && objectEntry.visible)) {
					drawOrder[count++] = objectEntry;
					++visibleCount;
				}
			}
		}

		// Called with false, so the camera eases toward its target instead of snapping.
		moveCamera(false);
	}

	/**
	 * Turns the offset to the target into a per-frame step of 1, 2 or 3 pixels, chosen by distance
	 * (under 8, under 16, otherwise), plus the target's own motion when that points the same way.
	 * Example: diff 20, vel 4 gives 3 + 4 = 7.
	 */
	private static int clampDelta(int diff, int vel, boolean shift) {
		if (Math.abs(diff) > Math.abs(vel)) {
			if (diff > 0) {
				if (diff < 8) {
					diff = 1;
				} else if (diff < 16) {
					diff = 2;
				} else {
					diff = 3;
				}

				if (vel > 0) {
					diff += vel;
				}
			} else {
				if (diff > -8) {
					diff = -1;
				} else if (diff > -16) {
					diff = -2;
				} else {
					diff = -3;
				}

				if (vel < 0) {
					diff += vel;
				}
			}
		} else if (shift) {
			if (((state == 6) || (state == 6)) && (instance.delay < 40) && (Math.abs(diff) > 1)) {
				return signOf(diff) * 1;
			}

			return diff;
		}

		// Small or negative gaps are doubled in state 6 early on; a positive gap of 1 becomes 2
		// and may overshoot by one pixel.
		if ((diff < 2) && ((state == 6) || (state == 6)) && (instance.delay < 40)) {
			return diff * 2;
		}

		return diff;
	}

	public void scrollCamera(int speed) {
		// Aims at the projected point 133120,76800, the same spot setupPlayers gives the ball,
		// centred with the 88-pixel half-width offset.
		Actor.project(133120, 76800, 0);

		// Pans 2 pixels per call toward the centre while speed exceeds 5; needsRedraw latches once
		// it arrives, so the pan never restarts until the flag is cleared.
		if ((cameraX <= Actor.projX - 88) && (speed > 5) && !needsRedraw) {
			cameraX += 2;
			cameraY = cameraY + 0;

			if (cameraX >= Actor.projX - 88) {
				needsRedraw = true;
			}
		} else if ((cameraX >= Actor.projX - 88) && (speed > 5) && !needsRedraw) {
			cameraX -= 2;
			cameraY -= 0;

			if (cameraX <= Actor.projX - 88) {
				needsRedraw = true;
			}
		}
	}

	public void moveCamera(boolean b) {
		if ((state == 33) || (state == 11) || (state == 1) || (state == 40) || ((state == 101) && (animTick <= introFrames))) {
			return;
		}

		int oldX = cameraX;
		int oldY = cameraY;

		int i2 = -1;
		int k = -1;

		Fighter play = Actor.ballOwner;
		// The camera follows the pass receiver only if followPass is set or the state is 36, and
		// never while snapping.
		boolean semi2 = !Actor.followPass && (state != 36);
		boolean paraLegs2 = ((Actor.passTarget != null) && !b) && !semi2;

		if (paraLegs2) {
			play = Actor.passTarget;
			cameraTimer++;
		}

		Actor target;

		// A receiver is tracked only after more than 10 ticks of pass following; a carrier is
		// tracked in state 4 once held for more than 2 ticks.
		if (((paraLegs2) && (cameraTimer > 10)) || ((play != null) && (play.possessionTicks > 2) && (state == 4))) {
			Fighter pl2 = play;
			target = pl2;
			focusDx = 0;
			focusDy = 0;

			Actor.project(pl2.posX, pl2.posY, pl2.posZ);
			int x = Actor.projX;
			int y = Actor.projY;

			// look ahead in the direction the player faces
			switch (pl2.direction) {
				case 0:
					focusDy = -10;
					break;
				case 1:
				case 2:
				case 3:
					focusDx = 29;
					break;
				case 4:
					focusDy = 10;
					break;
				case 5:
				case 6:
				case 7:
					focusDx = -29;
					break;
			}

			if (i2 == -1) {
				// 88 and 104 are half of the 176 by 208 view, so the focused point lands at screen
				// centre plus the look-ahead offset.
				int j2 = x - 88;
				int k2 = y - 104;

				i2 = j2 + (focusDx - cameraX);
				k = k2 + (focusDy - cameraY);
			}

			if (b) {
				cameraSnap = true;
				cameraX += i2;
				cameraY += k;
			} else {
				// The target's movement since its last draw is passed as the velocity so the
				// camera keeps pace with a running player.
				cameraX += clampDelta(i2, x - pl2.drawX, false);
				cameraY += clampDelta(k, y - pl2.drawY, false);

				if (shakeTicks > 0) {
					// Shake moves Y by 8 pixels, changing direction each tick, until shakeTicks
					// reaches 0.
					cameraY += ((shakeTicks & 1) == 1) ? 8 : -8;
					shakeTicks--;
				}
			}

		} else {
			target = ball;

			if ((Actor.ballOwner == null) || (Actor.ballOwner.possessionTicks < 2) || (state != 4)) {

				Actor.project(target.posX, target.posY, 0);

				int x = Actor.projX;
				int y = Actor.projY;

				if (((state == 10) || (halfPhase == 10)) || ((state == 9) || (halfPhase == 9))) {

					if (activeSprite != null) {
						if (activeSprite.team.facingRight) {
							focusDx = 29;
						} else {
							focusDx = -29;
						}
					} else {
						focusDx = 0;
					}

					focusDy = 0;
				} else {
					focusDx = 0;
					focusDy = 0;
				}

				if (i2 == -1) {
					int j2 = x - 88;
					int k2 = y - 104;

					i2 = j2 + (focusDx - cameraX);
					k = k2 + (focusDy - cameraY);
				}

				if (b) {
					cameraSnap = true;

					cameraX += i2;
					cameraY += k;
				} else {
					int n5 = Actor.prevScreenX;
					int n6 = Actor.prevScreenY;

					cameraX += clampDelta(i2, x - n5, true);
					cameraY += clampDelta(k, y - n6, true);

					if (shakeTicks > 0) {
						cameraY += ((shakeTicks & 1) == 1) ? 8 : -8;
						shakeTicks--;
					}
				}
			}
		}

		int n = 0;
		int p = 0;

		if (state == 4) {
			// In state 4 the horizontal margin depends on the target's Y and the timer span; with
			// no span it is 70 pixels.
			n = 70 - (timerLimit - timerStart) * target.posY / 153600;
			p = 30;
		}

		// Past a bound the camera is clamped to the edge when there is no margin, or otherwise
		// kept where it was; it only holds if it was moving outward.
		if (cameraX < n && cameraX < oldX) {
			if (n == 0) {
				cameraX = 0;
			} else {
				cameraX = oldX;
			}
		} else {
			if (cameraX > worldWidth * scaleX - 176 - n && cameraX > oldX) {
				if (n == 0) {
					cameraX = worldWidth * scaleX - 176;
				} else {
					cameraX = oldX;
				}
			}
		}

		if (cameraY < p && cameraY < oldY) {
			cameraY = oldY;
		} else if (cameraY > worldHeight * scaleY - 208 - p && cameraY > oldY) {
			cameraY = oldY;
		}
	}

	// places an indicator over the fighter, or at the screen edge pointing to it when off screen
	void placeNearby(Fighter n5, Actor paraLegs2) {
		// Indicators for missing or non-human-controlled fighters are parked off screen at
		// -10,-10.
		if ((n5 == null) || ((n5 != null) && (n5.team.controller != 0))) {
			paraLegs2.drawX = -10;
			paraLegs2.drawY = -10;

			return;
		}

		if (n5 != null) {
			if (n5.visible) {
				paraLegs2.drawX = n5.drawX;
				paraLegs2.drawY = n5.drawY - 34;
				paraLegs2.setFlipX(false);
				paraLegs2.setFlipY(false);

				if (paraLegs2 == goalObject) {
					if ((n5.marked || ((Actor.playPhase == 1) && (Actor.kicker.team == n5.team))) == false) {
						paraLegs2.animId = 0;
					} else {
						paraLegs2.animId = 4;
					}
				} else {
					paraLegs2.animId = 2;
				}
			} else {

				int i2 = n5.drawX - ball.drawX;
				int k = n5.drawY - ball.drawY;

				int x1;
				int y1;

				// Zero deltas become 1 so the divisions below cannot divide by zero.
				if (i2 == 0) {
					i2 = 1;
				}

				if (k == 0) {
					k = 1;
				}

				if (i2 < 0) {
					x1 = Math.abs(ball.drawX - cameraX);
				} else {
					x1 = Math.abs(cameraX + 176 - ball.drawX);
				}

				if (k < 0) {
					y1 = Math.abs(ball.drawY - cameraY);
				} else {
					y1 = Math.abs(cameraY + 208 - ball.drawY);
				}

				// Slope-scaled distances to the view edges: if the vertical travel needed at the
				// side edge fits, the arrow goes on the left or right edge (8 or 168), otherwise
				// on the top or bottom edge (8 or 200).
				int times = Math.abs(k * x1 / i2);
				int t1 = Math.abs(i2 * y1 / k);

				if (times < y1) {
					paraLegs2.drawX = cameraX + ((i2 < 0) ? 8 : 168);
					paraLegs2.drawY = ball.drawY + times * signOf(k);
					paraLegs2.posZ = 0;

					if (i2 < 0) {
						paraLegs2.setFlipX(true);
					} else {
						paraLegs2.setFlipX(false);
					}

					if (paraLegs2 == goalObject) {
						paraLegs2.animId = 1;
					} else {
						paraLegs2.animId = 3;
					}
				} else {
					paraLegs2.drawY = cameraY + ((k < 0) ? 8 : 200);
					paraLegs2.drawX = ball.drawX + t1 * signOf(i2);
					paraLegs2.posZ = 0;

					if (k < 0) {
						paraLegs2.setFlipY(true);
					} else {
						paraLegs2.setFlipY(false);
					}

					if (paraLegs2 == goalObject) {
						paraLegs2.animId = 0;
					} else {
						paraLegs2.animId = 2;
					}
				}

			}

			if (paraLegs2.currentAnim != paraLegs2.animId) {
				paraLegs2.setAnimation(paraLegs2.animId, 1);
			}
		}

	}

	void resetMatchState() {
		inPlay = false;
		Actor.highlighted = null;

		if (lineupMode == 0) {
			playerStarts = sideChoice == 0;
		} else if (level > 2) {
			playerStarts = true;
		} else {
			playerStarts = false;
		}

		kickoffTaken = false;
		awaitingKickoff = true;
		gameClock = 0L;
	}

	void resetMatchCounters() {
		matchTicks = 0;
		matchMinutes = 0;
		teams[0].score = 0;
		teams[1].score = 0;
	}

	// /gfx.bin: image count, offset table, then the encoded images
	void loadImages() {
		byte[] header = new byte[4];
		String s = "/gfx.bin";
		try {
			// Resolved through String's class, so the leading slash makes the path absolute within
			// the jar.
			InputStream resourceAsStream = s.getClass().getResourceAsStream(s);
			resourceAsStream.read(header);
			int offsetCount = readIntAt(header, 0);
			int imageCount = offsetCount - 1;
			images = new Image[imageCount];
			int[] offsets = new int[offsetCount];
			byte[] table = new byte[4 * offsetCount];
			resourceAsStream.read(table);
			for (int i2 = 0; i2 < offsetCount; i2++) {
				offsets[i2] = readIntAt(table, 4 * i2);
			}
			for (int i2 = 0; i2 < imageCount; i2++) {
				int size = offsets[i2 + 1] - offsets[i2];
				byte[] data = new byte[size];
				resourceAsStream.read(data, 0, size);
				images[i2] = Image.createImage(data, 0, data.length);
			}
			resourceAsStream.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	protected void hideNotify() {
		// Leaving state 30 when hidden switches to 23 through command 139 and marks a resume for
		// when the canvas returns.
		if (bestScore == 30) {
			bestScore = 23;
			handleCommand(139);
			resumeRequested = true;
		}
		isSuspended = true;
		updatePauseState();
	}

	protected void showNotify() {
		isSuspended = false;
		updatePauseState();
	}
}
