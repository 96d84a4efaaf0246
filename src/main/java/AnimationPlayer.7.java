/*
 * Draws and advances two kinds of animated combat sequence, one call per frame. drawSprites paints
 * per-lane effects and then calls updateState to move each lane's phase machine forward. drawBoard
 * paints a single staged sequence and advances it in the same method. Both paths share the
 * counters2 state array, the flags activity bits, the sprite and effect positions, and the pending
 * actionCode/timer2 pair. In each frame, drawing comes before the state change, so the picture
 * shows the state left by the previous frame. When no sequence is active, both paths hand control
 * to updateWeaponState.
 */
import javax.microedition.lcdui.Image;

/**
 * Draws and advances the animated combat sequences of two sprite lanes.
 */
public class AnimationPlayer {

	/** Multiplier applied to horizontal offsets. */
	int scale;
	Image background;

	/** Reference to the parent module. */
	GameCanvas game;
	Image sheet;
	Image[] images = new Image[ 34 ];
	Image[] armorImages = new Image[ 4 ];

	int[] counters = new int[ 7 ];
	/**
	 * Per-lane animation state: [0..1]=phase, [2..3]=frame tick, [4..11]=drawing offsets,
	 * [12..13]=step width, [14..15]=repeat count, [16..17]=variant.
	 */
	int[] counters2 = new int[ 20 ];

	/** [0]=sequence active, [1..]=lane active. */
	boolean[] flags = new boolean[ 9 ];
	int[] offsets = new int[ 3 ];
	/** Scene type; selects the lane count and the drawing offsets. */
	int level2;
	int verticalOff;

	/** Sequence variant; its value and parity select placement and follow-up actions. */
	int side;
	/** Sprite positions, indexed 0 when side < 2, else 1. */
	GridPos[] sprites = new GridPos[ 2 ];
	/** Positions of the moving effect sprites. */
	GridPos[] enemySprites = new GridPos[ 2 ];
	int accum;
	boolean paused;
	int phase;

	/** Pending action code; -1 when none is pending. */
	int actionCode;
	/** Ticks since the pending action was set; compared against 10. */
	int timer2;
	int timer;

	int[] pattern = { 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0 };

	/**
	 * Draws the unit layers, then each active lane's effect for its current phase, then damage
	 * numbers, and finally advances the state through updateState. Each phase case works out the
	 * lane anchor the same way. Even side values anchor at the view center plus the lane's
	 * vertical offset counters2[6+i]. Odd side values anchor at the play area's x times scale,
	 * right of the view center.
	 */
	void drawSprites() {
		// The rect is shared across lanes, but both x and y are reassigned in every case before
		// use, so nothing carries over from one lane to the next.
		GridPos rect = new GridPos();
		int end;
		int i;
		int zone;

		drawUnitFlash();
		drawUnits();
		drawAttackAnimation(1);
		// Scene 35 runs a single lane; every other scene type runs two.
		if (level2 == 35) {
			zone = 1;
		} else {
			zone = 2;
		}
		if (flags[0]) {
			for (i = 0; i < zone; i++) {
				if (flags[(1 + i)]) {
					switch (counters2[i]) {
						case 0 :
							if (side % 2 == 0) {
								// Only side 0 in scene 35 looks at the tile under combat unit 0;
								// tile types 2 and 5 shift the anchor 15 pixels right.
								if ((side == 0) && (level2 == 35) &&
										((game.mapRenderer.getTile(game.combatEngine.getUnitAt(0)).type == 2) ||
												(game.mapRenderer.getTile(game.combatEngine.getUnitAt(0)).type == 5))) {
									rect.x = (game.getViewCenter().x + 15);
								}
								else if ((side == 2) && (game.pathfinder
										.findUnit(game.combatEngine.getUnitAt(1)).type == 20) && (level2 == 35)) {
									rect.x = (game.getViewCenter().x - 15);
								}
								else {
									rect.x = game.getViewCenter().x;
								}
								rect.y = (game.getViewCenter().y + counters2[(6 + i)]);
							}
							else {
								rect.x = (game.getViewCenter().x + game.getPlayArea().x * scale);
								// For odd sides, 3*(i-1) puts lane 0 three pixels above the anchor
								// and lane 1 exactly on it.
								rect.y = (game.getViewCenter().y + 3 * (i - 1));
							}
							// Phase 0 draws one whole image chosen by the frame tick: ticks 0..6
							// pick images[0..6]. It is shifted by the lane's offset counters2[4+i]
							// times scale.
							ByteUtil.drawImage((rect.x + counters2[(4 + i)] * scale), rect.y, images[counters2[(2 +
									i)]], 100, scale, 3);
							break;
						case 1 :
							if (side % 2 == 0) {
								if ((side == 0) && (level2 == 35) &&
										((game.mapRenderer.getTile(game.combatEngine.getUnitAt(0)).type == 2) ||
												(game.mapRenderer.getTile(game.combatEngine.getUnitAt(0)).type == 5))) {
									rect.x = (game.getViewCenter().x + 15);
								}
								else if ((side == 2) && (game.pathfinder
										.findUnit(game.combatEngine.getUnitAt(1)).type == 20) && (level2 == 35)) {
									rect.x = (game.getViewCenter().x - 15);
								}
								else {
									rect.x = game.getViewCenter().x;
								}
								rect.y = (game.getViewCenter().y + counters2[(6 + i)]);
							}
							else {
								rect.x = (game.getViewCenter().x + game.getPlayArea().x * scale);
								rect.y = (game.getViewCenter().y + 3 * (i - 1));
							}
							// Scene 24 picks between two clip sets using the lane variant
							// counters2[16+i]; every other scene always uses the images[7] clips.
							if (level2 == 24) {
								switch (counters2[(16 + i)]) {
									case 0 :
										// Variant 0 draws a 49x18 head clip from images[9] and
										// then one 20-wide body clip per repeat, laid leftward at
										// a fixed 20-pixel pitch. For example, at scale 1 with
										// offset -24, body 2 lands at rect.x-24-34-40.
										ByteUtil.drawClip((rect.x + counters2[(8 + i)] *
														scale - 25 * scale), rect.y, 49, 18, images[9],
												72, 0, 100, scale, 3);
										for (end = 0; end < counters2[(14 + i)]; end++) {
											ByteUtil.drawClip((rect.x + counters2[(10 + i)] *
															scale - 34 * scale - end * 20 * scale), rect.y,
													20, 18, images[9], 49, 0, 100, scale, 3);
										}
										break;
									case 1 :
										// Variant 1 draws a 15x17 head clip, then repeated 36x17
										// clips stepped leftward by the lane's step width
										// counters2[12+i].
										ByteUtil.drawClip((rect.x + counters2[(8 + i)] *
														scale), rect.y, 15, 17, images[7], 37, 0, 100,
												scale, 3);
										for (end = 0; end < counters2[(14 + i)]; end++) {
											ByteUtil.drawClip((rect.x + counters2[(10 + i)] *
															scale - end * counters2[(12 + i)] * scale), rect.y,
													36, 17, images[7], 2, 0, 100, scale, 3);
										}
										break;
								}
							} else {
								ByteUtil.drawClip((rect.x + counters2[(8 + i)] * scale),
										rect.y, 15, 17, images[7], 37, 0, 100, scale, 3);
								for (end = 0; end < counters2[(14 + i)]; end++) {
									ByteUtil.drawClip((rect.x + counters2[(10 + i)] * scale -
											end * counters2[(12 + i)] * scale), rect.y, 36,
											17, images[7], 2, 0, 100, scale, 3);
								}
							}
							break;
						case 2 :
							if (side % 2 == 0) {
								if ((side == 0) && (level2 == 35) &&
										((game.mapRenderer.getTile(game.combatEngine.getUnitAt(0)).type == 2) ||
												(game.mapRenderer.getTile(game.combatEngine.getUnitAt(0)).type == 5))) {
									rect.x = (game.getViewCenter().x + 15);
								}
								else if ((side == 2) && (game.pathfinder
										.findUnit(game.combatEngine.getUnitAt(1)).type == 20) && (level2 == 35)) {
									rect.x = (game.getViewCenter().x - 15);
								}
								else {
									rect.x = game.getViewCenter().x;
								}
								rect.y = (game.getViewCenter().y + counters2[(6 + i)]);
							}
							else {
								rect.x = (game.getViewCenter().x + game.getPlayArea().x * scale);
								rect.y = (game.getViewCenter().y + 3 * (i - 1));
							}
							// Phase 2 tiles images[8] leftward from offset counters2[8+i]; a
							// repeat count of 0 draws nothing.
							for (end = 0; end < counters2[(14 + i)]; end++) {
								ByteUtil.drawImage((rect.x + counters2[(i + 8)] *
										scale - end * counters2[(12 + i)] * scale), rect.y, images[8],
										100, scale, 3);
							}
							break;
					}
				}
			}
		}
		// Damage numbers are drawn over the effects, and only after all drawing does updateState
		// change the counters for the next frame.
		drawDamageNumbers();
		updateState();
	}

	/**
	 * Advances each active lane's phase machine by one tick. Phase 0 sets offsets at tick 0,
	 * raises lane 1's flag at tick 2, and leaves at tick 6. Phase 1 slides right at tick 1. Phase
	 * 2 slides back at tick 1 and leaves at tick 4. Phase 3 hands off to updateTurn. The local
	 * side shadows the field and selects the sprite slot.
	 */
	void updateState() {
		int side;
		int end;
		int zone;

		if (this.side < 2) {
			side = 0;
		} else {
			side = 1;
		}
		if (level2 == 35) {
			zone = 1;
		} else {
			zone = 2;
		}
		if (flags[0]) {
			// Lane 0 is forced active whenever a sequence runs. Lane 1 only joins once flags[2] is
			// raised at tick 2 of phase 0.
			flags[1] = true;
			for (end = 0; end < (zone); end++) {
				if (flags[(1 + end)]) {
					switch (counters2[end]) {
						case 0 :
							// Decay is applied once per cycle, only for even sides, when lane 0 is
							// at phase 0 tick 0.
							if (((this.side % 2) == 0) && (counters2[0] == 0) && (counters2[2] == 0)) {
								applyDecay();
							}
							if ((level2 == 25) || (level2 == 26)) {
								// In scenes 25 and 26, y goes up by one on odd ticks and down by
								// one on even ticks, so the sprite oscillates around its start.
								if ((counters2[(2 + end)] & 1) == 1) {
									sprites[side].y++;
								} else {
									sprites[side].y--;
								}
							}
							// Offsets are written only at tick 0, so they stay fixed for the rest
							// of the lane's cycle unless a later phase changes them.
							if (counters2[(2 + end)] == 0) {
								if (level2 == 25) {
									counters2[(4 + end)] = (end == 0) ? 28 : 44;
									counters2[(6 + end)] = (end == 0) ? -26 : -23;
									counters2[(8 + end)] = (end == 0) ? 21 : 45;
									counters2[(10 + end)] = (end == 0) ? -4 : 20;
								}
								else if (level2 == 26) {
									counters2[(4 + end)] = (end == 0) ? 0 : 17;
									counters2[(6 + end)] = (end == 0) ? 4 : 9;
									counters2[(8 + end)] = (end == 0) ? -9 : 13;
									counters2[(10 + end)] = (end == 0) ? -34 : -12;
								}
								else if (level2 == 35) {
									counters2[(4 + end)] = (end == 0) ? 3 : 32;
									counters2[(6 + end)] = (end == 0) ? 10 : 13;
									counters2[(8 + end)] = (end == 0) ? 1 : 28;
									counters2[(10 + end)] = (end == 0) ? -24 : 3;
								} else {
									counters2[(4 + end)] = (end == 0) ? 3 : 32;
									counters2[(6 + end)] = (end == 0) ? -18 : -15;
									counters2[(8 + end)] = (end == 0) ? 1 : 28;
									counters2[(10 + end)] = (end == 0) ? -24 : 3;
								}
								// The default step width of 36 equals the width of the repeated
								// body clip drawn in phase 1; scene 24 narrows it to 23 when
								// leaving phase 0.
								counters2[(12 + end)] = 36;
							}
							else if (counters2[(2 + end)] == 2) {
								flags[2] = true;
							}
							else if (counters2[(2 + end)] == 6) {
								// Leaving phase 0 sets the tick to 0, but the advance at the end
								// of the loop raises it to 1 in the same call. So phase 1's tick-1
								// slide happens on the next update.
								counters2[end]++;
								counters2[(2 + end)] = 0;
								if (level2 == 24) {
									counters2[(12 + end)] = 23;
								}
							}
							break;
						case 1 :
							if (((this.side % 2) == 0) && (counters2[(2 + end)] == 1)) {
							}
							if (counters2[(2 + end)] == 1) {
								// Sprite positions move by 2*scale, while offsets 8 and 10 move by
								// an unscaled 2, because the drawing code multiplies offsets by
								// scale itself.
								enemySprites[0].x += (2 * scale);
								enemySprites[1].x += (2 * scale);
								sprites[side].x += (2 * scale);
								counters2[(8 + end)] += 2;
								counters2[(10 + end)] += 2;
								if ((this.side % 2) == 1) {
									if (!game.combatEngine.isRunning()) {
										sprites[((side + 1) % 2)].x -= (5 * scale);
									}
									// Only the last lane posts action 6, so with two lanes it is
									// posted once. The -1 check also keeps a pending action and
									// its timer from being overwritten.
									if ((end == (zone - 1)) && (actionCode == -1)) {
										actionCode = 6;
										timer2 = 0;
									}
									if ((end == 0) && ((this.side % 2) == 1)) {
										computeDamage();
									}
								}
							}
							else if (counters2[(2 + end)] == 5) {
								// At tick 5 in scene 24, variant 0 becomes 1, and any value of 1
								// or more stays 1.
								if (level2 == 24) {
									counters2[(16 + end)] = (counters2[(16 + end)] < 1) ?
											(counters2[(16 + end)] + 1) : 1;
								}
							}
							else if (counters2[(2 + end)] >= 6) {
								counters2[end]++;
								counters2[(2 + end)] = 0;
								counters2[(8 + end)] = (end == 0) ? -30 : -2;
							}
							break;
						case 2 :
							if (counters2[(2 + end)] == 1) {
								// Phase 2 moves only this lane's effect sprite back left, while
								// the shared sprite moves once per active lane.
								enemySprites[end].x -= (2 * scale);
								sprites[side].x -= (2 * scale);
								counters2[(8 + end)] -= 2;
								counters2[(10 + end)] -= 2;
							}
							else if (counters2[(2 + end)] >= 4) {
								counters2[end]++;
								counters2[(2 + end)] = 0;
							}
							break;
						case 3 :
							// && binds tighter than ||, so this reads as: even side, or odd side
							// with timer2 above 10.
							if (((this.side % 2) == 0) || ((this.side % 2) == 1) && (timer2 > 10)) {
								updateTurn();
								if ((this.side % 2) == 1) {
									// Odd sides put the sprite and both effect sprites back at the
									// play-area edge and clear the pending action before
									// finishing.
									sprites[side].x = (game.getViewCenter().x + game.getPlayArea().x *
											scale);
									enemySprites[0].x = (game.getViewCenter().x + game.getPlayArea().x *
											scale);
									enemySprites[1].x = (game.getViewCenter().x + game.getPlayArea().x *
											scale);
									actionCode = -1;
								}
								// The return skips any remaining lane and the tick advance for
								// this frame.
								return;
							}
							break;
					}
					// The repeat count is recomputed on every tick of phases 0..2, and the nonzero
					// guard keeps the division defined. For example, side 0 with view center x
					// 120, offset -24 and width 36 gives 96/36+2 = 4. Other sides use
					// (playArea.x+200)/width+2.
					if ((counters2[end] < 3) && (counters2[(12 + end)] != 0)) {
						if (this.side == 0) {
							counters2[(14 + end)] = ((game.getViewCenter().x + counters2[(10 +
											end)]) / counters2[(12 + end)]) + 2;
						}
						else {
							counters2[(14 + end)] = (game.getPlayArea().x + 200) /
									counters2[(12 + end)] + 2;
						}
						// The tick counts 0..6 and wraps to 0. Phase 3 is excluded above, so its
						// tick stays frozen while it waits for timer2.
						counters2[(2 + end)] = (counters2[(2 + end)] < 6) ?
								(counters2[(2 + end)] + 1) : 0;
					}
				}
			}
		} else if (level2 == 35) {
			// No sequence is active: scene 35 and the other scenes apart from 25 pass to
			// updateWeaponState with their lane count. Scene 25 restarts the sequence unless
			// paused.
			updateWeaponState(1);
		} else if (level2 != 25) {
			updateWeaponState(2);
		} else {
			flags[0] = !paused;
		}
	}

	/**
	 * Draws and advances one sequence staged by counters2[0], with counters2[1] as the frame and
	 * counters2[2] as the tick within the stage. Every image is placed relative to
	 * enemySprites[1].x and the view center y. Stage 0 lasts 20 ticks, stage 1 lasts 15 and then
	 * jumps 10*scale right, stage 2 lasts 18 while creeping right, stage 3 lasts one tick, and
	 * stage 4 ends through updateTurn.
	 */
	void drawBoard() {
		int side;

		if (this.side < 2) {
			side = 0;
		} else {
			side = 1;
		}
		drawUnitFlash();
		drawUnits();
		drawAttackAnimation(1);
		if (flags[0]) {
			switch (counters2[0]) {
				case 0 :
					// Stage 0's frame counts 0..9, but frame 9 has no case, so one frame in ten
					// draws no effect.
					switch (counters2[1]) {
						case 0 :
							ByteUtil.drawImage((enemySprites[1].x + 12 * scale),
									(game.getViewCenter().y + 1), images[0], 100, scale, 3);
							break;
						case 1 :
							ByteUtil.drawImage((enemySprites[1].x + 10 * scale),
									(game.getViewCenter().y + 5), images[1], 100, scale, 3);
							break;
						case 2 :
							ByteUtil.drawImage((enemySprites[1].x + 14 * scale),
									(game.getViewCenter().y + 9), images[2], 100, scale, 3);
							break;
						case 3 :
							ByteUtil.drawImage((enemySprites[1].x + 17 * scale),
									(game.getViewCenter().y + 10), images[3], 100, scale, 3);
							break;
						case 4 :
							ByteUtil.drawImage((enemySprites[1].x + 8 * scale),
									(game.getViewCenter().y + 4), images[4], 100, scale, 3);
							break;
						case 5 :
							ByteUtil.drawImage((enemySprites[1].x - 2 * scale),
									(game.getViewCenter().y + 2), images[5], 100, scale, 3);
							break;
						case 6 :
							ByteUtil.drawImage((enemySprites[1].x - 1 * scale),
									(game.getViewCenter().y + 3), images[6], 100, scale, 3);
							break;
						case 7 :
							ByteUtil.drawImage((enemySprites[1].x - 8 * scale),
									(game.getViewCenter().y), images[7], 100, scale, 3);
							break;
						case 8 :
							ByteUtil.drawImage((enemySprites[1].x - 15 * scale),
									(game.getViewCenter().y + 2), images[8], 100, scale, 3);
							break;
					}
					break;
				case 1 :
					switch (counters2[1]) {
						case 0 :
							ByteUtil.drawImage((enemySprites[1].x - 20 * scale),
									(game.getViewCenter().y + 10), images[9], 100, scale, 3);
							break;
						case 1 :
							ByteUtil.drawImage((enemySprites[1].x - 21 * scale),
									(game.getViewCenter().y + 8), images[10], 100, scale, 3);
							break;
						case 2 :
							ByteUtil.drawImage((enemySprites[1].x - 19 * scale),
									(game.getViewCenter().y + 10), images[11], 100, scale, 3);
							break;
						case 3 :
							ByteUtil.drawImage((enemySprites[1].x - 21 * scale),
									(game.getViewCenter().y + 7), images[12], 100, scale, 3);
							break;
						case 4 :
							ByteUtil.drawImage((enemySprites[1].x - 20 * scale),
									(game.getViewCenter().y + 11), images[13], 100, scale, 3);
							break;
					}
					break;
				case 2 :
					int end;
					switch (counters2[1]) {
						case 0 :
							// This value is passed to drawImageRow in the scale position: 1 when
							// scale is 1, otherwise 10.
							if (scale == 1) {
								end = 1;
							} else {
								end = 10;
							}
							ByteUtil.drawImage((enemySprites[1].x - 15 * scale),
									(game.getViewCenter().y + 10), images[26], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 53 * scale),
									(game.getViewCenter().y + 3), images[14], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 112 *
											scale), (game.getViewCenter().y - 9), images[15], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 162 *
											scale), (game.getViewCenter().y - 1), images[16], 100, scale, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 189 *
											scale), (game.getViewCenter().y - 5), images[16], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 239 *
											scale), (game.getViewCenter().y + 1), images[15], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 298 *
											scale), (game.getViewCenter().y - 10), images[14], 100, end, 3);
							ByteUtil.drawImage((enemySprites[1].x - 317 *
											scale), (game.getViewCenter().y - 21), images[14], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 376 *
											scale), (game.getViewCenter().y - 31), images[15], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 426 *
											scale), (game.getViewCenter().y - 23), images[16], 100, scale, 3);
							break;
						case 1 :
							if (scale == 1) {
								end = 1;
							} else {
								end = 10;
							}
							ByteUtil.drawImage((enemySprites[1].x - 15 * scale),
									(game.getViewCenter().y + 10), images[27], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 54 * scale),
									(game.getViewCenter().y + 14), images[18], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 113 *
											scale), (game.getViewCenter().y + 6), images[19], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 163 *
											scale), game.getViewCenter().y, images[20], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 213 *
											scale), (game.getViewCenter().y + 16), images[21], 100, scale, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 263 *
											scale), (game.getViewCenter().y + 25), images[21], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 313 *
											scale), (game.getViewCenter().y + 42), images[20], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 363 *
											scale), (game.getViewCenter().y + 36), images[19], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 422 *
											scale), (game.getViewCenter().y + 28), images[18], 100, end, 3);
							break;
						case 2 :
							if (scale == 1) {
								end = 1;
							} else {
								end = 10;
							}
							ByteUtil.drawImage((enemySprites[1].x - 15 * scale),
									(game.getViewCenter().y + 10), images[26], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 54 * scale),
									(game.getViewCenter().y + 9), images[22], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 113 *
											scale), (game.getViewCenter().y + 8), images[23], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 163 *
											scale), (game.getViewCenter().y + 6), images[24], 100, scale, 3);
							ByteUtil.drawImage((enemySprites[1].x - 213 *
											scale), (game.getViewCenter().y + 10), images[25], 100, scale, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 263 *
											scale), (game.getViewCenter().y + 12), images[25], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 313 *
											scale), (game.getViewCenter().y + 16), images[24], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 363 *
											scale), (game.getViewCenter().y + 15), images[23], 100, end, 3);
							ByteUtil.drawImageRow((enemySprites[1].x - 422 *
											scale), (game.getViewCenter().y + 12), images[22], 100, end, 3);
							break;
					}
					break;
				case 3 :
					ByteUtil.drawImage((enemySprites[1].x - 15 * scale),
							(game.getViewCenter().y + 10), images[27], 100, scale, 3);
					ByteUtil.drawImage((enemySprites[1].x - 74 * scale),
							(game.getViewCenter().y + 6), images[28], 100, scale, 3);
					ByteUtil.drawImage((enemySprites[1].x - 176 * scale),
							(game.getViewCenter().y + 6), images[29], 100, scale, 3);
					// (scale+1)%2 gives 0 at scale 1 and 1 at scale 2, so these three images get
					// the opposite scale argument from the first three.
					ByteUtil.drawImage((enemySprites[1].x - 272 * scale),
							(game.getViewCenter().y + 6), images[29], 100, ((scale + 1) %
									2), 3);
					ByteUtil.drawImage((enemySprites[1].x - 374 * scale),
							(game.getViewCenter().y + 6), images[28], 100, ((scale + 1) %
									2), 3);
					ByteUtil.drawImage((enemySprites[1].x - 443 * scale),
							(game.getViewCenter().y + 6), images[29], 100, ((scale + 1) %
									2), 3);
					break;
			}
		}
		// Damage numbers go on top of the effects, before the stage counters change below.
		drawDamageNumbers();
		if (flags[0]) {
			switch (counters2[0]) {
				case 0 :
					// For side 2 with a type-17 unit, the effect is re-anchored 11*scale left of
					// sprites[1] on every stage-0 tick.
					if ((this.side == 2) && (game.pathfinder
							.findUnit(game.combatEngine.getUnitAt(1)).type == 17)) {
						enemySprites[1].x = (sprites[1].x - 11 * scale);
					}
					if (((this.side % 2) == 0) && (counters2[2] == 0)) {
						applyDecay();
					}
					// The bob uses the tick's parity, opposite in direction to the lane bob in
					// updateState.
					enemySprites[1].y = ((counters2[2] & 1) == 1) ?
							(enemySprites[1].y - 1) : (enemySprites[1].y + 1);
					counters2[1] = (counters2[1] < 9) ? (counters2[1] + 1) : 0;
					// The tick would wrap at 100, but each stage changes at a smaller tick first.
					counters2[2] = (counters2[2] < 100) ? (counters2[2] + 1) : 0;
					if (counters2[2] == 20) {
						counters2[0]++;
						counters2[1] = counters2[2] = 0;
					}
					break;
				case 1 :
					counters2[1] = (counters2[1] < 4) ? (counters2[1] + 1) : 0;
					counters2[2] = (counters2[2] < 100) ? (counters2[2] + 1) : 0;
					if (counters2[2] == 15) {
						sprites[side].x += (10 * scale);
						enemySprites[1].x += (10 * scale);
						counters2[0]++;
						counters2[1] = counters2[2] = 0;
					}
					break;
				case 2 :
					if ((this.side % 2) == 1) {
						// The action is posted and damage computed once, at tick 1 of stage 2, for
						// odd sides with no action already pending.
						if ((counters2[2] == 1) && (actionCode == -1)) {
							actionCode = 6;
							timer2 = 0;
							computeDamage();
						}
					}
					sprites[side].x += (1 * scale);
					enemySprites[1].x += (1 * scale);
					counters2[1] = (counters2[1] < 2) ? (counters2[1] + 1) : 0;
					counters2[2] = (counters2[2] < 100) ? (counters2[2] + 1) : 0;
					if (counters2[2] == 18) {
						counters2[0]++;
						counters2[1] = counters2[2] = 0;
					}
					break;
				case 3 :
					counters2[0]++;
					break;
				case 4 :
					// The same test as in updateState: even sides finish at once, and odd sides
					// wait until timer2 exceeds 10.
					if (((this.side % 2) == 0) || ((this.side % 2) == 1) && (timer2 > 10)) {
						updateTurn();
						if ((this.side % 2) == 1) {
							sprites[side].x = (game.getViewCenter().x + game.getPlayArea().x *
									scale);
							enemySprites[1].x = (game.getViewCenter().x + game.getPlayArea().x *
									scale);
							// Odd sides go back to stage 2 after repositioning instead of ending.
							// Even sides keep stage 4 here, so only updateTurn can change their
							// state.
							counters2[0] = 2;
							counters2[4] = -1;
						}
					}
					break;
			}
		} else {
			// With no active sequence, control passes to updateWeaponState for a single lane.
			updateWeaponState(1);
		}
	}
}
