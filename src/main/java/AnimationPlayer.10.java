/*
 * Plays frame-by-frame attack animations between two units. Each animation method is called once
 * per frame: it draws the current state through Renderer and the shared draw helpers, then
 * advances its own counters. All animations share a few things: counters2 holds frame, step and
 * offset counters, flags holds the phase latch and per-lane or per-object enable bits, and sprites
 * and enemySprites hold unit positions that the animations move directly. side picks the direction
 * and the finishing rule. Even sides finish once the effect leaves the play area. Odd sides first
 * trigger updateCar with actionCode 6, then also wait for timer3 to pass 10, and after updateTurn
 * they move the units back to the right edge and set actionCode to -1.
 */
import javax.microedition.lcdui.Image;

public class AnimationPlayer {

    // --- Instance Fields ---

    GridPos[] sprites = new GridPos[2];
    /**
     * Positions moved by the animations. update2 parks the two lanes' weapon sprites here, and
     * advanceSequence walks both of these along fixed steps.
     */
    GridPos[] enemySprites = new GridPos[2];

    /**
     * Only arrowImages[0].getWidth() is read here, by drawPlayer, to centre its frames on
     * sprites[0].x.
     */
    Image[]   arrowImages = new Image[2];
    /**
     * The animations index entries 0 to 13 of this array, and each animation gives them its own
     * meaning.
     */
    Image[]   images = new Image[34];

    int[]     counters = new int[7];
    /**
     * Scratch state shared by every animation. Index 0 is usually the frame or step counter, and
     * the meaning of the other slots depends on which animation is running.
     */
    int[]     counters2 = new int[20];
    /**
     * Per-lane frame passed to drawWeaponSprite in update2; the scripted frames in update2 set it
     * to 0 through 5.
     */
    int[]     laneState = new int[2];
    int[][]   history2 = new int[100][6];
    int[]     pattern = {0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0};
    int[][]   offsetTable2 = {{14, 16, 18, 20, 22, 24, 25, 20, 15, 10, 5, 0},
            {-14, -16, -18, -20, -22, -24, -25, -20, -15, -10, -5, 0}, {-48, -48, -22, -22, -36, -36},
            {0, 0, -26, -26, -12, -12}};

    /**
     * flags[0] latches the running phase. Higher entries enable lanes in runSpawnCycle and objects
     * and launch effects in drawObstacles.
     */
    boolean[] flags = new boolean[9];
    /**
     * Per-lane switch: a lane whose entry is false has its flying image drawn and moved in
     * update2.
     */
    boolean[] cursorSet = new boolean[2];

    GameCanvas game;
    /**
     * Values 0 to 3 are tested. Parity picks the even or odd finishing rule, and side < 2 picks
     * sprites[0] rather than sprites[1] as the moving unit.
     */
    int        side;
    /**
     * Only compared with 21, which switches runSpawnCycle to its other path table and starting
     * heights.
     */
    int        level2;

    boolean    paused;

    int        timer;
    int        timer2;
    /**
     * Set to 0 when the hit fires and compared with 10 before odd sides may finish. drawObstacles
     * also treats -1 as meaning the hit has not fired yet.
     */
    int        timer3;

    /**
     * Holds -1 while no hit has fired on odd sides and is set to 6 when one does. That -1 test
     * keeps updateCar to a single call per pass.
     */
    int        actionCode;
    /**
     * Multiplier applied to most offsets in runSpawnCycle, drawSprite, drawRow and drawObstacles.
     */
    int        scale;
    int        nearOffset;
    int        baseX;
    int        accum;
    int        phase;

    // =========================================================================
    // FRAME-BASED ANIMATION PLAYERS
    // =========================================================================

    /** Draws the two-lane animation and advances it by one frame.
     *  When the sequence has left the play area the turn is advanced. */
    void update2() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(0);
        // Each lane's weapon is drawn at its enemySprites position, using that lane's cursorSet
        // switch and laneState frame.
        drawWeaponSprite(cursorSet[0], laneState[0], enemySprites[0].x, enemySprites[0].y);
        drawWeaponSprite(cursorSet[1], laneState[1], enemySprites[1].x, enemySprites[1].y);
        // From frame 5 on, each released lane draws a flying image. counters2[1+idx] picks the
        // image, and counters2[3+idx] and counters2[5+idx] are x and y offsets from a point 35
        // left of and 27 above the view centre.
        if (counters2[0] >= 5) {
            for (int idx = 0; idx < 2; idx++) {
                if (!cursorSet[idx]) {
                    Renderer.drawImage(game.getViewCenter().x - 35 + counters2[3 + idx],
                                game.getViewCenter().y - 27 + counters2[5 + idx],
                                images[counters2[1 + idx]], 100, 1, 0);
                }
            }
        }
        drawDamageNumbers();
        // First phase: flags[0] latches on the first unpaused frame, and nothing advances until
        // the next frame.
        if (!flags[0]) {
            flags[0] = !paused;
        } else {
            // On even sides applyDecay runs once, on the first running frame.
            if (side % 2 == 0 && counters2[0] == 0) {
                applyDecay();
            }
            // Frames 0 to 5 script the lane frames and positions, and frame 5 releases lane 0.
            // Later frames fall into the default flight branch.
            switch (counters2[0]) {
                case 0:
                    cursorSet[0] = true;
                    laneState[0] = 0;
                    break;
                case 1:
                    laneState[0] = 1;
                    cursorSet[1] = true;
                    laneState[1] = 0;
                    break;
                case 2:
                    laneState[0] = 4;
                    laneState[1] = 1;
                    enemySprites[0].x = game.getViewCenter().x + 9;
                    enemySprites[0].y = game.getViewCenter().y - 6;
                    break;
                case 3:
                    laneState[0] = 2;
                    laneState[1] = 5;
                    break;
                case 4:
                    laneState[1] = 3;
                    enemySprites[1].x = game.getViewCenter().x + 62;
                    enemySprites[1].y = game.getViewCenter().y - 6;
                    break;
                case 5:
                    cursorSet[0] = false;
                    sprites[0].x += 4;
                    enemySprites[1].x += 4;
                    break;
                // Each released lane moves 30 left per frame and zigzags 20 vertically. Lane idx
                // takes y -= 20 on frames whose parity equals idx, so on frame 6 lane 0 goes down
                // by 20 and lane 1 goes up.
                default:
                    for (int idx = 0; idx < 2; idx++) {
                        if (!cursorSet[idx]) {
                            counters2[3 + idx] -= 30;
                            if (counters2[0] % 2 == idx) {
                                counters2[5 + idx] -= 20;
                            } else {
                                counters2[5 + idx] += 20;
                            }
                        }
                    }
                    if (counters2[0] <= 10) {
                        sprites[0].x += 4;
                    }
                    enemySprites[1].x += 4;
                    // Lane 1 is released at frame 7, two frames after lane 0.
                    if (counters2[0] == 7) {
                        cursorSet[1] = false;
                    }
                    break;
            }
            for (int idx = 0; idx < 2; idx++) {
                if (!cursorSet[idx]) {
                    // Released lanes cycle their image index 0, 1, 2, 3, 0.
                    counters2[1 + idx] = counters2[1 + idx] < 3 ? counters2[1 + idx] + 1 : 0;
                }
            }
            // On odd sides the hit fires once, when lane 1's flying image (x offset counters2[4])
            // passes left of sprites[1].x. Setting actionCode to 6 blocks any repeat.
            if (side % 2 == 1
                    && game.getViewCenter().x - 35 + counters2[4] < sprites[1].x
                    && actionCode == -1) {
                timer3 = 0;
                actionCode = 6;
                updateCar();
            }
            // The frame saturates at 100, so the default flight branch keeps running until the
            // finish test below succeeds.
            counters2[0] = counters2[0] < 100 ? counters2[0] + 1 : 100;
            // Finishing depends on lane 1's image x dropping below -getPlayArea().x. Odd sides
            // also wait until timer3 has passed 10.
            if (game.getViewCenter().x - 35 + counters2[4] < -game.getPlayArea().x
                    && (side % 2 == 0 || side % 2 == 1 && timer3 > 10)) {
                updateTurn();
                if (side % 2 == 1) {
                    // Odd sides restart the flight from the right edge. The frame is set to 8,
                    // which stays in the flight branch, and lane 1 starts 30 behind lane 0. For
                    // example, with centre x 120, play area x 240 and scale 1, counters2[3]
                    // becomes 360 and counters2[4] becomes 390.
                    sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    counters2[0] = 8;
                    counters2[3] = game.getViewCenter().x + game.getPlayArea().x * scale;
                    counters2[4] = game.getViewCenter().x + game.getPlayArea().x * scale + 30;
                    actionCode = -1;
                }
            }
        }
    }

    /** Draws and advances the two-stage slam animation by one frame. */
    void animate() {
        drawUnitFlash();
        drawUnits();
        // Nothing is drawn or advanced while paused, apart from the shared draw helpers.
        drawAttackAnimation(1);
        if (!paused) {
            switch (counters2[0]) {
                case 0:
                    // Stage 0 draws images[counters2[1]] for sub-frames 0 to 5. Sub-frame 6
                    // switches stage before it is ever drawn.
                    Renderer.drawImage(sprites[0].x - 10, game.getViewCenter().y - 5,
                            images[counters2[1]], 100, 1, 3);
                    break;
                case 1:
                    // Stage 1 draws a head image, images[10] to images[12], only for sub-frames 0
                    // to 2, shifted by counters2[2].
                    if (counters2[1] < 3) {
                        Renderer.drawImage(sprites[0].x + counters2[2], game.getViewCenter().y - 5,
                                images[10 + counters2[1]], 100, 1, 3);
                    }
                    // A trail is tiled leftwards from the sprite, with counters2[3] repeats.
                    // Sub-frames 0 and 1 use a 49-wide end piece and 23-wide pieces of images[9],
                    // sub-frame 2 uses a 15-wide and 35-wide piece of images[7], and sub-frame 3
                    // uses whole images[8] at 64 spacing. Later sub-frames draw no trail.
                    switch (counters2[1]) {
                        case 0:
                        case 1:
                            Renderer.drawRegion(sprites[0].x - 36, game.getViewCenter().y - 5,
                                    49, 18, images[9], 72, 0, 100, 1, 3);
                            for (int idx = 0; idx < counters2[3]; idx++) {
                                Renderer.drawRegion(sprites[0].x - 71 - idx * 23, game.getViewCenter().y - 5,
                                        23, 18, images[9], 49, 0, 100, 1, 3);
                            }
                            break;
                        case 2:
                            Renderer.drawRegion(sprites[0].x - 19, game.getViewCenter().y - 5,
                                    15, 17, images[7], 37, 0, 100, 1, 3);
                            for (int idx = 0; idx < counters2[3]; idx++) {
                                Renderer.drawRegion(sprites[0].x - 43 - idx * 35, game.getViewCenter().y - 5,
                                        35, 17, images[7], 2, 0, 100, 1, 3);
                            }
                            break;
                        case 3:
                            for (int idx = 0; idx < counters2[3]; idx++) {
                                Renderer.drawImage(sprites[0].x - 44 - idx * 64, game.getViewCenter().y - 5,
                                        images[8], 100, 1, 3);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        drawDamageNumbers();
        if (!paused) {
            switch (counters2[0]) {
                case 0:
                    // applyDecay runs once on even sides, at the first stage-0 sub-frame.
                    if (side % 2 == 0 && counters2[1] == 0) {
                        applyDecay();
                    }
                    // Stage 0 lasts six frames, after which the unit steps 4 right and stage 1
                    // begins at sub-frame 0.
                    counters2[1] = counters2[1] < 6 ? counters2[1] + 1 : 6;
                    if (counters2[1] == 6) {
                        counters2[0]++;
                        counters2[1] = 0;
                        sprites[0].x += 4;
                        counters2[2] = -7;
                        // The tile count covers the distance from the sprite to the left edge plus
                        // three spare tiles. For example, with x 100 the count is 100/23 + 3 = 7
                        // tiles, reaching back to x - 209.
                        counters2[3] = sprites[0].x / 23 + 3;
                        return;
                    }
                    return;
                case 1:
                    // On odd sides the hit fires at the start of stage 1, only while actionCode is
                    // still -1.
                    if (side % 2 == 1 && counters2[1] == 0 && actionCode == -1) {
                        actionCode = 6;
                        timer3 = 0;
                        updateCar();
                    }
                    if (counters2[1] == 0) {
                        sprites[0].x += 4;
                        counters2[2] = 1;
                    } else if (counters2[1] == 1) {
                        counters2[2] = 9;
                    }
                    // The tile count is recomputed with the width of the current sub-frame's
                    // tiles: 23, 35 or 64.
                    if (counters2[1] == 0 || counters2[1] == 1) {
                        counters2[3] = sprites[0].x / 23 + 3;
                    } else if (counters2[1] == 2) {
                        counters2[3] = sprites[0].x / 35 + 3;
                    } else {
                        counters2[3] = sprites[0].x / 64 + 3;
                    }
                    // Stage 1 saturates at sub-frame 10, which ends the animation. Unlike the
                    // other animations, this end does not wait for timer3.
                    counters2[1] = counters2[1] < 10 ? counters2[1] + 1 : 10;
                    if (counters2[1] == 10) {
                        updateTurn();
                        if (side % 2 == 1) {
                            // Odd sides move both units back to the right edge of the play area.
                            sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            actionCode = -1;
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /** Draws and advances the two-lane spawn animation by one frame.
     *  Each lane moves along a fixed offset path; once it has left the
     *  play area the turn is advanced. */
    void runSpawnCycle() {
        // Path offsets (x, y pairs) per lane, used when level2 == 21
        int[][] velTableCars = {
            {-12,  5, -15,  8, -20,  5, -25,  7},
            {  8, 13,   5, 16,   0, 13,  -5, 15}
        };
        // Path offsets (x, y pairs) per lane for all other levels
        int[][] velTableNormal = {
            {-12, -13, -15, -7, -20, -10, -25, -8},
            {  8, -10,   5, -5,   0,  -8,  -5, -6}
        };

        // Sides 0 and 1 move sprites[0]; sides 2 and 3 move sprites[1].
        int spriteIdx;          // index of the sprite moved by this animation

        if (side < 2) {
            spriteIdx = 0;
        } else {
            spriteIdx = 1;
        }

        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);

        // Per lane: counters2[idx] is the sprite frame (0 to 5), counters2[2+idx] and
        // counters2[4+idx] are the sprite offsets, counters2[6+idx] is the path step, and
        // counters2[8+idx] and counters2[10+idx] are the row offsets.
        if (flags[0]) {
            for (int idx = 0; idx < 2; idx++) {
                if (flags[1 + idx]) {
                    // The row is only drawn once this lane's frame is past 2
                    if (counters2[idx] > 2) {
                        // The path step is passed as the variant, so the row's layout alternates
                        // on every step.
                        drawRow(counters2[6 + idx], counters2[8 + idx], counters2[10 + idx]);
                    }
                    // Draw the current sprite for this lane
                    drawSprite(counters2[idx], counters2[2 + idx], counters2[4 + idx]);
                }
            }
        }
        drawDamageNumbers();

        if (!flags[0]) {
            // Phase 1: count up while not paused, then set up both lanes
            if (!paused) {
                // While unpaused, counts up to 5 frames before the lanes are set up.
                counters2[0] = counters2[0] < 5 ? counters2[0] + 1 : 5;
                if (counters2[0] == 5) {
                    // Only lane 0 is enabled here; lane 1 waits until lane 0's frame passes 2.
                    boolean[] flagsAlias = flags;
                    flags[1] = true;
                    flagsAlias[0] = true;
                    counters2[0] = 0;
                    // Even sides start the lanes' sprites at x offsets 0 and 20*scale. Odd sides
                    // start both at (playArea.x + 100)*scale.
                    if (side % 2 == 0) {
                        counters2[2] = 0;
                        counters2[3] = 20 * scale;
                    } else {
                        counters2[2] = counters2[3] = (game.getPlayArea().x + 100) * scale;
                    }
                    // Starting heights: 0 and 8 when level2 is 21, otherwise -16 and -13.
                    if (level2 == 21) {
                        counters2[4] = 0;
                        counters2[5] = 8;
                    } else {
                        counters2[4] = -16;
                        counters2[5] = -13;
                    }
                }
            }
        } else {
            // Phase 2: animate both lanes
            if (side % 2 == 0 && counters2[0] == 0) {
                applyDecay();
            }
            // Enable the second lane after the first has started
            if (counters2[0] > 2) {
                // This test runs before the tick below. When lane 0 is at frame 3, both lanes then
                // tick, to 4 and 1, so lane 1 trails lane 0 by three frames.
                flags[2] = true;
            }
            // Tick each lane's frame
            for (int idx = 0; idx < 2; idx++) {
                if (flags[1 + idx]) {
                    // The frame saturates at 5, which drawSprite draws as nothing, so each lane's
                    // sprite is visible for frames 0 to 4 only.
                    counters2[idx] = counters2[idx] < 5 ? counters2[idx] + 1 : 5;
                }
            }
            // Update positions along the offset path for each lane
            for (int idx = 0; idx < 2; idx++) {
                // Rows move only from sprite frame 3 onward, which matches when they start being
                // drawn.
                if (counters2[idx] > 2) {
                    // Steps 0 to 3 read absolute x and y offsets from the table, with only x
                    // scaled. For example, lane 0 at step 2 with the normal table gets x -20*scale
                    // and y -10. After that the row slides 20*scale left per frame and keeps its
                    // last y.
                    switch (counters2[6 + idx]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            if (level2 == 21) {
                                counters2[8 + idx] = velTableCars[idx][counters2[6 + idx] << 1] * scale;
                                counters2[10 + idx] = velTableCars[idx][(counters2[6 + idx] << 1) + 1];
                            } else {
                                counters2[8 + idx] = velTableNormal[idx][counters2[6 + idx] << 1] * scale;
                                counters2[10 + idx] = velTableNormal[idx][(counters2[6 + idx] << 1) + 1];
                            }
                            break;
                        default:
                            counters2[8 + idx] -= 20 * scale;
                            break;
                    }
                    // Each lane passes frame 3 once, so the moving unit is pushed right by 5*scale
                    // twice in total, once per lane.
                    if (counters2[idx] == 3) {
                        sprites[spriteIdx].x += 5 * scale;
                    }
                    // Advance the path step, wrapping to 0 after 100
                    counters2[6 + idx] = counters2[6 + idx] < 100 ? counters2[idx + 6] + 1 : 0;
                }
            }
            // Hit test: on side 1, lane 0's row passes left of sprites[1]; on side 3, lane 1's row
            // passes right of sprites[0]. The actionCode test makes it fire once.
            if ((side == 1 && game.getViewCenter().x + counters2[8] < sprites[1].x && actionCode == -1)
                    || (side == 3 && game.getViewCenter().x + counters2[9] > sprites[0].x && actionCode == -1)) {
                timer3 = 0;
                actionCode = 6;
                updateCar();
            }
            // Sides 0 and 1 finish on lane 1's row offset, and sides 2 and 3 on lane 0's, with the
            // odd sides also needing timer3 past 10.
            if ((side == 0 && counters2[9] < -game.getPlayArea().x * scale)
                    || (side == 1 && counters2[9] < -game.getPlayArea().x * scale && timer3 > 10)
                    || (side == 2 && counters2[8] > -game.getPlayArea().x * scale)
                    || (side == 3 && counters2[8] > -game.getPlayArea().x * scale && timer3 > 10)) {
                updateTurn();
                if (side % 2 == 1) {
                    sprites[spriteIdx].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    // Every alias names counters2. The net effect is that both path steps become
                    // 4, and counters2[9], [8], [3] and [2] all take (playArea.x + 100)*scale, for
                    // example 340 with play area x 240 and scale 1. The rows then keep sliding
                    // from the right edge.
                    int[] countersA = counters2;
                    int[] countersB = counters2;
                    int[] countersC = counters2;
                    int[] countersD = counters2;
                    counters2[7] = 4;
                    countersA[6] = 4;
                    int[] countersE = counters2;
                    countersE[9] = (game.getPlayArea().x + 100) * scale;
                    countersD[8] = counters2[9];
                    countersC[3] = counters2[8];
                    countersB[2] = counters2[3];
                    actionCode = -1;
                }
            }
        }
    }

    /** Draw one sprite frame at the given screen offset. */
    void drawSprite(int kind, int dx, int dy) {
        // Sprite frames 0 to 4 draw images 5, 3, 2, 1 and 0, each with its own x and y nudge. Any
        // other frame, including the saturated 5, draws nothing.
        switch (kind) {
            case 0:
                Renderer.drawImage(dx + game.getViewCenter().x + 23 * scale,
                            dy + game.getViewCenter().y + 2, images[5], 100, scale, 3);
                return;
            case 1:
                Renderer.drawImage(dx + game.getViewCenter().x + 17 * scale,
                            dy + game.getViewCenter().y + 4, images[3], 100, scale, 3);
                return;
            case 2:
                Renderer.drawImage(dx + game.getViewCenter().x + 16 * scale,
                            dy + game.getViewCenter().y + 4, images[2], 100, scale, 3);
                return;
            case 3:
                Renderer.drawImage(dx + game.getViewCenter().x + 20 * scale,
                            dy + game.getViewCenter().y + 4, images[1], 100, scale, 3);
                return;
            case 4:
                Renderer.drawImage(dx + game.getViewCenter().x + 22 * scale,
                            dy + game.getViewCenter().y + 3, images[0], 100, scale, 3);
                return;
            default:
                return;
        }
    }

    /** Draw a row of images at the given screen offset; the variant's parity picks the layout. */
    void drawRow(int variant, int x, int y) {
        // Even variants draw images 9, 11 and 13 at 40, 60 and 80 times scale. Odd variants draw
        // images 10 and 12 at 50 and 75. Both then draw images[7] or images[8] at 30 and images[6]
        // at the row origin.
        if ((variant & 1) == 0) {
            Renderer.drawImage(x + game.getViewCenter().x + 40 * scale,
                        game.getViewCenter().y + y, images[9], 100, scale, 3);
            Renderer.drawImage(x + game.getViewCenter().x + 60 * scale,
                        game.getViewCenter().y + y, images[11], 100, scale, 3);
            Renderer.drawImage(x + game.getViewCenter().x + 80 * scale,
                        game.getViewCenter().y + y, images[13], 100, scale, 3);
        } else {
            Renderer.drawImage(x + game.getViewCenter().x + 50 * scale,
                        game.getViewCenter().y + y, images[10], 100, scale, 3);
            Renderer.drawImage(x + game.getViewCenter().x + 75 * scale,
                        game.getViewCenter().y + y, images[12], 100, scale, 3);
        }
        Renderer.drawImage(x + game.getViewCenter().x + 30 * scale,
                    game.getViewCenter().y + y, images[7 + (variant & 1)], 100, scale, 3);
        Renderer.drawImage(game.getViewCenter().x + x,
                    game.getViewCenter().y + y, images[6], 100, scale, 3);
    }

    /** Two-phase animation.
     *  Until flags[0] is set, only the weapon state is updated.
     *  Afterwards both enemy sprites move along fixed steps and the turn
     *  advances at step 20. */
    void advanceSequence() {
        // Each enemy sprite is drawn as images[2] plus the toggling images[counters2[1]]. The
        // first is drawn before drawUnits and the second after.
        if (flags[0]) {
            Renderer.drawImage(enemySprites[0].x, enemySprites[0].y, images[2], 100, 1, 3);
            Renderer.drawImage(enemySprites[0].x, enemySprites[0].y, images[counters2[1]], 100, 1, 3);
            drawUnits();
            Renderer.drawImage(enemySprites[1].x, enemySprites[1].y, images[2], 100, 1, 3);
            Renderer.drawImage(enemySprites[1].x, enemySprites[1].y, images[counters2[1]], 100, 1, 3);
        } else {
            drawUnits();
        }

        // Until flags[0] is set elsewhere, each frame only calls updateWeaponState(2).
        if (!flags[0]) {
            updateWeaponState(2);
            return;
        }

        // Steps with no case below only toggle the image and advance. Step 0 clears both cursorSet
        // entries.
        switch (counters2[0]) {
            case 0: {
                boolean[] cursorAlias = cursorSet;
                cursorSet[1] = false;
                cursorAlias[0] = false;
                break;
            }
            // Over steps 6 to 10, enemySprites[1] moves 286 right and ends 16 lower. Over steps 12
            // to 16, enemySprites[0] moves 279 right and ends 20 higher. sprites[1] steps 10 left
            // at steps 6 and 12.
            case 6:
                enemySprites[1].x += 38;
                enemySprites[1].y += 24;
                sprites[1].x -= 10;
                enemySprites[0].x -= 10;
                break;
            case 7:
                enemySprites[1].x += 56;
                enemySprites[1].y += 22;
                break;
            case 8:
                enemySprites[1].x += 64;
                enemySprites[1].y -= 5;
                break;
            case 9:
                enemySprites[1].x += 64;
                enemySprites[1].y -= 15;
                break;
            case 10:
                enemySprites[1].x += 64;
                enemySprites[1].y -= 10;
                break;
            case 12:
                enemySprites[0].x += 28;
                enemySprites[0].y -= 14;
                sprites[1].x -= 10;
                break;
            case 13:
                enemySprites[0].x += 56;
                enemySprites[0].y -= 30;
                break;
            case 14:
                enemySprites[0].x += 65;
                enemySprites[0].y += 8;
                break;
            case 15:
                enemySprites[0].x += 65;
                enemySprites[0].y += 8;
                break;
            case 16:
                enemySprites[0].x += 65;
                enemySprites[0].y += 8;
                break;
            // Step 20 returns before the counters advance, so every later call repeats updateTurn.
            case 20:
                updateTurn();
                return;
        }
        // The image toggles between 0 and 1, and the step saturates at 20.
        counters2[1] = counters2[1] < 1 ? counters2[1] + 1 : 0;
        counters2[0] = counters2[0] < 20 ? counters2[0] + 1 : 20;
    }

    /** Single-unit animation: a few fixed frames, then the image moves left until it leaves the play area. */
    void drawPlayer() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);

        // Frames 0 to 6 draw images 1, 2, 3, 4, 3, 2, 1, centred by half the arrow width. From
        // frame 7 on, images[0] is drawn shifted 40 further left per frame.
        if (flags[0]) {
            if (counters2[0] == 0 || counters2[0] == 6) {
                Renderer.drawImage(sprites[0].x - arrowImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[1], 100, 1, 3);
            } else if (counters2[0] == 1 || counters2[0] == 5) {
                Renderer.drawImage(sprites[0].x - arrowImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[2], 100, 1, 3);
            } else if (counters2[0] == 2 || counters2[0] == 4) {
                Renderer.drawImage(sprites[0].x - arrowImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[3], 100, 1, 3);
            } else if (counters2[0] == 3) {
                Renderer.drawImage(sprites[0].x - arrowImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[4], 100, 1, 3);
            } else {
                Renderer.drawImage(sprites[0].x - arrowImages[0].getWidth() / 2 - counters2[1] * 40,
                        game.getViewCenter().y, images[0], 100, 1, 3);
            }
        }

        drawDamageNumbers();

        if (flags[0]) {
            // applyDecay runs only for side 0, on the first running frame.
            if (side == 0 && counters2[0] == 0) {
                applyDecay();
            }
            // Frames 7 and 8 nudge the unit right by 2 each.
            if (counters2[0] == 7 || counters2[0] == 8) {
                sprites[0].x += 2;
            }
            // counters2[1] counts frames after 6. For example, after the frame-9 update it is 3,
            // so images[0] is drawn 120 left.
            if (counters2[0] > 6) {
                counters2[1]++;
            }
            // On odd sides, while the command sender is not running and a hit is active,
            // sprites[1] is pushed 5*scale left per frame.
            if (side % 2 == 1 && !game.commandSender.isRunning() && actionCode > 0) {
                sprites[1].x -= 5 * scale;
            }
            // Only side 1 fires the hit, once, when the moving image passes left of sprites[1].
            if (side == 1
                    && sprites[0].x - arrowImages[0].getWidth() / 2 - counters2[1] * 40 < sprites[1].x
                    && actionCode == -1) {
                timer3 = 0;
                actionCode = 6;
                updateCar();
            }
            counters2[0]++;
            // Finishing depends on the moving image passing left of -getPlayArea().x. Odd sides
            // also wait for timer3 to pass 10.
            if ((side % 2 == 0
                    && sprites[0].x - arrowImages[0].getWidth() / 2 - counters2[1] * 40 < -game.getPlayArea().x)
                    || (side % 2 == 1
                    && sprites[0].x - arrowImages[0].getWidth() / 2 - counters2[1] * 40 < -game.getPlayArea().x
                    && timer3 > 10)) {
                updateTurn();
                if (side % 2 == 1) {
                    sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    actionCode = -1;
                }
            }
        } else {
            // First phase: flags[0] latches on the first unpaused frame.
            flags[0] = !paused;
        }
    }

    /** Three objects are launched one after another and move across the screen.
     *  The sprite shakes during the first frames; once the last object has
     *  passed, the turn advances. */
    void drawObstacles() {
        int spriteIdx;
        if (side < 2) {
            spriteIdx = 0;
        } else {
            spriteIdx = 1;
        }

        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(2);

        if (flags[0]) {
            // For the first 8 frames images[6] cycles through four offsets: (-40, +10), (-45, +5),
            // (-50, +10) and (-45, +15), times scale.
            if (counters2[0] < 8) {
                if (counters2[0] % 4 == 0) {
                    Renderer.drawImage(sprites[spriteIdx].x - 40 * scale,
                                game.getViewCenter().y + 10, images[6], 100, scale, 3);
                } else if (counters2[0] % 4 == 1) {
                    Renderer.drawImage(sprites[spriteIdx].x - 45 * scale,
                                game.getViewCenter().y + 5, images[6], 100, scale, 3);
                } else if (counters2[0] % 4 == 2) {
                    Renderer.drawImage(sprites[spriteIdx].x - 50 * scale,
                                game.getViewCenter().y + 10, images[6], 100, scale, 3);
                } else {
                    Renderer.drawImage(sprites[spriteIdx].x - 45 * scale,
                                game.getViewCenter().y + 15, images[6], 100, scale, 3);
                }
            }

            int obstacleY;
            // Object height depends on side: +10 for side 0, +15 for side 2, and the centre
            // otherwise.
            if (side == 0) {
                obstacleY = game.getViewCenter().y + 10;
            } else if (side == 2) {
                obstacleY = game.getViewCenter().y + 15;
            } else {
                obstacleY = game.getViewCenter().y;
            }

            // Moving objects, each with its own step counter
            for (int idx = 0; idx < 3; idx++) {
                if (flags[idx + 1]) {
                    // Object idx sits at (-55 - step*50)*scale from the unit, so it moves 50*scale
                    // left each frame.
                    Renderer.drawImage(sprites[spriteIdx].x + (-55 - counters2[idx + 1] * 50) * scale,
                                obstacleY, images[0], 100, scale, 3);
                }
            }
            // Three-frame effect shown when each object is launched
            for (int idx = 0; idx < 3; idx++) {
                // Each launch shows three frames: images 1, 2 and 3, stepping 5*scale right and 5
                // up each time.
                if (flags[idx + 4] && counters2[idx + 4] < 3) {
                    if (counters2[idx + 4] == 0) {
                        Renderer.drawImage(sprites[spriteIdx].x - 25 * scale,
                                    obstacleY - 10, images[1], 100, scale, 3);
                    } else if (counters2[idx + 4] == 1) {
                        Renderer.drawImage(sprites[spriteIdx].x - 20 * scale,
                                    obstacleY - 15, images[2], 60, scale, 3);
                    } else {
                        Renderer.drawImage(sprites[spriteIdx].x - 15 * scale,
                                    obstacleY - 20, images[3], 300, scale, 3);
                    }
                }
            }
        }

        drawDamageNumbers();

        if (flags[0]) {
            // applyDecay runs once on even sides.
            if (side % 2 == 0 && counters2[0] == 0) {
                applyDecay();
            }
            // During frames 0 to 5 the unit and enemySprites[1] shake back and forth. Three moves
            // each way leave both back where they started.
            if (counters2[0] < 6) {
                if (counters2[0] % 2 == 0) {
                    sprites[spriteIdx].x += 2 * scale;
                    enemySprites[1].x += 4;
                } else {
                    sprites[spriteIdx].x -= 2 * scale;
                    enemySprites[1].x -= 4;
                }
            }
            // Steps advance before launching, so a newly launched object is first drawn at step 0.
            for (int idx = 0; idx < 3; idx++) {
                if (flags[idx + 1]) counters2[idx + 1]++;
                if (flags[idx + 4]) counters2[idx + 4]++;
            }
            // Frames 1, 3 and 5 launch objects 0, 1 and 2 (frame / 2) and start each launch
            // effect.
            if (counters2[0] < 6 && counters2[0] % 2 == 1) {
                flags[counters2[0] / 2 + 1] = true;
                counters2[counters2[0] / 2 + 1] = 0;
                flags[counters2[0] / 2 + 4] = true;
                counters2[counters2[0] / 2 + 4] = 0;
            }
            for (int idx = 0; idx < 3; idx++) {
                // On a hit, actionCode becomes 6, and the object is hidden only while the command
                // sender is not running. updateCar fires once, for object 0, while timer3 is still
                // -1.
                if (side == 1
                        && sprites[0].x - 55 - counters2[idx + 1] * 50 <= sprites[1].x
                        && flags[idx + 1]) {
                    if (!game.commandSender.isRunning()) {
                        flags[idx + 1] = false;
                    }
                    actionCode = 6;
                    if (idx == 0 && timer3 == -1) {
                        updateCar();
                        timer3 = 0;
                    }
                } else if (side == 3
                        && sprites[1].x + (-55 - counters2[idx + 1] * 50) * scale >= sprites[0].x
                        && flags[idx + 1]) {
                    if (!game.commandSender.isRunning()) {
                        flags[idx + 1] = false;
                    }
                    actionCode = 6;
                    if (idx == 0 && timer3 == -1) {
                        updateCar();
                        timer3 = 0;
                    }
                }
            }
            counters2[0]++;
            // Finishing depends on the last object, counters2[3]. Odd sides also wait for timer3
            // to pass 10.
            if ((side == 0
                    && sprites[0].x - 55 - counters2[3] * 50 < -game.getPlayArea().x)
                    || (side == 1
                    && sprites[0].x - 55 - counters2[3] * 50 <= sprites[1].x
                    && timer3 > 10)
                    || (side == 2
                    && sprites[1].x + (-55 - counters2[3] * 50) * scale > -game.getPlayArea().x * scale)
                    || (side == 3
                    && sprites[1].x + (-55 - counters2[3] * 50) * scale >= sprites[0].x
                    && timer3 > 10)) {
                updateTurn();
                if (side % 2 == 1) {
                    // Odd sides reset timer3 to -1 so that the next pass can fire updateCar again.
                    sprites[spriteIdx].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    actionCode = -1;
                    timer3 = -1;
                }
            }
        } else if (side % 2 == 0) {
            updateWeaponState(1);
        } else {
            flags[0] = !paused;
        }
    }

}
