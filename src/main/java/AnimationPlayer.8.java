/*
 * Plays four scripted attack sequences, one frame per call: each draws the shared layers
 * (drawUnitFlash, drawUnits, drawAttackAnimation), then its own images, then drawDamageNumbers on
 * top, and only after that advances its state in counters2. The parity of side sets the role: even
 * sides call applyDecay on the opening frame, while odd sides fire computeDamage once, guarded by
 * actionCode going from -1 to 6, and loop back by resetting sprite positions after timer2 exceeds
 * 10. Every sequence hands over through updateTurn when it ends. Positions are relative to
 * game.getViewCenter(), and game.getPlayArea().x sets the travel limits and restart points.
 */
import javax.microedition.lcdui.Image;

/**
 * Scripted sprite animations. Each sequence method draws one frame and then
 * advances its step counters in {@link #counters2}; {@link #paused} skips both
 * the sprite drawing and the stepping.
 */
public class AnimationPlayer {
    /**
     * Indexed by the side selector each sequence computes: side values below 2 use entry 0 and the
     * others entry 1. Some lines read or write entry 0 directly regardless of side, such as the y
     * bob in renderStage and updateScene.
     */
    GridPos[] sprites = new GridPos[2];
    /**
     * Only entry 1 is touched here: its x is reset to the restart position together with the
     * active sprite when an odd side loops a sequence.
     */
    GridPos[] enemySprites = new GridPos[2];
    /**
     * Multiplier on most pixel offsets, also passed to ByteUtil.drawFrame. In renderStage phase 2
     * the expression (scale + 1) % 2 turns 1 into 0 and 0 into 1.
     */
    int scale;
    /**
     * Per-sequence switches: updateLanes uses entries 0 to 2 as item-active flags, and updateScene
     * uses entry 0 to suppress the background flash during its phase 1.
     */
    boolean[] flags = new boolean[9];
    int phase;
    int baseX;
    /**
     * updateScene checks for the value 14 to deepen the row offset, giving counters2[7] values of
     * -6/-8 instead of -2/-4.
     */
    int level2;
    /**
     * -1 arms the one-shot damage trigger. Sequences set it to 6 when they call computeDamage and
     * put it back to -1 only when an odd side restarts, so damage fires once per pass.
     */
    int actionCode;
    int[] counters = new int[7];
    /**
     * Layout depends on the sequence. renderStage and updateScene use [0] phase, [1] frame and [2]
     * tick, with [3] as the horizontal travel in renderStage. updateLanes keeps three items in
     * [1..3] frame, [4..6] x and [7..9] y, plus an extra frame in [10]. updateCar uses [0] image,
     * [1] tick and [2] x offset.
     */
    int[] counters2 = new int[20];
    /**
     * Slots are looked up by computed index, such as 15 + counters2[1] or 11 + counters2[10]; each
     * sequence reads slot numbers in its own way.
     */
    Image[] images = new Image[34];
    int[] pattern = {0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0};
    /**
     * Even values call applyDecay at the start of a sequence; odd values fire computeDamage and
     * loop back after timer2 passes 10. Values below 2 select sprites[0], and updateLanes and
     * updateCar also test the exact values 0, 1 and 3.
     */
    int side;
    GameCanvas game;
    /**
     * updateLanes ignores this for its own drawing and only skips its stepping.
     */
    boolean paused;
    int[] offsets = new int[3];
    int[][] offsetTable = {{-155, -66, -107, -56, -57, -40, -15, -30, 30, -15, 68, 33, 94, 83, 150, 140},
                           {-155, 66, -107, 56, -57, 40, -15, 30, 30, 15, 68, -33, 94, -83, 150, -140}};
    int timer;
    /**
     * Zeroed whenever damage is triggered, and odd sides hold the end of a sequence until it
     * exceeds 10. These methods only ever zero it.
     */
    int timer2;
    int timer3;

    /**
     * Draws one of four frames, images[0] to images[3], right of the view center. Each frame has
     * its own x offset (43, 42, 40 or 36 times scale) and y offset so the art lines up as it
     * changes; any other value draws nothing.
     */
    void drawSign(int sign) {
        switch (sign) {
            case 0:
                ByteUtil.drawFrame(game.getViewCenter().x + 43 * scale, game.getViewCenter().y + 1, images[0], 100, scale, 3);
                return;
            case 1:
                ByteUtil.drawFrame(game.getViewCenter().x + 42 * scale, game.getViewCenter().y, images[1], 100, scale, 3);
                return;
            case 2:
                ByteUtil.drawFrame(game.getViewCenter().x + 40 * scale, game.getViewCenter().y, images[2], 100, scale, 3);
                return;
            case 3:
                ByteUtil.drawFrame(game.getViewCenter().x + 36 * scale, game.getViewCenter().y - 3, images[3], 100, scale, 3);
                return;
            default:
                return;
        }
    }

    /**
     * Four phases. Phase 0 bobs the sprite while cycling drawSign frames for 12 ticks. Phase 1
     * slides the sprite and a trailing row of images right by 2*scale per tick. Phase 2 adds one
     * scale step, and phase 3 waits for tick 10 before updateTurn. Drawing happens before any
     * state change, so each frame shows the state left by the previous call.
     */
    void renderStage() {
        int IsMyside;
        // Sides 0 and 1 move sprites[0]; sides 2 and 3 move sprites[1].
        if (this.side < 2) {
            IsMyside = 0;
        } else {
            IsMyside = 1;
        }
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);
        // Every image in phases 1 and 2 is placed at the view center plus counters2[3], which
        // grows with the sprite's x, so the row travels with the sprite.
        if (!this.paused) {
            switch (this.counters2[0]) {
                case 0:
                    drawSign(this.counters2[1]);
                    break;
                case 1:
                    // counters2[1] cycles 0, 1, 2 in phase 1, choosing among three image rows laid
                    // out leftward in steps of roughly 50*scale.
                    switch (this.counters2[1]) {
                        case 0:
                            // scale2 is 1 when scale is 1 and 10 for any other value; it replaces
                            // scale only in the drawFrameAlpha calls.
                            int scale2 = this.scale == 1 ? 1 : 10;
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) + (this.scale * 21), this.game.getViewCenter().y - 1, this.images[18], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 10), this.game.getViewCenter().y - 8, this.images[4], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 59), this.game.getViewCenter().y - 20, this.images[5], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 109), this.game.getViewCenter().y - 12, this.images[6], 100, this.scale, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -159), this.game.getViewCenter().y - 33, this.images[6], 100, scale2, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -209), this.game.getViewCenter().y - 26, this.images[5], 100, scale2, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -268), this.game.getViewCenter().y - 38, this.images[4], 100, scale2, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 336), this.game.getViewCenter().y - 49, this.images[4], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 386), this.game.getViewCenter().y - 59, this.images[5], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 436), this.game.getViewCenter().y - 51, this.images[6], 100, this.scale, 3);
                            break;
                        case 1:
                            int scale3 = this.scale == 1 ? 1 : 10;
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) + (this.scale * 30), this.game.getViewCenter().y - 9, this.images[19], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 11), this.game.getViewCenter().y - 5, this.images[8], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 70), this.game.getViewCenter().y - 13, this.images[9], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 120), this.game.getViewCenter().y - 19, this.images[10], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 170), this.game.getViewCenter().y - 14, this.images[11], 100, this.scale, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -220), this.game.getViewCenter().y + 7, this.images[11], 100, scale3, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -270), this.game.getViewCenter().y + 12, this.images[10], 100, scale3, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -320), this.game.getViewCenter().y + 8, this.images[9], 100, scale3, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -379), this.game.getViewCenter().y + 4, this.images[8], 100, scale3, 3);
                            break;
                        case 2:
                            int scale4 = this.scale == 1 ? 1 : 10;
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) + (this.scale * 36), this.game.getViewCenter().y + 5, this.images[20], 100, 1, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 9), this.game.getViewCenter().y + 4, this.images[12], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 68), this.game.getViewCenter().y + 3, this.images[13], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 118), this.game.getViewCenter().y + 1, this.images[14], 100, this.scale, 3);
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 168), this.game.getViewCenter().y + 5, this.images[15], 100, this.scale, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -218), this.game.getViewCenter().y + 7, this.images[15], 100, scale4, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -268), this.game.getViewCenter().y + 11, this.images[14], 100, scale4, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -318), this.game.getViewCenter().y + 10, this.images[13], 100, scale4, 3);
                            ByteUtil.drawFrameAlpha(this.counters2[3] + this.game.getViewCenter().x + (this.scale * -377), this.game.getViewCenter().y + 7, this.images[12], 100, scale4, 3);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) + (this.scale * 24), this.game.getViewCenter().y + 7, this.images[21], 100, this.scale, 3);
                    ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 30), this.game.getViewCenter().y + 3, this.images[16], 100, this.scale, 3);
                    ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 132), this.game.getViewCenter().y + 3, this.images[17], 100, this.scale, 3);
                    // (scale + 1) % 2 gives 0 for scale 1 and 1 for scale 0, so the last three
                    // images get the opposite value from the first three.
                    ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 228), this.game.getViewCenter().y + 3, this.images[17], 100, (this.scale + 1) % 2, 3);
                    ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 330), this.game.getViewCenter().y + 3, this.images[16], 100, (this.scale + 1) % 2, 3);
                    ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) - (this.scale * 432), this.game.getViewCenter().y + 3, this.images[17], 100, (this.scale + 1) % 2, 3);
                    break;
                default:
                    break;
            }
        }
        // Drawn after the sequence images so the numbers stay on top.
        drawDamageNumbers();
        if (!this.paused) {
            switch (this.counters2[0]) {
                case 0:
                    // applyDecay runs only for even sides, and only on tick 1 of phase 0.
                    if (this.side % 2 == 0 && this.counters2[2] == 1) {
                        applyDecay();
                    }
                    // The new y is built from sprites[0].y each tick, one pixel less on odd ticks
                    // and one more on even ticks. For sprites[0] this makes it alternate between
                    // two values; for sprites[1] it follows sprites[0] one pixel off.
                    this.sprites[IsMyside].y = (this.counters2[2] & 1) == 1 ? this.sprites[0].y - 1 : this.sprites[0].y + 1;
                    // Sign frames cycle 0 to 3, matching the four cases of drawSign.
                    this.counters2[1] = this.counters2[1] < 3 ? this.counters2[1] + 1 : 0;
                    // Checked before the tick increment at the end of the method. After this reset
                    // to 0, that increment makes phase 1 start at tick 1.
                    if (this.counters2[2] == 12) {
                        this.counters2[0]++;
                        this.counters2[2] = 0;
                        this.counters2[1] = 0;
                        this.baseX = 4;
                    }
                    break;
                case 1:
                    // When phase 1 is entered from phase 0 it starts at tick 1, so this fires on
                    // its first frame; the actionCode check limits it to once.
                    if (this.side % 2 == 1 && this.counters2[2] == 1 && this.actionCode == -1) {
                        this.actionCode = 6;
                        this.timer2 = 0;
                        computeDamage();
                    }
                    // The sprite and counters2[3] move together so the drawn row stays attached.
                    // Over ticks 1 to 18 that is 18 steps, or 36*scale pixels.
                    this.sprites[IsMyside].x += this.scale * 2;
                    int[] iArr2 = this.counters2;
                    iArr2[3] = iArr2[3] + (this.scale * 2);
                    this.counters2[1] = this.counters2[1] < 2 ? this.counters2[1] + 1 : 0;
                    if (this.counters2[2] == 18) {
                        this.counters2[0]++;
                        this.counters2[2] = 0;
                        this.counters2[1] = 0;
                    }
                    break;
                case 2:
                    // One extra scale step, then phase 3 starts; the tick reset to 0 becomes 1
                    // after the shared increment.
                    this.sprites[IsMyside].x += 1 * this.scale;
                    int[] iArr5 = this.counters2;
                    iArr5[3] = iArr5[3] + (1 * this.scale);
                    this.counters2[2] = 0;
                    this.counters2[0]++;
                    break;
                case 3:
                    // Even sides end on tick 10. Odd sides also need timer2 above 10 on that same
                    // tick; otherwise the tick keeps counting and must wrap past 100 to reach 10
                    // again.
                    if (this.counters2[2] == 10 && (this.side % 2 == 0 || (this.side % 2 == 1 && this.timer2 > 10))) {
                        updateTurn();
                        // Odd sides loop: the sprite, enemySprites[1] and the travel offset jump
                        // to the play-area width times scale from the view center, the sequence
                        // restarts at phase 1, and actionCode is re-armed.
                        if (this.side % 2 == 1) {
                            this.sprites[IsMyside].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                            this.enemySprites[1].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                            this.counters2[0] = 1;
                            this.counters2[3] = this.game.getPlayArea().x * this.scale;
                            this.actionCode = -1;
                        }
                        // Returning skips the tick increment below, so counters2[2] keeps its
                        // value into the next call.
                        return;
                    }
                    break;
                default:
                    break;
            }
            // The tick wraps from 100 to 0.
            this.counters2[2] = this.counters2[2] < 100 ? this.counters2[2] + 1 : 0;
        }
    }

    /**
     * Three staggered items. Phase 0 plays an eight-frame intro per item through drawLaneItem,
     * each item starting when the one before it reaches frame 3. Phase 1 slides active items left
     * by 30 per tick and, for side 1, triggers damage as they pass sprites[1]. Phase 2 ends the
     * pass with updateTurn.
     */
    void updateLanes() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);
        // Unlike the other sequences, this drawing is not gated by paused.
        switch (this.counters2[0]) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    if (this.flags[i]) {
                        drawLaneItem(this.counters2[i + 1], this.counters2[i + 4], this.counters2[i + 7]);
                    }
                }
                // Once item 0 reaches frame 3, an extra image cycles through images[11] to
                // images[13] via counters2[10].
                if (this.counters2[1] >= 3) {
                    ByteUtil.drawFrame(this.game.getViewCenter().x + 21, this.game.getViewCenter().y + 2, this.images[11 + this.counters2[10]], 100, 1, 3);
                    break;
                }
                break;
            case 1:
                for (int i2 = 0; i2 < 3; i2++) {
                    if (this.flags[i2]) {
                        // In phase 1 the item's frame counter indexes images directly, so only
                        // images[0] to images[2] appear.
                        ByteUtil.drawFrame(this.counters2[4 + i2] + this.game.getViewCenter().x + 5, this.counters2[7 + i2] + this.game.getViewCenter().y, this.images[this.counters2[1 + i2]], 100, 1, 3);
                    }
                }
                break;
            default:
                break;
        }
        drawDamageNumbers();
        if (!this.paused) {
            switch (this.counters2[0]) {
                case 0:
                    // applyDecay runs for even sides on the first update, while item 0 is still on
                    // frame 0.
                    if (this.side % 2 == 0 && this.counters2[1] == 0) {
                        applyDecay();
                    }
                    // Item 0 is always active here; the later items switch on in the loop below.
                    this.flags[0] = true;
                    for (int i3 = 0; i3 < 3; i3++) {
                        if (this.flags[i3]) {
                            // Worked example: item 0 counts 0, 1, 2, 3. On the update where it
                            // reads 3, item 1 is switched on with y offset -15, and because the
                            // loop reaches index 1 in the same pass, item 1 also steps to frame 1.
                            // Item 2 follows with -30 when item 1 reaches 3. The offset is
                            // rewritten on every tick while the condition holds.
                            if (i3 < 2 && this.counters2[i3 + 1] >= 3) {
                                this.flags[i3 + 1] = true;
                                this.counters2[i3 + 8] = -((i3 + 1) * 15);
                            }
                            // Frames past 7 fall outside drawLaneItem's cases and draw nothing, so
                            // earlier items vanish while later ones finish.
                            this.counters2[i3 + 1] = this.counters2[i3 + 1] < 100 ? this.counters2[i3 + 1] + 1 : 0;
                        }
                    }
                    if (this.counters2[1] >= 3) {
                        this.counters2[10] = this.counters2[10] < 2 ? this.counters2[10] + 1 : 0;
                    }
                    // counters2[3] is item 2's frame. Once it passes 7, all item counters and
                    // flags 1 and 2 are cleared, leaving only flags[0] set for phase 1.
                    if (this.counters2[3] > 7) {
                        int[] iArr = this.counters2;
                        iArr[0] = iArr[0] + 1;
                        for (int i4 = 1; i4 < 11; i4++) {
                            this.counters2[i4] = 0;
                        }
                        for (int i5 = 1; i5 < 3; i5++) {
                            this.flags[i5] = false;
                        }
                        break;
                    }
                    break;
                case 1:
                    for (int i6 = 0; i6 < 3; i6++) {
                        if (this.flags[i6]) {
                            // Frames cycle 0 to 2 for the images[0] to images[2] drawn above.
                            this.counters2[1 + i6] = this.counters2[1 + i6] < 2 ? this.counters2[1 + i6] + 1 : 0;
                            // An x offset of 0 marks an item's first move, so sprites[0] shifts 4
                            // pixels for each item that starts from offset 0.
                            if (this.counters2[4 + i6] == 0) {
                                this.sprites[0].x += 4;
                            }
                            this.counters2[4 + i6] = this.counters2[4 + i6] - 30;
                        }
                    }
                    for (int i7 = 0; i7 < 3; i7++) {
                        // For side 0 the next item starts once this one is 90 out: offsets go 0,
                        // -30, -60, -90, so after the third move. For side 1 the offset must be no
                        // greater than the view center x while the drawn x is still at or right of
                        // sprites[1].x.
                        if ((this.side == 0 && this.counters2[4 + i7] <= -90) || (this.side == 1 && this.counters2[4 + i7] <= this.game.getViewCenter().x && this.counters2[4 + i7] + this.game.getViewCenter().x + 5 >= this.sprites[1].x)) {
                            this.flags[i7 + 1] = true;
                        }
                    }
                    for (int i8 = 0; i8 < 3; i8++) {
                        // For side 1, an active item drawn left of sprites[1].x sets actionCode to
                        // 6. It is switched off only when commandSender is not running, and only
                        // item 2 zeroes timer2 and calls computeDamage.
                        if (this.side == 1 && this.counters2[4 + i8] + this.game.getViewCenter().x + 5 < this.sprites[1].x && this.flags[i8]) {
                            if (!this.game.commandSender.isRunning()) {
                                this.flags[i8] = false;
                            }
                            this.actionCode = 6;
                            if (i8 == 2) {
                                this.timer2 = 0;
                                computeDamage();
                            }
                        }
                    }
                    // Side 0 moves on when item 2's x offset reaches minus the play-area width;
                    // side 1 moves on when timer2 exceeds 10.
                    if ((this.side == 0 && this.counters2[6] <= (-this.game.getPlayArea().x)) || (this.side == 1 && this.timer2 > 10)) {
                        int[] iArr3 = this.counters2;
                        iArr3[0] = iArr3[0] + 1;
                    }
                    break;
                case 2:
                    // Falls through only for even sides, or for odd sides once timer2 exceeds 10.
                    if (this.side % 2 != 0 && (this.side % 2 != 1 || this.timer2 <= 10)) {
                        break;
                    }
                    updateTurn();
                    // Odd sides restart phase 1 with item 0 active and all three x offsets at view
                    // center plus play-area width times scale. These are the absolute values the
                    // side 1 checks above compare against.
                    if (this.side % 2 == 1) {
                        this.sprites[0].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                        this.flags[0] = true;
                        this.counters2[0] = 1;
                        int[] iArr4 = this.counters2;
                        int[] iArr5 = this.counters2;
                        int[] iArr6 = this.counters2;
                        int x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                        iArr6[6] = x;
                        iArr5[5] = x;
                        iArr4[4] = x;
                        this.actionCode = -1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps an item frame 0 to 7 onto images[3] to images[10], each with its own fixed pixel offset
     * added to the item's dx and dy. It passes anchor 0 instead of the 3 used elsewhere, and its
     * offsets are not multiplied by scale. Any other frame value draws nothing.
     */
    void drawLaneItem(int item, int dx, int dy) {
        switch (item) {
            case 0:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 52, dy + this.game.getViewCenter().y + 25, this.images[3], 100, 1, 0);
                return;
            case 1:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 42, dy + this.game.getViewCenter().y + 8, this.images[4], 100, 1, 0);
                return;
            case 2:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 28, dy + this.game.getViewCenter().y - 1, this.images[5], 100, 1, 0);
                return;
            case 3:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 15, dy + this.game.getViewCenter().y - 4, this.images[6], 100, 1, 0);
                return;
            case 4:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 11, dy + this.game.getViewCenter().y - 3, this.images[7], 100, 1, 0);
                return;
            case 5:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 8, dy + this.game.getViewCenter().y - 3, this.images[8], 100, 1, 0);
                return;
            case 6:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 4, dy + this.game.getViewCenter().y - 1, this.images[9], 100, 1, 0);
                return;
            case 7:
                ByteUtil.drawFrame(dx + this.game.getViewCenter().x + 2, dy + this.game.getViewCenter().y + 3, this.images[10], 100, 1, 0);
                return;
            default:
                return;
        }
    }

    /**
     * counters2[0] picks the image, [1] counts ticks, and [2] is the x offset added to the sprite
     * both when drawing and in the range checks. From tick 20 the image moves left by 30*scale per
     * tick until the end test below passes.
     */
    void updateCar() {
        int IsMyside;
        if (this.side < 2) {
            IsMyside = 0;
        } else {
            IsMyside = 1;
        }
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(0);
        if (!this.paused) {
            ByteUtil.drawFrame(this.sprites[IsMyside].x + this.counters2[2], this.game.getViewCenter().y + 3, this.images[this.counters2[0]], 100, this.scale, 3);
        }
        drawDamageNumbers();
        if (!this.paused) {
            // The image index never returns to 0 after the first frame, so applyDecay runs once,
            // for even sides only.
            if (this.side % 2 == 0 && this.counters2[0] == 0) {
                applyDecay();
            }
            if (this.counters2[1] >= 20) {
                int[] iArr = this.counters2;
                iArr[2] = iArr[2] - (this.scale * 30);
                this.baseX = 4;
                // Ticks 20 to 25 shake the sprite: -2 on the even ticks and +2 on the odd ones,
                // three of each, so it ends where it began.
                if (this.counters2[1] >= 20 && this.counters2[1] <= 25) {
                    if ((this.counters2[1] & 1) == 1) {
                        this.sprites[IsMyside].y += 2;
                    } else {
                        this.sprites[IsMyside].y -= 2;
                    }
                }
            }
            // Side 1 fires when the moving image passes left of sprites[1]; side 3 fires when
            // sprites[1] plus the offset passes right of sprites[0]. actionCode -1 limits it to
            // once.
            if (((this.side == 1 && this.sprites[0].x + this.counters2[2] < this.sprites[1].x) || (this.side == 3 && this.sprites[1].x + this.counters2[2] > this.sprites[0].x)) && this.actionCode == -1) {
                this.actionCode = 6;
                this.timer2 = 0;
                computeDamage();
            }
            // Image sequence runs 0 through 6, then 3, 4, 5, 6 repeating, because 6 resets to 3
            // rather than 0.
            if (this.counters2[0] < 6) {
                int[] iArr2 = this.counters2;
                iArr2[0] = iArr2[0] + 1;
            } else {
                this.counters2[0] = 3;
            }
            if (this.counters2[1] < 100) {
                int[] iArr3 = this.counters2;
                iArr3[1] = iArr3[1] + 1;
            } else {
                this.counters2[1] = 0;
            }
            // Ends for even sides, or for odd sides after timer2 exceeds 10, once the drawn x
            // crosses minus the play-area width times scale: below it for sides 0 and 1, above it
            // for sides 2 and 3.
            if (this.side % 2 == 0 || (this.side % 2 == 1 && this.timer2 > 10)) {
                if ((this.side < 2 && this.sprites[IsMyside].x + this.counters2[2] < (-this.game.getPlayArea().x) * this.scale) || (this.side >= 2 && this.sprites[IsMyside].x + this.counters2[2] > (-this.game.getPlayArea().x) * this.scale)) {
                    updateTurn();
                    if (this.side % 2 == 1) {
                        this.sprites[IsMyside].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                        this.enemySprites[1].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                        this.actionCode = -1;
                    }
                }
            }
        }
    }

    /**
     * Three phases. Phase 0 plays a seven-frame wind-up starting from images[15]. Phase 1 runs a
     * fifteen-tick pass that draws a row of images and a timed ripple of obstacles. Phase 2 counts
     * to tick 10 before updateTurn.
     */
    void updateScene() {
        int IsMyside;
        if (this.side < 2) {
            IsMyside = 0;
        } else {
            IsMyside = 1;
        }
        // Even sides draw at the view center; odd sides shift by play-area width plus 100, times
        // scale. For example, width 200 and scale 1 give 300.
        int offset = this.side % 2 == 0 ? 0 : (this.game.getPlayArea().x + 100) * this.scale;
        // flags[0] is set from phase 1's second frame until phase 1 ends, and it suppresses the
        // color change during that time.
        if (this.paused || this.flags[0]) {
            drawUnitFlash();
        } else {
            // flashes the background between black and white on alternate frames
            if ((this.counters2[2] & 1) == 0) {
                ByteUtil.setColor(0, 0, 0);
            } else {
                ByteUtil.setColor(255, 255, 255);
            }
            drawUnitFlash();
        }
        drawUnits();
        drawAttackAnimation(1);
        if (!this.paused) {
            switch (this.counters2[0]) {
                case 0:
                    // Phase 0 frame is images[15 + counters2[1]], where counters2[1] swings below
                    // and above 0.
                    ByteUtil.drawFrame(this.game.getViewCenter().x + ((31 + offset) * this.scale), this.game.getViewCenter().y, this.images[15 + this.counters2[1]], 100, this.scale, 3);
                    break;
                case 1:
                    // The leading image shows only on ticks 0 to 2. Its index and x shift come
                    // from counters2[5] and counters2[6], set in the update below.
                    if (this.counters2[2] < 3) {
                        ByteUtil.drawFrame(this.game.getViewCenter().x + (this.scale * 38) + this.counters2[6] + offset, this.game.getViewCenter().y + 5, this.images[10 + this.counters2[5]], 100, this.scale, 3);
                    }
                    ByteUtil.drawFrame(this.game.getViewCenter().x + (this.scale * 11) + offset, this.game.getViewCenter().y + 4, this.images[8 + this.counters2[7]], 100, this.scale, 3);
                    // Draws counters2[4] copies spaced 50*scale apart, going left from 39*scale
                    // left of center.
                    for (int i = 0; i < this.counters2[4]; i++) {
                        ByteUtil.drawFrame((this.game.getViewCenter().x - (this.scale * 39)) - (i * 50 * this.scale) + offset, this.game.getViewCenter().y + 4, this.images[9 + this.counters2[7]], 100, this.scale, 3);
                    }
                    // Obstacles appear by tick as a ripple: 0, 1, 0+2, 1+3, 0+2+4, 1+3, 2+4, 3,
                    // then 4, for ticks 3 to 11.
                    switch (this.counters2[2]) {
                        case 3:
                            drawObstacle(0);
                            break;
                        case 4:
                            drawObstacle(1);
                            break;
                        case 5:
                            drawObstacle(0);
                            drawObstacle(2);
                            break;
                        case 6:
                        case 8:
                            drawObstacle(1);
                            drawObstacle(3);
                            break;
                        case 7:
                            drawObstacle(0);
                            drawObstacle(2);
                            drawObstacle(4);
                            break;
                        case 9:
                            drawObstacle(2);
                            drawObstacle(4);
                            break;
                        case 10:
                            drawObstacle(3);
                            break;
                        case 11:
                            drawObstacle(4);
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
        if (!this.paused) {
            switch (this.counters2[0]) {
                case 0:
                    if (this.side % 2 == 0 && this.counters2[2] == 0) {
                        applyDecay();
                    }
                    // Worked example: the frames drawn run images[15], 15, 14, 13, 14, 15, 16, as
                    // ticks 1 and 2 subtract and ticks 3 to 6 add. The tick reaching 7 ends the
                    // phase.
                    switch (this.counters2[2]) {
                        case 1:
                        case 2:
                            this.counters2[1] = this.counters2[1] - 1;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.counters2[1] = this.counters2[1] + 1;
                            break;
                        default:
                            break;
                    }
                    this.counters2[2] = this.counters2[2] < 100 ? this.counters2[2] + 1 : 0;
                    // The tick is incremented before this check, so phase 1 begins at tick 0 with
                    // sprites[0] nudged 5 pixels.
                    if (this.counters2[2] == 7) {
                        this.sprites[0].x += 5;
                        this.counters2[0]++;
                        this.counters2[2] = 0;
                        this.counters2[1] = 0;
                    }
                    break;
                case 1:
                    switch (this.counters2[2]) {
                        case 0:
                        case 14:
                            if (this.side == 0) {
                                // Row length in 50-pixel steps. For play-area width 200, side 0
                                // gets 4 copies and other sides get (2*200+100)/50 = 10.
                                this.counters2[4] = this.game.getPlayArea().x / 50;
                            } else {
                                this.counters2[4] = ((this.game.getPlayArea().x * 2) + 100) / 50;
                            }
                            this.flags[0] = true;
                            this.counters2[5] = 1;
                            this.counters2[6] = 0;
                            this.counters2[7] = 0;
                            break;
                        case 1:
                        // Ticks mirror around the middle of the pass: 0 and 14, 1 and 13, and 2
                        // and 12 share their settings.
                        case 13:
                            this.counters2[5] = 2;
                            this.counters2[6] = 8;
                            this.counters2[7] = -2;
                            break;
                        case 2:
                        case 12:
                            this.counters2[6] = 16;
                            this.counters2[7] = -4;
                            break;
                        case 3:
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                            // 8 + counters2[7] alternates between images[6] and images[4], or
                            // between images[2] and images[0] when level2 is 14.
                            if (this.level2 != 14) {
                                this.counters2[7] = -2;
                                break;
                            } else {
                                this.counters2[7] = -6;
                                break;
                            }
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                            if (this.level2 != 14) {
                                this.counters2[7] = -4;
                                break;
                            } else {
                                this.counters2[7] = -8;
                                break;
                            }
                        default:
                            break;
                    }
                    // Ticks 0 to 11 move forward by scale and ticks 12 to 14 move back by 2*scale,
                    // for a net of +6*scale over the phase.
                    if (this.counters2[2] < 12) {
                        this.sprites[IsMyside].x += 1 * this.scale;
                    } else {
                        this.sprites[IsMyside].x -= 2 * this.scale;
                    }
                    // Acts on sprites[0] whatever the side: odd ticks add 1 and even ticks
                    // subtract 1.
                    this.sprites[0].y = (this.counters2[2] & 1) == 1 ? this.sprites[0].y + 1 : this.sprites[0].y - 1;
                    // Odd sides trigger damage on tick 3, once, while actionCode is -1.
                    if (this.side % 2 == 1 && this.counters2[2] == 3 && this.actionCode == -1) {
                        this.actionCode = 6;
                        this.timer2 = 0;
                        computeDamage();
                    }
                    // The tick is capped at 15 rather than wrapped. Reaching 15 ends phase 1 and
                    // clears flags[0], so the flash returns.
                    this.counters2[2] = this.counters2[2] < 15 ? this.counters2[2] + 1 : 15;
                    if (this.counters2[2] == 15) {
                        this.counters2[0]++;
                        this.counters2[2] = 0;
                        this.counters2[1] = 0;
                        this.flags[0] = false;
                    }
                    break;
                case 2:
                    // The tick is not reset here; updateTurn runs only on the call where it
                    // becomes exactly 10.
                    this.counters2[2] = this.counters2[2] + 1;
                    if (this.counters2[2] == 10) {
                        updateTurn();
                        if (this.side % 2 == 1) {
                            this.sprites[IsMyside].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                            this.enemySprites[1].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                            this.actionCode = -1;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws obstacle 0 to 4 as images[18] to images[22], in a column 11*scale right of center plus
     * the side offset. Each uses anchor 17 and its own y offset, and is followed by a drawStrip
     * call with a matching x and y pair.
     */
    void drawObstacle(int obs) {
        int offset = this.side % 2 == 0 ? 0 : (this.game.getPlayArea().x + 100) * this.scale;
        switch (obs) {
            case 0:
                ByteUtil.drawFrame(this.game.getViewCenter().x + (this.scale * 11) + offset, this.game.getViewCenter().y - 38, this.images[18], 100, this.scale, 17);
                drawStrip(23, -38);
                return;
            case 1:
                ByteUtil.drawFrame(this.game.getViewCenter().x + (this.scale * 11) + offset, this.game.getViewCenter().y - 19, this.images[19], 100, this.scale, 17);
                drawStrip(24, -19);
                return;
            case 2:
                ByteUtil.drawFrame(this.game.getViewCenter().x + (this.scale * 11) + offset, this.game.getViewCenter().y - 4, this.images[20], 100, this.scale, 17);
                drawStrip(23, -4);
                return;
            case 3:
                ByteUtil.drawFrame(this.game.getViewCenter().x + (this.scale * 11) + offset, this.game.getViewCenter().y + 10, this.images[21], 100, this.scale, 17);
                drawStrip(24, 15);
                return;
            case 4:
                ByteUtil.drawFrame(this.game.getViewCenter().x + (this.scale * 11) + offset, this.game.getViewCenter().y, this.images[22], 100, this.scale, 17);
                drawStrip(23, 30);
                return;
            default:
                return;
        }
    }
}
