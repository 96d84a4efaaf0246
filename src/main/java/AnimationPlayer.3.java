/*
 * Draws the battle animation frame by frame from fields that callers set before each draw call.
 * The load methods fill the image arrays and place the two units beside the view centre, and the
 * draw and tick methods read those arrays and positions every frame. `side` chooses which unit is
 * active, `scale` gives the scroll direction and the weapon offset sign, `cycle` alternates
 * booster frames, and `laneState` steps the weapon frames. The `sprites` and `enemySprites` arrays
 * start out holding null, so their `GridPos` elements must be assigned before any load or layout
 * method writes their coordinates.
 */
import javax.microedition.lcdui.Image;

/**
 * Draws the battle sprites: scrolling HUD strips, the unit pair with boosters, weapon and
 * armor effects, and the side wipe.
 */
public class AnimationPlayer {

    /**
     * Speed passed as the last `scrollSprite` argument for the mid-speed HUD strips, between the
     * value 1 used for the first two strips and `HUD_FAST`.
     */
    private static final int HUD_SLOW = 2;
    private static final int HUD_FAST = 6;
    /**
     * Despite its name, this is the number of pixels the side wipe in `scrollTrack` moves on each
     * call, in either direction.
     */
    private static final int SCROLL_FRAMES = 30;
    private static final int LANE_CAPACITY = 40;
    /**
     * Length of `order`, so `count` must stay between 1 and 8 for `scrollFrames` to index `order`
     * safely.
     */
    private static final int LANE_MAX = 8;

    GameCanvas game;
    /**
     * Active side, 0 to 3. `side / 2` maps sides 0 and 1 to unit 0 and sides 2 and 3 to unit 1,
     * and sides 0 and 3 run the wipe leftwards.
     */
    int side;
    Image[] frames = new Image[9];
    Image cloudImage;
    int mode;
    Image sheet;
    /**
     * Current x of the wipe's leading edge, moved by `SCROLL_FRAMES` per call and reset to -50 or
     * the play area width once the wipe has finished.
     */
    int offset;
    boolean paused;
    Image[] arrowImages = new Image[2];
    /**
     * Unit positions. Index 0 sits to the right of the view centre and is drawn with direction 1;
     * index 1 sits to the left and is drawn with direction -1.
     */
    GridPos[] sprites = new GridPos[2];
    Image[] weaponImages = new Image[4];
    int remaining;
    int timer3;
    /**
     * Anchor points for the two weapon overlays, set by `layoutWeapon` relative to the active
     * unit.
     */
    GridPos[] enemySprites = new GridPos[2];
    int[] laneState = new int[2];    // [0]=weapon frame, [1]=weapon tick
    boolean[] cursorSet = new boolean[2];
    Image[] boosterImages = new Image[4];
    /**
     * Only its lowest bit is read, by `drawBoosters`. `drawUnits` increments it once per call, so
     * the booster frames swap on each drawn frame.
     */
    int cycle;                 // booster pulse alternation
    Image[] armorImages = new Image[4];
    /**
     * Frame counter for `tick`. It runs from 0 up past 15 and is only ever incremented there.
     */
    int pendingAction;
    int level2;
    int timer;
    boolean[] flags = new boolean[9];
    boolean[] hitFlags = new boolean[5];
    /**
     * Used as 1 or another value: 1 makes `scrollFrames` move right and resets the wipe to -50,
     * and elsewhere it multiplies the weapon x offset.
     */
    int scale;
    Image bonusImage;
    int actionCode;
    int farOffset;
    int[] history = new int[LANE_CAPACITY];
    int baseX;
    /**
     * Sub-frame scroll offset for `scrollFrames`, reset to 0 whenever the frame order rotates.
     */
    int accum;
    int count;
    /**
     * Permutation of indexes into `frames`; slot idx is drawn at x = idx * size + accum.
     */
    int[] order = new int[LANE_MAX];
    boolean animating;
    boolean active;

    // --------------------------------------------------------------------------------------------
    //  HUD sprites.
    // --------------------------------------------------------------------------------------------
    void drawHud() {
        // In mode 8 the first two strips are left out. Every call passes a different index from 0
        // to 17 as its fifth argument, and those with start 40 and offset 0 begin at the play area
        // x plus a width, while those with 36 and a negative width begin at the play area x.
        if (mode != 8) {
            scrollSprite(120, 24, 0, 79, 18, 36, -120, game.getPlayArea().x, 1);
            scrollSprite(51, 13, 0, 0, 19, 36, -120, game.getPlayArea().x, 1);
        }
        scrollSprite(93, 13, 51, 0, 0, 40, 0, game.getPlayArea().x + 93, HUD_SLOW);
        scrollSprite(93, 13, 51, 0, 1, 40, 0, game.getPlayArea().x + 93, HUD_SLOW);
        scrollSprite(93, 13, 51, 0, 2, 40, 0, game.getPlayArea().x + 93, HUD_SLOW);
        scrollSprite(93, 13, 51, 0, 3, 36, -93, game.getPlayArea().x, HUD_SLOW);
        scrollSprite(37, 15, 118, 13, 4, 36, -93, game.getPlayArea().x, HUD_SLOW);
        scrollSprite(37, 15, 118, 13, 5, 36, -93, game.getPlayArea().x, HUD_SLOW);
        scrollSprite(37, 13, 120, 79, 6, 36, -93, game.getPlayArea().x, HUD_SLOW);
        scrollSprite(37, 13, 120, 79, 7, 36, -93, game.getPlayArea().x, HUD_SLOW);
        scrollSprite(118, 31, 0, 13, 8, 40, 0, game.getPlayArea().x + 137, HUD_FAST);
        scrollSprite(118, 31, 0, 13, 9, 40, 0, game.getPlayArea().x + 137, HUD_FAST);
        scrollSprite(118, 31, 0, 13, 10, 36, -137, game.getPlayArea().x, HUD_FAST);
        scrollSprite(118, 31, 0, 13, 11, 36, -137, game.getPlayArea().x, HUD_FAST);
        scrollSprite(137, 35, 0, 44, 12, 40, 0, game.getPlayArea().x + 137, HUD_FAST);
        scrollSprite(137, 35, 0, 44, 13, 36, -137, game.getPlayArea().x, HUD_FAST);
        scrollSprite(137, 35, 0, 44, 14, 36, -137, game.getPlayArea().x, HUD_FAST);
        scrollSprite(93, 13, 51, 0, 15, 40, 0, game.getPlayArea().x + 137, HUD_FAST);
        scrollSprite(93, 13, 51, 0, 16, 36, -137, game.getPlayArea().x, HUD_FAST);
        scrollSprite(93, 13, 51, 0, 17, 40, 0, game.getPlayArea().x + 137, HUD_FAST);
    }

    // --------------------------------------------------------------------------------------------
    //  Scrolls the frame strip and rotates its order once a whole frame has passed.
    // --------------------------------------------------------------------------------------------
    void scrollFrames(int size, int yOffset, int speed) {
        // With scale 1 the strip moves right, and once the offset has covered almost a whole frame
        // the last entry moves to the front. For example, size 50, speed 2 and baseX 4 give a step
        // of 8, so accum goes 8, 16, 40, 48, and at 48 > 42 it rotates and restarts at 0.
        if (scale == 1) {
            accum += speed * baseX;
            if (accum > size - speed * baseX) {
                int first = order[count - 1];
                for (int idx = count - 1; idx > 0; idx--) {
                    order[idx] = order[idx - 1];
                }
                order[0] = first;
                accum = 0;
            }
        } else {
            // Mirror of the branch above: the strip moves left, and after a full frame the first
            // entry moves to the end so the strip stays continuous.
            accum -= speed * baseX;
            if (accum < -(size - speed * baseX)) {
                int first = order[0];
                for (int idx = 0; idx < count - 1; idx++) {
                    order[idx] = order[idx + 1];
                }
                order[count - 1] = first;
                accum = 0;
            }
        }
        // Draws exactly `count` frames side by side at the same height, `yOffset` above the play
        // area's y.
        for (int idx = 0; idx < count; idx++) {
            ByteUtil.drawImage(idx * size + accum, game.getPlayArea().y - (yOffset + 0),
                       frames[order[idx]], 100, 1, 40);
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Side wipe across the play area; resets once it has left the screen.
    // --------------------------------------------------------------------------------------------
    void scrollTrack() {
        // The else branch runs only for sides 0 and 3 while the edge is still right of -50; that
        // is the leftward wipe. Sides 1 and 2 move right while the edge is still inside the play
        // area.
        if (side != 0 && side != 3 || offset <= -50) {
            if ((side == 1 || side == 2) && offset < game.getPlayArea().x) {
                // Fills from the wipe's trailing side, 50 pixels past the edge, to the right
                // border, and then tiles the sheet down the edge.
                ByteUtil.fillRect(offset + 50, 0, game.getPlayArea().x - (offset + 50),
                           game.getPlayArea().y, 100, 0, 0, 0);
                // Tiles 50-pixel-high copies, plus one extra so that the last partial row is
                // covered; for a height of 320 that means 7 tiles reaching down to 350.
                for (int col = 0; col < game.getPlayArea().y / 50 + 1; col++) {
                    ByteUtil.drawImage(offset, col * 50, sheet, 100, 1, 0);
                }
                offset += SCROLL_FRAMES;
            }
        } else {
            // Fills from the left border up to the edge and draws the sheet mirrored (direction
            // -1), because this wipe travels the other way.
            ByteUtil.fillRect(0, 0, offset, game.getPlayArea().y, 100, 0, 0, 0);
            for (int col = 0; col < game.getPlayArea().y / 50 + 1; col++) {
                ByteUtil.drawImage(offset, col * 50, sheet, 100, -1, 0);
            }
            offset -= SCROLL_FRAMES;
        }
        // Checked after the step, so the frame in which the edge passes its limit still draws
        // before the reset happens. On completion the wipe re-arms its start position from `scale`
        // and turns the animation flags on.
        if ((side == 0 || side == 3) && offset <= -50
                || (side == 1 || side == 2) && offset >= game.getPlayArea().x) {
            if (scale == 1) {
                offset = -50;
            } else {
                offset = game.getPlayArea().x;
            }
            paused = false;
            animating = true;
            active = true;
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Loading unit images for the current selection.
    // --------------------------------------------------------------------------------------------
    void loadUnitImagesFromSelection() {
        // The player unit is looked up with `getUnit` and the enemy with `findUnit`, using
        // selection slots 0 and 1. Each path is built into the shared `game.lastZone` and loaded
        // at once, so the second build overwrites the first.
        game.lastZone = new StringBuffer().append("visual/unit/").append(game.playerUnits.getUnit(game.selection.getSelected(0)).
                                                 imageId).toString();
        arrowImages[0] = ByteUtil.loadImage(game.lastZone);
        game.lastZone = new StringBuffer().append("visual/unit/").append(game.enemyUnits.findUnit
                                                (game.selection.getSelected(1)).imageId).toString();
        arrowImages[1] = ByteUtil.loadImage(game.lastZone);
        // Each unit is offset from the view centre by its own image width, to the right for unit 0
        // and to the left for unit 1, so the image arrays must be loaded before these lines read
        // `getWidth`.
        sprites[0].x = game.getViewCenter().x + arrowImages[0].getWidth();
        sprites[0].y = game.getViewCenter().y;
        sprites[1].x = game.getViewCenter().x - arrowImages[1].getWidth();
        sprites[1].y = game.getViewCenter().y;
    }

    // --------------------------------------------------------------------------------------------
    //  Loading unit images by explicit ID pair.
    // --------------------------------------------------------------------------------------------
    void loadUnitImages(int leftId, int rightId) {
        // Same loading and placement as the selection version above, but the path ends with the
        // given numeric IDs instead of the units' image IDs.
        game.lastZone = new StringBuffer().append("visual/unit/").append(leftId).toString();
        arrowImages[0] = ByteUtil.loadImage(game.lastZone);
        game.lastZone = new StringBuffer().append("visual/unit/").append(rightId).toString();
        arrowImages[1] = ByteUtil.loadImage(game.lastZone);
        sprites[0].x = game.getViewCenter().x + arrowImages[0].getWidth();
        sprites[0].y = game.getViewCenter().y;
        sprites[1].x = game.getViewCenter().x - arrowImages[1].getWidth();
        sprites[1].y = game.getViewCenter().y;
    }

    /**
     * Drops the unit image references. Any draw that uses `arrowImages` after this, before the
     * next load, passes null to `ByteUtil`.
     */
    void clearUnitImages() {
        for (int idx = 0; idx < 2; idx++) {
            arrowImages[idx] = null;
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Drawing the active unit with its boosters between the two weapon layers.
    // --------------------------------------------------------------------------------------------
    void drawUnits() {
        // Overlay 0 is drawn before the unit and overlay 1 after it, so the unit appears between
        // them. Level2 19 skips both overlays in this method.
        if (level2 != 19) {
            drawWeaponOverlay(cursorSet[0], enemySprites[0].x, enemySprites[0].y);
        }
        // Sides 0 and 1 draw unit 0 facing right and sides 2 and 3 draw unit 1 mirrored, each with
        // its boosters drawn first so they sit behind the body. Other side values draw no unit.
        switch (side) {
        case 0:
        case 1:
            drawBoosters(0);
            ByteUtil.drawSprite(sprites[0].x, sprites[0].y, arrowImages[0], 100, 1, 3, false, 0, 0, 0, 0);
            break;
        case 2:
        case 3:
            drawBoosters(1);
            ByteUtil.drawSprite(sprites[1].x, sprites[1].y, arrowImages[1], 100, -1, 3, false, 0, 0, 0, 0);
            break;
        default:
            break;
        }
        if (level2 != 19) {
            drawWeaponOverlay(cursorSet[1], enemySprites[1].x, enemySprites[1].y);
        }
        // Incremented after drawing, so the next call picks the other booster frame pair.
        cycle++;
    }

    // --------------------------------------------------------------------------------------------
    //  Drawing both unit icons beside the view center.
    // --------------------------------------------------------------------------------------------
    void drawUnitIcons() {
        // Both icons sit 69 pixels (53 + 16) either side of the view centre and 38 pixels below
        // it, unit 0 to the right and unit 1 mirrored to the left.
        ByteUtil.drawSprite(game.getViewCenter().x + 53 + 16, game.getViewCenter().y + 30 + 8,
                  arrowImages[0], 100, 1, 3, false, 0, 0, 0, 0);
        ByteUtil.drawSprite(game.getViewCenter().x - 53 - 16, game.getViewCenter().y + 30 + 8,
                  arrowImages[1], 100, -1, 3, false, 0, 0, 0, 0);
    }

    // --------------------------------------------------------------------------------------------
    //  Flashing active unit.
    // --------------------------------------------------------------------------------------------
    void drawUnitFlash() {
        // The mapping here differs from `drawUnits`: side 1 draws unit 1 and side 3 draws unit 0,
        // while sides 0 and 2 draw nothing.
        if (side == 1) {
            drawBoosters(1);
            // Uses the tinted variant on odd positive action codes while the selection is
            // unlocked. For example, codes 1 and 3 flash, while 0, 2 and 4 draw plainly, so the
            // unit blinks as the code advances.
            if (actionCode > 0 && actionCode % 2 == 1 && !game.selection.isLocked()) {
                ByteUtil.drawSprite(sprites[1].x, sprites[1].y, arrowImages[1], 100, -1, 3, true,
                          100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(sprites[1].x, sprites[1].y, arrowImages[1], 100, -1, 3, false, 0, 0, 0, 0);
            }
        } else if (side == 3) {
            drawBoosters(0);
            if (actionCode > 0 && actionCode % 2 == 1 && !game.selection.isLocked()) {
                ByteUtil.drawSprite(sprites[0].x, sprites[0].y, arrowImages[0], 100, 1, 3, true,
                          100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(sprites[0].x, sprites[0].y, arrowImages[0], 100, 1, 3, false, 0, 0, 0, 0);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Loading weapon images and placing the weapon sprites beside the active unit.
    // --------------------------------------------------------------------------------------------
    void layoutWeapon() {
        // Loads only when `remaining` is positive. Slots 0 and 1 always get the two shadow images
        // and slot 2 gets the weapon image numbered `remaining`.
        if (remaining > 0) {
            if (timer3 == 1) {
                weaponImages[0] = ByteUtil.loadImage("visual/weapon/armo_shadow_2");
                weaponImages[1] = ByteUtil.loadImage("visual/weapon/armo_shadow_3");
                game.lastZone = new StringBuffer().append("visual/weapon/").append(remaining).toString();
                weaponImages[2] = ByteUtil.loadImage(game.lastZone);
            } else {
                weaponImages[0] = ByteUtil.loadImage("visual/weapon/armo_shadow_2");
                weaponImages[1] = ByteUtil.loadImage("visual/weapon/armo_shadow_3");
                game.lastZone = new StringBuffer().append("visual/weapon/").append(remaining).toString();
                weaponImages[2] = ByteUtil.loadImage(game.lastZone);
                // Slot 3 reuses slot 2's path, except that weapon 1 takes image 2 as its fourth
                // frame. For example, remaining 1 gives weapon images 1 and 2, and remaining 5
                // loads weapon 5 into both slots.
                if (remaining == 1) {
                    game.lastZone = "visual/weapon/2";
                }
                weaponImages[3] = ByteUtil.loadImage(game.lastZone);
            }
        }
        // `side / 2` picks the active unit. With `timer3` at 0 or 1 both overlays share one point,
        // 11 * scale left of the unit and 10 pixels above it for level2 7 or below it otherwise; a
        // unit at (100, 80) with scale 1 gives (89, 90).
        if (timer3 <= 1) {
            enemySprites[0].x = sprites[side / 2].x - 11 * scale;
            if (level2 == 7) {
                enemySprites[0].y = sprites[side / 2].y - 10;
            } else {
                enemySprites[0].y = sprites[side / 2].y + 10;
            }
            enemySprites[1].x = enemySprites[0].x;
            enemySprites[1].y = enemySprites[0].y;
        } else if (timer3 == 2) {
            // For level2 24 and 8 the overlays straddle the unit, 15 * scale either side and a
            // little above it. For level2 19 the second overlay sits 30 pixels right of the first.
            // With any other level2, or with `timer3` above 2, the previous positions are left as
            // they were.
            if (level2 == 24 || level2 == 8) {
                enemySprites[0].x = sprites[side / 2].x - 15 * scale;
                enemySprites[0].y = sprites[side / 2].y - 16;
                enemySprites[1].x = sprites[side / 2].x + 15 * scale;
                enemySprites[1].y = sprites[side / 2].y - 12;
            } else if (level2 == 19) {
                enemySprites[0].x = sprites[side / 2].x - 11 * scale;
                enemySprites[0].y = sprites[side / 2].y;
                enemySprites[1].x = enemySprites[0].x + 30;
                enemySprites[1].y = enemySprites[0].y;
            }
        }
    }

    void clearWeaponImages() {
        for (int idx = 0; idx < 4; idx++) {
            weaponImages[idx] = null;
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Draws the current weapon frame at (x, y) when shown; frame 3 uses image 2 tinted.
    // --------------------------------------------------------------------------------------------
    void drawWeaponOverlay(boolean show, int x, int y) {
        // Always 1, so the overlay is never mirrored, whichever side is active.
        int dir = 1;
        if (show) {
            // Frame 3 has no image of its own and reuses image 2 in the tinted variant, so
            // `laneState[0]` must stay between 0 and 3.
            if (laneState[0] == 3) {
                ByteUtil.drawSprite(x, y, weaponImages[2], 100, dir, 3, true, 100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(x, y, weaponImages[laneState[0]], 100, dir, 3, false, 100, 255, 255, 255);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Draws the given weapon frame at (x, y) when shown; indexes from 4 up are tinted.
    // --------------------------------------------------------------------------------------------
    void drawWeaponSprite(boolean show, int index, int x, int y) {
        if (show) {
            // Indexes 4 and 5 map to images 2 and 3 drawn tinted, so valid indexes run from 0 to
            // 5.
            if (index >= 4) {
                ByteUtil.drawSprite(x, y, weaponImages[index - 2], 100, 1, 3, true, 100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(x, y, weaponImages[index], 100, 1, 3, false, 100, 255, 255, 255);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Advances the weapon frame by one tick.
    // --------------------------------------------------------------------------------------------
    void updateWeaponState(int slot) {
        // Switches on the tick before it is incremented. Ticks 1 and 2 give frame 0, tick 3 gives
        // frame 1, ticks 4 and 5 give frame 3 (tinted image 2), and ticks 6 to 9 give frame 2;
        // unlisted ticks keep the previous frame.
        switch (laneState[1]) {
        case 1:
            // Slot 0 or 1 turns on that overlay, and any other slot value turns on both through
            // the same array.
            if (slot == 0) {
                cursorSet[0] = true;
            } else if (slot == 1) {
                cursorSet[1] = true;
            } else {
                boolean[] flagArr = cursorSet;
                cursorSet[1] = true;
                flagArr[0] = true;
            }
            laneState[0] = 0;
            break;
        case 2:
            laneState[0] = 0;
            break;
        case 3:
            laneState[0] = 1;
            break;
        case 4:
            laneState[0] = 3;
            break;
        case 6:
            laneState[0] = 2;
            break;
        case 10:
            // At the last tick this raises `flags[0]` and sets the scroll multiplier `baseX` to 4,
            // which `scrollFrames` uses as its step factor.
            flags[0] = true;
            baseX = 4;
            break;
        default:
            break;
        }
        // Counts up to 10 and then wraps to 0. While `paused` is set the tick drops back to 0 on
        // every call, so the sequence restarts from the beginning each time.
        laneState[1] = !paused && laneState[1] < 10 ? laneState[1] + 1 : 0;
    }

    // --------------------------------------------------------------------------------------------
    //  Loading booster frames.
    // --------------------------------------------------------------------------------------------
    void loadBoosterImages() {
        boosterImages[0] = ByteUtil.loadImage("visual/eff/booster/s_booster_0");
        boosterImages[1] = ByteUtil.loadImage("visual/eff/booster/s_booster_1");
        boosterImages[2] = ByteUtil.loadImage("visual/eff/booster/s_booster_2");
        boosterImages[3] = ByteUtil.loadImage("visual/eff/booster/s_booster_3");
    }

    void clearBoosterImages() {
        for (int idx = 0; idx < 4; idx++) {
            boosterImages[idx] = null;
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Drawing the booster flames of one unit, alternating frames each cycle.
    // --------------------------------------------------------------------------------------------
    void drawBoosters(int which) {
        // Unit 0's flames use offsets to the right and direction 1. On even cycles images 0 and 1
        // are drawn nearer the body, and on odd cycles images 2 and 3 are drawn 10 pixels further
        // out.
        if (which == 0) {
            if ((cycle & 1) == 0) {
                ByteUtil.drawImage(sprites[0].x, sprites[0].y - 16, boosterImages[0], 100, 1, 0);
                ByteUtil.drawImage(sprites[0].x + 23, sprites[0].y - 6, boosterImages[1], 100, 1, 0);
            } else {
                ByteUtil.drawImage(sprites[0].x, sprites[0].y - 26, boosterImages[2], 100, 1, 0);
                ByteUtil.drawImage(sprites[0].x + 33, sprites[0].y - 16, boosterImages[3], 100, 1, 0);
            }
        } else if ((cycle & 1) == 0) {
            ByteUtil.drawImage(sprites[1].x - 23, sprites[1].y - 16, boosterImages[0], 100, -1, 0);
            ByteUtil.drawImage(sprites[1].x - 39, sprites[1].y - 6, boosterImages[1], 100, -1, 0);
        } else {
            ByteUtil.drawImage(sprites[1].x - 33, sprites[1].y - 26, boosterImages[2], 100, -1, 0);
            ByteUtil.drawImage(sprites[1].x - 53, sprites[1].y - 16, boosterImages[3], 100, -1, 0);
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Loading armor frames.
    // --------------------------------------------------------------------------------------------
    void loadArmorImages() {
        // Loaded in the order `tick` plays them, with `pendingAction` values 8 to 11 selecting
        // slots 0 to 3.
        armorImages[0] = ByteUtil.loadImage("visual/eff/armor/28");
        armorImages[1] = ByteUtil.loadImage("visual/eff/armor/22");
        armorImages[2] = ByteUtil.loadImage("visual/eff/armor/24");
        armorImages[3] = ByteUtil.loadImage("visual/eff/armor/23");
    }

    void clearArmorImages() {
        for (int idx = 0; idx < 4; idx++) {
            armorImages[idx] = null;
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Flashes the hit unit, plays the armor effect, then leaves for the next state.
    // --------------------------------------------------------------------------------------------
    void tick() {
        int index;
        int dir;
        // Side 1 targets unit 1, mirrored; every other side targets unit 0.
        if (side == 1) {
            index = 1;
            dir = -1;
        } else {
            index = 0;
            dir = 1;
        }
        // Runs once per sequence, on the second call, because the counter is 1 only then.
        if (pendingAction == 1) {
            game.handleResize(1, 500);
        }
        // The unit is drawn for counter values 0 to 9 and uses the tinted variant on odd ones, so
        // it flashes on 1, 3, 5, 7 and 9.
        if (pendingAction < 10) {
            if (pendingAction % 2 == 1) {
                ByteUtil.drawSprite(sprites[index].x, sprites[index].y, arrowImages[index], 100, dir, 3,
                          true, 100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(sprites[index].x, sprites[index].y, arrowImages[index], 100, dir, 3,
                          false, 0, 0, 0, 0);
            }
        }
        // The armor frames overlap the end of the flashing. At 8 and 9 they cover the unit, and at
        // 10 and 11 they are drawn alone.
        if (pendingAction > 7 && pendingAction < 12) {
            ByteUtil.drawSprite(sprites[index].x, sprites[index].y, armorImages[pendingAction - 8],
                      100, dir, 3, false, 0, 0, 0, 0);
        }
        pendingAction++;
        // Values 12 to 15 draw nothing. On the call that moves the counter to 16, the cycle
        // finishes and the state returns to the previous one, and nothing in this method resets
        // the counter.
        if (pendingAction > 15) {
            finishCycle();
            game.changeState(game.getPreviousState());
            // A mission-specific state change can follow the return to the previous state: mission
            // 20 goes to 13 when an event is due, and the listed missions go to 5 when a bonus is
            // due.
            if (game.mission.getId() == 20 && game.progress.shouldShowEvent()) {
                game.changeState(13);
            } else if ((game.mission.getId() == 5 || game.mission.getId() == 11 || game.mission.getId() == 15
                        || game.mission.getId() == 26 || game.mission.getId() == 27 || game.mission.getId() == 37
                        || game.mission.getId() == 41 || game.mission.getId() == 44 || game.mission.getId() == 45
                        || game.mission.getId() == 46 || game.mission.getId() == 49 || game.mission.getId() == 52)
                       && game.progress.shouldShowBonus()) {
                game.changeState(5);
            }
        }
    }

}
