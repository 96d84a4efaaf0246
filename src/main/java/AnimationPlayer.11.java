/*
 * Plays attack animations one frame per call. Each render method draws the shared scene layers,
 * overlays its own effect frames chosen by counters2, draws damage numbers on top, then advances
 * counters and sprite positions. While flags[0] is clear a method only waits, either calling
 * updateWeaponState or copying !paused into flags[0]. Even side values end the run as soon as the
 * effect passes the play area. Odd values first trigger computeDamage and then also wait for
 * timer2 to exceed 10. On exit each method calls updateTurn and, for odd sides, parks the moving
 * sprite out of view.
 */
import javax.microedition.lcdui.Image;

public class AnimationPlayer {

    GameCanvas game;

    /**
     * Below 2, renderLevel moves sprites[0], otherwise sprites[1]; even values leave once the
     * effect is out of range, odd values also run the hit step and wait on timer2.
     */
    int side, mode;
    /**
     * counters2[0] is the current frame in every method; renderLevel uses counters2[1] as a
     * segment count, and renderTriple runs counters2[0..2] as three staggered projectiles.
     */
    int[] counters2 = new int[20];

    int[] animParam = new int[3];

    int remaining;
    int index;

    int phase;

    boolean paused;
    int timer;
    /**
     * Zeroed when the hit fires; the odd-side exit waits until it exceeds 10, and none of these
     * methods advance it.
     */
    int timer2;

    /**
     * -1 means the current pass has not hit yet; a hit sets it to 6, and the -1 test limits
     * computeDamage to one call per pass everywhere except renderTriple.
     */
    int actionCode;

    /**
     * flags[0] gates the animation: while false the methods run only their waiting branch.
     */
    boolean[] flags = new boolean[9];

    /**
     * renderTrack, renderPair, renderTicker and renderTriple move sprites[1] and fire the hit when
     * their effect passes sprites[0].x.
     */
    GridPos[] sprites = new GridPos[2];
    /**
     * The side 2 and 3 paths re-pin these each frame at fixed offsets from sprites[1].
     */
    GridPos[] enemySprites = new GridPos[2];
    int[] counters = new int[7];
    boolean[] cursorSet = new boolean[2];
    int[] laneState = new int[2];

    // Sprite images
    Image[] images = new Image[34];
    /**
     * Passed to every draw in renderLevel and renderTrack, and multiplies renderLevel's pixel
     * offsets; renderTicker and renderTriple pass 1 or -1 instead.
     */
    int scale;

    int amount;

    int[] pattern = { 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0 };

    /**
     * Draws a charge, then a row of repeated segments running left from sprites[idx], with segment
     * width depending on the frame.
     */
    void renderLevel() {
        int idx = 0;
        if (side < 2) idx = 0; else idx = 1;

        drawUnitFlash();
        drawUnits();
        drawAttacks(1);

        if (flags[0]) {
            // Frames 0 to 8 show the charge image whose index equals the frame.
            if (counters2[0] < 9) ByteUtil.drawImage(sprites[idx].x-45*scale, game.getViewCenter().y + 9, images[counters2[0]], 100, scale, 3);
            if (6 <= counters2[0] && counters2[0] < 10) {
                // Frames 6 to 9 draw a head piece plus counters2[1] slices 29 px wide stepping
                // left; frame 10 uses 16 px pieces and frame 11 whole images 66 px apart.
                ByteUtil.drawRegion(sprites[idx].x+-68*scale, game.getViewCenter().y + 9, 46, 18, images[9], 75, 0, 100, scale, 3);
                for (int i = 0; i < counters2[1]; ++i) {
                    ByteUtil.drawRegion(sprites[idx].x+(-105-i*29)*scale, game.getViewCenter().y + 9, 29, 18, images[9], 46, 0, 100, scale, 3);
                }
            } else if (counters2[0] == 10) {
                ByteUtil.drawRegion(sprites[idx].x+-51*scale, game.getViewCenter().y + 9, 12, 6, images[10], 28, 0, 100, scale, 3);
                for (int i = 0; i < counters2[1]; ++i) {
                    ByteUtil.drawRegion(sprites[idx].x+(-65-i*16)*scale, game.getViewCenter().y + 9, 16, 6, images[10], 12, 0, 100, scale, 3);
                }
            } else if (counters2[0] == 11) {
                for (int i = 0; i < counters2[1]; ++i) {
                    ByteUtil.drawImage(sprites[idx].x+(-78-i*66)*scale, game.getViewCenter().y + 9, images[11], 100, scale, 3);
                }
            }
        }

        drawDamageNumbers();

        if (flags[0]) {
            if (side%2==0 && counters2[0] == 1) applyDecay();
            if (6 <= counters2[0] && counters2[0] < 9) {
                // Frames 6 to 8 push the mover and enemySprites[1] right by 2*scale each.
                sprites[idx].x += 2*scale;
                enemySprites[1].x += 2*scale;
            }

            if (counters2[0] == 5) {
                // Counts are computed one frame before use because the counter is incremented
                // below. Example: x = 200, scale 1 gives (200-105)/29+3 = 6 slices; for side 2 or
                // 3 with play width 240, 240/29+2 = 10 more are added.
                counters2[1] = (sprites[idx].x - 45 - 60)*scale/29 + 3;
                if (side >= 2) {
                    counters2[1] += game.getPlayArea().x/29 + 2;
                }
            } else if (counters2[0] == 9) {
                counters2[1] = (sprites[idx].x - 45 - 20)*scale/16 + 3;
                if (side >= 2) {
                    counters2[1] += game.getPlayArea().x/16 + 2;
                }
            } else if (counters2[0] == 10) {
                counters2[1] = (sprites[idx].x - 45 - 33)*scale/66 + 3;
                if (side >= 2) {
                    counters2[1] += game.getPlayArea().x/66 + 2;
                }
            }

            // Odd sides hit on frame 6, once per pass.
            if (side%2 == 1 && counters2[0] == 6 && actionCode == -1) {
                actionCode = 6; timer2 = 0;
                computeDamage();
            }

            ++counters2[0];
            // Even sides leave when the counter passes 12; odd sides keep counting, drawing no
            // segments, until timer2 exceeds 10.
            if ((side%2 == 0) || (side%2 == 1 && timer2 > 10)) {
                if (counters2[0] > 12) {
                    updateTurn();
                    if (side%2 == 1) {
                        sprites[idx].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        // Re-arms the hit for the next pass.
                        actionCode = -1;
                    }
                }
            }
        } else {
            // Even sides call updateWeaponState(1); odd sides start as soon as paused is false.
            if (side%2 == 0) updateWeaponState(1); else flags[0] = !paused;
        }
    }

    /**
     * Moves a head along a fixed curve and then straight right, with sparks and a growing trail,
     * while sprites[1] recoils and returns.
     */
    void renderTrack() {
        // bx holds 12 (x, y) offsets from sprites[1] for the head on frames 1 to 12; the last is
        // where the straight run starts.
        int[] bx = {29,-8, 53,-20, 49,-38, 31,-50, 13,-55, -9,-55, -22,-43, -16,-25, 2,-15, 26,0, 61,2, 117,-6};
        // For frames 2 to 12, ag gives the spark count and agIdx its start in f, each agIdx entry
        // being the previous one plus its ag count; frames holds each spark point's image index.
        int[] ag = {3, 6, 5, 7, 7, 6, 7, 8, 0, 7, 8};
        int[] agIdx = {0, 3, 9, 14, 21, 28, 34, 41, 49, 49, 56};

        int[] fx = {26,-6, 36,-6, 46,-6, 24,0, 32,6, 40,3, 43,-3, 45,-10, 47,-17, 26,-6, 36,-12, 40,-20, 42,-28, 42,-35, 26,-10, 34,-16, 40,-24, 44,-32, 47,-43, 39,-50, 24,-12, 28,-21, 31,-31, 32,-41, 26,-48, 19,-54, 10,-55, 22,-14, 24,-24, 22,-34, 13,-40, 6,-43, -2,-43, 23,-10, 25,-17, 24,-24, 20,-28, 15,-30, 9,-28, 3,-26, 17,-9, 21,-13, 25,-17, 25,-23, 21,-27, 16,-30, 11,-27, 7,-24, 20,-2, 23,2, 27,4, 32,6, 37,8, 42,6, 46,4, 27,0, 37,5, 47,9, 57,9, 67,6, 77,3, 87,-2, 97,-6};

        int[] frames = {1,1,1,1,1,1,2,2,2,1,2,2,2,2,1,2,2,2,2,1,1,2,2,2,2,1,1,1,2,2,2,1,1,
                1,2,2,2,1,1,1,1,1,1,2,2,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};

        GridPos[] b = new GridPos[12];
        GridPos[] f = new GridPos[64];
        for (int i = 0; i < 12; ++i) {
            b[i] = new GridPos(bx[2*i], bx[2*i+1]);
        }
        for (int i = 0; i < 63; ++i) {
            f[i] = new GridPos(fx[2*i], fx[2*i+1]);
        }
        // The loop fills f[0..62]; frame 12's run of agIdx[10] = 56 plus 8 points reaches this
        // last slot, built with the no-argument constructor.
        f[63] = new GridPos();

        drawUnitFlash();
        drawUnits();
        drawAttacks(0);

        if (flags[0]) {
            if (counters2[0] >= 1) ByteUtil.drawImage(sprites[1].x+16, sprites[1].y-6, images[1], 100, scale, 3);
            if (2 <= counters2[0] && counters2[0] <= 12) {
                // Example: frame 4 draws ag[2] = 5 points from agIdx[2] = 9, so f[9] to f[13] with
                // images[frames[9]] to images[frames[13]].
                for (int i = 0; i < ag[counters2[0] - 2]; ++i) {
                    ByteUtil.drawImage(sprites[1].x + f[agIdx[counters2[0] - 2] + i].x, sprites[1].y + f[agIdx[counters2[0] - 2] + i].y, images[frames[agIdx[counters2[0] - 2] + i]], 100, scale, 3);
                }
            }
            if (counters2[0] >= 13) {
                // After the curve the head runs 50 px per frame from b[11].x = 117; at frame 13,
                // 167/12 = 13, so tiles 1 to 12 are laid 12 px apart from sprites[1].x + 16.
                int idx = (b[11].x + (counters2[0]-12)*50) / 12;
                for (int i = 1; i < idx; ++i) ByteUtil.drawImage(sprites[1].x+16+i*12, sprites[1].y-6, images[1], 100, scale, 3);
            }
            if (0 < counters2[0] && counters2[0] < 13) ByteUtil.drawImage(sprites[1].x + b[counters2[0] - 1].x, sprites[1].y + b[counters2[0] - 1].y, images[0], 100, scale, 3);
            else if (counters2[0] >= 13) ByteUtil.drawImage(sprites[1].x + b[11].x + (counters2[0]-12)*50, sprites[1].y + b[11].y, images[0], 100, scale, 3);
            // Frames 1 to 6 also draw images[3] to images[8] on the mover itself.
            if (0 < counters2[0] && counters2[0] < 7) ByteUtil.drawImage(sprites[1].x, sprites[1].y, images[counters2[0]+2], 100, scale, 3);

            if (counters2[0] == 11) ByteUtil.drawImage(sprites[1].x + b[10].x+18, sprites[1].y + b[10].y, images[9], 100, scale, 3);
            else if (counters2[0] == 12) {
                ByteUtil.drawImage(sprites[1].x + b[11].x+6, sprites[1].y + b[11].y-18, images[10], 100, scale, 3);
                ByteUtil.drawImage(sprites[1].x + b[11].x+6, sprites[1].y + b[11].y+18, images[11], 100, scale, 3);
            } else if (counters2[0] >= 13) {
                if (counters2[0]%2 == 1) {
                    ByteUtil.drawImage(sprites[1].x + b[11].x+(counters2[0]-12)*50, sprites[1].y + b[11].y-18, images[12], 100, scale, 3);
                    ByteUtil.drawImage(sprites[1].x + b[11].x+(counters2[0]-12)*50, sprites[1].y + b[11].y+18, images[13], 100, scale, 3);
                } else {
                    ByteUtil.drawImage(sprites[1].x + b[11].x+(counters2[0]-12)*50, sprites[1].y + b[11].y-18, images[10], 100, scale, 3);
                    ByteUtil.drawImage(sprites[1].x + b[11].x+(counters2[0]-12)*50, sprites[1].y + b[11].y+18, images[11], 100, scale, 3);
                }
            }
        }

        drawDamageNumbers();

        if (flags[0]) {
            // Side 2 applies decay on the first running frame.
            if (side == 2 && counters2[0] == 0) applyDecay();

            // Per-frame steps sum to zero on both axes (x: -15, -5, -10, +10, +5, +10, +5; y: -9,
            // +3, +3, +6, +3, -6), so sprites[1] is back at its start after frame 11.
            if (counters2[0] == 2 || counters2[0] == 3 || counters2[0] == 4) {
                sprites[1].x -= 5;
                sprites[1].y -= 3;
            } else if (counters2[0] == 5) {
                 sprites[1].x -= 5;
                 sprites[1].y += 3;
            } else if (counters2[0] == 6) {
                sprites[1].x -= 10;
                sprites[1].y += 3;
            } else if (counters2[0] == 7) {
                    sprites[1].x += 10;
                sprites[1].y += 6;
            } else if (counters2[0] == 8) {
                sprites[1].x += 5;
                sprites[1].y += 3;
            } else if (counters2[0] == 9 || counters2[0] == 10) {
                sprites[1].x += 5;
                sprites[1].y -= 3;
            } else if (counters2[0] == 11) sprites[1].x += 5;

            if (counters2[0] == 1) cursorSet[1] = false;

            if (side == 3 && sprites[1].x + b[11].x + (counters2[0]-12)*50 >= sprites[0].x && actionCode == -1) {
                actionCode = 6; timer2 = 0;
                computeDamage();
            }

            ++counters2[0];
            if ((side == 2) || (side == 3 && timer2 > 10)) {
                // The run ends once the head is more than 100 px past the play width.
                if (sprites[1].x + b[11].x + (counters2[0]-12)*50 > game.getPlayArea().x + 100) {
                    updateTurn();
                    if (side%2 == 1) {
                        sprites[1].x = -100;
                        // Resetting the frame to 12 makes the head offset term zero.
                        counters2[0] = 12;
                        actionCode = -1;
                    }
                    // Returning skips the enemySprites[1] pinning below for this frame.
                    return;
                }
            }
        } else {
            updateWeaponState(1);
        }

        if (side == 2 || side == 3) {
            enemySprites[1].x = sprites[1].x - 21;
            enemySprites[1].y = sprites[1].y + 3;
        }
    }

    /**
     * Two projectiles flicker in place for six frames, then fly right while weaving in mirror
     * image.
     */
    void renderPair() {
        drawUnitFlash();
        drawUnits();
        drawAttacks(0);

        if (flags[0]) {
            if (counters2[0] < 6) {
                if (counters2[0]%2 == 0) ByteUtil.drawImage(enemySprites[0].x, enemySprites[0].y, images[0], 100, scale, 3);
                else ByteUtil.drawImage(enemySprites[0].x, enemySprites[0].y, images[1], 100, scale, 3);

                // drawUnits runs again between the two, so the first is layered beneath what it
                // paints and the second above.
                drawUnits();

                if (counters2[0]%2 == 0) ByteUtil.drawImage(enemySprites[1].x, enemySprites[1].y, images[0], 100, scale, 3);
                else ByteUtil.drawImage(enemySprites[1].x, enemySprites[1].y, images[1], 100, scale, 3);
            } else if (counters2[0]%6 < 3) {
                // From frame 6 both move 20 px per frame past frame 5; over each 6-frame cycle
                // enemySprites[0] sits at y offsets -10, -20, -30, +20, +10, 0 and enemySprites[1]
                // at the negated values.
                if (counters2[0]%2 == 0) ByteUtil.drawImage(enemySprites[0].x + (counters2[0]-5)*20, enemySprites[0].y - (counters2[0]%6 + 1)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(enemySprites[0].x + (counters2[0]-5)*20, enemySprites[0].y - (counters2[0]%6 + 1)*10, images[1], 100, scale, 3);
                if (counters2[0]%2 == 0) ByteUtil.drawImage(enemySprites[1].x + (counters2[0]-5)*20, enemySprites[1].y + (counters2[0]%6 + 1)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(enemySprites[1].x + (counters2[0]-5)*20, enemySprites[1].y + (counters2[0]%6 + 1)*10, images[1], 100, scale, 3);
            } else {
                if (counters2[0]%2 == 0) ByteUtil.drawImage(enemySprites[0].x + (counters2[0]-5)*20, enemySprites[0].y + (5 - counters2[0]%6)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(enemySprites[0].x + (counters2[0]-5)*20, enemySprites[0].y + (5 - counters2[0]%6)*10, images[1], 100, scale, 3);
                if (counters2[0]%2 == 0) ByteUtil.drawImage(enemySprites[1].x + (counters2[0]-5)*20, enemySprites[1].y - (5 - counters2[0]%6)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(enemySprites[1].x + (counters2[0]-5)*20, enemySprites[1].y - (5 - counters2[0]%6)*10, images[1], 100, scale, 3);
            }
        }

        drawDamageNumbers();

        if (flags[0]) {
            // Advanced before the checks, so side 2 decays when it becomes 1, and the positions
            // tested are one frame ahead of those drawn.
            ++counters2[0];

            if (side == 2 && counters2[0] == 1) applyDecay();
            if (side == 3 && enemySprites[1].x + (counters2[0]-5)*20 > sprites[0].x && actionCode == -1) {
                actionCode = 6; timer2 = 0;
                computeDamage();
            }
            if ((side == 2) || (side == 3 && timer2 > 10)) {
                if (enemySprites[1].x + (counters2[0]-5)*20 > game.getPlayArea().x + 100) {
                    updateTurn();
                    if (side%2 == 1) {
                        sprites[1].x = -100;
                        // Odd sides park sprites[1] at -100 and set counters2[1] to -1.
                        counters2[1] = -1;
                    }
                    return;
                }
            }
        } else {
            updateWeaponState(2);
        }

        // Pins one projectile 9 px right and 1 down of sprites[1], the other 10 px left and 5
        // down.
        if (side == 2 || side == 3)
        {
            enemySprites[0].x = sprites[1].x + 9;
            enemySprites[0].y = sprites[1].y + 1;
            enemySprites[1].x = sprites[1].x - 10;
            enemySprites[1].y = sprites[1].y + 5;
        }
    }

    /**
     * Bobs sprites[1] and, after frame 6, slides it 50 px right per frame while the overlay loops;
     * all draws use scale 1.
     */
    void renderTicker() {
        drawUnitFlash();
        drawUnits();
        drawAttacks(0);

        if (flags[0]) {
            if (counters2[0]%2 == 0) {
                ByteUtil.drawImage(enemySprites[1].x + 20, enemySprites[1].y + 1, images[1], 100, 1, 3);
                ByteUtil.drawImage(enemySprites[1].x - 2, enemySprites[1].y + 7, images[0], 100, 1, 3);
            } else {
                ByteUtil.drawImage(enemySprites[1].x + 20, enemySprites[1].y + 1, images[2], 100, 1, 3);
            }

            // Frames 1 and 2 use images[3] and images[4], frames 3 to 6 images[5] to images[8],
            // later frames images[counter-2].
            if (counters2[0] == 1) ByteUtil.drawImage(enemySprites[1].x + 20, enemySprites[1].y + 1, images[3], 100, 1, 3);
            else if (counters2[0] == 2) ByteUtil.drawImage(enemySprites[1].x + 20, enemySprites[1].y + 1, images[4], 100, 1, 3);
            else if (2 < counters2[0] && counters2[0] <= 6) ByteUtil.drawImage(enemySprites[1].x + 20, enemySprites[1].y + 1, images[counters2[0]+2], 100, 1, 3);
            else if (counters2[0] > 6) ByteUtil.drawImage(enemySprites[1].x + 20, enemySprites[1].y + 1, images[counters2[0]-2], 100, 1, 3);
        }

        drawDamageNumbers();

        if (flags[0]) {
            if (side == 2 && counters2[0] == 1) applyDecay();

            // Drawing precedes this clamp, so after frame 7 the drawn frame cycles 8, 9, 10, 11,
            // 8, ..., repeating images[6] to images[9].
            if (counters2[0] > 10) counters2[0] = 7;
            if (counters2[0] > 6) sprites[1].x += 50;
            // y alternates -2 and +2 so the ticker bobs in place.
            if (counters2[0]%2 == 0) sprites[1].y -= 2;
            else sprites[1].y += 2;

            if (side == 3 && sprites[1].x > sprites[0].x && actionCode == -1) {
                actionCode = 6; timer2 = 0;
                computeDamage();
            }

            ++counters2[0];
            if ((side == 2) || (side == 3 && timer2 > 10)) {
                if (sprites[1].x > game.getPlayArea().x + 100) {
                    updateTurn();
                    if (side == 3) {
                        sprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        enemySprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        actionCode = -1;
                    }
                    return;
                }
            }
        } else {
            updateWeaponState(1);
        }

        if (side == 2 || side == 3)
        {
            // Sides 2 and 3 keep enemySprites[1] 13 px right and 9 px below sprites[1].
            enemySprites[1].x = sprites[1].x + 13;
            enemySprites[1].y = sprites[1].y + 9;
        }
    }

    /**
     * Fires three projectiles along one row, each advancing 50 px per frame and trailing the one
     * before by 4 frames.
     */
    void renderTriple() {
        drawUnitFlash();
        drawUnits();
        drawAttacks(0);

        if (flags[0]) {
            for (int i = 0; i < 3; ++i) {
                if (counters2[i] > 0) {
                    ByteUtil.drawImage(sprites[1].x + (counters2[i] - 1) * 50, sprites[1].y, images[0], 100, 1, 3);
                }

                // Frame 1 draws a 21x9 region from x = 21 of images[1] at the muzzle.
                if (counters2[i] == 1) ByteUtil.drawRegion(sprites[1].x, sprites[1].y, 21, 9, images[1], 21, 0, 100, 1, 3);

                // Frame 2 shows images[2]; later frames alternate the wing pairs images[3]/[4] at
                // 17 px and images[5]/[6] at 15 px above and below.
                if (counters2[i] == 2) ByteUtil.drawImage(sprites[1].x + (counters2[i]-1)*50, sprites[1].y, images[2], 100, -1, 3);
                else if (counters2[i] > 2 && counters2[i]%2 == 1) {
                    ByteUtil.drawImage(sprites[1].x + (counters2[i]-1)*50, sprites[1].y - 17, images[3], 100, -1, 3);
                    ByteUtil.drawImage(sprites[1].x + (counters2[i]-1)*50, sprites[1].y + 17, images[4], 100, -1, 3);
                } else if (counters2[i] > 2 && counters2[i]%2 == 0) {
                    ByteUtil.drawImage(sprites[1].x + (counters2[i]-1)*50, sprites[1].y - 15, images[5], 100, -1, 3);
                    ByteUtil.drawImage(sprites[1].x + (counters2[i]-1)*50, sprites[1].y + 15, images[6], 100, -1, 3);
                }
            }
        }

        drawDamageNumbers();

        if (flags[0]) {
            for (int i = 0; i < 3; ++i) {

                if (side == 2 && i == 0 && counters2[0] == 0) applyDecay();

                // True when the projectile crossed sprites[0].x during its last 50 px step, which
                // holds on at most one frame each; only the third zeroes timer2 and calls
                // computeDamage.
                if (side == 3 && sprites[1].x + (counters2[i]-1)*50 > sprites[0].x && sprites[1].x + (counters2[i]-2)*50 < sprites[0].x) {
                    actionCode = 6;
                    if (i == 2) {
                        timer2 = 0;
                        computeDamage();
                    }
                }

                // A later counter moves only when it is 5 below the preceding counter's
                // just-advanced value. From 0, 0, 0, counters2[1] starts on frame 5 and
                // counters2[2] on frame 9, then they stay 4 frames, 200 px, apart.
                if (i == 0 || (i > 0 && counters2[i] == counters2[i-1] - 5)) ++counters2[i];
            }

            if ((side == 2) || (side == 3 && timer2 > 10)) {
                // The pass ends when the third projectile is 100 px past the play width.
                if (sprites[1].x + (counters2[2]-1)*50 > game.getPlayArea().x + 100) {
                    updateTurn();
                    if (side%2 == 1) {
                        sprites[1].x = -100;
                        actionCode = -1;
                    }
                }
            }
        } else {
            // While idle this only waits for paused to clear.
            flags[0] = !paused;
        }
    }
}
