/*
 * Draws and advances four frame-by-frame effect animations on the game canvas: update, render,
 * updateMoving and updateLanes2 each perform one tick of their own sequence. Each tick redraws the
 * background through beginFrame, drawScene and drawOverlay, draws the effect's current frame,
 * calls updateAttack, and then advances its state. All of them share the same fields: flags[0]
 * marks the effect as active after an intro countdown, counters2 holds frame and timer slots whose
 * meaning differs per method, and side, actionCode and timer2 decide when computeDamage fires and
 * when resetTurn ends the pass. drawStrip and drawSegment are drawing helpers that read those same
 * fields.
 */
import javax.microedition.lcdui.Image;

public class AnimationPlayer
{
    GameCanvas game;
    Image[] boosterImages = new Image[4];
    /**
     * The draw calls index these frame images directly; update reaches index 26, so those slots
     * must be loaded before it runs.
     */
    Image[] images = new Image[34];
    int baseX;
    /**
     * Multiplier applied to most horizontal offsets and passed as the draw scale, so pixel offsets
     * such as 36 * scale grow with it.
     */
    int scale;
    int accum;
    /**
     * -1 means computeDamage has not fired yet in this pass; each firing sets it to 6 so the
     * trigger checks skip later ticks, and the odd-side reset paths put it back to -1.
     */
    int actionCode;
    int count;
    int phase;
    int timer3;
    /**
     * Parity splits behaviour: only odd sides fire computeDamage and loop after resetTurn. A value
     * below 2 selects sprite slot 0, otherwise slot 1; updateLanes2 also tests the exact values 0
     * to 3.
     */
    int side;
    /**
     * Zeroed whenever computeDamage fires; odd sides in render and updateMoving wait for it to
     * exceed 10 before ending the turn, so it has to be advanced between ticks.
     */
    int timer2;
    int timer;
    int level;
    /**
     * Per-animation scratch slots: update and render use 0 to 6 as phase, sub-frame, timer and
     * grid sizes, while updateLanes2 uses 0 to 15 as four lanes of frame, x offset, y offset and
     * age.
     */
    int[] counters2 = new int[20];
    int[] counters = new int[7];
    int[] pattern = { 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0 };
    /**
     * Positions indexed by the side-derived sprite slot; some steps below touch slot 0 or 1
     * directly, regardless of side.
     */
    GridPos[] sprites = new GridPos[2];
    boolean[] cursorSet = new boolean[2];
    /**
     * flags[0] marks the animation as active; update and render use flags[1] as a second layer or
     * flash, and updateLanes2 uses flags[1] to flags[4] as per-lane enables.
     */
    boolean[] flags = new boolean[9];
    /**
     * While set, the intro countdown is frozen, and so are render's drawing and state machine.
     */
    boolean paused;
    GridPos[] enemySprites = new GridPos[2];
    
    /**
     * Draws counters2[4] copies of one image in a row, starting 64 * scale left of the view centre
     * and stepping 100 * scale further left each time. Example: with scale 1, a centre x of 120
     * and three copies, the x values are 56, -44 and -144.
     */
    void drawStrip(final int imageIndex, final int offsetY) {
        int shift;
        // Even sides draw in place; odd sides push the whole row right by the play-area width plus
        // 100, scaled.
        if (this.side % 2 == 0) {
            shift = 0;
        }
        else {
            shift = (this.game.getPlayArea().x + 100) * this.scale;
        }
        for (int i = 0; i < this.counters2[4]; ++i) {
            // Anchor 17 is passed unchanged for every copy, and only x varies, so all copies share
            // one baseline at offsetY.
            Renderer.drawImage(this.game.getViewCenter().x - 32 * 2 * this.scale + -i * 100 * this.scale + shift, this.game.getViewCenter().y + offsetY, this.images[imageIndex], 100, this.scale, 17);
        }
    }
    
    /**
     * One tick of a two-layer effect. counters2[0] steps the first layer through frames 0 to 11
     * and then holds at 12; counters2[1] steps the second layer, and counters2[2] is a horizontal
     * offset added to every piece.
     */
    void update() {
        this.beginFrame();
        this.drawScene();
        this.drawOverlay(0);
        if (this.flags[0]) {
            // Frames 6 to 11 reuse the images of 0 to 5, so the first layer plays its six poses
            // twice. The held value 12 matches no case and draws nothing.
            switch (this.counters2[0]) {
                case 0:
                case 6: {
                    Renderer.drawImage(this.game.getViewCenter().x + 10 + this.counters2[2], this.game.getViewCenter().y - 34, this.images[0], 100, 1, 0);
                    break;
                }
                case 1:
                case 7: {
                    Renderer.drawImage(this.game.getViewCenter().x - 3 + this.counters2[2], this.game.getViewCenter().y - 32, this.images[1], 100, 1, 0);
                    break;
                }
                case 2:
                case 8: {
                    Renderer.drawImage(this.game.getViewCenter().x - 3 + this.counters2[2], this.game.getViewCenter().y - 23, this.images[2], 100, 1, 0);
                    break;
                }
                case 3:
                case 9: {
                    Renderer.drawImage(this.game.getViewCenter().x - 4 + this.counters2[2], this.game.getViewCenter().y - 22, this.images[3], 100, 1, 0);
                    break;
                }
                case 4:
                case 10: {
                    Renderer.drawImage(this.game.getViewCenter().x - 5 + this.counters2[2], this.game.getViewCenter().y - 20, this.images[4], 100, 1, 0);
                    break;
                }
                case 5:
                case 11: {
                    Renderer.drawImage(this.game.getViewCenter().x - 5 + this.counters2[2], this.game.getViewCenter().y - 12, this.images[5], 100, 1, 0);
                    break;
                }
            }
            // Frames whose value mod 6 is 1 to 5 add a second piece from images 6 to 10. Example:
            // frame 8 gives 8 % 6 = 2, so image 7 is drawn. Frames 0, 6 and 12 add none.
            if (this.counters2[0] % 6 >= 1 && this.counters2[0] % 6 <= 5) {
                Renderer.drawImage(this.game.getViewCenter().x - 4 + this.counters2[2], this.game.getViewCenter().y - 2, this.images[6 + (this.counters2[0] % 6 - 1)], 100, 1, 3);
            }
            if (this.flags[1]) {
                // Second-layer poses also repeat after six frames; once counters2[1] passes 11,
                // this layer draws nothing until the turn ends at 20.
                switch (this.counters2[1]) {
                    case 0:
                    case 6: {
                        Renderer.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 12, this.images[11], 100, 1, 0);
                        // Five groups 150 px apart, each with three pieces 50 px apart, form one
                        // continuous row running left. Example: i = 1 places the pieces at -241,
                        // -291 and -341 from the centre.
                        for (int i = 0; i < 5; ++i) {
                            Renderer.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 20, this.images[12], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 22, this.images[13], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 23, this.images[14], 100, 1, 0);
                        }
                        break;
                    }
                    case 1:
                    case 7: {
                        Renderer.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 12, this.images[15], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            Renderer.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[16], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 10, this.images[17], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 19, this.images[18], 100, 1, 0);
                        }
                        break;
                    }
                    case 2:
                    case 8: {
                        Renderer.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 17, this.images[19], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            Renderer.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 21, this.images[20], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[21], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 19, this.images[22], 100, 1, 0);
                        }
                        break;
                    }
                    case 3:
                    case 9: {
                        Renderer.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 9, this.images[23], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            Renderer.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 15, this.images[24], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 22, this.images[25], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 21, this.images[26], 100, 1, 0);
                        }
                        break;
                    }
                    case 4:
                    case 10: {
                        // Frames 4 and 5 mix images from the earlier poses with different y
                        // offsets rather than using new images.
                        Renderer.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[19], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            Renderer.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[16], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 11, this.images[21], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 16, this.images[22], 100, 1, 0);
                        }
                        break;
                    }
                    case 5:
                    case 11: {
                        Renderer.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 9, this.images[15], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            Renderer.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 11, this.images[16], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 7, this.images[17], 100, 1, 0);
                            Renderer.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 16, this.images[18], 100, 1, 0);
                        }
                        break;
                    }
                }
            }
        }
        // Runs after this tick's drawing and before the state advances, so it sees the counters
        // that were just drawn.
        this.updateAttack();
        // While inactive, counters2[0] counts ticks: at 5 it sets baseX to 4, and at 10 it returns
        // to 0 and activates the effect, so the intro takes ten unpaused ticks and the counter is
        // then reused as the frame index.
        if (!this.flags[0]) {
            // intro countdown before the effect is shown
            if (!this.paused) {
                ++this.counters2[0];
                if (this.counters2[0] == 5) {
                    this.baseX = 4;
                }
                else if (this.counters2[0] >= 10) {
                    this.counters2[0] = 0;
                    this.flags[0] = true;
                }
            }
        }
        else {
            // counters2[0] is 0 only on the first active tick, so even sides call
            // updateActionPositions once per pass.
            if (this.side % 2 == 0 && this.counters2[0] == 0) {
                this.updateActionPositions();
            }
            // Fires the tick after flags[1] turns on, while counters2[1] is still 0, because
            // flags[1] is set below after the increment check. Setting actionCode to 6 stops it
            // from firing again.
            if (this.side % 2 == 1 && this.flags[1] && this.counters2[1] == 0 && this.actionCode == -1) {
                this.actionCode = 6;
                this.timer2 = 0;
                this.computeDamage();
            }
            if (this.flags[1]) {
                this.counters2[1] = ((this.counters2[1] < 100) ? (this.counters2[1] + 1) : 0);
            }
            // This tests the value from the previous tick: counters2[0] reaches 12 on the tick it
            // was 11, and the second layer starts one tick later.
            if (this.counters2[0] == 12) {
                this.flags[1] = true;
            }
            // Clamps at 12, the value that hides the first layer.
            this.counters2[0] = ((this.counters2[0] < 11) ? (this.counters2[0] + 1) : 12);
            // The pass ends when the second layer has counted 20 ticks. Odd sides then move sprite
            // 0 and the layer offset to the right edge of the play area, pin the first layer at
            // its hidden value and rearm the damage trigger.
            if (this.counters2[1] == 20) {
                this.resetTurn();
                if (this.side % 2 == 1) {
                    this.sprites[0].x = this.game.getViewCenter().x + this.game.getPlayArea().x * this.scale;
                    this.counters2[0] = 12;
                    this.counters2[2] = this.game.getViewCenter().x + this.game.getPlayArea().x * this.scale;
                    this.actionCode = -1;
                }
            }
        }
    }
    
    /**
     * One tick of a flash-then-grid effect. counters2[0] is the phase (0 flashing, 1 scrolling
     * grid, 2 waiting to end), counters2[2] times the phase, and counters2[4] to counters2[6] hold
     * the grid's size and row shift.
     */
    void render() {
        final int spriteIndex = (this.side < 2) ? 0 : 1;
        if (this.flags[1]) {
            // While flags[1] is set, the colour alternates white and black on the parity of
            // counters2[1]. It is set before beginFrame, so the drawing that follows uses it.
            if ((this.counters2[1] & 0x1) == 0x0) {
                Renderer.setColor(255, 255, 255);
            }
            else {
                Renderer.setColor(0, 0, 0);
            }
        }
        this.beginFrame();
        this.drawScene();
        this.drawOverlay(0);
        if (this.flags[0] && !this.paused) {
            switch (this.counters2[0]) {
                case 0: {
                    // Draws two copies stacked 106 px apart; the low bit of counters2[1] toggles
                    // between images 7 and 8 each tick.
                    for (int i = 0; i < 2; ++i) {
                        Renderer.drawImage(this.game.getViewCenter().x + 36 * this.scale, this.game.getViewCenter().y - (120 + i * 106), this.images[7 + (this.counters2[1] & 0x1)], 100, this.scale, 0);
                    }
                    this.drawSign(this.counters2[1]);
                    break;
                }
                case 1: {
                    // Tiles the play area with counters2[4] columns 100 px apart and counters2[5]
                    // rows 40 px apart. counters2[6] shifts two overlaid images in opposite
                    // vertical directions, and counters2[1] (0 or 1) selects image 4 or 5.
                    for (int i = 0; i < this.counters2[4]; ++i) {
                        for (int j = 0; j < this.counters2[5]; ++j) {
                            Renderer.drawImage(i * 100, 10 + this.counters2[6] + j * 40, this.images[4 + this.counters2[1]], 100, 1, 0);
                            Renderer.drawImage(i * 100, 30 - this.counters2[6] + j * 40, this.images[6], 100, 1, 0);
                        }
                    }
                    break;
                }
            }
        }
        this.updateAttack();
        if (!this.flags[0]) {
            // intro countdown before the effect is shown
            if (!this.paused) {
                ++this.counters2[0];
                if (this.counters2[0] == 5) {
                    this.baseX = 4;
                }
                else if (this.counters2[0] >= 10) {
                    this.counters2[0] = 0;
                    this.flags[0] = true;
                }
            }
        }
        else if (!this.paused) {
            switch (this.counters2[0]) {
                case 0: {
                    // counters2[2] is 0 only on the first tick of phase 0, so even sides call
                    // updateActionPositions once.
                    if (this.side % 2 == 0 && this.counters2[2] == 0) {
                        this.updateActionPositions();
                    }
                    this.flags[1] = true;
                    this.counters2[1] = ((this.counters2[1] < 3) ? (this.counters2[1] + 1) : 0);
                    this.counters2[2] = ((this.counters2[2] < 100) ? (this.counters2[2] + 1) : 0);
                    // After 15 ticks of flashing, the flash stops, the timers clear and the grid
                    // is sized to cover the play area. Example: a 240 x 300 area gives 240 / 100 +
                    // 1 = 3 columns and (300 - 10) / 40 + 1 = 8 rows.
                    if (this.counters2[2] == 15) {
                        this.flags[1] = false;
                        ++this.counters2[0];
                        this.counters2[1] = this.counters2[2] = this.counters2[3] = 0;
                        this.counters2[4] = this.game.getPlayArea().x / 100 + 1;
                        this.counters2[5] = (this.game.getPlayArea().y - 10) / 40 + 1;
                    }
                    break;
                }
                case 1: {
                    // Odd sides fire damage on the third tick of phase 1, guarded by actionCode so
                    // it fires once.
                    if (this.side % 2 == 1 && this.counters2[2] == 2 && this.actionCode == -1) {
                        this.actionCode = 6;
                        this.timer2 = 0;
                        this.computeDamage();
                    }
                    // The chosen sprite slides right by scale each tick, while sprites[0] (always
                    // slot 0) jitters 1 px up and down on the timer's parity.
                    this.sprites[spriteIndex].x += 1 * this.scale;
                    this.sprites[0].y = (((this.counters2[2] & 0x1) == 0x1) ? (this.sprites[0].y + 1) : (this.sprites[0].y - 1));
                    // This reads counters2[1] before it toggles between 0 and 1 below, so the
                    // grid's row shift alternates 0, 20, 0, 20.
                    this.counters2[6] = ((this.counters2[1] == 0) ? 0 : 20);
                    this.counters2[1] = ((this.counters2[1] < 1) ? (this.counters2[1] + 1) : 0);
                    this.counters2[2] = ((this.counters2[2] < 100) ? (this.counters2[2] + 1) : 0);
                    // Phase 1 lasts 20 ticks.
                    if (this.counters2[2] == 20) {
                        ++this.counters2[0];
                    }
                    break;
                }
                case 2: {
                    // Even sides end at once; odd sides wait until timer2 exceeds 10. Odd sides
                    // then restart at phase 1 with the sprite at the right edge and the grid
                    // re-sized, skipping the flash phase.
                    if (this.side % 2 == 0 || (this.side % 2 == 1 && this.timer2 > 10)) {
                        this.resetTurn();
                        if (this.side % 2 == 1) {
                            this.sprites[spriteIndex].x = this.game.getViewCenter().x + this.game.getPlayArea().x * this.scale;
                            this.counters2[0] = 1;
                            this.counters2[4] = this.game.getPlayArea().x / 100 + 1;
                            this.counters2[5] = (this.game.getPlayArea().y - 10) / 40 + 1;
                            this.flags[0] = true;
                            this.actionCode = -1;
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * One tick of a slide effect. Phase 0 animates four poses at sprites[0] for 11 ticks. Phase 1
     * moves enemySprites[1] left 50 px a tick until it leaves the screen, firing damage when it
     * passes sprites[1].
     */
    void updateMoving() {
        this.beginFrame();
        this.drawScene();
        this.drawOverlay(0);
        if (this.flags[0]) {
            switch (this.counters2[0]) {
                case 0: {
                    // counters2[1] cycles 0 to 3 in phase 0 and picks images 0 to 3; anchor 3
                    // centres the pose on the sprite.
                    Renderer.drawImage(this.sprites[0].x, this.sprites[0].y, this.images[this.counters2[1]], 100, 1, 3);
                    break;
                }
                case 1: {
                    // In phase 1 only sub-frames 0 and 1 draw; sub-frame 2, where the counter
                    // settles, shows nothing.
                    switch (this.counters2[1]) {
                        case 0: {
                            Renderer.drawImage(this.sprites[0].x - 50, this.sprites[0].y - 25, this.images[4], 100, 1, 0);
                            Renderer.drawImage(this.sprites[0].x - 50, this.sprites[0].y + 4, this.images[5], 100, 1, 0);
                            break;
                        }
                        case 1: {
                            Renderer.drawImage(this.sprites[0].x - 100, this.sprites[0].y - 33, this.images[6], 100, 1, 0);
                            Renderer.drawImage(this.sprites[0].x - 100, this.sprites[0].y + 12, this.images[7], 100, 1, 0);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        this.updateAttack();
        // Unlike the other animations, this one has no intro countdown here: while inactive it
        // only calls updateWeaponState(1).
        if (this.flags[0]) {
            switch (this.counters2[0]) {
                case 0: {
                    if (this.side % 2 == 0 && this.counters2[2] == 0) {
                        this.updateActionPositions();
                    }
                    // cursorSet[1] stays false for all of phase 0 and becomes true on the tick
                    // phase 1 begins.
                    this.cursorSet[1] = false;
                    this.counters2[1] = ((this.counters2[1] < 3) ? (this.counters2[1] + 1) : 0);
                    ++this.counters2[2];
                    // Ends phase 0 after 11 ticks and clears the sub-frame and timer for phase 1.
                    if (this.counters2[2] == 11) {
                        ++this.counters2[0];
                        this.counters2[1] = this.counters2[2] = 0;
                        this.cursorSet[1] = true;
                    }
                    break;
                }
                case 1: {
                    // Because counters2[1] clamps at 2 below, every phase-1 tick moves
                    // enemySprites[1] left by 50; sprites[0] steps right by 5 only on the first
                    // tick.
                    switch (this.counters2[1]) {
                        case 0: {
                            this.enemySprites[1].x -= 50;
                            this.sprites[0].x += 5;
                            break;
                        }
                        case 1:
                        case 2: {
                            this.enemySprites[1].x -= 50;
                            break;
                        }
                    }
                    // Fires once the moving sprite's x reaches or passes sprites[1].x; actionCode
                    // stops repeats.
                    if (this.side % 2 == 1 && this.enemySprites[1].x <= this.sprites[1].x && this.actionCode == -1) {
                        this.actionCode = 6;
                        this.timer2 = 0;
                        this.computeDamage();
                    }
                    this.counters2[1] = ((this.counters2[1] < 2) ? (this.counters2[1] + 1) : 2);
                    // Ends only when the sprite is past x = -100 and the side is even or timer2
                    // exceeds 10. Example: starting at x = 340, nine 50 px steps reach -110.
                    if ((this.side % 2 == 0 || (this.side % 2 == 1 && this.timer2 > 10)) && this.enemySprites[1].x < -100) {
                        this.resetTurn();
                        if (this.side % 2 == 1) {
                            // counters2[0] stays at 1, so on odd sides the next tick resumes phase
                            // 1 with both sprites back at the right edge.
                            this.sprites[0].x = this.game.getViewCenter().x + this.game.getPlayArea().x * this.scale;
                            this.enemySprites[1].x = this.game.getViewCenter().x + this.game.getPlayArea().x * this.scale;
                            this.actionCode = -1;
                        }
                    }
                    break;
                }
            }
        }
        else {
            this.updateWeaponState(1);
        }
    }
    
    /**
     * One tick of a four-lane effect. For lane i, counters2[i] is the frame, [i + 4] the x offset,
     * [i + 8] the y offset and [i + 12] the age, and flags[1 + i] enables the lane.
     */
    void updateLanes2() {
        final int spriteIndex = (this.side < 2) ? 0 : 1;
        this.beginFrame();
        this.drawScene();
        this.drawOverlay(1);
        if (this.flags[0]) {
            for (int i = 0; i < 4; ++i) {
                if (this.flags[1 + i]) {
                    this.drawSegment(i, this.counters2[i], this.counters2[i + 4], this.counters2[i + 8]);
                }
            }
        }
        this.updateAttack();
        // Intro: on even sides counters2[0] returns to 0 when lanes 0 and 1 activate. Odd sides
        // keep it at 5 or more, so lanes 2 and 3 switch on in the same tick below.
        if (!this.flags[0]) {
            if (!this.paused) {
                this.counters2[0] = ((this.counters2[0] < 100) ? (this.counters2[0] + 1) : 0);
                if (this.counters2[0] >= 5) {
                    if (this.side % 2 == 0) {
                        this.counters2[0] = 0;
                    }
                    this.flags[0] = this.flags[1] = this.flags[2] = true;
                }
            }
        }
        else {
            // counters2[0] doubles as lane 0's frame and is 0 only on the first active tick of an
            // even side.
            if (this.side % 2 == 0 && this.counters2[0] == 0) {
                this.updateActionPositions();
            }
            // On even sides, lane 0's frame exceeds 0 from the second active tick, so lanes 2 and
            // 3 start one tick after lanes 0 and 1.
            if (this.counters2[0] > 0) {
                this.flags[3] = this.flags[4] = true;
            }
            for (int index = 0; index < 4; ++index) {
                if (this.flags[1 + index]) {
                    // A lane starts moving only once its age passes 7, then shifts left by 25 *
                    // scale per tick. Side 0 spreads even lanes down and odd lanes up by 4 px;
                    // side 1 picks the direction from the parity of the x offset, and other sides
                    // keep y fixed.
                    if (this.counters2[index + 12] > 7) {
                        this.counters2[index + 4] -= 25 * this.scale;
                        if (this.side == 0) {
                            if ((index & 0x1) == 0x0) {
                                this.counters2[index + 8] += 4;
                            }
                            else {
                                this.counters2[index + 8] -= 4;
                            }
                        }
                        else if (this.side == 1) {
                            if ((this.counters2[index + 4] & 0x1) == 0x0) {
                                this.counters2[index + 8] += 4;
                            }
                            else {
                                this.counters2[index + 8] -= 4;
                            }
                        }
                    }
                    // The sprite bobs by 1 px only during a lane's first two frames.
                    if (this.counters2[index] < 2) {
                        this.sprites[spriteIndex].y = (((this.counters2[index] & 0x1) == 0x1) ? (this.sprites[spriteIndex].y + 1) : (this.sprites[spriteIndex].y - 1));
                    }
                    // Frames run 0 to 8 once and then loop 5, 6, 7, 8, so the build-up frames 0 to
                    // 4 play only at the start.
                    this.counters2[index] = ((this.counters2[index] < 8) ? (this.counters2[index] + 1) : 5);
                    this.counters2[index + 12] = ((this.counters2[index + 12] < 10) ? (this.counters2[index + 12] + 1) : 10);
                }
            }
            // Damage test against the leading piece's column, segmentOffsets[0][17]: side 1 fires
            // when lane 0 reaches sprite 1 from the right, and side 3 fires when lane 3 passes
            // sprite 0.
            if ((this.side == 1 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[4] < this.sprites[1].x && this.actionCode == -1) || (this.side == 3 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[7] > this.sprites[0].x && this.actionCode == -1)) {
                this.actionCode = 6;
                this.timer2 = 0;
                this.computeDamage();
            }
            // Ends when the tracked lane (3 for sides 0 and 1, 0 for sides 2 and 3) crosses the
            // negated scaled play-area bound; odd sides also need actionCode to be 0.
            if ((this.side == 0 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[7] < -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale) || (this.side == 1 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[7] < -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale && this.actionCode == 0) || (this.side == 2 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[4] > -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale) || (this.side == 3 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[4] > -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale && this.actionCode == 0)) {
                this.resetTurn();
                if (this.side % 2 == 1) {
                    // Odd sides re-enter the intro with all lanes at frame 5 and at the right
                    // edge. counters2[0] is already at 5, so the next unpaused tick reactivates
                    // without the build-up frames.
                    this.flags[0] = this.flags[1] = this.flags[2] = this.flags[3] = this.flags[4] = false;
                    this.counters2[0] = this.counters2[1] = this.counters2[2] = this.counters2[3] = 5;
                    this.counters2[4] = this.counters2[5] = this.counters2[6] = this.counters2[7] = this.game.getViewCenter().x + (this.game.getPlayArea().x + 100) * this.scale;
                    this.sprites[spriteIndex].x = this.game.getViewCenter().x + (this.game.getPlayArea().x + 100) * this.scale;
                    this.actionCode = -1;
                }
            }
        }
    }
    
    /**
     * Frames 0 to 4 draw one piece (image 2) at segmentOffsets[lane][2 * frame] and [2 * frame +
     * 1], ignoring the lane offsets; for example, frame 3 reads entries 6 and 7. Later frames draw
     * a row of pieces whose columns come from the table, all sharing y from entry 23 plus the lane
     * offsets.
     */
    void drawSegment(final int lane, final int frame, final int offsetX, final int offsetY) {
        switch (frame) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                // Only the x entries are multiplied by scale; y entries are used as raw pixels.
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][frame << 1] * this.scale, this.game.getViewCenter().y + this.segmentOffsets[lane][(frame << 1) + 1], this.images[2], 100, this.scale, 0);
                break;
            }
            case 5: {
                // Frame 5 uses columns 10 to 13 for four pieces.
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][10] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[1], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][11] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[3], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][12] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[5], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][13] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[2], 100, this.scale, 0);
                break;
            }
            case 7: {
                // Frame 7 uses columns 18 to 22 for five pieces.
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][18] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[1], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][19] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[3], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][20] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[4], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][21] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[7], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][22] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[2], 100, this.scale, 0);
                break;
            }
            default: {
                // Frames 6 and 8 fall here and use columns 14 to 17; entry 17 is the leading piece
                // that updateLanes2 tests against.
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][14] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[1], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][15] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[4], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][16] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[6], 100, this.scale, 0);
                Renderer.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][17] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[2], 100, this.scale, 0);
                break;
            }
        }
    }
}
