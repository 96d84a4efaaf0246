/*
 * Holds the state of one battle animation scene. init or setup load the images. reset clears the
 * counters and decides which side animates. prepareStage or setStage pick a background set and
 * derive scroll layout values from the view center. tickFrame or draw run once per frame, and
 * release or clear drop the images again. Almost every field is package-visible scratch state
 * shared with the per-frame methods, and every lookup goes through the GameCanvas passed in. Call
 * reset, directly or through init or begin, before each scene so the counters start at zero.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Image;

// Sets up, draws and releases the battle animation scene.
public class AnimationPlayer {
    /**
     * Source of the previous state, the unit lookups, the weapon choice, the stage number and the
     * view position used below.
     */
    /**
     * Supplies the play area; its height is the bottom edge that every y argument here is measured
     * up from, and its width is the right bound for some drifting layers.
     */
	/**
	 * Shared with the rest of the program: loadImages writes lastZone on every looped load, and
	 * cases 3, 11 and 33 read unitTable and members through it.
	 */
	/** Reference to the parent module. */
    /**
     * Supplies the view centre and play area used for positions and bands, and receives the path
     * of the last loaded resource.
     */
    GameCanvas game;
    /**
     * Only 0 or 2 is ever assigned here; selectAnimation treats 2 as the second participant and
     * anything else as the first.
     */
    /**
     * Active side, 0 to 3. `side / 2` maps sides 0 and 1 to unit 0 and sides 2 and 3 to unit 1,
     * and sides 0 and 3 run the wipe leftwards.
     */
	/**
	 * Only compared against 2, and only in cases 3, 11 and 33, where it helps choose the damage
	 * frames.
	 */
	/**
	 * Values 0 to 3 are tested: side >= 2 selects sprites[1], and odd values take the path that
	 * registers a hit and then waits on damageTimer.
	 */
	/** Sequence variant; its value and parity select placement and follow-up actions. */
    /**
     * Even values call applyDecay at the start of a sequence; odd values fire computeDamage and
     * loop back after damageTimer passes 10. Values below 2 select sprites[0], and updateLanes and
     * playTyphoon also test the exact values 0, 1 and 3.
     */
    /**
     * Parity splits behaviour: only odd sides fire computeDamage and loop after resetTurn. A value
     * below 2 selects sprite slot 0, otherwise slot 1; playMissileVolley also tests the exact values 0
     * to 3.
     */
    /**
     * Values 0 to 3 are tested. Parity picks the even or odd finishing rule, and side < 2 picks
     * sprites[0] rather than sprites[1] as the moving unit.
     */
    /**
     * Below 2, renderLevel moves sprites[0], otherwise sprites[1]; even values leave once the
     * effect is out of range, odd values also run the hit step and wait on damageTimer.
     */
  	/**
  	 * side runs 0 to 4: odd sides (1 and 3) apply damage and draw hit effects, and even sides 0
  	 * and 2 roll hit and critical. damageTimer counts damage-display frames and is -1 while nothing is
  	 * shown. scale is +1 or -1 and mirrors horizontal offsets and images.
  	 */
    /**
     * Only when 0 does the end of playback also clear animating and apply the level 30 restart
     * row.
     */
    int side;
    int[][] segmentOffsets;
    int[] counters3;
    int[][] deltaTable;
    int[][] offsetTable;
    /**
     * Source image for scrollSprite's drawRegion calls; it is set by loadCloud and cleared by
     * unloadCloud.
     */
    Image cloudImage;
    /**
     * Background set id taken from spawnLayout or passed to setStage; the layout switch handles
     * ids 0 through 17, which are exactly the ids the table holds.
     */
    /**
     * Selects the case in loadBackground, switchBackground and drawBackground. Only values 0 to 17
     * have cases; any other value loads nothing and draws nothing, not even the fill colour.
     */
    int mode;
    Image sheet;
    /**
     * Current x of the wipe's leading edge, moved by `WIPE_STEP` per call and reset to -50 or
     * the play area width once the wipe has finished.
     */
    int offset;
    /**
     * begin, setup, prepareStage and setStage all set this to true; while it is true, every frame
     * ends with drawWipe.
     */
    /**
     * When true, the routines still draw but skip every counter and position update, so the frame
     * freezes.
     */
    /**
     * updateLanes ignores this for its own drawing and only skips its stepping.
     */
    /**
     * While set, the intro countdown is frozen, and so are render's drawing and state machine.
     */
    boolean paused;
    /**
     * Unit positions. Index 0 sits to the right of the view centre and is drawn with direction 1;
     * index 1 sits to the left and is drawn with direction -1.
     */
	/**
	 * Index 0 is animated for sides 0 and 1, index 1 for sides 2 and 3.
	 */
   /**
    * Indexed by id, which is 0 for sides 0 and 1 and 1 for sides 2 and 3; for sides 1 and 3 the
    * hit test uses the other side's entry as the target x.
    */
	/** Sprite positions, indexed 0 when side < 2, else 1. */
    /**
     * Indexed by the side selector each sequence computes: side values below 2 use entry 0 and the
     * others entry 1. Some lines read or write entry 0 directly regardless of side, such as the y
     * bob in renderStage and updateScene.
     */
    /**
     * Positions indexed by the side-derived sprite slot; some steps below touch slot 0 or 1
     * directly, regardless of side.
     */
    /**
     * renderTrack, renderPair, renderTicker and renderTriple move sprites[1] and fire the hit when
     * their effect passes sprites[0].x.
     */
	/**
	 * Both entries are read and written through their x and y fields, so each must already hold a
	 * GridPos before updateTurn or any draw method runs; the array itself starts as nulls.
	 */
    GridPos[] sprites;
    /**
     * weaponId and weaponCount come from entries 5 and 6 of the animation parameter row in selectAnimation, or
     * from setup, where weaponCount is always forced to 1.
     */
    int weaponId;
    int weaponCount;
    /**
     * Anchor points for the two weapon overlays, set by `layoutWeapon` relative to the active
     * unit.
     */
    /**
     * Only index 1 is moved here. It follows the active sprite and bobs twice as far vertically.
     */
	/** Positions of the moving effect sprites. */
    /**
     * Only entry 1 is touched here: its x is reset to the restart position together with the
     * active sprite when an odd side loops a sequence.
     */
    /**
     * Positions moved by the animations. playDoubleAxe parks the two lanes' weapon sprites here, and
     * advanceSequence walks both of these along fixed steps.
     */
    /**
     * The side 2 and 3 paths re-pin these each frame at fixed offsets from sprites[1].
     */
    GridPos[] effectSprites;
    /**
     * Per-lane frame passed to drawWeaponSprite in playDoubleAxe; the scripted frames in playDoubleAxe set it
     * to 0 through 5.
     */
    int[] weaponFrames;
    /**
     * Only index 1 is touched here: step 0 clears it in scene 33, and it is set again when an odd
     * side finishes outside scene 33.
     */
    /**
     * Per-lane switch: a lane whose entry is false has its flying image drawn and moved in
     * playDoubleAxe.
     */
    boolean[] weaponShown;
    Image[] boosterImages;
    /**
     * Only its lowest bit is read, by `drawBoosters`. `drawUnits` increments it once per call, so
     * the booster frames swap on each drawn frame.
     */
    int cycle;
    /**
     * In scenes 27 and 31 this adds layer 1 on top of the side's own layer.
     */
	/**
	 * active gates everything drawFrame draws above layer 0; updateTurn clears it and sets paused
	 * on every side change.
	 */
    /**
     * While true the default layer moves pos forward each frame; cleared when a pass runs off the
     * end.
     */
    boolean active;
    Image[] armorImages;
    /**
     * Frame counter for `playDestroyed`. It runs from 0 up past 15 and is only ever incremented there.
     */
    int destroyFrame;
    /**
     * Animation id chosen by selectAnimation or by setup.
     */
	/**
	 * Selects the switch case in loadImages. Values with no case, such as 0, 34, 36 or anything
	 * above 40, fall to default and load nothing.
	 */
	/** Scene type; selects the lane count and the drawing offsets. */
    /**
     * updateScene checks for the value 14 to deepen the row offset, giving counters2[7] values of
     * -6/-8 instead of -2/-4.
     */
    /**
     * Only compared with 21, which switches playBigMissiles to its other path table and starting
     * heights.
     */
    /**
     * Compared with 5 and 30 in advanceFrame to choose between a replay and a restart row.
     */
    int animationId;
	/**
	 * Sized to the largest set: case 15 loads 6 + 5 + 23 = 34 frames and fills slots 0 to 33
	 * exactly.
	 */
    /**
     * Slots are looked up by computed index, such as 15 + counters2[1] or 11 + counters2[10]; each
     * sequence reads slot numbers in its own way.
     */
    /**
     * The draw calls index these frame images directly; update reaches index 26, so those slots
     * must be loaded before it runs.
     */
    /**
     * The animations index entries 0 to 13 of this array, and each animation gives them its own
     * meaning.
     */
    // Sprite images
    /**
     * Indexed by column 3 of a layer1Rows row, so that column must stay below 34.
     */
    Image[] images;
    int timer;
	/**
	 * Holds at most six frames (cases 3, 11 and 33 use slots 0 to 5), but it shares the 34-slot
	 * bound that clearImages loops over.
	 */
	/**
	 * drawAttackAnimation reads slots 0 to 5 of this array.
	 */
    Image[] damageImages;
    /**
     * flags[0] marks that a sequence has begun; playMissiles also uses flags[1] to flags[3] to
     * switch on its extra tracks.
     */
   /**
    * flags[0] gates the whole animation; in playBeatVolley, flags[1..8] mark which of the eight
    * lanes are active.
    */
	/** [0]=sequence active, [1..]=lane active. */
    /**
     * Per-sequence switches: updateLanes uses entries 0 to 2 as item-active flags, and updateScene
     * uses entry 0 to suppress the background flash during its phase 1.
     */
    /**
     * flags[0] marks the animation as active; update and render use flags[1] as a second layer or
     * flash, and playMissileVolley uses flags[1] to flags[4] as per-lane enables.
     */
    /**
     * flags[0] latches the running phase. Higher entries enable lanes in playBigMissiles and objects
     * and launch effects in playMachineGun.
     */
    /**
     * flags[0] gates the animation: while false the methods run only their waiting branch.
     */
    boolean[] flags;
    boolean[] hitFlags;
    /**
     * Sign that goes with side: it is 1 with side 0 and -1 with side 2 everywhere both are
     * assigned here.
     */
    /**
     * A value of 1 moves every position toward larger x; any other value moves it toward smaller
     * x.
     */
    /**
     * Used as 1 or another value: 1 makes `scrollFrames` move right and resets the wipe to -50,
     * and elsewhere it multiplies the weapon x offset.
     */
	/**
	 * Multiplier for horizontal offsets and movement steps; playBeam and runPhase also pass it
	 * straight to ByteUtil as a draw argument.
	 */
	/** Multiplier applied to horizontal offsets. */
    /**
     * Multiplier on most pixel offsets, also passed to ByteUtil.drawFrame. In renderStage phase 2
     * the expression (scale + 1) % 2 turns 1 into 0 and 0 into 1.
     */
    /**
     * Multiplier applied to most horizontal offsets and passed as the draw scale, so pixel offsets
     * such as 36 * scale grow with it.
     */
    /**
     * Multiplier applied to most offsets in playBigMissiles, drawSprite, drawRow and playMachineGun.
     */
    /**
     * Passed to every draw in renderLevel and renderTrack, and multiplies renderLevel's pixel
     * offsets; renderTicker and renderTriple pass 1 or -1 instead.
     */
    int scale;
    Image backImage;
    Image frontImage;
    Image panelImage;
    Image hudImage;
    /**
     * Starts at -1 after reset, while timer starts at 0.
     */
	/**
	 * Zeroed when a hit is registered; an odd side may end its sequence only once this exceeds 10.
	 */
	/** Ticks since the pending action was set; compared against 10. */
    /**
     * Zeroed whenever damage is triggered, and odd sides hold the end of a sequence until it
     * exceeds 10. These methods only ever zero it.
     */
    /**
     * Zeroed whenever computeDamage fires; odd sides in render and updateMoving wait for it to
     * exceed 10 before ending the turn, so it has to be advanced between ticks.
     */
    /**
     * Set to 0 when the hit fires and compared with 10 before odd sides may finish. playMachineGun
     * also treats -1 as meaning the hit has not fired yet.
     */
    /**
     * Zeroed when the hit fires; the odd-side exit waits until it exceeds 10, and none of these
     * methods advance it.
     */
    int damageTimer;
	/**
	 * -1 means no hit is registered for the current pass; the routines set it to 6 when they call
	 * computeDamage, and odd sides set it back to -1 when they restart.
	 */
   /**
    * -1 means no hit has started yet; each hit check sets it to 6 (with damageTimer = 0 before
    * computeDamage), and the odd-side turn-end branches set it back to -1.
    */
	/** Pending action code; -1 when none is pending. */
    /**
     * -1 arms the one-shot damage trigger. Sequences set it to 6 when they call computeDamage and
     * put it back to -1 only when an odd side restarts, so damage fires once per pass.
     */
    /**
     * -1 means computeDamage has not fired yet in this pass; each firing sets it to 6 so the
     * trigger checks skip later ticks, and the odd-side reset paths put it back to -1.
     */
    /**
     * Holds -1 while no hit has fired on odd sides and is set to 6 when one does. That -1 test
     * keeps computeDamage to a single call per pass.
     */
    /**
     * -1 means the current pass has not hit yet; a hit sets it to 6, and the -1 test limits
     * computeDamage to one call per pass everywhere except renderTriple.
     */
    int actionCode;
    /**
     * Counts replays at animationId 5; cleared whenever playback finishes.
     */
    int loopCount;
    Image effectImage;
    /**
     * level, midOffset, farOffset and nearOffset are tile counts, each computed as the view center
     * x divided by a step and rounded up, plus a constant that depends on the mode.
     */
    /**
     * These counts set how many side-by-side copies drawTiles and scrollLayer paint, so count
     * times tileWidth is the width a layer covers. This code only reads them.
     */
    int level;
    int midOffset;
    int farOffset;
    int nearOffset;
    /**
     * Forty fixed values copied into history at every stage setup, so history always starts a
     * scene from the same template and this array is only read.
     */
    int[] startPositions;
    /**
     * Both stage setups reset this to 1; setScrollSpeed and getScrollSpeed let other code change and read it.
     */
    /**
     * Multiplies each layer's own speed argument into a per-frame step; 0 keeps layers from
     * advancing.
     */
    int scrollSpeed;
    boolean animating;
    /**
     * Sub-frame scroll offset for `scrollFrames`, reset to 0 whenever the frame order rotates.
     */
    int accum;
    /**
     * Number of valid entries at the front of order, which has eight slots.
     */
    int count;
    /**
     * Permutation of indexes into `frames`; slot idx is drawn at x = idx * size + accum.
     */
    int[] order;
    int[][] particles;
    int[][] debris;
    int[][] sparks;
    int[] slots;
    int[] sideValues;
    int[] sideCounts;
    int frameCount;
	/**
	 * damage holds the damage last computed by computeDamage, which drawDamageNumbers then prints.
	 * actionCode is a frame countdown for drawAttackAnimation, where -1 or 0 means idle.
	 */
    int damage;
    int step;
    boolean finished;
    boolean visible;
    Image[] visualImages;
    /**
     * One row per stage, indexed by stage minus one, so 53 rows cover stages 1 to 53. Entry 0 of a
     * row is how many choices follow, and the remaining entries are background set ids.
     */
    int[][] spawnLayout;
    int bgIndex;
    int[] heights;
    int[] pattern;
    int[][][] colorRamps;

    public AnimationPlayer(GameCanvas game) {
        // Four rows of 24 fixed layout values each.
        segmentOffsets = new int[][] {
            {56, -20, 64, -28, 72, -36, 76, -40, 78, -38, 103, 96, 117, 88, 103, 108,
            125, 88, 103, 96, 118, 132, 88, -34}, {18, -6, 5, -6, -8, -6, -15, -8, -17, -6,
            1, -6, 15, -14, 1, 6, 23, -14, 1, -6,
            16, 30, -14, 0}, {20, -10, 10, -18, 4, -28, 2, -32, 4, -34,
            29, 24, 43, 14, 29, 34, 51, 14, 29, 22,
            44, 58, 14, -34}, {60, -3, 68, -3, 76, -5, 80, -3, 82, -1,
            106, 99, 120, 91, 106, 111, 128, 91, 106, 99,
            121, 135, 91, 5}
        };
        counters3 = new int[15];
        // Rows 0 and 1 hold twelve values each, and row 1 is row 0 negated; rows 2 and 3 hold six
        // values each.
        deltaTable = new int[][] {
            {14, 16, 18, 20, 22, 24, 25, 20, 15, 10,
            5, 0}, {-14, -16, -18, -20, -22, -24, -25, -20, -15, -10,
            -5, 0}, {-48, -48, -22, -22, -36, -36}, {0, 0, -26, -26, -12, -12}
        };
        // Two rows of sixteen values; row 1 equals row 0 with every odd-indexed entry negated.
        offsetTable = new int[][] {
            {-155, -66, -107, -56, -57, -40, -15, -30, 30, -15,
            68, 33, 94, 83, 150, 140}, {-155, 66, -107, 56, -57, 40, -15, 30, 30, 15,
            68, -33, 94, -83, 150, -140}
        };
        sprites = new GridPos[2];
        effectSprites = new GridPos[2];
        weaponFrames = new int[2];
        weaponShown = new boolean[2];
        boosterImages = new Image[4];
        armorImages = new Image[4];
        images = new Image[34];
        damageImages = new Image[34];
        flags = new boolean[9];
        hitFlags = new boolean[5];
        startPositions = new int[] {
            87, 162, 248, 220, 50, 184, 106, 200, 133, 110,
            132, 240, 68, 184, 140, 90, 210, 156, 20, 180,
            138, 152, 194, 152, 166, 145, 187, 174, 279, 205,
            215, 229, 253, 184, 279, 164, 170, 256, 123, 123
        };
        order = new int[8];
        // Three pools of 100 rows by six ints, allocated once here and not rebuilt per scene.
        particles = new int[100][6];
        debris = new int[100][6];
        sparks = new int[100][6];
        slots = new int[3];
        sideValues = new int[2];
        sideCounts = new int[2];
        visualImages = new Image[5];
        spawnLayout = new int[][] {
            {3, 0, 6, 11}, {4, 1, 6, 7, 13}, {2, 6, 13}, {3, 6, 8, 13}, {2, 6, 13}, {4, 0, 6, 8,
            11}, {4, 0, 6, 8, 11}, {3, 0, 6, 8}, {4, 0, 6, 11}, {3, 0, 9, 14},
            {3, 0, 6, 11}, {2, 6, 8}, {3, 15, 16, 17}, {4, 2, 4, 9, 14}, {1, 8}, {4,
            2, 4, 9, 14}, {3, 0, 6, 11}, {3, 0, 6, 11}, {4, 1, 6, 7, 13}, {3,
            0, 5, 10}, {3, 0, 5, 10}, {4, 2, 4, 9, 14}, {5, 0, 6, 9, 11,
            14}, {5, 2, 4, 6, 7, 14}, {5, 2, 4, 6, 9, 14}, {5, 5, 0, 6, 10,
            11}, {4, 0, 4, 5, 10}, {4, 3, 6, 11, 14}, {6, 2, 4, 6, 9,
            11, 14}, {3, 15, 16, 17}, {6, 2, 4, 6, 9, 11, 14}, {3, 6, 11, 14}, {4,
            1, 6, 7, 13}, {4, 0, 5, 6, 10}, {4, 0, 2, 8, 14}, {3, 6, 11,
            14}, {3, 6, 11, 14}, {3, 6, 11, 14}, {4, 2, 7, 11, 14}, {3,
            0, 5, 10}, {3, 0, 5, 10}, {3, 6, 11, 14}, {3, 6, 11, 14}, {3,
            0, 5, 10}, {4, 2, 6, 11, 14}, {4, 2, 6, 11, 14}, {5, 3, 6, 9,
            11, 14}, {5, 3, 6, 9, 11, 14}, {3, 15, 16, 17}, {3, 15, 16, 17}, {5,
            3, 6, 9, 11, 14}, {4, 2, 6, 11, 14}, {3, 6, 11, 14}
        };
        // Twenty steps that climb from 0 to 4, alternate between 3 and 4, then fall back to 0.
        heights = new int[] {
            0, 1, 2, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3,
            2, 1, 0, 0
        };
        // Twenty steps: a 0, then alternating 1 and 2, ending with two zeros.
        pattern = new int[] {
            0, 1, 2, 1, 2, 1, 2, 1, 2, 1,
            2, 1, 2, 1, 2, 1, 2, 1, 0, 0
        };
        // Four groups of RGB triples with components from 0 to 255. Groups 0 and 2 hold six shades
        // and groups 1 and 3 hold three, and every group ends at 255, 255, 255.
        colorRamps = (new int[][][] {
            new int[][] {
                {
                    0, 73, 255
                }, {
                    73, 146, 255
                }, {
                    109, 182, 255
                }, {
                    146, 219, 255
                }, {
                    182, 255, 255
                }, {
                    255, 255, 255
                }
            }, new int[][] {
                {
                    73, 109, 255
                }, {
                    182, 255, 255
                }, {
                    255, 255, 255
                }
            }, new int[][] {
                {
                    255, 109, 0
                }, {
                    255, 146, 0
                }, {
                    255, 182, 0
                }, {
                    255, 255, 85
                }, {
                    255, 255, 170
                }, {
                    255, 255, 255
                }
            }, new int[][] {
                {
                    255, 109, 0
                }, {
                    255, 255, 170
                }, {
                    255, 255, 255
                }
            }
        });
        this.game = game;
        // The four GridPos objects are created once and reused across scenes, so both arrays hold
        // no nulls after construction.
        sprites[0] = new GridPos();
        sprites[1] = new GridPos();
        effectSprites[0] = new GridPos();
        effectSprites[1] = new GridPos();
    }

    void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    int getScrollSpeed() {
        return scrollSpeed;
    }

    void setScale(int scale) {
        this.scale = scale;
    }

    void setSide(int side) {
        this.side = side;
    }

    // Picks the animation id and its parameters for the unit and weapon of the current side.
    void selectAnimation() {
        int type = 0;
        int number = 0;
        // States 6 and 7 swap the unit sources. In 6, side 2 takes the pathfinder unit at the map
        // renderer's target index, and the other side takes the map renderer's unit at its own
        // current index. In 7, side 2 takes the pathfinder's current unit, and the other side
        // takes the map renderer unit at the pathfinder's target index.
        if (game.getPreviousState() == 6) {
            if (side == 2) {
                type = game.pathfinder.getUnit(game.battleUnitManager.getTargetIndex()).unitType;
                // In both states, weapon slot 1 goes with side 2 and slot 0 with the other side.
                number = game.battleScreen.getAttackIndex(1);
            } else {
                type = game.battleUnitManager.getUnit(game.battleUnitManager.getSelectedIndex()).unitType;
                number = game.battleScreen.getAttackIndex(0);
            }
        } else if (game.getPreviousState() == 7) {
            if (side == 2) {
                type = game.pathfinder.getUnit(game.pathfinder.getSelectedIndex()).unitType;
                number = game.battleScreen.getAttackIndex(1);
            } else {
                type = game.battleUnitManager.getUnit(game.pathfinder.getTargetIndex()).unitType;
                number = game.battleScreen.getAttackIndex(0);
            }
        }

        // For any other previous state, type and number stay 0, so entry [0][0] of the animation
        // tables is used.
        animationId = game.battleView.weaponKinds[type][number];
        weaponId = game.battleView.weaponTable[type][number][5];
        weaponCount = game.battleView.weaponTable[type][number][6];
    }

    // Resets animation counters and flags so a new battle scene can be prepared.
    void reset() {
        for (int index = 0; index < 20; index++) {
            counters2[index] = 0;
        }

        for (int index = 0; index < 15; index++) {
            counters3[index] = 0;
        }

        for (int index = 0; index < 9; index++) {
            flags[index] = false;
        }

        for (int index = 0; index < 5; index++) {
            hitFlags[index] = false;
        }

        for (int index = 0; index < 2; index++) {
            weaponShown[index] = false;
        }

        timer = 0;
        int start = 14;
        int found = 0;
        // Java precedence groups this as state 6, or else state 7 with the player attacking; both
        // cases give side 0 with scale 1.
        if (game.getPreviousState() == 6 || game.getPreviousState() == 7 &&
                game.battleScreen.isCounter()) {
            side = 0;
            scale = 1;
        } else if (game.getPreviousState() == 7 && !game.battleScreen.isCounter()) {
            side = 2;
            scale = -1;
        }

        // cycle and destroyFrame start at zero, and damageTimer at -1, for every new scene.
        cycle = 0;
        destroyFrame = 0;
        damageTimer = -1;
    }

    // Loads the battle animation resources.
    void init() {
        // reset runs before any loading, so counters, flags and side are already in place for the
        // steps that follow.
        reset();
        selectAnimation();
        sheet = ByteUtil.loadImage("visual/eff/scrach");
        prepareStage();
        loadBackground();
        loadUnitImagesFromSelection();

        layoutWeapon();
        loadBoosterImages();
        loadArmorImages();
        loadImages();

        // Unlike setup, init also loads the UI images here.
        loadUiImages();
        loadEffectImages();
    }

    // Frees the battle animation resources.
    void release() {
        // Drops the sheet reference, then unloads each image group in the same order that init
        // loaded them.
        sheet = null;
        unloadBackground();
        clearUnitImages();
        clearWeaponImages();
        clearBoosterImages();
        clearArmorImages();
        clearImages();
        releaseImages();
        releaseEffectImages();
    }

    /**
     * Per-frame order: layers first, then the state logic, then the HUD on top, then drawWipe
     * when paused is set.
     */
    void tickFrame() {
        drawBackground();
        runState();
        drawStatusPanels();
        if (paused) {
            drawWipe();
        }
    }

    /**
     * Same order as tickFrame but without the drawStatusPanels pass.
     */
    void draw() {
        drawBackground();
        runState();

        if (paused) {
            drawWipe();
        }
    }

    // Starts a fixed attack sequence for the attacker (0) or the defender side.
    void begin(int attacker) {
        // reset clears everything first, and then side and scale are forced from the argument,
        // overriding what reset chose. Example: begin(0) calls setup(0, 1, 1, 9, 27), which gives
        // animationId = 1, weaponId = 9 and weaponCount = 1. Any other argument calls setup(1, 9, 9, 9, 27),
        // which gives animationId = 9 and weaponId = 27.
        reset();
        if (attacker == 0) {
            side = 0;
            scale = 1;
            setup(0, 1, 1, 9, 27);
        } else {
            side = 2;

            scale = -1;
            setup(1, 9, 9, 9, 27);
        }
        paused = true;
    }

    /**
     * Each call uses one id and one weapon id. sideIndex 0 takes firstId and firstWeaponId; any other
     * value takes secondId and secondWeaponId. weaponCount is 1 either way.
     */
    void setup(int sideIndex, int firstId, int secondId, int firstWeaponId, int secondWeaponId) {
        paused = true;
        if (sideIndex == 0) {
            animationId = firstId;
            weaponId = firstWeaponId;
            weaponCount = 1;
        } else {
            animationId = secondId;
            weaponId = secondWeaponId;

            weaponCount = 1;
        }

        // Loads the same groups as init, except that layers come from reloadLayers(10), unit
        // images come from loadUnitImages(24, 31), and no UI images are loaded.
        sheet = ByteUtil.loadImage("visual/eff/scrach");
        switchBackground(10);
        loadUnitImages(24, 31);
        layoutWeapon();
        loadBoosterImages();
        loadArmorImages();
        loadImages();
        loadEffectImages();
    }

    /**
     * Runs exactly the release steps, in the same order as release.
     */
    void clear() {
        sheet = null;
        unloadBackground();
        clearUnitImages();
        clearWeaponImages();
        clearBoosterImages();
        clearArmorImages();
        clearImages();
        releaseImages();
        releaseEffectImages();
    }

    // Picks a random background set for the current stage and sets up its layout values.
    void prepareStage() {
        int index = 0;
        mode = 0;
        // The first entry of each row holds the number of sets to choose from
        int tempRand = ByteUtil.random(spawnLayout[game.unitManager.getStage() - 1][0]) + 1;
        // Console output only; these prints change no state.
        System.out.println("pCanvas.map.GetStage()-1==" + (game.unitManager.getStage() - 1));
        System.out.println("m_nVisualBgSet===" + spawnLayout[game.unitManager.getStage() - 1].length);

        System.out.println("m_nTempRand==" + tempRand);

        // The clamp keeps tempRand a valid index into the row. For row {3, 0, 6, 11} (length 4),
        // any value of 4 or more becomes 3, so mode ends up as 0, 6 or 11.
        if (tempRand >= spawnLayout[game.unitManager.getStage() - 1].length) {
            tempRand = spawnLayout[game.unitManager.getStage() - 1].length - 1;
        }

        mode = spawnLayout[game.unitManager.getStage() - 1][tempRand];
        // Counters and history are reset on every stage setup, so nothing from the previous scene
        // carries over.
        for(int i=0; i<7;i++) {
            layerOffsets[i] = 0;
        }
        for(int i=0; i<40;i++) {
            spritePositions[i] = startPositions[i];
        }
        // Every mode rounds up when dividing the view center x. For x = 130 and step 60, 130 / 60
        // = 2, plus 2 gives 4, and the remainder 10 adds 1, giving 5. A negative x leaves a
        // remainder that is not positive, so no rounding up happens.
        switch (mode) {
            case 16:
            case 17:
                // Modes 16 and 17 seed counters[5] with 70 and leave midOffset unchanged.
                layerOffsets[5] = 70;
                level = game.getViewCenter().x / 60 + 2;
                level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
                farOffset = game.getViewCenter().x / 20 + 2;
                farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
                nearOffset = game.getViewCenter().x / 80 + 2;
                nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
                break;
            // Mode 15 sets only level and farOffset; midOffset, nearOffset and count keep their
            // earlier values.
            case 15:
                level = game.getViewCenter().x / 60 + 2;
                level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
                farOffset = game.getViewCenter().x / 20 + 2;
                farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
                break;
            case 6:
            case 11:
                level = game.getViewCenter().x / 60 + 2;
                level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
                midOffset = game.getViewCenter().x / 56 + 2;
                midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
                farOffset = game.getViewCenter().x / 20;
                farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
                nearOffset = game.getViewCenter().x / 80 + 2;
                nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
                // Modes 6 and 11 always fill all eight order slots: indices 0 to 3 get 5 to 8, and
                // indices 4 to 7 get 5 to 8 again.
                count = 8;
                accum = 0;
                for (int i = 0; i < count; i++) {
                    if (i < 4) {
                        order[i] = i + 5;
                    } else {
                        order[i] = i + 1;
                    }
                }
                break;
            case 13:
            case 14:
            case 0:
                level = game.getViewCenter().x / 60 + 2;
                level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
                midOffset = game.getViewCenter().x / 56 + 2;
                midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
                farOffset = game.getViewCenter().x / 20;
                farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
                // Here count follows the view center. For x = 200: 200 / 80 = 2, plus 2 gives 4,
                // and the remainder 40 adds 1, giving 5, so order becomes 5, 6, 7, 8, 5. order has
                // eight slots, so this path expects count of 8 or less, which holds for x up to
                // 480.
                count = game.getViewCenter().x / 80 + 2;
                count = game.getViewCenter().x % 80 > 0 ? count + 1 : count;

                accum = 0;
                for (int i = 0; i < count; i++) {
                    if (i < 4) {
                        order[i] = i + 5;
                    } else {
                        order[i] = i % 2 + 5;
                    }
                }
                break;
            case 8:
                // Mode 8 seeds counters[4] with the view offset x and uses a step of 20 for level
                // instead of 60.
                layerOffsets[4] = game.getViewCenter().x;
                level = game.getViewCenter().x / 20 + 2;
                level = game.getViewCenter().x % 20 > 0 ? level + 1 : level;
                farOffset = game.getViewCenter().x / 20;
                farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
                nearOffset = game.getViewCenter().x / 80 + 2;
                nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Modes 1 to 5 seed counters[5] with the view offset x and use a step of 36 for
                // nearOffset.
                layerOffsets[5] = game.getViewCenter().x;
                level = game.getViewCenter().x / 60 + 2;
                level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
                midOffset = game.getViewCenter().x / 56 + 2;
                midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
                farOffset = game.getViewCenter().x / 20;
                farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
                nearOffset = game.getViewCenter().x / 36 + 2;
                nearOffset = game.getViewCenter().x % 36 > 0 ? nearOffset + 1 : nearOffset;
                break;
            case 7:
            case 9:
            case 10:
            case 12:
                // Modes 7, 9, 10 and 12 seed counters[6] with 70; their offsets match the default
                // pattern with a nearOffset step of 80.
                layerOffsets[6] = 70;
                level = game.getViewCenter().x / 60 + 2;
                level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
                midOffset = game.getViewCenter().x / 56 + 2;
                midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
                farOffset = game.getViewCenter().x / 20;
                farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
                nearOffset = game.getViewCenter().x / 80 + 2;
                nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
                break;
            default:
                break;
        }
        // Every set ends the same way: scrollSpeed back to 1, offset at the view center x, and paused
        // set so scrolling runs from the next frame.
        scrollSpeed = 1;
        offset = game.getViewCenter().x;
        paused = true;
    }

    // Sets up the layout values for the given background set.
    void setStage(int stageId) {
        // Same layout as prepareStage, but the set id comes from the caller instead of
        // spawnLayout. An id outside 0 to 17 reaches default, so only counters, history, scrollSpeed,
        // offset and paused change.
        mode = 0;
        mode = stageId;
        for(int i=0; i<7;i++) {
            layerOffsets[i] = 0;
        }
        for(int i=0; i<40;i++) {
            spritePositions[i] = startPositions[i];
        }
        // These branches mirror the ones in prepareStage; keep both in step so either entry point
        // lays out a given set the same way.
        switch (mode) {
        case 16:
        case 17:
            layerOffsets[5] = 70;
            level = game.getViewCenter().x / 60 + 2;
            level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
            farOffset = game.getViewCenter().x / 20 + 2;
            farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
            nearOffset = game.getViewCenter().x / 80 + 2;
            nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
            break;
        case 15:
            level = game.getViewCenter().x / 60 + 2;
            level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
            farOffset = game.getViewCenter().x / 20 + 2;
            farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
            break;
        case 6:
        case 11:
            level = game.getViewCenter().x / 60 + 2;
            level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
            midOffset = game.getViewCenter().x / 56 + 2;
            midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
            farOffset = game.getViewCenter().x / 20;
            farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
            nearOffset = game.getViewCenter().x / 80 + 2;
            nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
            count = 8;
            accum = 0;
            for (int i = 0; i < count; i++) {
                if (i < 4) {
                    order[i] = i + 5;
                } else {
                    order[i] = i + 1;
                }
            }
            break;
         case 13:
         case 14:
         case 0:
             level = game.getViewCenter().x / 60 + 2;
             level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
             midOffset = game.getViewCenter().x / 56 + 2;
             midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
             farOffset = game.getViewCenter().x / 20;
             farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
             count = game.getViewCenter().x / 80 + 2;
             count = game.getViewCenter().x % 80 > 0 ? count + 1 : count;

             accum = 0;
             for (int i = 0; i < count; i++) {
                 if (i < 4) {
                     order[i] = i + 5;
                 } else {
                     order[i] = i % 2 + 5;
                 }
             }
            break;
        case 8:
            layerOffsets[4] = game.getViewCenter().x;
            level = game.getViewCenter().x / 20 + 2;
            level = game.getViewCenter().x % 20 > 0 ? level + 1 : level;
            farOffset = game.getViewCenter().x / 20;
            farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
            nearOffset = game.getViewCenter().x / 80 + 2;
            nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            layerOffsets[5] = game.getViewCenter().x;
            level = game.getViewCenter().x / 60 + 2;
            level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
            midOffset = game.getViewCenter().x / 56 + 2;
            midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
            farOffset = game.getViewCenter().x / 20;
            farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
            nearOffset = game.getViewCenter().x / 36 + 2;
            nearOffset = game.getViewCenter().x % 36 > 0 ? nearOffset + 1 : nearOffset;
            break;
        case 7:
        case 9:
        case 10:
        case 12:
            layerOffsets[6] = 70;
            level = game.getViewCenter().x / 60 + 2;
            level = game.getViewCenter().x % 60 > 0 ? level + 1 : level;
            midOffset = game.getViewCenter().x / 56 + 2;
            midOffset = game.getViewCenter().x % 56 > 0 ? midOffset + 1 : midOffset;
            farOffset = game.getViewCenter().x / 20;
            farOffset = game.getViewCenter().x % 20 > 0 ? farOffset + 1 : farOffset;
            nearOffset = game.getViewCenter().x / 80 + 2;
            nearOffset = game.getViewCenter().x % 80 > 0 ? nearOffset + 1 : nearOffset;
           break;
        default:
            break;
        }
        scrollSpeed = 1;
        offset = game.getViewCenter().x;
        paused = true;
    }

    /*
     * Picks a set of up to nine background images and a cloud image for each stage mode, and paints
     * them every frame as a layered, scrolling backdrop. loadBackground or switchBackground fills the
     * layers array by mode; switchBackground first passes a stage number to applyMode. drawBackground
     * then reads the same mode to choose which slots to draw, in what order, at what heights and
     * speeds, so the load and draw switches must agree slot for slot. The scrolling helpers keep each
     * layer's position in layerOffsets and spritePositions between calls, so those arrays carry the
     * motion from one frame to the next. scrollDirection and scrollSpeed, set from outside, steer
     * every helper the same way.
     */

    // Loads the background layers for each stage mode, draws and scrolls those layers,
    // and manages the cloud image.

    /**
     * Slots 0 to 8. Which slots a mode fills, and which image lands in each, varies by mode, and
     * drawBackground must read exactly the slots the matching load case wrote.
     */
    Image[] layers = new Image[9];
    Image[] extraImages = new Image[4];
    GridPos[] gridPositions = new GridPos[2];
    int stepCounter;
    int animIndex;
    Image overlayImage;
    /**
     * Holds 40 entries: the x of sprite i is at [i] and its height above the bottom is at [i +
     * 20], so a sprite index must stay below 20.
     */
    int[] spritePositions = new int[40];
    /**
     * Stored x offset of each scrolling layer, indexed by the index argument rather than by the
     * layer slot; indices 0 to 6 are used. Two layers passing the same index would advance it
     * twice per frame.
     */
    /**
     * Seven per-stage counters zeroed at stage setup; some modes then seed entry 4, 5 or 6.
     */
    int[] layerOffsets = new int[7];

    /**
     * Calls unloadImages first, then fills the slots for the current mode. Cases fill different
     * numbers of slots (mode 8 writes only 0, 3 and 4), and this method does not write the slots a
     * case skips.
     */
    void loadBackground() {
        unloadBackground();
        switch (this.mode) {
        case 0:
            layers[0] = ByteUtil.loadImage("visual/bg/back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            // Slot numbers do not follow the file names: back_4 goes into slot 3 and back_5 into
            // slot 4. This matches drawBackground, which draws slot 4 as the fixed strip and
            // scrolls slot 3.
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/back_3_0");
            layers[6] = ByteUtil.loadImage("visual/bg/back_3_1");
            layers[7] = ByteUtil.loadImage("visual/bg/back_3_2");
            layers[8] = ByteUtil.loadImage("visual/bg/back_3_3");
            // Every load case in view that loads a cloud asks for type 0, the plain cloud image.
            loadCloud(0);
            break;
        case 1:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/n_w_1");
            layers[6] = ByteUtil.loadImage("visual/bg/n_w_0");
            loadCloud(0);
            break;
        case 2:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_1");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_3");
            loadCloud(0);
            break;
        case 3:
            layers[0] = ByteUtil.loadImage("visual/bg/back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/a_3");
            layers[6] = ByteUtil.loadImage("visual/bg/a_2");
            loadCloud(0);
            break;
        case 4:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/port_3");
            layers[6] = ByteUtil.loadImage("visual/bg/port_2");
            loadCloud(0);
            break;
        case 5:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/b_1");
            layers[6] = ByteUtil.loadImage("visual/bg/b_2");
            loadCloud(0);
            break;
        case 6:
            layers[0] = ByteUtil.loadImage("visual/bg/hill_1");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_5");
            layers[4] = ByteUtil.loadImage("visual/bg/hill_0");
            layers[5] = ByteUtil.loadImage("visual/bg/canyon_0");
            layers[6] = ByteUtil.loadImage("visual/bg/canyon_1");
            layers[7] = ByteUtil.loadImage("visual/bg/canyon_2");
            layers[8] = ByteUtil.loadImage("visual/bg/canyon_3");
            loadCloud(0);
            break;
        case 7:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/house0");
            layers[6] = ByteUtil.loadImage("visual/bg/house1");
            loadCloud(0);
            break;
        case 8:
            // Only slots 0, 3 and 4 are written here, and drawBackground case 8 reads exactly
            // those three.
            layers[0] = ByteUtil.loadImage("visual/bg/sea");
            layers[3] = ByteUtil.loadImage("visual/bg/s_o_1");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            loadCloud(0);
            break;
        // This case fills slot 7, which drawBackground moves as a single drifting image. Neither
        // it nor cases 12, 15, 16 and 17 call loadCloud, so cloudImage keeps whatever it already
        // held.
        case 9:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_04_02");
            layers[4] = ByteUtil.loadImage("visual/bg/back_05_02");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_city_1");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_city_0");
            layers[7] = ByteUtil.loadImage("visual/bg/planet_0");
            break;
        case 10:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/b_city_1");
            layers[6] = ByteUtil.loadImage("visual/bg/b_city_0");
            loadCloud(0);
            break;
        case 11:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_5");
            // Slot 4 gets back_3_1 here, while slot 3 gets back_5. drawBackground cases 6 and 11
            // use slot 3 as the fixed strip and scroll slot 4.
            layers[4] = ByteUtil.loadImage("visual/bg/back_3_1");
            layers[5] = ByteUtil.loadImage("visual/bg/canyon_0");
            layers[6] = ByteUtil.loadImage("visual/bg/canyon_1");
            layers[7] = ByteUtil.loadImage("visual/bg/canyon_2");
            layers[8] = ByteUtil.loadImage("visual/bg/canyon_3");
            loadCloud(0);
            break;
        case 12:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/2back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/2back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_04_02");
            layers[4] = ByteUtil.loadImage("visual/bg/back_05_02");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_city_1");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_city_0");
            layers[7] = ByteUtil.loadImage("visual/bg/planet_0");
            break;
        case 13:
            layers[0] = ByteUtil.loadImage("visual/bg/4back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/4back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/4back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/2back_03_00");
            layers[6] = ByteUtil.loadImage("visual/bg/2back_03_01");
            layers[7] = ByteUtil.loadImage("visual/bg/2back_03_02");
            layers[8] = ByteUtil.loadImage("visual/bg/2back_03_03");
            loadCloud(0);
            break;
        case 14:
            layers[0] = ByteUtil.loadImage("visual/bg/3back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/3back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/3back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/back_3_0");
            layers[6] = ByteUtil.loadImage("visual/bg/back_3_1");
            layers[7] = ByteUtil.loadImage("visual/bg/back_3_2");
            layers[8] = ByteUtil.loadImage("visual/bg/back_3_3");
            loadCloud(0);
            break;
        // Writes five slots only; drawBackground case 15 reads slots 0 to 4 and nothing more.
        case 15:
            layers[0] = ByteUtil.loadImage("visual/bg/5back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/5back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/5back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/prison_tile_0");
            layers[4] = ByteUtil.loadImage("visual/bg/prison_tile_1");
            break;
        case 16:
            layers[0] = ByteUtil.loadImage("visual/bg/5back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/5back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/5back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/pa_tile_0");
            layers[4] = ByteUtil.loadImage("visual/bg/pa_tile_1");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_inner_3");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_inner_4");
            break;
        case 17:
            layers[0] = ByteUtil.loadImage("visual/bg/5back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/5back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/5back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/al_tile_0");
            layers[4] = ByteUtil.loadImage("visual/bg/al_tile_1");
            layers[5] = ByteUtil.loadImage("visual/bg/al_inner_3");
            layers[6] = ByteUtil.loadImage("visual/bg/al_inner_4");
        }
    }

    /**
     * Passes stage to applyMode and then loads by this.mode, so the case taken depends on the mode
     * after applyMode has run. The cases repeat those of loadBackground, but nothing here releases
     * images first, so any slot a case skips keeps the image it held before.
     */
    void switchBackground(int stage) {
        setStage(stage);
        // Switches on the field, not on the stage argument, which is why applyMode must come
        // first.
        switch (this.mode) {
        case 0:
            layers[0] = ByteUtil.loadImage("visual/bg/back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/back_3_0");
            layers[6] = ByteUtil.loadImage("visual/bg/back_3_1");
            layers[7] = ByteUtil.loadImage("visual/bg/back_3_2");
            layers[8] = ByteUtil.loadImage("visual/bg/back_3_3");
            loadCloud(0);
            break;
        case 1:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/n_w_1");
            layers[6] = ByteUtil.loadImage("visual/bg/n_w_0");
            loadCloud(0);
            break;
        case 2:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_1");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_3");
            loadCloud(0);
            break;
        case 3:
            layers[0] = ByteUtil.loadImage("visual/bg/back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/a_3");
            layers[6] = ByteUtil.loadImage("visual/bg/a_2");
            loadCloud(0);
            break;
        case 4:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/port_3");
            layers[6] = ByteUtil.loadImage("visual/bg/port_2");
            loadCloud(0);
            break;
        case 5:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_0_1");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/b_1");
            layers[6] = ByteUtil.loadImage("visual/bg/b_2");
            loadCloud(0);
            break;
        case 6:
            layers[0] = ByteUtil.loadImage("visual/bg/hill_1");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_5");
            layers[4] = ByteUtil.loadImage("visual/bg/hill_0");
            layers[5] = ByteUtil.loadImage("visual/bg/canyon_0");
            layers[6] = ByteUtil.loadImage("visual/bg/canyon_1");
            layers[7] = ByteUtil.loadImage("visual/bg/canyon_2");
            layers[8] = ByteUtil.loadImage("visual/bg/canyon_3");
            loadCloud(0);
            break;
        case 7:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/house0");
            layers[6] = ByteUtil.loadImage("visual/bg/house1");
            loadCloud(0);
            break;
        case 8:
            // As in loadBackground, only slots 0, 3 and 4 are replaced here; slots 1, 2 and 5 to 8
            // keep earlier images, and drawBackground case 8 never reads them.
            layers[0] = ByteUtil.loadImage("visual/bg/sea");
            layers[3] = ByteUtil.loadImage("visual/bg/s_o_1");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            loadCloud(0);
            break;
        case 9:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_04_02");
            layers[4] = ByteUtil.loadImage("visual/bg/back_05_02");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_city_1");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_city_0");
            layers[7] = ByteUtil.loadImage("visual/bg/planet_0");
            break;
        case 10:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/b_city_1");
            layers[6] = ByteUtil.loadImage("visual/bg/b_city_0");
            loadCloud(0);
            break;
        case 11:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_5");
            layers[4] = ByteUtil.loadImage("visual/bg/back_3_1");
            layers[5] = ByteUtil.loadImage("visual/bg/canyon_0");
            layers[6] = ByteUtil.loadImage("visual/bg/canyon_1");
            layers[7] = ByteUtil.loadImage("visual/bg/canyon_2");
            layers[8] = ByteUtil.loadImage("visual/bg/canyon_3");
            loadCloud(0);
            break;
        case 12:
            layers[0] = ByteUtil.loadImage("visual/bg/green_0");
            layers[1] = ByteUtil.loadImage("visual/bg/2back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/2back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_04_02");
            layers[4] = ByteUtil.loadImage("visual/bg/back_05_02");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_city_1");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_city_0");
            layers[7] = ByteUtil.loadImage("visual/bg/planet_0");
            break;
        case 13:
            layers[0] = ByteUtil.loadImage("visual/bg/4back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/4back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/4back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/2back_03_00");
            layers[6] = ByteUtil.loadImage("visual/bg/2back_03_01");
            layers[7] = ByteUtil.loadImage("visual/bg/2back_03_02");
            layers[8] = ByteUtil.loadImage("visual/bg/2back_03_03");
            loadCloud(0);
            break;
        case 14:
            layers[0] = ByteUtil.loadImage("visual/bg/3back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/3back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/3back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/back_4");
            layers[4] = ByteUtil.loadImage("visual/bg/back_5");
            layers[5] = ByteUtil.loadImage("visual/bg/back_3_0");
            layers[6] = ByteUtil.loadImage("visual/bg/back_3_1");
            layers[7] = ByteUtil.loadImage("visual/bg/back_3_2");
            layers[8] = ByteUtil.loadImage("visual/bg/back_3_3");
            loadCloud(0);
            break;
        case 15:
            layers[0] = ByteUtil.loadImage("visual/bg/5back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/5back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/5back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/prison_tile_0");
            layers[4] = ByteUtil.loadImage("visual/bg/prison_tile_1");
            break;
        case 16:
            layers[0] = ByteUtil.loadImage("visual/bg/5back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/5back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/5back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/pa_tile_0");
            layers[4] = ByteUtil.loadImage("visual/bg/pa_tile_1");
            layers[5] = ByteUtil.loadImage("visual/bg/pa_inner_3");
            layers[6] = ByteUtil.loadImage("visual/bg/pa_inner_4");
            break;
        case 17:
            layers[0] = ByteUtil.loadImage("visual/bg/5back_0");
            layers[1] = ByteUtil.loadImage("visual/bg/5back_1");
            layers[2] = ByteUtil.loadImage("visual/bg/5back_2");
            layers[3] = ByteUtil.loadImage("visual/bg/al_tile_0");
            layers[4] = ByteUtil.loadImage("visual/bg/al_tile_1");
            layers[5] = ByteUtil.loadImage("visual/bg/al_inner_3");
            layers[6] = ByteUtil.loadImage("visual/bg/al_inner_4");
        }
    }

    /**
     * Sets all nine slots and the cloud reference to null, so the images can be reclaimed once
     * nothing else refers to them. A load must run again before the next draw.
     */
    void unloadBackground() {
        // The bound of 9 matches the length of layers.
        for(int index = 0; index < 9; ++index) {
            layers[index] = null;
        }

        unloadCloud();
    }

    /**
     * Paints one frame from back to front: a fill colour, then in most modes a fixed strip and
     * drawClouds, then the scrolling layers. Their speed arguments rise from 1 up to 6 toward the
     * front, which gives the depth effect. Every scroll call also advances its stored offset, so
     * calling this method twice in one frame moves the layers twice.
     */
    void drawBackground() {
        switch (this.mode) {
        case 0:
        case 13:
        case 14:
            // The fixed strip uses drawTiles with 20-pixel spacing and never moves.
            ByteUtil.fillScreen(0, 113, 231);
            drawTiles(layers[4], farOffset, 0, 127, 20);
            // drawClouds runs after the fixed strip and before the scrolling layers, so anything it
            // paints is covered by the layers drawn after it.
            drawClouds();
            // Slot 3 uses speed 1. With scrollSpeed 2, its step is 2, so offsets[3] cycles 0, 2,
            // ... 58 and then back to 0 over 30 frames.
            scrollLayer(layers[3], level, layerOffsets, 3, 103, 60, 1);
            scrollFrames(80, 54, 2);
            scrollLayer(layers[2], midOffset, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], level, layerOffsets, 1, 22, 60, 5);
            // Slot 0 is drawn last, at height 0, so it covers everything along the bottom edge and
            // moves fastest, at speed 6.
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 60, 6);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            ByteUtil.fillScreen(0, 113, 231);
            drawTiles(layers[4], farOffset, 0, 125, 20);
            drawClouds();
            scrollLayer(layers[3], level, layerOffsets, 3, 117, 60, 1);
            // Slot 6 moves as one image on offset index 5, drifting between x -40 and the play
            // area width.
            scrollAndDrawLayer(layers[6], layerOffsets, 5, 120, 36, -40, game.getPlayArea().x, 2);
            // From here on the slot and offset numbers differ: slot 5 stores its position in
            // offsets[4].
            scrollLayer(layers[5], nearOffset, layerOffsets, 4, 54, 36, 3);
            scrollLayer(layers[2], midOffset, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], level, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 60, 6);
            break;
        case 6:
        case 11:
            ByteUtil.fillScreen(0, 113, 231);
            // In this case slot 3 is the fixed strip and slot 4 scrolls, the reverse of the other
            // modes. This matches load cases 6 and 11, which put back_5 in slot 3.
            drawTiles(layers[3], farOffset, 0, 123, 20);
            drawClouds();
            scrollFrames(60, 97, 1);
            scrollLayer(layers[4], nearOffset, layerOffsets, 3, 54, 80, 2);
            scrollLayer(layers[2], midOffset, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], level, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 60, 6);
            break;
        case 7:
        case 10:
            ByteUtil.fillScreen(0, 113, 231);
            drawTiles(layers[4], farOffset, 0, 125, 20);
            drawClouds();
            scrollLayer(layers[3], level, layerOffsets, 3, 114, 60, 1);
            // Modes 7 and 10 share this case but draw slot 5 differently: mode 7 at height 75 with
            // 80-pixel tiles, mode 10 at height 123 with 160-pixel tiles.
            if (this.mode == 7) {
                scrollLayer(layers[5], nearOffset, layerOffsets, 5, 75, 80, 2);
            } else {
                scrollLayer(layers[5], nearOffset, layerOffsets, 5, 123, 160, 2);
            }

            scrollLayer(layers[6], nearOffset, layerOffsets, 4, 54, 84, 3);
            scrollLayer(layers[2], midOffset, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], level, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 60, 6);
            break;
        case 8:
            ByteUtil.fillScreen(0, 113, 231);
            drawTiles(layers[4], farOffset, 0, 101, 20);
            drawClouds();
            // Mode 8 draws only two moving layers: slot 3 drifts as one image on offset index 4 at
            // speed 1, and slot 0 tiles every 20 pixels at speed 2.
            scrollAndDrawLayer(layers[3], layerOffsets, 4, 95, 36, -40, game.getPlayArea().x, 1);
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 20, 2);
            break;
        case 9:
        case 12:
            // This case uses a different fill colour, and drawClouds is not called.
            ByteUtil.fillScreen(211, 79, 12);
            drawTiles(layers[4], farOffset, 0, 125, 20);
            // Speed 0 means this image never drifts. Because minX and maxX are both 70, any wrap
            // lands it at x 70: in reverse, an offset of 0 fails the test against 70 and is set to
            // 70, where it then stays.
            scrollAndDrawLayer(layers[7], layerOffsets, 6, 167, 36, 70, 70, 0);
            scrollLayer(layers[3], level, layerOffsets, 3, 114, 60, 1);
            scrollLayer(layers[5], nearOffset, layerOffsets, 5, 75, 80, 2);
            scrollLayer(layers[6], nearOffset, layerOffsets, 4, 54, 84, 3);
            scrollLayer(layers[2], midOffset, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], level, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 60, 6);
            break;
        case 15:
            // Black fill, with no fixed strip and no drawClouds. Slots 4 and 3 both use
            // farTileCount with 20-pixel tiles at speed 2, and the front three layers share speed
            // 4.
            ByteUtil.fillScreen(0, 0, 0);
            scrollLayer(layers[4], farOffset, layerOffsets, 4, 144, 20, 2);
            scrollLayer(layers[3], farOffset, layerOffsets, 3, 76, 20, 2);
            scrollLayer(layers[2], level, layerOffsets, 2, 45, 60, 4);
            scrollLayer(layers[1], level, layerOffsets, 1, 23, 60, 4);
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 60, 4);
            break;
        case 16:
        case 17:
            // Draws exactly as case 15 does; the two modes differ only in the images the load
            // cases put in the slots.
            ByteUtil.fillScreen(0, 0, 0);
            scrollLayer(layers[4], farOffset, layerOffsets, 4, 144, 20, 2);
            scrollLayer(layers[3], farOffset, layerOffsets, 3, 76, 20, 2);
            scrollLayer(layers[2], level, layerOffsets, 2, 45, 60, 4);
            scrollLayer(layers[1], level, layerOffsets, 1, 23, 60, 4);
            scrollLayer(layers[0], level, layerOffsets, 0, 0, 60, 4);
        }
    }

    // Moves a repeating layer by speed * scrollSpeed, wrapping after one tile width, then draws its tiles.
    void scrollLayer(Image image, int count, int[] offsets, int index, int y, int tileWidth, int speed) {
        // With tileWidth 60, speed 6 and scrollSpeed 2, the step is 12. In direction 1 the offsets
        // run 0, 12, 24, 36, 48 and then 0, a five-frame cycle covering exactly one tile, so the
        // jump back to 0 shows the same picture.
        if (scale == 1) {
            // Testing against tileWidth minus the step keeps the offset no larger than tileWidth -
            // step. If the step reaches tileWidth, the test always fails, the offset resets to 0
            // every frame and the layer stands still.
            if ((offsets[index] < tileWidth - speed * scrollSpeed)) {
                offsets[index] += speed * scrollSpeed;
            } else {
                offsets[index] = 0;
            }
        } else {
            // Mirror of the forward case: with the same numbers the offsets run 0, -12, -24, -36,
            // -48 and then 0.
            if ((offsets[index] > -(tileWidth - speed * scrollSpeed))) {
                offsets[index] -= speed * scrollSpeed;
            } else {
                offsets[index] = 0;
            }
        }

        for(int j = 0; j < count; ++j) {
            // Copy j sits at j * tileWidth plus the shared offset, and the y argument is counted
            // up from the play area's bottom edge.
            ByteUtil.drawImage(j * tileWidth + offsets[index], game.getPlayArea().y - (y + 0), image, 100, 1, 40);
        }
    }

    /**
     * Draws count copies at x 0, tileWidth, 2 * tileWidth and so on, at a fixed height. It keeps
     * no state, so the strip never moves, and a count of 0 draws nothing.
     */
    void drawTiles(Image image, int count, int offset, int y, int tileWidth) {
        for(int j = 0; j < count; ++j) {
            ByteUtil.drawImage(j * tileWidth, game.getPlayArea().y - y , image, 100, 1, 36);
        }
    }

    // Moves a single image between minX and maxX; when it passes one end it restarts at the other.
    void scrollAndDrawLayer(Image image, int[] offsets, int index, int y, int anchor, int minX, int maxX, int speed) {
        // The bound test comes before the move, so the image can pass maxX by up to one step. With
        // maxX 240 and a step of 4, an image at 238 moves to 242, is drawn there, and jumps to
        // minX on the next frame.
        if (scale == 1) {
            if ((offsets[index] < maxX)) {
                offsets[index] += speed * scrollSpeed;
            } else {
                offsets[index] = minX;
            }
        } else {
            if ((offsets[index] > minX)) {
                offsets[index] -= speed * scrollSpeed;
            } else {
                // In reverse the wrap goes to maxX, so the image comes back in from the far side.
                offsets[index] = maxX;
            }
        }

        // Unlike scrollLayer, only one copy is drawn, and the caller passes the anchor value.
        ByteUtil.drawImage(offsets[index], game.getPlayArea().y - y, image, 100, 1, anchor);
    }

    // Moves a region of the cloud image; x is kept at spritePositions[index], y at spritePositions[index + 20].
    void scrollSprite(int width, int height, int srcX, int srcY, int index, int anchor, int minX, int maxX, int speed) {
        // Uses the same wrap rule as scrollAndDrawLayer, but only the x entry moves; the height
        // entry at index + 20 is read here and never written.
        if (scale == 1) {
            if ((spritePositions[index] < maxX)) {
                spritePositions[index] += speed * scrollSpeed;
            } else {
                spritePositions[index] = minX;
            }
        } else {
            if ((spritePositions[index] > minX)) {
                spritePositions[index] -= speed * scrollSpeed;
            } else {
                spritePositions[index] = maxX;
            }
        }
        // Reads cloudImage, so loadCloud must have run; after unloadCloud the reference is null.
        ByteUtil.drawRegion(spritePositions[index], game.getPlayArea().y - spritePositions[index + 20], width, height, cloudImage, srcX, srcY, 100, 1, anchor);
    }

    /**
     * Type 0 selects the plain cloud image; any other value, negative ones included, selects the
     * red one.
     */
    void loadCloud(int type) {
        if (type == 0) {
            cloudImage = ByteUtil.loadImage("visual/bg/cloud");
        } else {
            cloudImage = ByteUtil.loadImage("visual/bg/cloudred");
        }

    }

    /**
     * Clears only the cloud reference and leaves the layer slots untouched.
     */
    void unloadCloud() {
        cloudImage = null;
    }

    /*
     * Draws the battle animation frame by frame from fields that callers set before each draw call.
     * The load methods fill the image arrays and place the two units beside the view centre, and the
     * draw and tick methods read those arrays and positions every frame. `side` chooses which unit is
     * active, `scale` gives the scroll direction and the weapon offset sign, `cycle` alternates
     * booster frames, and `weaponFrames` steps the weapon frames. The `sprites` and `effectSprites` arrays
     * start out holding null, so their `GridPos` elements must be assigned before any load or layout
     * method writes their coordinates.
     */

    /**
     * Draws the battle sprites: scrolling cloud strips, the unit pair with boosters, weapon and
     * armor effects, and the side wipe.
     */

    /**
     * Speed passed as the last `scrollSprite` argument for the mid-speed cloud strips, between the
     * value 1 used for the first two strips and `CLOUD_FAST`.
     */
    private static final int CLOUD_SLOW = 2;
    private static final int CLOUD_FAST = 6;
    /**
     * The number of pixels the side wipe in `drawWipe` moves on each
     * call, in either direction.
     */
    private static final int WIPE_STEP = 30;
    private static final int LANE_CAPACITY = 40;
    /**
     * Length of `order`, so `count` must stay between 1 and 8 for `scrollFrames` to index `order`
     * safely.
     */
    private static final int LANE_MAX = 8;

	/**
	 * Their widths set the key x positions in advanceSprites, one image per sprite index.
	 */
    /**
     * Only unitImages[0].getWidth() is read here, by playWindstorm, to centre its frames on
     * sprites[0].x.
     */
	/**
	 * The widths of these two images set how far each sprite sits from the view centre when
	 * updateTurn lays out a new blow.
	 */
    /**
     * Entry 0 is drawn for layer0Rows, entry 1 for layer2Rows.
     */
    Image[] unitImages = new Image[2];
    Image[] weaponImages = new Image[4];
    Image bonusImage;

    // --------------------------------------------------------------------------------------------
    //  Cloud sprites.
    // --------------------------------------------------------------------------------------------
    void drawClouds() {
        // In mode 8 the first two strips are left out. Every call passes a different index from 0
        // to 17 as its fifth argument, and those with start 40 and offset 0 begin at the play area
        // x plus a width, while those with 36 and a negative width begin at the play area x.
        if (mode != 8) {
            scrollSprite(120, 24, 0, 79, 18, 36, -120, game.getPlayArea().x, 1);
            scrollSprite(51, 13, 0, 0, 19, 36, -120, game.getPlayArea().x, 1);
        }
        scrollSprite(93, 13, 51, 0, 0, 40, 0, game.getPlayArea().x + 93, CLOUD_SLOW);
        scrollSprite(93, 13, 51, 0, 1, 40, 0, game.getPlayArea().x + 93, CLOUD_SLOW);
        scrollSprite(93, 13, 51, 0, 2, 40, 0, game.getPlayArea().x + 93, CLOUD_SLOW);
        scrollSprite(93, 13, 51, 0, 3, 36, -93, game.getPlayArea().x, CLOUD_SLOW);
        scrollSprite(37, 15, 118, 13, 4, 36, -93, game.getPlayArea().x, CLOUD_SLOW);
        scrollSprite(37, 15, 118, 13, 5, 36, -93, game.getPlayArea().x, CLOUD_SLOW);
        scrollSprite(37, 13, 120, 79, 6, 36, -93, game.getPlayArea().x, CLOUD_SLOW);
        scrollSprite(37, 13, 120, 79, 7, 36, -93, game.getPlayArea().x, CLOUD_SLOW);
        scrollSprite(118, 31, 0, 13, 8, 40, 0, game.getPlayArea().x + 137, CLOUD_FAST);
        scrollSprite(118, 31, 0, 13, 9, 40, 0, game.getPlayArea().x + 137, CLOUD_FAST);
        scrollSprite(118, 31, 0, 13, 10, 36, -137, game.getPlayArea().x, CLOUD_FAST);
        scrollSprite(118, 31, 0, 13, 11, 36, -137, game.getPlayArea().x, CLOUD_FAST);
        scrollSprite(137, 35, 0, 44, 12, 40, 0, game.getPlayArea().x + 137, CLOUD_FAST);
        scrollSprite(137, 35, 0, 44, 13, 36, -137, game.getPlayArea().x, CLOUD_FAST);
        scrollSprite(137, 35, 0, 44, 14, 36, -137, game.getPlayArea().x, CLOUD_FAST);
        scrollSprite(93, 13, 51, 0, 15, 40, 0, game.getPlayArea().x + 137, CLOUD_FAST);
        scrollSprite(93, 13, 51, 0, 16, 36, -137, game.getPlayArea().x, CLOUD_FAST);
        scrollSprite(93, 13, 51, 0, 17, 40, 0, game.getPlayArea().x + 137, CLOUD_FAST);
    }

    // --------------------------------------------------------------------------------------------
    //  Scrolls the frame strip and rotates its order once a whole frame has passed.
    // --------------------------------------------------------------------------------------------
    void scrollFrames(int size, int yOffset, int speed) {
        // With scale 1 the strip moves right, and once the offset has covered almost a whole frame
        // the last entry moves to the front. For example, size 50, speed 2 and scrollSpeed 4 give a step
        // of 8, so accum goes 8, 16, 40, 48, and at 48 > 42 it rotates and restarts at 0.
        if (scale == 1) {
            accum += speed * scrollSpeed;
            if (accum > size - speed * scrollSpeed) {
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
            accum -= speed * scrollSpeed;
            if (accum < -(size - speed * scrollSpeed)) {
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
                       layers[order[idx]], 100, 1, 40);
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Side wipe across the play area; resets once it has left the screen.
    // --------------------------------------------------------------------------------------------
    void drawWipe() {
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
                offset += WIPE_STEP;
            }
        } else {
            // Fills from the left border up to the edge and draws the sheet mirrored (direction
            // -1), because this wipe travels the other way.
            ByteUtil.fillRect(0, 0, offset, game.getPlayArea().y, 100, 0, 0, 0);
            for (int col = 0; col < game.getPlayArea().y / 50 + 1; col++) {
                ByteUtil.drawImage(offset, col * 50, sheet, 100, -1, 0);
            }
            offset -= WIPE_STEP;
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
        game.lastZone = new StringBuffer().append("visual/unit/").append(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).
                                                 unitType).toString();
        unitImages[0] = ByteUtil.loadImage(game.lastZone);
        game.lastZone = new StringBuffer().append("visual/unit/").append(game.pathfinder.getUnit
                                                (game.battleScreen.getSelectedIndex(1)).unitType).toString();
        unitImages[1] = ByteUtil.loadImage(game.lastZone);
        // Each unit is offset from the view centre by its own image width, to the right for unit 0
        // and to the left for unit 1, so the image arrays must be loaded before these lines read
        // `getWidth`.
        sprites[0].x = game.getViewCenter().x + unitImages[0].getWidth();
        sprites[0].y = game.getViewCenter().y;
        sprites[1].x = game.getViewCenter().x - unitImages[1].getWidth();
        sprites[1].y = game.getViewCenter().y;
    }

    // --------------------------------------------------------------------------------------------
    //  Loading unit images by explicit ID pair.
    // --------------------------------------------------------------------------------------------
    void loadUnitImages(int leftId, int rightId) {
        // Same loading and placement as the selection version above, but the path ends with the
        // given numeric IDs instead of the units' image IDs.
        game.lastZone = new StringBuffer().append("visual/unit/").append(leftId).toString();
        unitImages[0] = ByteUtil.loadImage(game.lastZone);
        game.lastZone = new StringBuffer().append("visual/unit/").append(rightId).toString();
        unitImages[1] = ByteUtil.loadImage(game.lastZone);
        sprites[0].x = game.getViewCenter().x + unitImages[0].getWidth();
        sprites[0].y = game.getViewCenter().y;
        sprites[1].x = game.getViewCenter().x - unitImages[1].getWidth();
        sprites[1].y = game.getViewCenter().y;
    }

    /**
     * Drops the unit image references. Any draw that uses `unitImages` after this, before the
     * next load, passes null to `ByteUtil`.
     */
    void clearUnitImages() {
        for (int idx = 0; idx < 2; idx++) {
            unitImages[idx] = null;
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Drawing the active unit with its boosters between the two weapon layers.
    // --------------------------------------------------------------------------------------------
    void drawUnits() {
        // Overlay 0 is drawn before the unit and overlay 1 after it, so the unit appears between
        // them. animationId 19 skips both overlays in this method.
        if (animationId != 19) {
            drawWeaponOverlay(weaponShown[0], effectSprites[0].x, effectSprites[0].y);
        }
        // Sides 0 and 1 draw unit 0 facing right and sides 2 and 3 draw unit 1 mirrored, each with
        // its boosters drawn first so they sit behind the body. Other side values draw no unit.
        switch (side) {
        case 0:
        case 1:
            drawBoosters(0);
            ByteUtil.drawSprite(sprites[0].x, sprites[0].y, unitImages[0], 100, 1, 3, false, 0, 0, 0, 0);
            break;
        case 2:
        case 3:
            drawBoosters(1);
            ByteUtil.drawSprite(sprites[1].x, sprites[1].y, unitImages[1], 100, -1, 3, false, 0, 0, 0, 0);
            break;
        default:
            break;
        }
        if (animationId != 19) {
            drawWeaponOverlay(weaponShown[1], effectSprites[1].x, effectSprites[1].y);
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
                  unitImages[0], 100, 1, 3, false, 0, 0, 0, 0);
        ByteUtil.drawSprite(game.getViewCenter().x - 53 - 16, game.getViewCenter().y + 30 + 8,
                  unitImages[1], 100, -1, 3, false, 0, 0, 0, 0);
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
            if (actionCode > 0 && actionCode % 2 == 1 && !game.battleScreen.isMissed()) {
                ByteUtil.drawSprite(sprites[1].x, sprites[1].y, unitImages[1], 100, -1, 3, true,
                          100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(sprites[1].x, sprites[1].y, unitImages[1], 100, -1, 3, false, 0, 0, 0, 0);
            }
        } else if (side == 3) {
            drawBoosters(0);
            if (actionCode > 0 && actionCode % 2 == 1 && !game.battleScreen.isMissed()) {
                ByteUtil.drawSprite(sprites[0].x, sprites[0].y, unitImages[0], 100, 1, 3, true,
                          100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(sprites[0].x, sprites[0].y, unitImages[0], 100, 1, 3, false, 0, 0, 0, 0);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    //  Loading weapon images and placing the weapon sprites beside the active unit.
    // --------------------------------------------------------------------------------------------
    void layoutWeapon() {
        // Loads only when `weaponId` is positive. Slots 0 and 1 always get the two shadow images
        // and slot 2 gets the weapon image numbered `weaponId`.
        if (weaponId > 0) {
            if (weaponCount == 1) {
                weaponImages[0] = ByteUtil.loadImage("visual/weapon/armo_shadow_2");
                weaponImages[1] = ByteUtil.loadImage("visual/weapon/armo_shadow_3");
                game.lastZone = new StringBuffer().append("visual/weapon/").append(weaponId).toString();
                weaponImages[2] = ByteUtil.loadImage(game.lastZone);
            } else {
                weaponImages[0] = ByteUtil.loadImage("visual/weapon/armo_shadow_2");
                weaponImages[1] = ByteUtil.loadImage("visual/weapon/armo_shadow_3");
                game.lastZone = new StringBuffer().append("visual/weapon/").append(weaponId).toString();
                weaponImages[2] = ByteUtil.loadImage(game.lastZone);
                // Slot 3 reuses slot 2's path, except that weapon 1 takes image 2 as its fourth
                // frame. For example, weaponId 1 gives weapon images 1 and 2, and weaponId 5
                // loads weapon 5 into both slots.
                if (weaponId == 1) {
                    game.lastZone = "visual/weapon/2";
                }
                weaponImages[3] = ByteUtil.loadImage(game.lastZone);
            }
        }
        // `side / 2` picks the active unit. With `weaponCount` at 0 or 1 both overlays share one point,
        // 11 * scale left of the unit and 10 pixels above it for animationId 7 or below it otherwise; a
        // unit at (100, 80) with scale 1 gives (89, 90).
        if (weaponCount <= 1) {
            effectSprites[0].x = sprites[side / 2].x - 11 * scale;
            if (animationId == 7) {
                effectSprites[0].y = sprites[side / 2].y - 10;
            } else {
                effectSprites[0].y = sprites[side / 2].y + 10;
            }
            effectSprites[1].x = effectSprites[0].x;
            effectSprites[1].y = effectSprites[0].y;
        } else if (weaponCount == 2) {
            // For animationId 24 and 8 the overlays straddle the unit, 15 * scale either side and a
            // little above it. For animationId 19 the second overlay sits 30 pixels right of the first.
            // With any other animationId, or with `weaponCount` above 2, the previous positions are left as
            // they were.
            if (animationId == 24 || animationId == 8) {
                effectSprites[0].x = sprites[side / 2].x - 15 * scale;
                effectSprites[0].y = sprites[side / 2].y - 16;
                effectSprites[1].x = sprites[side / 2].x + 15 * scale;
                effectSprites[1].y = sprites[side / 2].y - 12;
            } else if (animationId == 19) {
                effectSprites[0].x = sprites[side / 2].x - 11 * scale;
                effectSprites[0].y = sprites[side / 2].y;
                effectSprites[1].x = effectSprites[0].x + 30;
                effectSprites[1].y = effectSprites[0].y;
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
            // `weaponFrames[0]` must stay between 0 and 3.
            if (weaponFrames[0] == 3) {
                ByteUtil.drawSprite(x, y, weaponImages[2], 100, dir, 3, true, 100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(x, y, weaponImages[weaponFrames[0]], 100, dir, 3, false, 100, 255, 255, 255);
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
        switch (weaponFrames[1]) {
        case 1:
            // Slot 0 or 1 turns on that overlay, and any other slot value turns on both through
            // the same array.
            if (slot == 0) {
                weaponShown[0] = true;
            } else if (slot == 1) {
                weaponShown[1] = true;
            } else {
                weaponShown[1] = true;
                weaponShown[0] = true;
            }
            weaponFrames[0] = 0;
            break;
        case 2:
            weaponFrames[0] = 0;
            break;
        case 3:
            weaponFrames[0] = 1;
            break;
        case 4:
            weaponFrames[0] = 3;
            break;
        case 6:
            weaponFrames[0] = 2;
            break;
        case 10:
            // At the last tick this raises `flags[0]` and sets the scroll multiplier `scrollSpeed` to 4,
            // which `scrollFrames` uses as its step factor.
            flags[0] = true;
            scrollSpeed = 4;
            break;
        default:
            break;
        }
        // Counts up to 10 and then wraps to 0. While `paused` is set the tick drops back to 0 on
        // every call, so the sequence restarts from the beginning each time.
        weaponFrames[1] = !paused && weaponFrames[1] < 10 ? weaponFrames[1] + 1 : 0;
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
        // Loaded in the order `playDestroyed` plays them, with `destroyFrame` values 8 to 11 selecting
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
    void playDestroyed() {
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
        if (destroyFrame == 1) {
            game.handleResize(1, 500);
        }
        // The unit is drawn for counter values 0 to 9 and uses the tinted variant on odd ones, so
        // it flashes on 1, 3, 5, 7 and 9.
        if (destroyFrame < 10) {
            if (destroyFrame % 2 == 1) {
                ByteUtil.drawSprite(sprites[index].x, sprites[index].y, unitImages[index], 100, dir, 3,
                          true, 100, 255, 255, 255);
            } else {
                ByteUtil.drawSprite(sprites[index].x, sprites[index].y, unitImages[index], 100, dir, 3,
                          false, 0, 0, 0, 0);
            }
        }
        // The armor frames overlap the end of the flashing. At 8 and 9 they cover the unit, and at
        // 10 and 11 they are drawn alone.
        if (destroyFrame > 7 && destroyFrame < 12) {
            ByteUtil.drawSprite(sprites[index].x, sprites[index].y, armorImages[destroyFrame - 8],
                      100, dir, 3, false, 0, 0, 0, 0);
        }
        destroyFrame++;
        // Values 12 to 15 draw nothing. On the call that moves the counter to 16, the cycle
        // finishes and the state returns to the previous one, and nothing in this method resets
        // the counter.
        if (destroyFrame > 15) {
            clear();
            game.changeState(game.getPreviousState());
            // A mission-specific state change can follow the return to the previous state: mission
            // 20 goes to 13 when an event is due, and the listed missions go to 5 when a bonus is
            // due.
            if (game.unitManager.getStage() == 20 && game.endingScreen.isStageLost()) {
                game.changeState(13);
            } else if ((game.unitManager.getStage() == 5 || game.unitManager.getStage() == 11 || game.unitManager.getStage() == 15
                        || game.unitManager.getStage() == 26 || game.unitManager.getStage() == 27 || game.unitManager.getStage() == 37
                        || game.unitManager.getStage() == 41 || game.unitManager.getStage() == 44 || game.unitManager.getStage() == 45
                        || game.unitManager.getStage() == 46 || game.unitManager.getStage() == 49 || game.unitManager.getStage() == 52)
                       && game.endingScreen.isStageCleared()) {
                game.changeState(5);
            }
        }
    }

    /*
     * Loads the image frames for one attack effect into two fixed 34-slot arrays, choosing the set by
     * the value in animationId, and can later empty both arrays. A caller assigns game, side and animationId,
     * then calls loadImages. That method fills images with the effect frames and damageImages with the
     * hit frames. For each looped load it first writes the resource path into game.lastZone.
     * clearImages nulls every slot of both arrays, and since a load only overwrites the slots its case
     * names, clearing first keeps an earlier effect's frames out of the unused slots.
     */

    /**
     * No constructor is declared, so the fields must be assigned directly. Any case that writes
     * game.lastZone or reads game.unitTable dereferences game, so game must be set before loadImages
     * runs.
     */

	int frame;

	//------------------------------------------------------
	//各レベルのアニメーション
	//------------------------------------------------------
	void loadImages(){
		// Shared loop counter for every case; each loop starts again at 0.
		int i;
		
		// Each case writes a fixed slot layout, built by adding a running offset to i. Code that
		// reads these arrays must use the same offsets, so inserting a frame in one loop shifts
		// every later slot of that case.
		switch (animationId)
			{
			case	1:
			case	29:
				// Cases 1 and 29 use the layout beam 0-4, en_charge 5-8 and back_eff 9-11, and use
				// damage slots 0 and 1.
				for( i=0; i<5; i++)
					{
						// The path is stored in game.lastZone before the load. After this case it
						// still holds the last looped path, back_eff_2, because the fixed-path
						// damage loads below do not update it.
						game.lastZone=  "visual/eff/beam/beam_" + i;
						images[i] =ByteUtil.loadImage(game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/beam/en_charge_" + i;
						// The offset 5 skips the five beam frames just loaded.
						images[i+5] =ByteUtil.loadImage(game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/back_eff_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	2:
				// Every path in case 2 is fixed, so game.lastZone is never written and keeps
				// whatever value it had before.
				images[0] =ByteUtil.loadImage( "visual/eff/missile/m_shot_0");
				images[1] =ByteUtil.loadImage( "visual/eff/missile/m_shot_1");
				images[2] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_0");
				images[3] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_1");
				images[4] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_0");
				images[5] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_1");
				images[6] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_2");
				images[7] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_3");
				images[8] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_0");
				images[9] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_1");
				images[10] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_2");
				images[11] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_3");
				images[12] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_4");
				// m_shot_2 sits in slot 13 after the smoke frames, not next to m_shot_0 and
				// m_shot_1 in slots 0 and 1.
				images[13] =ByteUtil.loadImage( "visual/eff/missile/m_shot_2");
				break;
			case	3:
			case	11:
			case	33:
				// Cases 3, 11 and 33 share booster frames 0-8 and dash frames 9-13. Case 33 also
				// adds spear frames 14-17.
				for( i=0; i<9; i++)
					{
						game.lastZone=  "visual/eff/booster/d_booster_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						// Only level 3 takes n_dash; levels 11 and 33 take assault_dash into the
						// same slots 9-13.
						if ( animationId==3 )
							game.lastZone=  "visual/eff/booster/n_dash_" + i;
						else
							game.lastZone=  "visual/eff/booster/assault_dash_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				// Slots 14-17 are written only for 33. For 3 and 11 they keep whatever they held
				// before this call.
				if ( animationId==33 )
					{
						for( i=0; i<4; i++)
							{
								game.lastZone=  "visual/eff/spear/spear_lotate_" + i;
								images[i+14] =ByteUtil.loadImage( game.lastZone);
							}
					}
				
				// side 2 against a unit of attack type 13 uses the beam damage images
				if ( side==2 && game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType==13 )
					{
						// Because && short-circuits, the unit lookup through game.members and
						// game.unitTable runs only when side is 2. This branch fills only damage
						// slots 0 and 1.
						damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
						damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
					}
				else
					{
						// The other branch fills six damage slots: dash_Damage frames in 0-3 and
						// sword frames in 4 and 5.
						for( i=0; i<4; i++)
							{
								game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
								damageImages[i] = ByteUtil.loadImage(  game.lastZone);
							}
						damageImages[4] = ByteUtil.loadImage(  "visual/eff/spear/sword_Damage_0");
						damageImages[5] = ByteUtil.loadImage(  "visual/eff/spear/sword_Damage_1");
					}
				break;
			case	4:
				// Beam frames go in out of numeric order: slot 0 gets beam_2, slot 1 gets beam_4
				// and slot 2 gets beam_3.
				images[0] =ByteUtil.loadImage( "visual/eff/beam/beam_2");
				images[1] =ByteUtil.loadImage( "visual/eff/beam/beam_4");
				images[2] =ByteUtil.loadImage( "visual/eff/beam/beam_3");
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/beam/red_energy_" + i;
						// Red energy frames fill slots 3-7, and back_eff then fills slots 8-10.
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/back_eff_" + i;
						images[i+8] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	5:
				// Case 5 uses the layout cannon 0-2 and energy 3-8, with lightning frames as its
				// damage images.
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/beam_cannon_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/beam/energy_" + i;
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	6:
				// Case 6 loads just two effect frames and two gun damage frames.
				images[0] =ByteUtil.loadImage( "visual/eff/beam/beat_effect");
				images[1] =ByteUtil.loadImage( "visual/eff/beam/beat");
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_1");
				break;
			case	7:
				// Cannon shot frames fill slots 0-5, and the bazooka frame follows in slot 6.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/bazooka/cannon_shot_effect_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				images[6] =ByteUtil.loadImage( "visual/eff/bazooka/bazooka");
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	8:
			case	20:
			case	24:
			case	25:
			case	26:
			case	35:
				// Levels 8, 20, 24, 25, 26 and 35 share energy frames 0-6 and small beam frames
				// 7-9.
				for( i=0; i<7; i++)
					{
						game.lastZone=  "visual/eff/beam/energy_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/small_beam_" + i;
						images[i+7] =ByteUtil.loadImage( game.lastZone);
					}
				// Only level 20 adds blast background frames in slots 10-12. For the other levels
				// those slots are left untouched.
				if ( animationId==20 )
					{
						for( i=0; i<3; i++)
							{
								game.lastZone=  "visual/eff/blast/blast_back_effact_" + i;
								images[i+10] =ByteUtil.loadImage( game.lastZone);
							}
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	9:
				// Case 9 uses the layout charging 0-8, fire_ready 9-13 and thunder 14-25.
				for( i=0; i<9; i++)
					{
						game.lastZone=  "visual/eff/electric/electric_charging_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/electric/fire_ready_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<12; i++)
					{
						game.lastZone=  "visual/eff/electric/thunder_" + i;
						images[i+14] =ByteUtil.loadImage( game.lastZone);
					}
				
				// The fixed frames continue at slot 26 because the thunder loop ended at 14 + 11 =
				// 25.
				images[26] =ByteUtil.loadImage( "visual/eff/electric/lightning_9");
				images[27] =ByteUtil.loadImage( "visual/eff/electric/lightning_9_0");
				images[28] =ByteUtil.loadImage( "visual/eff/electric/thunder_12");
				images[29] =ByteUtil.loadImage( "visual/eff/electric/thunder_13");
				
				// Damage frames come from the electric folder rather than the damage folder.
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_1");
				break;
			case	10:
				// Case 10 uses the layout charge 0-3, thunder 4-17 and background 18-21, for 22
				// frames in all.
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/sonicboom/sonic_charge_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<14; i++)
					{
						game.lastZone=  "visual/eff/sonicboom/sonic_thunder_" + i;
						images[i+4] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/sonicboom/sonic_back_effect_" + i;
						images[i+18] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_1");
				break;
			case	12:
				// Case 12 uses the layout fire ball 0-2, burn 3-10 and crystal 11-13.
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/firetenter/fire_ball_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<8; i++)
					{
						game.lastZone=  "visual/eff/firetenter/fire_burn_" + i;
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/firetenter/fire_crystal_" + i;
						images[i+11] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	13:
				// Case 13 loads only seven typhoon frames, with four dash damage frames instead of
				// the usual two.
				for( i=0; i<7; i++)
					{
						game.lastZone=  "visual/eff/thunderstorm/typhoon_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	14:
			case	23:
				// Levels 14 and 23 use the layout blast 0-9, background 10-12, charge 13-15, fire
				// 16-17 and guide 18-24.
				for( i=0; i<10; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_back_effact_" + i;
						images[i+10] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_charge_" + i;
						images[i+13] =ByteUtil.loadImage( game.lastZone);
					}
				images[16] =ByteUtil.loadImage( "visual/eff/blast/blast_fire_0");
				images[17] =ByteUtil.loadImage( "visual/eff/blast/blast_fire_1");
				for( i=0; i<7; i++)
					{
						game.lastZone=  "visual/eff/blast/blast_guide_effact_" + i;
						images[i+18] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	15:
				// The case with the largest set: its three loops end at slot 11 + 22 = 33, the
				// last index, so one more frame would throw ArrayIndexOutOfBoundsException.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/firewall/effact_fire_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/firewall/fire_charge_" + i;
						images[i+6] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<23; i++)
					{
						game.lastZone=  "visual/eff/firewall/fire_wall_" + i;
						images[i+11] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	16:
				// Case 16 mixes frames from the sonicboom and blast folders. None of these loads
				// go through game.lastZone.
				images[0] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_0");
				images[1] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_1");
				images[2] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_2");
				images[3] =ByteUtil.loadImage( "visual/eff/sonicboom/sonic_charge_3");
				images[4] =ByteUtil.loadImage( "visual/eff/blast/blast_guide_effact_5");
				images[5] =ByteUtil.loadImage( "visual/eff/blast/blast_guide_effact_6");
				images[6] =ByteUtil.loadImage( "visual/eff/blast/blast_guide_effact_last");
				images[7] =ByteUtil.loadImage( "visual/eff/blast/thunder_0");
				images[8] =ByteUtil.loadImage( "visual/eff/blast/thunder_1");
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/electric/thunder_damage_1");
				break;
			case	17:
				// Slots 4-7 of images hold the same four dash_Damage paths that the loop below
				// loads into damage slots 0-3.
				images[0] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_0");
				images[1] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_1");
				images[2] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_2");
				images[3] =ByteUtil.loadImage( "visual/eff/spear/spear_lotate_3");
				images[4] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_0");
				images[5] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_1");
				images[6] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_2");
				images[7] =ByteUtil.loadImage( "visual/eff/spear/dash_Damage_3");
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	18:
				// Case 18 takes a subset of the missile frames: two booster frames, one lotate
				// frame and five smoke frames.
				images[0] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_0");
				images[1] =ByteUtil.loadImage( "visual/eff/missile/missile_booster_1");
				images[2] =ByteUtil.loadImage( "visual/eff/missile/missile_lotate_0");
				images[3] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_0");
				images[4] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_1");
				images[5] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_2");
				images[6] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_3");
				images[7] =ByteUtil.loadImage( "visual/eff/missile/missile_smoke_4");
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	19:
				// Case 19 loads four axe frames and the four dash damage frames.
				images[0] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_0");
				images[1] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_1");
				images[2] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_2");
				images[3] =ByteUtil.loadImage( "visual/eff/doubleaxe/as_3");
				
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	21:
			case	22:
				// Levels 21 and 22 share cannon frames 0-5, big missile smoke in 7-8 and missile
				// smoke in 9-13.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/bazooka/cannon_shot_effect_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				// Slot 6 is the only difference: 21 loads big_missile_0 and 22 loads
				// big_missile_1.
				if ( animationId==21 )
					images[6] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_0");
				else
					images[6] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_1");
				images[7] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_smoke_0");
				images[8] =ByteUtil.loadImage( "visual/eff/bigship/big_missile_smoke_1");
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/missile/missile_smoke_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	27:
			case	28:
				// Levels 27 and 28 load the same frames: bullets 0-3 and machine gun 4-6.
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/machine_gun/enemy_bullet_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/machine_gun/machine_gun_" + i;
						images[i+4] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/gun_damage_1");
				break;
			case	30:
			case	31:
				// Levels 30 and 31 load the same windstorm frames into slots 0-4.
				images[0] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_0");
				images[1] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_0");
				images[2] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_1");
				images[3] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_2");
				images[4] =ByteUtil.loadImage( "visual/eff/windstom/windstorm_charge_3");
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/lightning_10");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/lightning_11");
				break;
			case	32:
				// Case 32 uses the layout red energy 0-5, back_eff 6-8 and beam 9-11.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/beam/red_energy_" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/beam/back_eff_" + i;
						images[i+6] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<3; i++)
					{
						// The i+2 offset loads beam_2, beam_3 and beam_4, skipping beam_0 and
						// beam_1.
						game.lastZone=  "visual/eff/beam/beam_" + (i+2);
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				
				damageImages[0] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_0");
				damageImages[1] = ByteUtil.loadImage(  "visual/eff/damage/beam_dmg_1");
				break;
			case	37:
				// The path is the folder plus the bare index, so slots 0-2 come from
				// "visual/eff/iron/0" to "visual/eff/iron/2".
				for( i=0; i<3; i++)
					{
						game.lastZone=  "visual/eff/iron/" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				// Cannon frames move to slots 3-8 and dash frames follow in 9-13.
				for( i=0; i<6; i++)
					{
						game.lastZone=  "visual/eff/bazooka/cannon_shot_effect_" + i;
						images[i+3] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/booster/n_dash_" + i;
						images[i+9] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	38:
				// Loads en_charge_2 before en_charge_1, so slot 0 holds the higher-numbered frame.
				images[0] =ByteUtil.loadImage( "visual/eff/beam/en_charge_2");
				images[1] =ByteUtil.loadImage( "visual/eff/beam/en_charge_1");
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	39:
				// Drill frames are named by index alone and fill slots 0-8.
				for( i=0; i<9; i++)
					{
						game.lastZone=  "visual/eff/drill/" + i;
						images[i] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			case	40:
				// Case 40 puts two fixed frames in slots 0 and 1, then dash frames in 2-6.
				images[0] =ByteUtil.loadImage( "visual/eff/fire/lancer");
				images[1] =ByteUtil.loadImage( "visual/eff/fire/gun_fire_1");
				for( i=0; i<5; i++)
					{
						game.lastZone=  "visual/eff/booster/n_dash_" + i;
						images[i+2] =ByteUtil.loadImage( game.lastZone);
					}
				for( i=0; i<4; i++)
					{
						game.lastZone=  "visual/eff/spear/dash_Damage_" + i;
						damageImages[i] = ByteUtil.loadImage(  game.lastZone);
					}
				break;
			// Unlisted levels leave both arrays and game.lastZone exactly as they were, and raise
			// no error.
			default:
				break;
			}
	}
		
	/**
	 * Drops every image reference so that a later load starts from empty slots. It does not reset
	 * frame, side, animationId or game.lastZone.
	 */
	void clearImages(){
		int i;
		
		// The bound 34 matches both array lengths. If either array is resized, this limit must
		// change with it, or the loop will miss slots or index past the end.
		for(i=0; i<34; i++)
		{
			images[i]=null;
			damageImages[i]=null;
		}
	}

    /*
     * Drives frame-by-frame attack and scene animations. runState picks a routine from animationId, and
     * each routine first draws through ByteUtil and helper draw calls, then, unless paused, advances
     * its own step counters. The routines share counters2 as scratch state: counters2[0] is usually
     * the step index and the other slots hold sub-frames, repeat counts or offsets, while flags[0]
     * marks that a sequence has started. Odd sides register a hit through computeDamage once while
     * actionCode is -1, and they wait for damageTimer before finishing. Each sequence ends with updateTurn;
     * odd sides then reposition sprites and, in some routines, rewind counters2[0].
     */

    /**
     * Keeps all animation state in package-visible fields, which the routines below read and overwrite
     * directly from frame to frame.
     */

    int frameLimit;

    boolean active2;
    
	Image background;
	Image bigImage;

    /**
     * Shared scratch for whichever routine is running. In playMissiles, slots i, i+4 and i+8 hold
     * each track's frame, x offset and lift; elsewhere [0] is the step and [1] a sub-frame or
     * segment count.
     */
    /**
     * Twenty entries, zeroed by reset at the start of every scene.
     */
   /**
    * Shared animation state. Most methods use counters2[0] as the phase, [1] as the sprite frame,
    * [2] as a tick that wraps to 0 after 100, and [3] as a derived count or x. playBeatVolley uses
    * [0..7] as per-lane ticks and [8..15] as per-lane x positions.
    */
	/**
	 * Per-lane animation state: [0..1]=phase, [2..3]=frame tick, [4..11]=drawing offsets,
	 * [12..13]=step width, [14..15]=repeat count, [16..17]=variant.
	 */
    /**
     * Layout depends on the sequence. renderStage and updateScene use [0] phase, [1] frame and [2]
     * tick, with [3] as the horizontal travel in renderStage. updateLanes keeps three items in
     * [1..3] frame, [4..6] x and [7..9] y, plus an extra frame in [10]. playTyphoon uses [0] image,
     * [1] tick and [2] x offset.
     */
    /**
     * Per-animation scratch slots: update and render use 0 to 6 as phase, sub-frame, timer and
     * grid sizes, while playMissileVolley uses 0 to 15 as four lanes of frame, x offset, y offset and
     * age.
     */
    /**
     * Scratch state shared by every animation. Index 0 is usually the frame or step counter, and
     * the meaning of the other slots depends on which animation is running.
     */
    /**
     * counters2[0] is the current frame in every method; renderLevel uses counters2[1] as a
     * segment count, and renderTriple runs counters2[0..2] as three staggered projectiles.
     */
    int counters2[] = new int[20];
    /**
     * Last parsed row index for each type; advancing past it ends that pass.
     */
    int offsets[] = new int[3];

    /**
     * Rows for type 0, drawn by layer 0; its first step value reseeds cursors[0] on a replay.
     */
    int[][] layer0Rows = new int[100][6];
    
    // dispatches the per-frame work for the current scene
    void runState()
    {
        // Any animationId value not listed does nothing, so an unknown scene draws and updates nothing
        // this frame.
        switch(animationId)
        {
            case 9:
                playThunder();
                break;
                
            case 10:
                renderStage();
                break;
                
            case 17:
                updateMoving();
                break;
                
            case 24:
            case 25:
            case 26:
            case 35:
                drawSprites();
                break;
                
            case 7:
                updateLauncher();
                break;
                
            case 6:
                playBeatVolley();
                break;
                
            case 12:
                updateLanes();
                break;
                
            case 5:
                playBeamCannon();
                break;
                
            case 4:
                updateDriver();
                break;
                
            case 13:
                playTyphoon();
                break;
                
            case 18:
                playMissileVolley();
                break;
                
            case 14:
            case 23:
                updateScene();
                break;
                
            // The layer is chosen by side: layer 0 for side 0 and layer 2 for side 1. Sides 2 and
            // 3 draw only the optional layer 1.
            case 31:
            case 27:
            	if (side == 0) drawLayer(0);
            	if (side == 1) drawLayer(2);
            	if (active) drawLayer(1);
                break;
                
            case 8:
                drawSprites();
                break;
                
            case 15:
                update();
                break;
                
            case 16:
                render();
                break;
                
            case 32:
                renderLevel();
                break;
                
            case 29:
                playTripleBeam();
                break;
                
            case 30:
                playWindstorm();
                break;
                
            case 20:
                animate();
                break;
                
            case 28:
                playMachineGun();
                break;
                
            case 22:
            case 21:
                playBigMissiles();
                break;
                
            case 19:
                playDoubleAxe();
                break;
                
            // These three scenes share runPhase; inside it, animationId still changes offsets and
            // whether the extra cycling image is drawn.
            case 11:
            case 3:
            case 33:
                runPhase();
                break;
                
            case 1:
                playBeam();
                break;
                
            case 2:
                playMissiles();
                break;
                
            case 41:
                playDestroyed();
                break;
                
            case 40:
                renderTriple();
                break;
                
            case 39:
                renderTicker();
                break;
                
            case 38:
                renderPair();
                break;
                
            case 37:
                renderTrack();
                break;
        }
    }
    
    /**
     * Plays a sequence driven by counters2[0]. Steps 0-3 shake the sprite while drawing images
     * 5-8, steps 4-6 slide it forward while drawing images 9-11, steps 4-7 also draw three beams,
     * and step 8 draws a trail of whole images. Once counters2[0] passes 10 the turn ends; for odd
     * sides this waits until damageTimer also exceeds 10.
     */
    void playTripleBeam()
    {
        // Three beam origins relative to sprites[0]. They are rebuilt on every call, so the upward
        // shift for odd sides is applied fresh each frame and never accumulates.
        GridPos[] lls = new GridPos[3];
        lls[0] = new GridPos(0, 5);
        lls[1] = new GridPos(-3, 12);
        lls[2] = new GridPos(3, 9);
        
        // Sides 0 and 1 use index 0 and sides 2 and 3 use index 1, both for drawing here and for
        // movement in the other routines.
        int spriteIndex;
        if(this.side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        // Drawing always happens, even when paused, and it comes before the counter updates, so
        // each frame shows the state left by the previous update.
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);
        
        if(flags[0] != false)
        {
            if(counters2[0] < 4)
            {
                ByteUtil.drawImage(sprites[spriteIndex].x - 40 * scale, sprites[0].y + 10, images[5 + counters2[0]], 100, 1, 3);
            }
            else
            {
                if(counters2[0] < 7)
                {
                    // Worked: the image sits 37 scaled units left of the sprite at step 4, 32 at
                    // step 5 and 27 at step 6, so it creeps right by 5 units per step.
                    ByteUtil.drawImage(sprites[spriteIndex].x + (-37 + (counters2[0] - 4) * 5) * scale, sprites[0].y + 10, images[5 + counters2[0]], 100, 1, 3);
                }
                
                if(counters2[0] < 8)
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        // Odd sides lift each beam by 10 pixels.
                        if(this.side % 2 == 1)
                        {
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                        }
                        
                        // Each beam has a 14-wide head cut from images[3] at source x 26. Behind
                        // it come counters2[1] body pieces, each 12 wide from source x 14, laid
                        // leftward 12 scaled units apart starting 60 units left of the sprite plus
                        // the beam's own offset.
                        ByteUtil.drawRegion(sprites[0].x + (-47 + lls[i].x) * scale, sprites[0].y + lls[i].y, 14, 6, images[3], 26, 0, 100, 1, 3);
                        
                        for(int segment = 0; segment < counters2[1]; ++segment)
                        {
                            ByteUtil.drawRegion(sprites[0].x + (-60 + lls[i].x - segment * 12) * scale, sprites[0].y + lls[i].y, 12, 6, images[3], 14, 0, 100, 1, 3);
                        }
                    }
                }
                else if(counters2[0] == 8)
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        if(this.side % 2 == 1)
                        {
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                            --lls[i].y;
                        }
                        
                        for(int segment = 0; segment < counters2[1]; ++segment)
                        {
                            // At step 8 the trail is made of whole images[4] copies spaced 66
                            // scaled units apart, one row per beam origin.
                            ByteUtil.drawImage(sprites[0].x + (-47 + lls[i].x - segment * 66) * scale, sprites[0].y + lls[i].y, images[4], 100, 1, 3);
                        }
                    }
                }
            }
        }
        
        drawDamageNumbers();
        
        if(!paused)
        {
            if(flags[0] != false)
            {
                // Even sides call applyDecay once, on the first unpaused frame of the sequence.
                if(this.side % 2 == 0 && counters2[0] == 0)
                {
                    applyDecay();
                }
                
                // Steps 4 to 7 push both sprites 5 scaled units per frame, 20 units in all.
                if(4 <= counters2[0] && counters2[0] < 8)
                {
                    sprites[0].x += 5 * scale;
                    effectSprites[1].x += 5 * scale;
                }
                
                // Steps 0 to 3 bob the sprite down one pixel and back up while effectSprites[1]
                // moves two pixels, so after four frames both are back at their starting height.
                if(counters2[0] < 4)
                {
                    if(counters2[0] % 2 == 0)
                    {
                        ++sprites[0].y;
                        effectSprites[1].y += 2;
                    }
                    else
                    {
                        --sprites[0].y;
                        effectSprites[1].y -= 2;
                    }
                }
                
                if(this.side % 2 == 1)
                {
                    for(int i = 0; i < 3; ++i)
                    {
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                        --lls[i].y;
                    }
                }
                
                // computeDamage runs only while actionCode is -1, so a registered hit is not
                // counted again before the reset below; damageTimer restarts here and gates the ending.
                if(this.side % 2 == 1 && counters2[0] == 4 && this.actionCode == -1)
                {
                    this.actionCode = 6;
                    this.damageTimer = 0;
                    computeDamage();
                }
                
                ++counters2[0];
                // Every beam and trail drawn from step 4 onward therefore uses 100 body segments.
                counters2[1] = 100;
                
                // Even sides end as soon as counters2[0] passes 10; odd sides also need damageTimer
                // above 10.
                if(this.side % 2 == 0 || this.side % 2 == 1 && this.damageTimer > 10)
                {
                    if(counters2[0] > 10)
                    {
                        updateTurn();
                        
                        // Odd sides put both sprites back at the view center x plus the scaled
                        // play-area width, and set actionCode back to -1 so the next hit can
                        // register.
                        if(this.side % 2 == 1)
                        {
                            sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            this.actionCode = -1;
                        }
                    }
                }
            }
            else
            {
                // Until flags[0] is set, updateWeaponState(1) handles the frame instead of the
                // step counters.
                updateWeaponState(1);
            }
        }
    }
    
    /**
     * Runs a longer beam sequence over counters2[0] from 0 to 20. Steps 0-7 shake the sprite while
     * cycling images 5-8, steps 8-17 draw beam pieces whose height changes with the step, and
     * steps 11-14 slide forward. Unlike playTripleBeam, every draw uses sprites[spriteIndex] and
     * passes scale to ByteUtil.
     */
    void playBeam()
    {
        int spriteIndex;
        if(this.side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);
        
        if(flags[0] != false)
        {
            if(counters2[0] < 8)
            {
                // counters2[0] % 4 loops through images 5 to 8 twice over the first eight steps.
                ByteUtil.drawImage(sprites[spriteIndex].x - 40 * scale, sprites[spriteIndex].y + 10, images[5 + counters2[0] % 4], 100, scale, 3);
            }
            else
            {
                if(11 <= counters2[0] && counters2[0] < 14)
                {
                    // Steps 11-13 draw images 9-11 at 37, 32 and 27 scaled units left of the
                    // sprite.
                    ByteUtil.drawImage(sprites[spriteIndex].x + (-37 + (counters2[0] - 11) * 5) * scale, sprites[spriteIndex].y + 10, images[counters2[0] - 2], 100, scale, 3);
                }
                
                // Piece height follows the step: 6 at steps 8 and 16, 18 at 9 and 15, 32 at 10, 12
                // and 14, and 66 at 11 and 13. The beam grows, pulses between its two tallest
                // forms and then shrinks, and step 17 replaces it with whole images[4] copies.
                switch(counters2[0])
                {
                    case 8:
                    case 16:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 47 * scale, sprites[spriteIndex].y + 10, 14, 6, images[3], 26, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-60 - i * 12) * scale, sprites[spriteIndex].y + 10, 12, 6, images[3], 14, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 9:
                    case 15:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 67 * scale, sprites[spriteIndex].y + 10, 55, 18, images[2], 66, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            // These 11-wide body pieces are spaced 11 units apart starting 99
                            // units left; the other piece sizes use 12-unit spacing.
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-99 - i * 11) * scale, sprites[spriteIndex].y + 10, 11, 18, images[2], 55, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 10:
                    case 12:
                    case 14:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 67 * scale, sprites[spriteIndex].y + 10, 55, 32, images[1], 77, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-105 - i * 12) * scale, sprites[spriteIndex].y + 10, 22, 32, images[1], 55, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 11:
                    case 13:
                        ByteUtil.drawRegion(sprites[spriteIndex].x - 67 * scale, sprites[spriteIndex].y + 10, 55, 66, images[0], 78, 0, 100, scale, 3);
                        
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawRegion(sprites[spriteIndex].x + (-105 - i * 12) * scale, sprites[spriteIndex].y + 10, 23, 66, images[0], 55, 0, 100, scale, 3);
                        }
                        
                        break;
                    case 17:
                        for(int i = 0; i < counters2[1]; ++i)
                        {
                            ByteUtil.drawImage(sprites[spriteIndex].x + (-47 - i * 66) * scale, sprites[spriteIndex].y + 10, images[4], 100, scale, 3);
                        }
                        
                        break;
                }
            }
        }
        
        drawDamageNumbers();
        
        if(!paused)
        {
            if(flags[0] != false)
            {
                if(this.side % 2 == 0 && counters2[0] == 0)
                {
                    applyDecay();
                }
                
                // Same bob as the short sequence, but over eight steps, so the sprite ends back at
                // its starting height.
                if(counters2[0] < 8)
                {
                    if(counters2[0] % 2 == 0)
                    {
                        ++sprites[spriteIndex].y;
                        effectSprites[1].y += 2;
                    }
                    else
                    {
                        --sprites[spriteIndex].y;
                        effectSprites[1].y -= 2;
                    }
                }
                
                // Four frames of 5-unit pushes, 20 scaled units in all, while the tallest beam
                // pieces are showing.
                if(11 <= counters2[0] && counters2[0] < 15)
                {
                    sprites[spriteIndex].x += 5 * scale;
                    effectSprites[1].x += 5 * scale;
                }
                
                // The hit lands at step 11, on the first frame of the push.
                if(this.side % 2 == 1 && counters2[0] == 11 && this.actionCode == -1)
                {
                    this.actionCode = 6;
                    this.damageTimer = 0;
                    computeDamage();
                }
                
                ++counters2[0];
                // Beams drawn from step 8 onward use 50 body pieces.
                counters2[1] = 50;
                
                if(this.side % 2 == 0 || this.side % 2 == 1 && this.damageTimer > 10)
                {
                    // The check passes once counters2[0] has been incremented from 20, so an even
                    // side runs 21 frames; odd sides also wait for damageTimer above 10.
                    if(counters2[0] > 20)
                    {
                        updateTurn();
                        
                        if(this.side % 2 == 1)
                        {
                            sprites[spriteIndex].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            // Odd sides rewind to step 8, skipping the shake, so the beam replays
                            // from its 6-high piece.
                            counters2[0] = 8;
                            this.actionCode = -1;
                        }
                    }
                }
            }
            else
            {
                updateWeaponState(1);
            }
        }
    }
    
    /**
     * Animates up to four staggered tracks. Track i+1 starts once track i's frame passes 4, and
     * frames climb to 10 and then loop through 8, 9 and 10. From frame 8 on, each track moves 30
     * left and 3 down per frame. The turn ends when track 3's x offset drops below the negated
     * play-area width.
     */
    void playMissiles()
    {
        // Tracks are drawn only after the first unpaused frame has set flags[0].
        if(flags[0] != false)
        {
            for(int i = 0; i < 4; ++i)
            {
                if(flags[i] != false)
                {
                    drawMissile(counters2[i], counters2[i + 4], counters2[i + 8]);
                }
            }
            
            drawUnits();
        }
        else
        {
            drawUnits();
        }
        
        if(!paused)
        {
            // flags[0] serves both as the started marker and as track 0's enable flag.
            flags[0] = true;
            
            for(int i = 0; i < 3; ++i)
            {
                // Worked with all counters at 0: on the frame where track 0 reads 5, flags[1]
                // turns on and track 1 advances from 0 to 1 as track 0 reaches 6, so each track
                // lags the previous one by five frames.
                if(counters2[i] > 4)
                {
                    flags[i + 1] = true;
                }
            }
            
            for(int i = 0; i < 4; ++i)
            {
                if(flags[i] != false)
                {
                    int newX;
                    if(counters2[i] > 1)
                    {
                        newX = game.getViewCenter().y - 2;
                    }
                    else
                    {
                        newX = game.getViewCenter().y;
                    }
                    sprites[0].y = newX;
                    int nextFrame;
                    // Frames wrap from 10 back to 8, so frames 8, 9 and 10 repeat while the track
                    // slides away.
                    if(counters2[i] < 10)
                    {
                        nextFrame = counters2[i] + 1;
                    }
                    else
                    {
                        nextFrame = 8;
                    }
                    counters2[i] = nextFrame;
                    
                    if(counters2[i] > 7)
                    {
                        counters2[i + 4] -= 30;
                        counters2[i + 8] -= 3;
                        
                        // Only track 3's x offset, counters2[7], decides when the turn ends, and
                        // the test runs inside each enabled track's update.
                        if(counters2[7] < -game.getPlayArea().x)
                        {
                            updateTurn();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draws one track frame n at x offset n2 and lift n3 from the view center. Because n3 is
     * subtracted from y, a larger lift draws higher. Frames 0 to 6 draw one or two images at
     * rising heights, frames 7 to 10 draw a group of four or five images at height 72, and any
     * other n draws nothing.
     */
    void drawMissile(int n, int n2, int n3)
    {
        switch(n)
        {
            case 0:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 35), images[6], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 30), game.getViewCenter().y - (n3 + 24), images[0], 100, 1, 3);
                return;
            case 1:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 50), images[7], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 32), game.getViewCenter().y - (n3 + 24), images[1], 100, 1, 3);
                return;
            case 2:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 60), images[4], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 32), game.getViewCenter().y - (n3 + 20), images[13], 100, 1, 3);
                return;
            case 3:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 64), images[5], 100, 1, 3);
                return;
            case 4:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 68), images[4], 100, 1, 3);
                return;
            case 5:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 70), images[7], 100, 1, 3);
                return;
            case 6:
                ByteUtil.drawImage(game.getViewCenter().x + (n2 + 31), game.getViewCenter().y - (n3 + 74), images[4], 100, 1, 3);
                return;
            case 7:
                // In the grouped frames every piece sits at base x 33 plus n2, each with its own
                // extra offset, and images[4] is drawn last so it lies on top.
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 12, game.getViewCenter().y - (72 + n3), images[3], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 8, game.getViewCenter().y - (72 + n3), images[8], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 29, game.getViewCenter().y - (72 + n3), images[10], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2), game.getViewCenter().y - (72 + n3), images[4], 100, 1, 3);
                return;
            case 9:
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 12, game.getViewCenter().y - (72 + n3), images[3], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 8, game.getViewCenter().y - (72 + n3), images[8], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 30, game.getViewCenter().y - (72 + n3), images[9], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 44, game.getViewCenter().y - (72 + n3), images[12], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2), game.getViewCenter().y - (72 + n3), images[4], 100, 1, 3);
                return;
            case 8:
            // Frames 8 and 10 share one layout, so in the 8, 9, 10 loop the frame-9 group shows
            // only once every three frames.
            case 10:
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 14, game.getViewCenter().y - (72 + n3), images[3], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 20, game.getViewCenter().y - (72 + n3), images[9], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2) + 37, game.getViewCenter().y - (72 + n3), images[11], 100, 1, 3);
                ByteUtil.drawImage(game.getViewCenter().x + (33 + n2), game.getViewCenter().y - (72 + n3), images[4], 100, 1, 3);
                return;
        }
    }
    
    /**
     * Draws the current step of the sequence shared by scenes 3, 11 and 33, then always calls
     * advanceSprites to move it on. Steps 0 and 2 draw plain units, step 1 draws booster frames and
     * step 3 draws dash frames, both using counters2[1] to counters2[3] as arguments. Scene 33
     * also overlays a cycling image at the sprite.
     */
    void runPhase()
    {
        int spriteIndex;
        if(this.side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        // Step 3 is the contact step, so it also draws the unit flash here and an attack animation
        // further down.
        if(counters2[0] == 3)
        {
            drawUnitFlash();
        }
        
        if(flags[0] != false)
        {
            switch(counters2[0])
            {
                case 0:
                case 2:
                    drawUnits();
                    
                    if(this.animationId == 33 && flags[0] != false)
                    {
                        // counters2[5] cycles from 0 to 3, so this overlay steps through images 14
                        // to 17.
                        ByteUtil.drawImage(sprites[spriteIndex].x, sprites[spriteIndex].y, images[14 + counters2[5]], 100, scale, 3);
                    }
                    
                    break;
                case 1:
                    drawBoosterFrames(counters2[1], counters2[2], counters2[3]);
                    
                    if(this.animationId == 33 && flags[0] != false)
                    {
                        ByteUtil.drawImage(sprites[spriteIndex].x, sprites[spriteIndex].y, images[14 + counters2[5]], 100, scale, 3);
                    }
                    
                    break;
                case 3:
                    drawDashFrames(counters2[1], counters2[2], counters2[3]);
                    
                    if(this.animationId == 33 && flags[0] != false)
                    {
                        ByteUtil.drawImage(sprites[spriteIndex].x, sprites[spriteIndex].y, images[14 + counters2[5]], 100, scale, 3);
                    }
            }
        }
        else
        {
            drawUnits();
        }
        
        if(counters2[0] == 3)
        {
            // Side 3 on a cell of kind 13, looked up from battleScreen.valueAt(1), gets attack
            // animation 1; every other case gets 0.
            if(this.side != 3 || game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType != 13)
            {
                drawAttackAnimation(0);
            }
            else
            {
                drawAttackAnimation(1);
            }
        }
        
        drawDamageNumbers();
        // advanceSprites runs after all drawing, so the frame shows the positions set by the
        // previous update.
        advanceSprites();
    }
    
    /**
     * Advances the runPhase sequence on counters2[0]. Step 0 pushes forward for three frames,
     * steps 1 and 2 set key poses relative to the view center, and step 3 runs a timed move on
     * counters2[4] that registers the hit at contact and ends the turn once the sprite passes a
     * threshold. Afterwards effectSprites[1] is pinned to trail the moving sprite.
     */
    void advanceSprites()
    {
        // index of the sprite that belongs to the current side
        int spriteIndex;
        if(side >= 2)
        {
            spriteIndex = 1;
        }
        else
        {
            spriteIndex = 0;
        }
        
        // On paused frames every counter and position stays as it is.
        if(!paused)
        {
            if(flags[0])
            {
                switch(counters2[0])
                {
                    case 0:
                        if(side % 2 == 0 && counters2[1] == 0)
                        {
                            applyDecay();
                        }
                        
                        if(animationId == 33)
                        {
                            weaponShown[1] = false;
                        }

                        // Worked: starting with counters2[1] at 0, the push runs at sub-frames 0,
                        // 1 and 2 and moves 15 scaled units in all; on the third frame
                        // counters2[1] reaches 3 and the step advances.
                        active2 = true;
                        sprites[spriteIndex].x += 5 * scale;
                        counters2[2] += 5 * scale;
                        counters2[1] = counters2[1] < 3 ? counters2[1] + 1 : 0;

                        if(counters2[1] >= 3)
                        {
                            counters2[0]++;
                            counters2[1] = 0;
                            active2 = false;
                        }
                        
                        break;
                    case 1:
                        // Only sub-frames 1 and 2 set a pose; at sub-frame 0 the sprite keeps the
                        // position left by step 0.
                        switch(counters2[1])
                        {
                            case 1:
                                counters2[2] = 20 * scale;
                                counters2[3] = 6;
                                sprites[spriteIndex].x = game.getViewCenter().x + (unitImages[spriteIndex].getWidth() + 20) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                break;
                            case 2:
                                counters2[2] = 17 * scale;
                                counters2[3] = 8;
                                sprites[spriteIndex].x = game.getViewCenter().x + (unitImages[spriteIndex].getWidth() + 17) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 8;
                                break;
                        }

                        // After three frames, at sub-frames 0, 1 and 2, the step moves on with
                        // active2 raised and scrollSpeed set to 4.
                        counters2[1] = counters2[1] < 3 ? counters2[1] + 1 : 0;

                        if(counters2[1] == 3)
                        {
                            counters2[0]++;
                            counters2[1] = 0;
                            active2 = true;
                            scrollSpeed = 4;
                        }
                        
                        break;
                    case 2:
                        switch(counters2[1])
                        {
                            case 0:
                                sprites[spriteIndex].x = game.getViewCenter().x + (unitImages[spriteIndex].getWidth() + 15) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 10;
                                break;
                            case 1:
                                sprites[spriteIndex].x = game.getViewCenter().x + (unitImages[spriteIndex].getWidth() + 8) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 9;
                                break;
                        }
                        
                        // Step 2 lasts two frames, then clears counters2[1] to counters2[3] before
                        // the timed move.
                        counters2[1] = counters2[1] < 2 ? counters2[1] + 1 : 2;

                        if(counters2[1] == 2)
                        {
                            counters2[0]++;
                            counters2[3] = counters2[2] = counters2[1] = 0;
                        }
                        
                        break;
                    case 3:
                        // counters2[4] is this step's frame clock. Frames 0 to 2 set fixed poses
                        // whose offsets depend on whether animationId is 3. Frames 3 to 5 subtract 10
                        // while every frame from 3 to 30 adds 2, so x drops by a net 8 units on
                        // frames 3 to 5 and then rises by 2 per frame up to frame 30. Past 30, x
                        // drops by 40 units per frame.
                        switch(counters2[4])
                        {
                            case 0:
                                if(animationId == 3)
                                {
                                    counters2[2] = 7 * scale;
                                }
                                else
                                {
                                    counters2[2] = 8 * scale;
                                }
                                
                                if(animationId == 3)
                                {
                                    counters2[3] = 8;
                                }
                                else
                                {
                                    counters2[3] = -1;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + (unitImages[spriteIndex].getWidth() + 6) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 7;
                                break;
                            case 1:
                                if(animationId == 3)
                                {
                                    counters2[2] = 3 * scale;
                                }
                                else
                                {
                                    counters2[2] = -17 * scale;
                                }
                        
                                if(animationId == 3)
                                {
                                    counters2[3] = 8;
                                }
                                else
                                {
                                    counters2[3] = 10;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + (unitImages[spriteIndex].getWidth() + 3) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                break;
                            case 2:
                                if(animationId == 3)
                                {
                                    counters2[2] = -3 * scale;
                                }
                                else
                                {
                                    counters2[2] = -19 * scale;
                                }
                                
                                // Only scene 11 changes counters2[3] on this frame; other scenes
                                // keep the value set on frame 1.
                                if(animationId == 11)
                                {
                                    counters2[3] = 4;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + (unitImages[spriteIndex].getWidth() - 7) * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                counters2[2] -= 10 * scale;
                                sprites[spriteIndex].x -= 10 * scale;
                                break;
                        }
                        
                        if(counters2[4] >= 3 && counters2[4] <= 30)
                        {
                            counters2[2] += 2 * scale;
                            sprites[spriteIndex].x += 2 * scale;
                        }
                        else if(counters2[4] > 30)
                        {
                            counters2[2] -= 40 * scale;
                            sprites[spriteIndex].x -= 40 * scale;
                        }
                        
                        // Contact happens when the two sprites' x positions meet or cross:
                        // sprites[0] at or left of sprites[1] for side 1, and sprites[1] at or
                        // right of sprites[0] for side 3. The actionCode test lets the hit
                        // register only once.
                        if(side == 1 && sprites[0].x <= sprites[1].x && actionCode == -1
                                || side == 3 && sprites[1].x >= sprites[0].x && actionCode == -1)
                        {
                            actionCode = 6;
                            damageTimer = 0;
                            computeDamage();
                            
                            // For side 3 on a kind-13 cell, sprites[1] is moved to 100 past the
                            // play-area width right after the hit.
                            if(side == 3 && game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 13)
                            {
                                sprites[1].x = game.getPlayArea().x + 100;
                            }
                        }
                        
                        // Wrapping to 0 after 100 would restart the fixed poses of frames 0 to 2.
                        counters2[4] = counters2[4] < 100 ? counters2[4] + 1 : 0;

                        // The threshold is the negated sum of the view center x and the play-area
                        // width, times scale. Sides 0 and 1 finish when x falls below it and sides
                        // 2 and 3 when x rises above it; odd sides also need damageTimer above 10.
                        if(side == 0 && sprites[spriteIndex].x < -(game.getViewCenter().x + game.getPlayArea().x) * scale
                                || side == 1 && sprites[spriteIndex].x < -(game.getViewCenter().x + game.getPlayArea().x) * scale && damageTimer > 10
                                || side == 2 && sprites[spriteIndex].x > -(game.getViewCenter().x + game.getPlayArea().x) * scale
                                || side == 3 && sprites[spriteIndex].x > -(game.getViewCenter().x + game.getPlayArea().x) * scale && damageTimer > 10)
                        {
                            updateTurn();
                            
                            // Odd sides re-enter step 3 at frame 30 with the sprite at the view
                            // center x plus the scaled play-area width. The next frame adds 2
                            // units, and every frame after that removes 40.
                            if(this.side % 2 == 1)
                            {
                                this.active2 = true;
                                flags[0] = true;
                                
                                if(animationId != 33)
                                {
                                    weaponShown[1] = true;
                                }
                                
                                sprites[spriteIndex].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                                sprites[spriteIndex].y = game.getViewCenter().y + 5;
                                effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                                this.counters2[0] = 3;
                                this.counters2[1] = -1;
                                
                                if(animationId == 3)
                                {
                                    this.counters2[2] = (game.getPlayArea().x - 7) * scale;
                                }
                                else
                                {
                                    this.counters2[2] = (game.getPlayArea().x - 19) * scale;
                                }
                                
                                if(animationId == 11)
                                {
                                    this.counters2[3] = 4;
                                }
                                
                                this.counters2[4] = 30;
                            }
                            else if(this.side % 2 == 0)
                            {
                                this.active2 = false;
                            }
                            
                            return;
                        }
                        
                        break;
                }
                
                // Scene 33's overlay frame advances once per unpaused frame, looping from 0 to 3.
                if(animationId == 33 && flags[0] != false)
                {
                    counters2[5] = counters2[5] < 3 ? counters2[5] + 1 : 0;
                }
            }
            else
            {
                updateWeaponState(1);
            }
            
            // This runs on every unpaused frame, including those handled by updateWeaponState. It
            // keeps effectSprites[1] 11 scaled units left of the sprite for the side and 10 pixels
            // below the active sprite.
            if(side < 2)
            {
                effectSprites[1].x = sprites[0].x - 11 * scale;
            }
            else
            {
                effectSprites[1].x = sprites[1].x - 11 * scale;
            }
            
            effectSprites[1].y = sprites[spriteIndex].y + 10;
        }
    }

    /*
     * Per-frame attack animations for a battle view. Each update method first draws the unit flash,
     * the units, an attack animation, its own effect sprites and the damage numbers, then advances a
     * small state machine kept in counters2. side chooses the roles. Even sides call applyDecay when
     * the animation starts. Odd sides start damage by setting actionCode to 6 and calling
     * computeDamage once the effect passes sprites[1] (side 1) or sprites[0] (side 3). When flags[0]
     * is false, the methods skip all of this and call updateWeaponState. Drawing always happens before
     * the state step, so each frame shows the previous tick's positions.
     */

   int animStep;
   int animMode;
   int[] positions = {87, 162, 248, 220, 50, 184, 106, 200, 133, 110, 132, 240, 68, 184, 140, 90, 210, 156, 20, 180,
         138, 152, 194, 152, 166, 145, 187, 174, 279, 205, 215, 229, 253, 184, 279, 164, 170, 256, 123, 123};
   int frameIndex;
   int[] params = new int[3];
   int[] frameSequence = {0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 0, 0};

   /**
    * Four-phase driver: bob in place, stretch a segmented trail, then a shorter segmented trail,
    * then a short hold that ends the turn through updateTurn.
    */
   void updateDriver() {
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(1);
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            ByteUtil.drawScaledImage(
                  effectSprites[1].x - 33 * scale, effectSprites[1].y - 1,
                  images[counters2[1] + 3], 100, 1, 3);
            break;
         case 1:
            ByteUtil.drawScaledImage(
                  effectSprites[1].x - 29 * scale, effectSprites[1].y - 1,
                  images[counters2[1] + 9], 100, 1, 3);
            ByteUtil.drawRegion(
                  effectSprites[1].x - 60 * scale,
                  effectSprites[1].y - 1, 55, 18, images[0], 66, 0, 100,
                  1, 3);
            // Draws counters2[3] segments, each 10 wide, stepping left from -92; with counters2[3]
            // = 3 they sit at -92, -102 and -112, each times scale.
            for (int i = 0; i < counters2[3]; i++) {
               ByteUtil.drawRegion(
                     effectSprites[1].x + (-92 - i * 10) * scale,
                     effectSprites[1].y - 1, 10, 18, images[0],
                     55, 0, 100, 1, 3);
            }
            break;
         case 2:
            ByteUtil.drawRegion(
                  effectSprites[1].x - 40 * scale,
                  effectSprites[1].y - 1, 14, 6, images[2],
                  26, 0, 100, 1, 3);
            for (int i = 0; i < counters2[3]; i++) {
               ByteUtil.drawRegion(
                     effectSprites[1].x + (-53 - i * 12) * scale,
                     effectSprites[1].y - 1, 12, 6, images[2],
                     14, 0, 100, 1, 3);
            }
            break;
         }
      }
      drawDamageNumbers();
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            // applyDecay fires only on the first tick of phase 0, and only for even sides.
            if (side % 2 == 0 && counters2[2] == 0)
               applyDecay();
            // side / 2 picks sprites[0] for sides 0 and 1 and sprites[1] for sides 2 and 3; only x
            // is multiplied by scale here.
            effectSprites[1].x = sprites[side / 2].x * scale;
            effectSprites[1].y = sprites[side / 2].y + 10;
            // Odd ticks move up one pixel and even ticks move down, giving a one-pixel bob.
            if ((counters2[2] & 1) == 1) {
               effectSprites[1].y--;
               sprites[0].y--;
            } else {
               effectSprites[1].y++;
               sprites[0].y++;
            }
            // Frame cycles 0 to 4, which selects images 3 to 7.
            counters2[1] = counters2[1] < 4 ? counters2[1] + 1 : 0;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // After ten ticks the state moves to phase 1; for example, effectSprites[1].x = 129
            // gives (129 - 79) / 10 + 2 = 7 trail segments.
            if (counters2[2] == 10) {
               counters2[0] = 1;
               counters2[2] = counters2[1] = 0;
               counters2[3] = (effectSprites[1].x - 79) / 10 + 2;
            }
            break;
         case 1:
            // The hit starts only on the first tick of phase 1, and only when no hit is pending.
            if (side % 2 == 1 && counters2[2] == 0 && actionCode == -1) {
               actionCode = 6;
               damageTimer = 0;
               computeDamage();
            }
            sprites[0].x += 3;
            effectSprites[1].x += 3;
            if ((counters2[2] & 1) == 1) {
               effectSprites[1].y--;
            } else {
               effectSprites[1].y++;
            }
            // The parity is tested before the tick is bumped, so phase 1 lasts three calls: tick 0
            // sets frame 1, tick 1 leaves it, tick 2 sets frame 2 and switches to phase 2, moving
            // both sprites 9 pixels in total.
            if ((counters2[2] & 1) == 0) {
               counters2[1] = counters2[1] < 2 ? counters2[1] + 1 : 0;
            }
            counters2[3] = (effectSprites[1].x - 79) / 10 + 2;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            if (counters2[1] >= 2) {
               counters2[0] = 2;
               counters2[2] = counters2[1] = 0;
               // The trail is recounted in 12-wide segments from 40; x = 100 gives (100 - 40) / 12
               // + 2 = 7.
               counters2[3] = (effectSprites[1].x - 40) / 12 + 2;
            }
            break;
         case 2:
            counters2[3] = (effectSprites[1].x - 40) / 12 + 2;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // Phase 2 lasts five calls, since the tick goes 1 to 5 and switches on reaching 5.
            if (counters2[2] >= 5) {
               counters2[0]++;
               counters2[2] = 0;
            }
            break;
         case 3:
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // counters2[2] is not reset in this branch, so every later call in phase 3 reaches
            // updateTurn again.
            if (counters2[2] > 4) {
               updateTurn();
               if (side % 2 == 1) {
                  // Puts both sprites back at the view-centre x plus the play-area x times scale;
                  // only the play-area term is scaled.
                  sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  actionCode = -1;
               }
            }
            break;
         }
      } else {
         updateWeaponState(1);
      }
   }

   /**
    * Draws the units first, then places icons over them, relative to x and y shifted by (-5 *
    * scale, -5). type 1 to 3 picks one, two or four icons, and any other value draws only
    * the units. With animationId == 3 the x offsets are multiplied by scale; otherwise cases 2 and 3
    * use fixed pixel offsets.
    */
   void drawDashFrames(int type, int x, int y) {
      drawUnits();
      x -= 5 * scale;
      y -= 5;
      switch (type) {
      case 1:
         if (animationId == 3) {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 16 * scale, y + game.getViewCenter().y - 17,
                  images[9], 100, scale, 17);
         } else {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 18 * scale, y + game.getViewCenter().y - 17,
                  images[9], 100, scale, 17);
         }
         break;
      case 2:
         if (animationId == 3) {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 46 * scale, y + game.getViewCenter().y - 33,
                  images[10], 100, scale, 17);
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 46 * scale, y + game.getViewCenter().y + 3,
                  images[11], 100, scale, 17);
         } else {
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 47, y + game.getViewCenter().y - 33,
                  images[10], 100, scale, 17);
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 47, y + game.getViewCenter().y + 3,
                  images[11], 100, scale, 17);
         }
         break;
      case 3:
         if (animationId == 3) {
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 27 * scale, y + game.getViewCenter().y - 20,
                  images[9], 100, scale, 17);
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 69 * scale, y + game.getViewCenter().y - 44,
                  images[12], 100, scale, 17);
            ByteUtil.drawScaledImage(
                  game.getViewCenter().x + x + 69 * scale, y + game.getViewCenter().y + 18,
                  images[13], 100, scale, 17);
         } else {
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 29, y + game.getViewCenter().y - 20,
                  images[9], 100, scale, 17);
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 83, y + game.getViewCenter().y - 49,
                  images[11], 100, scale, 17);
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 97, y + game.getViewCenter().y - 10,
                  images[12], 100, scale, 17);
            ByteUtil.drawScaledImage(game.getViewCenter().x + x + 83, y + game.getViewCenter().y + 20,
                  images[13], 100, scale, 17);
         }
         break;
      }
   }

   /**
    * Unlike drawDashFrames, the icons are drawn before drawUnits, so units appear on top. Type 0
    * uses images 0 to 1, type 1 uses 2 to 5 and type 2 uses 6 to 8; other types draw only units.
    */
   void drawBoosterFrames(int type, int x, int y) {
      switch (type) {
      case 0: {
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 57 * scale, y + game.getViewCenter().y - 39,
               images[0], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 98 * scale, y + game.getViewCenter().y - 23,
               images[1], 100, scale, 17);
         break;
      }
      case 1: {
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 57 * scale, y + game.getViewCenter().y - 45,
               images[2], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 77 * scale, y + game.getViewCenter().y - 40,
               images[3], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 102 * scale, y + game.getViewCenter().y - 34,
               images[4], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 123 * scale, y + game.getViewCenter().y + 1,
               images[5], 100, scale, 17);
         break;
      }
      case 2: {
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 57 * scale, y + game.getViewCenter().y - 27,
               images[6], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 79 * scale, y + game.getViewCenter().y - 20,
               images[7], 100, scale, 17);
         ByteUtil.drawScaledImage(game.getViewCenter().x + x + 100 * scale, y + game.getViewCenter().y - 14,
               images[8], 100, scale, 17);
         break;
      }
      }
      drawUnits();
   }

   /**
    * Three phases: creep forward while bobbing, jump 30 * scale, then fire a projectile that moves
    * 20 * scale per tick until it leaves the bound and the turn ends.
    */
   void playBeamCannon() {
      GridPos ll = new GridPos();
      int id;
      if (side < 2) {
         id = 0;
         ll.x = ll.y = 0;
      } else {
         id = 1;
         // Sides 2 and 3 shift the effect by -20 when the tile under command 1 has type 32, and by
         // 5 otherwise.
         ll.x = (game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 32) ? -20 : 5;
         ll.y = 1;
      }
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(1);
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            ByteUtil.drawScaledImage(
                  effectSprites[1].x - 27 * scale + ll.x,
                  effectSprites[1].y - 2 - ll.y, images[counters2[1] + 3], 100, scale, 3);
            break;
         case 1:
            ByteUtil.drawScaledImage(
                  effectSprites[1].x - 68 * scale + ll.x,
                  effectSprites[1].y - 2 - ll.y, images[0], 100, scale, 3);
            break;
         case 2:
            // In phase 2, counters2[3] is the projectile x, and the frame toggling 0 and 1 picks
            // images 1 and 2.
            ByteUtil.drawScaledImage(
                  counters2[3] - 68 * scale + ll.x,
                  effectSprites[1].y - 2 - ll.y, images[counters2[1] + 1], 100, scale, 3);
            break;
         }
      }
      drawDamageNumbers();
      if (flags[0]) {
         switch (counters2[0]) {
         case 0:
            if (side % 2 == 0 && counters2[2] == 0)
               applyDecay();
            sprites[id].x += 1 * scale;
            effectSprites[1].x += 1 * scale;
            if ((counters2[2] & 1) == 1) {
               effectSprites[1].y--;
            } else {
               effectSprites[1].y++;
            }
            // Frame cycles 0 to 5, which selects images 3 to 8.
            counters2[1] = counters2[1] < 5 ? counters2[1] + 1 : 0;
            counters2[2] = counters2[2] < 100 ? counters2[2] + 1 : 0;
            // The tick is never reset in phase 0, so the step happens when it reaches 18, after 18
            // moves of 1 * scale each.
            if (counters2[2] > 17) {
               counters2[0]++;
            }
            break;
         case 1:
            sprites[id].x += 30 * scale;
            effectSprites[1].x += 30 * scale;
            counters2[0]++;
            counters2[2] = counters2[1] = 0;
            counters2[3] = effectSprites[1].x - 30 * scale;
            break;
         case 2:
            // The hit starts when the projectile's drawn left edge (x - 68 * scale) passes the
            // target: below sprites[1].x for side 1 and above sprites[0].x for side 3.
            if (side == 1 && counters2[3] - 68 * scale < sprites[1].x && actionCode == -1
                  || side == 3 && counters2[3] - 68 * scale > sprites[0].x && actionCode == -1) {
               actionCode = 6;
               damageTimer = 0;
               computeDamage();
            }
            counters2[1] = counters2[1] < 1 ? counters2[1] + 1 : 0;
            counters2[3] -= 20 * scale;
            // && binds tighter than ||, so sides 0 and 2 end as soon as the projectile crosses the
            // bound, while sides 1 and 3 also need damageTimer > 10.
            if ((side == 0 || side == 1 && damageTimer > 10)
                        && counters2[3] < -(game.getViewCenter().x + game.getPlayArea().x) * scale
                  || (side == 2 || side == 3 && damageTimer > 10)
                        && counters2[3] > -(game.getViewCenter().x + game.getPlayArea().x) * scale) {
               updateTurn();
               if (side % 2 == 1) {
                  sprites[id].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                  actionCode = -1;
               }
            }
            break;
         }
      } else {
         updateWeaponState(1);
      }
   }

   /**
    * counters2[0] here is both the tick and the index of images 0 to 5. An images[6] trail is
    * drawn 30 * scale further left on each tick, and its position drives both the hit test and the
    * turn end.
    */
   void updateLauncher() {
      GridPos ll = new GridPos();
      int id;
      if (side < 2) {
         id = 0;
      } else {
         id = 1;
      }
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(1);
      if (flags[0]) {
         ll.x = ll.y = 0;
         // Traced per side: side 0 gets ll.y = 13; side 2 gets ll.x = 60 on tile type 28 and ll.y
         // = 13 on any other type; sides 1 and 3 keep zero.
         if (side != 0 && (side != 2 || game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 28)) {
            if (side == 2 && game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 28) {
               ll.x = 60;
            }
         } else {
            ll.y = 13;
         }
         // Trail x is sprites[id].x - ll.x + (-80 - counters2[0] * 30) * scale; at tick 2 with
         // scale 1 it is 140 to the left of the sprite.
         ByteUtil.drawScaledImage(
               sprites[id].x - ll.x + (-80 - counters2[0] * 30) * scale,
               game.getViewCenter().y - ll.y, images[6], 100,
               scale, 3);
         switch (counters2[0]) {
         case 0:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 60 * scale,
                  game.getViewCenter().y - ll.y, images[0], 100, scale, 3);
            break;
         case 1:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 65 * scale,
                  game.getViewCenter().y - ll.y, images[1], 100, scale, 3);
            break;
         case 2:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 60 * scale,
                  game.getViewCenter().y - ll.y, images[2], 100, scale, 3);
            break;
         case 3:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 52 * scale,
                  game.getViewCenter().y - ll.y, images[3], 100, scale, 3);
            break;
         case 4:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x - 25 * scale,
                  game.getViewCenter().y - ll.y, images[4], 100, scale, 3);
            break;
         case 5:
            ByteUtil.drawScaledImage(
                  sprites[id].x - ll.x + 5 * scale, game.getViewCenter().y - ll.y,
                  images[5], 100, scale, 3);
            break;
         }
      }
      drawDamageNumbers();
      if (flags[0]) {
         if (side % 2 == 0 && counters2[0] == 0)
            applyDecay();
         // Pushes forward on ticks 0 to 2 and pulls back by 2 * scale on ticks 3 to 5; from tick 6
         // on, nothing moves.
         switch (counters2[0]) {
         case 0:
            sprites[id].x += 5 * scale;
            effectSprites[0].x += 3;
            break;
         case 1:
            sprites[id].x += 5 * scale;
            break;
         case 2:
            sprites[id].x += 2 * scale;
            effectSprites[0].x += 2;
            break;
         case 3:
         case 4:
         case 5:
            sprites[id].x -= 2 * scale;
            effectSprites[0].x -= 3;
            break;
         }
         if (side == 1
               && sprites[id].x + (-80 - counters2[0] * 30) * scale < sprites[1].x
               && actionCode == -1
               || side == 3
                     && sprites[id].x + (-80 - counters2[0] * 30) * scale > sprites[0].x
                     && actionCode == -1) {
            actionCode = 6;
            damageTimer = 0;
            computeDamage();
         }
         counters2[0] = counters2[0] < 100 ? counters2[0] + 1 : 0;
         // The turn can end only after tick 20, and only once the trail is past the negated
         // view-plus-play-area bound.
         if (counters2[0] > 20 && (side < 2
               && sprites[id].x + (-80 - counters2[0] * 30) * scale < -(game.getViewCenter().x + game.getPlayArea().x) * scale
               || side >= 2 && sprites[id].x + (-80 - counters2[0] * 30) * scale > -(game.getViewCenter().x
                     + game.getPlayArea().x) * scale)) {
            updateTurn();
            if (side % 2 == 1) {
               sprites[id].x = game.getViewCenter().x + game.getPlayArea().x * scale;
               effectSprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
               actionCode = -1;
            }
         }
      } else {
         updateWeaponState(0);
      }
   }

   /**
    * Eight-lane volley. Each lane i has a tick counters2[i] and an x counters2[8 + i], and flags[i
    * + 1] is set when that lane starts. Lanes start in sequence, and lane 7 (x in counters2[15])
    * decides when the turn ends.
    */
   void playBeatVolley() {
      int id;
      if (side < 2) {
         id = 0;
      } else {
         id = 1;
      }
      drawUnitFlash();
      drawUnits();
      drawAttackAnimation(2);
      if (flags[0]) {
         for (int i = 0; i < 8; i++) {
            if (flags[i + 1]) {
               drawItemRow(counters2[i], counters2[8 + i]);
            }
         }
      }
      drawDamageNumbers();
      // Returning here skips the state step entirely, so a paused frame keeps redrawing the same
      // positions.
      if (paused) {
         return;
      }
      if (flags[0]) {
         // Lane 0 starts at once for even sides; odd sides wait until its x is past the target.
         if (side % 2 == 0 || side == 1 && counters2[8] > sprites[1].x
               || side == 3 && counters2[8] < sprites[0].x) {
            flags[1] = true;
         }
         for (int i = 0; i < 7; i++) {
            // Lane i + 1 starts once lane i's tick exceeds f: the threshold is 1 for every lane
            // except the one after lane 3, which waits for more than 10.
            int f = i < 3 ? 1 : (i == 3 ? 10 : 1);
            if (side % 2 == 0 && counters2[i] > f && !flags[i + 2]
                  || side == 1 && counters2[i] > f && !flags[i + 2] && counters2[i + 9] > sprites[1].x
                  || side == 3 && counters2[i] > f && !flags[i + 2] && counters2[i + 9] < sprites[0].x) {
               flags[i + 2] = true;
            }
         }
         for (int i = 0; i < 8; i++) {
            if (side % 2 == 0) {
               if (flags[i + 1]) {
                  // Every active lane reaches this check, so applyDecay runs whenever lane 0's
                  // tick is still 0.
                  if (counters2[0] == 0)
                     applyDecay();
                  // During a lane's first two ticks the sprites shake in opposite directions, 2 *
                  // scale and 1 * scale.
                  if (counters2[i] < 2) {
                     if ((counters2[i] & 1) == 1) {
                        effectSprites[1].x -= 2 * scale;
                        sprites[0].x += 1 * scale;
                     } else {
                        effectSprites[1].x += 2 * scale;
                        sprites[0].x -= 1 * scale;
                     }
                  }
                  if (++counters2[i] > 0) {
                     counters2[8 + i] -= 35 * scale;
                     // The turn ends when the last lane passes the bound. All lane x values and
                     // both sprites are reset, and damageTimer = -1 tells the odd side to start damage.
                     if (side == 0 && counters2[15] < -(game.getViewCenter().x + game.getPlayArea().x) * scale
                           || side == 2 && counters2[15] > -(game.getViewCenter().x + game.getPlayArea().x) * scale) {
                        updateTurn();
                        sprites[id].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        for (int d = 8; d < 16; d++) {
                           counters2[d] = game.getViewCenter().x + game.getPlayArea().x * scale;
                        }
                        damageTimer = -1;
                     }
                  }
               }
            } else if (side % 2 == 1) {
               // Lanes already at or past the target keep moving even when their flag is clear.
               if (flags[i + 1]
                     || side == 1 && !flags[i + 1] && counters2[i + 8] <= sprites[1].x
                     || side == 3 && !flags[i + 1] && counters2[i + 8] >= sprites[0].x) {
                  if (++counters2[i] > 0) {
                     counters2[8 + i] -= 35 * scale;
                     if ((side == 1 && counters2[i + 8] <= sprites[1].x
                           || side == 3 && counters2[i + 8] >= sprites[0].x)
                           && flags[i + 1]) {
                        // The lane flag is cleared only while battleScreen is not running.
                        if (!game.battleScreen.isMissed())
                           flags[i + 1] = false;
                        actionCode = 6;
                        // Only lane 7 with damageTimer == -1 calls computeDamage, so damage starts once
                        // per volley.
                        if (i == 7 && damageTimer == -1) {
                           damageTimer = 0;
                           computeDamage();
                        }
                     }
                     if (side == 1 && counters2[15] < sprites[1].x
                           || side == 3 && counters2[15] > sprites[0].x) {
                        if (damageTimer > 10) {
                           updateTurn();
                        }
                     }
                  }
               }
            }
         }
      } else {
         updateWeaponState(1);
      }
   }

   /**
    * For even sides, i of 0 or 1 falls through to default, so both images[0] at a fixed offset and
    * images[1] at x are drawn; other values draw only images[1]. Odd sides draw images[1] at the
    * raw x, with no view-centre or tile offset.
    */
   void drawItemRow(int i, int x) {
      int off = 0;
      // horizontal offset depends on the tile type under the current command
      if (side == 0 && game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType == 7) {
         // Side 0 reads its tile from battleUnitManager with command 0, while side 2 reads from
         // pathfinder with command 1.
         off = 10;
      } else if (side == 2 && game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 18) {
         off = -10;
      }
      if (side % 2 == 0) {
         switch (i) {
         case 0:
         case 1:
            ByteUtil.drawScaledImage(game.getViewCenter().x + off + 7 * scale,
                  game.getViewCenter().y + 2, images[0], 100, scale, 3);
         default:
            ByteUtil.drawScaledImage(game.getViewCenter().x + off + x, game.getViewCenter().y + 3,
                  images[1], 100, scale, 3);
            break;
         }
      } else {
         ByteUtil.drawScaledImage(x, game.getViewCenter().y + 3, images[1], 100, scale, 3);
      }
   }

    /*
     * Draws and advances two kinds of animated combat sequence, one call per frame. drawSprites paints
     * per-lane effects and then calls updateState to move each lane's phase machine forward. playThunder
     * paints a single staged sequence and advances it in the same method. Both paths share the
     * counters2 state array, the flags activity bits, the sprite and effect positions, and the pending
     * actionCode/damageTimer pair. In each frame, drawing comes before the state change, so the picture
     * shows the state left by the previous frame. When no sequence is active, both paths hand control
     * to updateWeaponState.
     */

    /**
     * Draws and advances the animated combat sequences of two sprite lanes.
     */

	int verticalOff;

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
		if (animationId == 35) {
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
								if ((side == 0) && (animationId == 35) &&
										((game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType == 2) ||
												(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType == 5))) {
									rect.x = (game.getViewCenter().x + 15);
								}
								else if ((side == 2) && (game.pathfinder
										.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 20) && (animationId == 35)) {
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
								if ((side == 0) && (animationId == 35) &&
										((game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType == 2) ||
												(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType == 5))) {
									rect.x = (game.getViewCenter().x + 15);
								}
								else if ((side == 2) && (game.pathfinder
										.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 20) && (animationId == 35)) {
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
							if (animationId == 24) {
								switch (counters2[(16 + i)]) {
									case 0 :
										// Variant 0 draws a 49x18 head clip from images[9] and
										// then one 20-wide body clip per repeat, laid leftward at
										// a fixed 20-pixel pitch. For example, at scale 1 with
										// offset -24, body 2 lands at rect.x-24-34-40.
										ByteUtil.drawRegion((rect.x + counters2[(8 + i)] *
														scale - 25 * scale), rect.y, 49, 18, images[9],
												72, 0, 100, scale, 3);
										for (end = 0; end < counters2[(14 + i)]; end++) {
											ByteUtil.drawRegion((rect.x + counters2[(10 + i)] *
															scale - 34 * scale - end * 20 * scale), rect.y,
													20, 18, images[9], 49, 0, 100, scale, 3);
										}
										break;
									case 1 :
										// Variant 1 draws a 15x17 head clip, then repeated 36x17
										// clips stepped leftward by the lane's step width
										// counters2[12+i].
										ByteUtil.drawRegion((rect.x + counters2[(8 + i)] *
														scale), rect.y, 15, 17, images[7], 37, 0, 100,
												scale, 3);
										for (end = 0; end < counters2[(14 + i)]; end++) {
											ByteUtil.drawRegion((rect.x + counters2[(10 + i)] *
															scale - end * counters2[(12 + i)] * scale), rect.y,
													36, 17, images[7], 2, 0, 100, scale, 3);
										}
										break;
								}
							} else {
								ByteUtil.drawRegion((rect.x + counters2[(8 + i)] * scale),
										rect.y, 15, 17, images[7], 37, 0, 100, scale, 3);
								for (end = 0; end < counters2[(14 + i)]; end++) {
									ByteUtil.drawRegion((rect.x + counters2[(10 + i)] * scale -
											end * counters2[(12 + i)] * scale), rect.y, 36,
											17, images[7], 2, 0, 100, scale, 3);
								}
							}
							break;
						case 2 :
							if (side % 2 == 0) {
								if ((side == 0) && (animationId == 35) &&
										((game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType == 2) ||
												(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType == 5))) {
									rect.x = (game.getViewCenter().x + 15);
								}
								else if ((side == 2) && (game.pathfinder
										.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 20) && (animationId == 35)) {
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
		if (animationId == 35) {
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
							if ((animationId == 25) || (animationId == 26)) {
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
								if (animationId == 25) {
									counters2[(4 + end)] = (end == 0) ? 28 : 44;
									counters2[(6 + end)] = (end == 0) ? -26 : -23;
									counters2[(8 + end)] = (end == 0) ? 21 : 45;
									counters2[(10 + end)] = (end == 0) ? -4 : 20;
								}
								else if (animationId == 26) {
									counters2[(4 + end)] = (end == 0) ? 0 : 17;
									counters2[(6 + end)] = (end == 0) ? 4 : 9;
									counters2[(8 + end)] = (end == 0) ? -9 : 13;
									counters2[(10 + end)] = (end == 0) ? -34 : -12;
								}
								else if (animationId == 35) {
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
								if (animationId == 24) {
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
								effectSprites[0].x += (2 * scale);
								effectSprites[1].x += (2 * scale);
								sprites[side].x += (2 * scale);
								counters2[(8 + end)] += 2;
								counters2[(10 + end)] += 2;
								if ((this.side % 2) == 1) {
									if (!game.battleScreen.isMissed()) {
										sprites[((side + 1) % 2)].x -= (5 * scale);
									}
									// Only the last lane posts action 6, so with two lanes it is
									// posted once. The -1 check also keeps a pending action and
									// its timer from being overwritten.
									if ((end == (zone - 1)) && (actionCode == -1)) {
										actionCode = 6;
										damageTimer = 0;
									}
									if ((end == 0) && ((this.side % 2) == 1)) {
										computeDamage();
									}
								}
							}
							else if (counters2[(2 + end)] == 5) {
								// At tick 5 in scene 24, variant 0 becomes 1, and any value of 1
								// or more stays 1.
								if (animationId == 24) {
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
								effectSprites[end].x -= (2 * scale);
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
							// with damageTimer above 10.
							if (((this.side % 2) == 0) || ((this.side % 2) == 1) && (damageTimer > 10)) {
								updateTurn();
								if ((this.side % 2) == 1) {
									// Odd sides put the sprite and both effect sprites back at the
									// play-area edge and clear the pending action before
									// finishing.
									sprites[side].x = (game.getViewCenter().x + game.getPlayArea().x *
											scale);
									effectSprites[0].x = (game.getViewCenter().x + game.getPlayArea().x *
											scale);
									effectSprites[1].x = (game.getViewCenter().x + game.getPlayArea().x *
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
						// tick stays frozen while it waits for damageTimer.
						counters2[(2 + end)] = (counters2[(2 + end)] < 6) ?
								(counters2[(2 + end)] + 1) : 0;
					}
				}
			}
		} else if (animationId == 35) {
			// No sequence is active: scene 35 and the other scenes apart from 25 pass to
			// updateWeaponState with their lane count. Scene 25 restarts the sequence unless
			// paused.
			updateWeaponState(1);
		} else if (animationId != 25) {
			updateWeaponState(2);
		} else {
			flags[0] = !paused;
		}
	}

	/**
	 * Draws and advances one sequence staged by counters2[0], with counters2[1] as the frame and
	 * counters2[2] as the tick within the stage. Every image is placed relative to
	 * effectSprites[1].x and the view center y. Stage 0 lasts 20 ticks, stage 1 lasts 15 and then
	 * jumps 10*scale right, stage 2 lasts 18 while creeping right, stage 3 lasts one tick, and
	 * stage 4 ends through updateTurn.
	 */
	void playThunder() {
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
							ByteUtil.drawImage((effectSprites[1].x + 12 * scale),
									(game.getViewCenter().y + 1), images[0], 100, scale, 3);
							break;
						case 1 :
							ByteUtil.drawImage((effectSprites[1].x + 10 * scale),
									(game.getViewCenter().y + 5), images[1], 100, scale, 3);
							break;
						case 2 :
							ByteUtil.drawImage((effectSprites[1].x + 14 * scale),
									(game.getViewCenter().y + 9), images[2], 100, scale, 3);
							break;
						case 3 :
							ByteUtil.drawImage((effectSprites[1].x + 17 * scale),
									(game.getViewCenter().y + 10), images[3], 100, scale, 3);
							break;
						case 4 :
							ByteUtil.drawImage((effectSprites[1].x + 8 * scale),
									(game.getViewCenter().y + 4), images[4], 100, scale, 3);
							break;
						case 5 :
							ByteUtil.drawImage((effectSprites[1].x - 2 * scale),
									(game.getViewCenter().y + 2), images[5], 100, scale, 3);
							break;
						case 6 :
							ByteUtil.drawImage((effectSprites[1].x - 1 * scale),
									(game.getViewCenter().y + 3), images[6], 100, scale, 3);
							break;
						case 7 :
							ByteUtil.drawImage((effectSprites[1].x - 8 * scale),
									(game.getViewCenter().y), images[7], 100, scale, 3);
							break;
						case 8 :
							ByteUtil.drawImage((effectSprites[1].x - 15 * scale),
									(game.getViewCenter().y + 2), images[8], 100, scale, 3);
							break;
					}
					break;
				case 1 :
					switch (counters2[1]) {
						case 0 :
							ByteUtil.drawImage((effectSprites[1].x - 20 * scale),
									(game.getViewCenter().y + 10), images[9], 100, scale, 3);
							break;
						case 1 :
							ByteUtil.drawImage((effectSprites[1].x - 21 * scale),
									(game.getViewCenter().y + 8), images[10], 100, scale, 3);
							break;
						case 2 :
							ByteUtil.drawImage((effectSprites[1].x - 19 * scale),
									(game.getViewCenter().y + 10), images[11], 100, scale, 3);
							break;
						case 3 :
							ByteUtil.drawImage((effectSprites[1].x - 21 * scale),
									(game.getViewCenter().y + 7), images[12], 100, scale, 3);
							break;
						case 4 :
							ByteUtil.drawImage((effectSprites[1].x - 20 * scale),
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
							ByteUtil.drawImage((effectSprites[1].x - 15 * scale),
									(game.getViewCenter().y + 10), images[26], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 53 * scale),
									(game.getViewCenter().y + 3), images[14], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 112 *
											scale), (game.getViewCenter().y - 9), images[15], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 162 *
											scale), (game.getViewCenter().y - 1), images[16], 100, scale, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 189 *
											scale), (game.getViewCenter().y - 5), images[16], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 239 *
											scale), (game.getViewCenter().y + 1), images[15], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 298 *
											scale), (game.getViewCenter().y - 10), images[14], 100, end, 3);
							ByteUtil.drawImage((effectSprites[1].x - 317 *
											scale), (game.getViewCenter().y - 21), images[14], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 376 *
											scale), (game.getViewCenter().y - 31), images[15], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 426 *
											scale), (game.getViewCenter().y - 23), images[16], 100, scale, 3);
							break;
						case 1 :
							if (scale == 1) {
								end = 1;
							} else {
								end = 10;
							}
							ByteUtil.drawImage((effectSprites[1].x - 15 * scale),
									(game.getViewCenter().y + 10), images[27], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 54 * scale),
									(game.getViewCenter().y + 14), images[18], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 113 *
											scale), (game.getViewCenter().y + 6), images[19], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 163 *
											scale), game.getViewCenter().y, images[20], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 213 *
											scale), (game.getViewCenter().y + 16), images[21], 100, scale, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 263 *
											scale), (game.getViewCenter().y + 25), images[21], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 313 *
											scale), (game.getViewCenter().y + 42), images[20], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 363 *
											scale), (game.getViewCenter().y + 36), images[19], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 422 *
											scale), (game.getViewCenter().y + 28), images[18], 100, end, 3);
							break;
						case 2 :
							if (scale == 1) {
								end = 1;
							} else {
								end = 10;
							}
							ByteUtil.drawImage((effectSprites[1].x - 15 * scale),
									(game.getViewCenter().y + 10), images[26], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 54 * scale),
									(game.getViewCenter().y + 9), images[22], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 113 *
											scale), (game.getViewCenter().y + 8), images[23], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 163 *
											scale), (game.getViewCenter().y + 6), images[24], 100, scale, 3);
							ByteUtil.drawImage((effectSprites[1].x - 213 *
											scale), (game.getViewCenter().y + 10), images[25], 100, scale, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 263 *
											scale), (game.getViewCenter().y + 12), images[25], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 313 *
											scale), (game.getViewCenter().y + 16), images[24], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 363 *
											scale), (game.getViewCenter().y + 15), images[23], 100, end, 3);
							ByteUtil.drawImageRow((effectSprites[1].x - 422 *
											scale), (game.getViewCenter().y + 12), images[22], 100, end, 3);
							break;
					}
					break;
				case 3 :
					ByteUtil.drawImage((effectSprites[1].x - 15 * scale),
							(game.getViewCenter().y + 10), images[27], 100, scale, 3);
					ByteUtil.drawImage((effectSprites[1].x - 74 * scale),
							(game.getViewCenter().y + 6), images[28], 100, scale, 3);
					ByteUtil.drawImage((effectSprites[1].x - 176 * scale),
							(game.getViewCenter().y + 6), images[29], 100, scale, 3);
					// (scale+1)%2 gives 0 at scale 1 and 1 at scale 2, so these three images get
					// the opposite scale argument from the first three.
					ByteUtil.drawImage((effectSprites[1].x - 272 * scale),
							(game.getViewCenter().y + 6), images[29], 100, ((scale + 1) %
									2), 3);
					ByteUtil.drawImage((effectSprites[1].x - 374 * scale),
							(game.getViewCenter().y + 6), images[28], 100, ((scale + 1) %
									2), 3);
					ByteUtil.drawImage((effectSprites[1].x - 443 * scale),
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
							.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 17)) {
						effectSprites[1].x = (sprites[1].x - 11 * scale);
					}
					if (((this.side % 2) == 0) && (counters2[2] == 0)) {
						applyDecay();
					}
					// The bob uses the tick's parity, opposite in direction to the lane bob in
					// updateState.
					effectSprites[1].y = ((counters2[2] & 1) == 1) ?
							(effectSprites[1].y - 1) : (effectSprites[1].y + 1);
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
						effectSprites[1].x += (10 * scale);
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
							damageTimer = 0;
							computeDamage();
						}
					}
					sprites[side].x += (1 * scale);
					effectSprites[1].x += (1 * scale);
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
					// wait until damageTimer exceeds 10.
					if (((this.side % 2) == 0) || ((this.side % 2) == 1) && (damageTimer > 10)) {
						updateTurn();
						if ((this.side % 2) == 1) {
							sprites[side].x = (game.getViewCenter().x + game.getPlayArea().x *
									scale);
							effectSprites[1].x = (game.getViewCenter().x + game.getPlayArea().x *
									scale);
							// Odd sides go back to stage 2 after repositioning instead of ending.
							// Even sides keep stage 4 here, so only updateTurn can change their
							// state.
							counters2[0] = 2;
							counters2[4] = -1;
							actionCode = -1;
						}
					}
					break;
			}
		} else {
			// With no active sequence, control passes to updateWeaponState for a single lane.
			updateWeaponState(1);
		}
	}

    /*
     * Plays four scripted attack sequences, one frame per call: each draws the shared layers
     * (drawUnitFlash, drawUnits, drawAttackAnimation), then its own images, then drawDamageNumbers on
     * top, and only after that advances its state in counters2. The parity of side sets the role: even
     * sides call applyDecay on the opening frame, while odd sides fire computeDamage once, guarded by
     * actionCode going from -1 to 6, and loop back by resetting sprite positions after damageTimer exceeds
     * 10. Every sequence hands over through updateTurn when it ends. Positions are relative to
     * game.getViewCenter(), and game.getPlayArea().x sets the travel limits and restart points.
     */

    /**
     * Scripted sprite animations. Each sequence method draws one frame and then
     * advances its step counters in {@link #counters2}; {@link #paused} skips both
     * the sprite drawing and the stepping.
     */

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
        int spriteIndex;
        // Sides 0 and 1 move sprites[0]; sides 2 and 3 move sprites[1].
        if (this.side < 2) {
            spriteIndex = 0;
        } else {
            spriteIndex = 1;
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
                            ByteUtil.drawFrame((this.counters2[3] + this.game.getViewCenter().x) + (this.scale * 36), this.game.getViewCenter().y + 5, this.images[20], 100, this.scale, 3);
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
                    this.sprites[spriteIndex].y = (this.counters2[2] & 1) == 1 ? this.sprites[0].y - 1 : this.sprites[0].y + 1;
                    // Sign frames cycle 0 to 3, matching the four cases of drawSign.
                    this.counters2[1] = this.counters2[1] < 3 ? this.counters2[1] + 1 : 0;
                    // Checked before the tick increment at the end of the method. After this reset
                    // to 0, that increment makes phase 1 start at tick 1.
                    if (this.counters2[2] == 12) {
                        this.counters2[0]++;
                        this.counters2[2] = 0;
                        this.counters2[1] = 0;
                        this.scrollSpeed = 4;
                    }
                    break;
                case 1:
                    // When phase 1 is entered from phase 0 it starts at tick 1, so this fires on
                    // its first frame; the actionCode check limits it to once.
                    if (this.side % 2 == 1 && this.counters2[2] == 1 && this.actionCode == -1) {
                        this.actionCode = 6;
                        this.damageTimer = 0;
                        computeDamage();
                    }
                    // The sprite and counters2[3] move together so the drawn row stays attached.
                    // Over ticks 1 to 18 that is 18 steps, or 36*scale pixels.
                    this.sprites[spriteIndex].x += this.scale * 2;
                    counters2[3] = counters2[3] + (this.scale * 2);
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
                    this.sprites[spriteIndex].x += 1 * this.scale;
                    counters2[3] = counters2[3] + (1 * this.scale);
                    this.counters2[2] = 0;
                    this.counters2[0]++;
                    break;
                case 3:
                    // Even sides end on tick 10. Odd sides also need damageTimer above 10 on that same
                    // tick; otherwise the tick keeps counting and must wrap past 100 to reach 10
                    // again.
                    if (this.counters2[2] == 10 && (this.side % 2 == 0 || (this.side % 2 == 1 && this.damageTimer > 10))) {
                        updateTurn();
                        // Odd sides loop: the sprite, effectSprites[1] and the travel offset jump
                        // to the play-area width times scale from the view center, the sequence
                        // restarts at phase 1, and actionCode is re-armed.
                        if (this.side % 2 == 1) {
                            this.sprites[spriteIndex].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                            this.effectSprites[1].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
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
                        counters2[0] = counters2[0] + 1;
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
                        // 6. It is switched off only when battleScreen is not running, and only
                        // item 2 zeroes damageTimer and calls computeDamage.
                        if (this.side == 1 && this.counters2[4 + i8] + this.game.getViewCenter().x + 5 < this.sprites[1].x && this.flags[i8]) {
                            if (!this.game.battleScreen.isMissed()) {
                                this.flags[i8] = false;
                            }
                            this.actionCode = 6;
                            if (i8 == 2) {
                                this.damageTimer = 0;
                                computeDamage();
                            }
                        }
                    }
                    // Side 0 moves on when item 2's x offset reaches minus the play-area width;
                    // side 1 moves on when damageTimer exceeds 10.
                    if ((this.side == 0 && this.counters2[6] <= (-this.game.getPlayArea().x)) || (this.side == 1 && this.damageTimer > 10)) {
                        counters2[0] = counters2[0] + 1;
                    }
                    break;
                case 2:
                    // Falls through only for even sides, or for odd sides once damageTimer exceeds 10.
                    if (this.side % 2 != 0 && (this.side % 2 != 1 || this.damageTimer <= 10)) {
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
                        int x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                        counters2[6] = x;
                        counters2[5] = x;
                        counters2[4] = x;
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
    void playTyphoon() {
        int spriteIndex;
        if (this.side < 2) {
            spriteIndex = 0;
        } else {
            spriteIndex = 1;
        }
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(0);
        if (!this.paused) {
            ByteUtil.drawFrame(this.sprites[spriteIndex].x + this.counters2[2], this.game.getViewCenter().y + 3, this.images[this.counters2[0]], 100, this.scale, 3);
        }
        drawDamageNumbers();
        if (!this.paused) {
            // The image index never returns to 0 after the first frame, so applyDecay runs once,
            // for even sides only.
            if (this.side % 2 == 0 && this.counters2[0] == 0) {
                applyDecay();
            }
            if (this.counters2[1] >= 20) {
                counters2[2] = counters2[2] - (this.scale * 30);
                this.scrollSpeed = 4;
                // Ticks 20 to 25 shake the sprite: -2 on the even ticks and +2 on the odd ones,
                // three of each, so it ends where it began.
                if (this.counters2[1] >= 20 && this.counters2[1] <= 25) {
                    if ((this.counters2[1] & 1) == 1) {
                        this.sprites[spriteIndex].y += 2;
                    } else {
                        this.sprites[spriteIndex].y -= 2;
                    }
                }
            }
            // Side 1 fires when the moving image passes left of sprites[1]; side 3 fires when
            // sprites[1] plus the offset passes right of sprites[0]. actionCode -1 limits it to
            // once.
            if (((this.side == 1 && this.sprites[0].x + this.counters2[2] < this.sprites[1].x) || (this.side == 3 && this.sprites[1].x + this.counters2[2] > this.sprites[0].x)) && this.actionCode == -1) {
                this.actionCode = 6;
                this.damageTimer = 0;
                computeDamage();
            }
            // Image sequence runs 0 through 6, then 3, 4, 5, 6 repeating, because 6 resets to 3
            // rather than 0.
            if (this.counters2[0] < 6) {
                counters2[0] = counters2[0] + 1;
            } else {
                this.counters2[0] = 3;
            }
            if (this.counters2[1] < 100) {
                counters2[1] = counters2[1] + 1;
            } else {
                this.counters2[1] = 0;
            }
            // Ends for even sides, or for odd sides after damageTimer exceeds 10, once the drawn x
            // crosses minus the play-area width times scale: below it for sides 0 and 1, above it
            // for sides 2 and 3.
            if (this.side % 2 == 0 || (this.side % 2 == 1 && this.damageTimer > 10)) {
                if ((this.side < 2 && this.sprites[spriteIndex].x + this.counters2[2] < (-this.game.getPlayArea().x) * this.scale) || (this.side >= 2 && this.sprites[spriteIndex].x + this.counters2[2] > (-this.game.getPlayArea().x) * this.scale)) {
                    updateTurn();
                    if (this.side % 2 == 1) {
                        this.sprites[spriteIndex].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                        this.effectSprites[1].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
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
        int spriteIndex;
        if (this.side < 2) {
            spriteIndex = 0;
        } else {
            spriteIndex = 1;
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
                            // between images[2] and images[0] when animationId is 14.
                            if (this.animationId != 14) {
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
                            if (this.animationId != 14) {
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
                        this.sprites[spriteIndex].x += 1 * this.scale;
                    } else {
                        this.sprites[spriteIndex].x -= 2 * this.scale;
                    }
                    // Acts on sprites[0] whatever the side: odd ticks add 1 and even ticks
                    // subtract 1.
                    this.sprites[0].y = (this.counters2[2] & 1) == 1 ? this.sprites[0].y + 1 : this.sprites[0].y - 1;
                    // Odd sides trigger damage on tick 3, once, while actionCode is -1.
                    if (this.side % 2 == 1 && this.counters2[2] == 3 && this.actionCode == -1) {
                        this.actionCode = 6;
                        this.damageTimer = 0;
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
                            this.sprites[spriteIndex].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
                            this.effectSprites[1].x = this.game.getViewCenter().x + (this.game.getPlayArea().x * this.scale);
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

    /*
     * Draws and advances four frame-by-frame effect animations on the game canvas: update, render,
     * updateMoving and playMissileVolley each perform one tick of their own sequence. Each tick redraws the
     * background through beginFrame, drawScene and drawOverlay, draws the effect's current frame,
     * calls updateAttack, and then advances its state. All of them share the same fields: flags[0]
     * marks the effect as active after an intro countdown, counters2 holds frame and timer slots whose
     * meaning differs per method, and side, actionCode and damageTimer decide when computeDamage fires and
     * when resetTurn ends the pass. drawStrip and drawSegment are drawing helpers that read those same
     * fields.
     */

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
            ByteUtil.drawImage(this.game.getViewCenter().x - 32 * 2 * this.scale + -i * 100 * this.scale + shift, this.game.getViewCenter().y + offsetY, this.images[imageIndex], 100, this.scale, 17);
        }
    }
    
    /**
     * One tick of a two-layer effect. counters2[0] steps the first layer through frames 0 to 11
     * and then holds at 12; counters2[1] steps the second layer, and counters2[2] is a horizontal
     * offset added to every piece.
     */
    void update() {
        this.drawUnitFlash();
        this.drawUnits();
        this.drawAttackAnimation(0);
        if (this.flags[0]) {
            // Frames 6 to 11 reuse the images of 0 to 5, so the first layer plays its six poses
            // twice. The held value 12 matches no case and draws nothing.
            switch (this.counters2[0]) {
                case 0:
                case 6: {
                    ByteUtil.drawImage(this.game.getViewCenter().x + 10 + this.counters2[2], this.game.getViewCenter().y - 34, this.images[0], 100, 1, 0);
                    break;
                }
                case 1:
                case 7: {
                    ByteUtil.drawImage(this.game.getViewCenter().x - 3 + this.counters2[2], this.game.getViewCenter().y - 32, this.images[1], 100, 1, 0);
                    break;
                }
                case 2:
                case 8: {
                    ByteUtil.drawImage(this.game.getViewCenter().x - 3 + this.counters2[2], this.game.getViewCenter().y - 23, this.images[2], 100, 1, 0);
                    break;
                }
                case 3:
                case 9: {
                    ByteUtil.drawImage(this.game.getViewCenter().x - 4 + this.counters2[2], this.game.getViewCenter().y - 22, this.images[3], 100, 1, 0);
                    break;
                }
                case 4:
                case 10: {
                    ByteUtil.drawImage(this.game.getViewCenter().x - 5 + this.counters2[2], this.game.getViewCenter().y - 20, this.images[4], 100, 1, 0);
                    break;
                }
                case 5:
                case 11: {
                    ByteUtil.drawImage(this.game.getViewCenter().x - 5 + this.counters2[2], this.game.getViewCenter().y - 12, this.images[5], 100, 1, 0);
                    break;
                }
            }
            // Frames whose value mod 6 is 1 to 5 add a second piece from images 6 to 10. Example:
            // frame 8 gives 8 % 6 = 2, so image 7 is drawn. Frames 0, 6 and 12 add none.
            if (this.counters2[0] % 6 >= 1 && this.counters2[0] % 6 <= 5) {
                ByteUtil.drawImage(this.game.getViewCenter().x - 4 + this.counters2[2], this.game.getViewCenter().y - 2, this.images[6 + (this.counters2[0] % 6 - 1)], 100, 1, 3);
            }
            if (this.flags[1]) {
                // Second-layer poses also repeat after six frames; once counters2[1] passes 11,
                // this layer draws nothing until the turn ends at 20.
                switch (this.counters2[1]) {
                    case 0:
                    case 6: {
                        ByteUtil.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 12, this.images[11], 100, 1, 0);
                        // Five groups 150 px apart, each with three pieces 50 px apart, form one
                        // continuous row running left. Example: i = 1 places the pieces at -241,
                        // -291 and -341 from the centre.
                        for (int i = 0; i < 5; ++i) {
                            ByteUtil.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 20, this.images[12], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 22, this.images[13], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 23, this.images[14], 100, 1, 0);
                        }
                        break;
                    }
                    case 1:
                    case 7: {
                        ByteUtil.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 12, this.images[15], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            ByteUtil.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[16], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 10, this.images[17], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 19, this.images[18], 100, 1, 0);
                        }
                        break;
                    }
                    case 2:
                    case 8: {
                        ByteUtil.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 17, this.images[19], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            ByteUtil.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 21, this.images[20], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[21], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 19, this.images[22], 100, 1, 0);
                        }
                        break;
                    }
                    case 3:
                    case 9: {
                        ByteUtil.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 9, this.images[23], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            ByteUtil.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 15, this.images[24], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 22, this.images[25], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 21, this.images[26], 100, 1, 0);
                        }
                        break;
                    }
                    case 4:
                    case 10: {
                        // Frames 4 and 5 mix images from the earlier poses with different y
                        // offsets rather than using new images.
                        ByteUtil.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[19], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            ByteUtil.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 14, this.images[16], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 11, this.images[21], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 16, this.images[22], 100, 1, 0);
                        }
                        break;
                    }
                    case 5:
                    case 11: {
                        ByteUtil.drawImage(this.game.getViewCenter().x - 41 + this.counters2[2], this.game.getViewCenter().y - 9, this.images[15], 100, 1, 0);
                        for (int i = 0; i < 5; ++i) {
                            ByteUtil.drawImage(this.game.getViewCenter().x - 91 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 11, this.images[16], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 141 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 7, this.images[17], 100, 1, 0);
                            ByteUtil.drawImage(this.game.getViewCenter().x - 191 - i * 150 + this.counters2[2], this.game.getViewCenter().y - 16, this.images[18], 100, 1, 0);
                        }
                        break;
                    }
                }
            }
        }
        // Runs after this tick's drawing and before the state advances, so it sees the counters
        // that were just drawn.
        this.drawDamageNumbers();
        // While inactive, counters2[0] counts ticks: at 5 it sets scrollSpeed to 4, and at 10 it returns
        // to 0 and activates the effect, so the intro takes ten unpaused ticks and the counter is
        // then reused as the frame index.
        if (!this.flags[0]) {
            // intro countdown before the effect is shown
            if (!this.paused) {
                ++this.counters2[0];
                if (this.counters2[0] == 5) {
                    this.scrollSpeed = 4;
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
                this.applyDecay();
            }
            // Fires the tick after flags[1] turns on, while counters2[1] is still 0, because
            // flags[1] is set below after the increment check. Setting actionCode to 6 stops it
            // from firing again.
            if (this.side % 2 == 1 && this.flags[1] && this.counters2[1] == 0 && this.actionCode == -1) {
                this.actionCode = 6;
                this.damageTimer = 0;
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
                this.updateTurn();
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
                ByteUtil.setColor(255, 255, 255);
            }
            else {
                ByteUtil.setColor(0, 0, 0);
            }
        }
        this.drawUnitFlash();
        this.drawUnits();
        this.drawAttackAnimation(0);
        if (this.flags[0] && !this.paused) {
            switch (this.counters2[0]) {
                case 0: {
                    // Draws two copies stacked 106 px apart; the low bit of counters2[1] toggles
                    // between images 7 and 8 each tick.
                    for (int i = 0; i < 2; ++i) {
                        ByteUtil.drawImage(this.game.getViewCenter().x + 36 * this.scale, this.game.getViewCenter().y - (120 + i * 106), this.images[7 + (this.counters2[1] & 0x1)], 100, this.scale, 0);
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
                            ByteUtil.drawImage(i * 100, 10 + this.counters2[6] + j * 40, this.images[4 + this.counters2[1]], 100, 1, 0);
                            ByteUtil.drawImage(i * 100, 30 - this.counters2[6] + j * 40, this.images[6], 100, 1, 0);
                        }
                    }
                    break;
                }
            }
        }
        this.drawDamageNumbers();
        if (!this.flags[0]) {
            // intro countdown before the effect is shown
            if (!this.paused) {
                ++this.counters2[0];
                if (this.counters2[0] == 5) {
                    this.scrollSpeed = 4;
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
                        this.applyDecay();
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
                        this.damageTimer = 0;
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
                    // Even sides end at once; odd sides wait until damageTimer exceeds 10. Odd sides
                    // then restart at phase 1 with the sprite at the right edge and the grid
                    // re-sized, skipping the flash phase.
                    if (this.side % 2 == 0 || (this.side % 2 == 1 && this.damageTimer > 10)) {
                        this.updateTurn();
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
     * moves effectSprites[1] left 50 px a tick until it leaves the screen, firing damage when it
     * passes sprites[1].
     */
    void updateMoving() {
        this.drawUnitFlash();
        this.drawUnits();
        this.drawAttackAnimation(0);
        if (this.flags[0]) {
            switch (this.counters2[0]) {
                case 0: {
                    // counters2[1] cycles 0 to 3 in phase 0 and picks images 0 to 3; anchor 3
                    // centres the pose on the sprite.
                    ByteUtil.drawImage(this.sprites[0].x, this.sprites[0].y, this.images[this.counters2[1]], 100, 1, 3);
                    break;
                }
                case 1: {
                    // In phase 1 only sub-frames 0 and 1 draw; sub-frame 2, where the counter
                    // settles, shows nothing.
                    switch (this.counters2[1]) {
                        case 0: {
                            ByteUtil.drawImage(this.sprites[0].x - 50, this.sprites[0].y - 25, this.images[4], 100, 1, 0);
                            ByteUtil.drawImage(this.sprites[0].x - 50, this.sprites[0].y + 4, this.images[5], 100, 1, 0);
                            break;
                        }
                        case 1: {
                            ByteUtil.drawImage(this.sprites[0].x - 100, this.sprites[0].y - 33, this.images[6], 100, 1, 0);
                            ByteUtil.drawImage(this.sprites[0].x - 100, this.sprites[0].y + 12, this.images[7], 100, 1, 0);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        this.drawDamageNumbers();
        // Unlike the other animations, this one has no intro countdown here: while inactive it
        // only calls updateWeaponState(1).
        if (this.flags[0]) {
            switch (this.counters2[0]) {
                case 0: {
                    if (this.side % 2 == 0 && this.counters2[2] == 0) {
                        this.applyDecay();
                    }
                    // weaponShown[1] stays false for all of phase 0 and becomes true on the tick
                    // phase 1 begins.
                    this.weaponShown[1] = false;
                    this.counters2[1] = ((this.counters2[1] < 3) ? (this.counters2[1] + 1) : 0);
                    ++this.counters2[2];
                    // Ends phase 0 after 11 ticks and clears the sub-frame and timer for phase 1.
                    if (this.counters2[2] == 11) {
                        ++this.counters2[0];
                        this.counters2[1] = this.counters2[2] = 0;
                        this.weaponShown[1] = true;
                    }
                    break;
                }
                case 1: {
                    // Because counters2[1] clamps at 2 below, every phase-1 tick moves
                    // effectSprites[1] left by 50; sprites[0] steps right by 5 only on the first
                    // tick.
                    switch (this.counters2[1]) {
                        case 0: {
                            this.effectSprites[1].x -= 50;
                            this.sprites[0].x += 5;
                            break;
                        }
                        case 1:
                        case 2: {
                            this.effectSprites[1].x -= 50;
                            break;
                        }
                    }
                    // Fires once the moving sprite's x reaches or passes sprites[1].x; actionCode
                    // stops repeats.
                    if (this.side % 2 == 1 && this.effectSprites[1].x <= this.sprites[1].x && this.actionCode == -1) {
                        this.actionCode = 6;
                        this.damageTimer = 0;
                        this.computeDamage();
                    }
                    this.counters2[1] = ((this.counters2[1] < 2) ? (this.counters2[1] + 1) : 2);
                    // Ends only when the sprite is past x = -100 and the side is even or damageTimer
                    // exceeds 10. Example: starting at x = 340, nine 50 px steps reach -110.
                    if ((this.side % 2 == 0 || (this.side % 2 == 1 && this.damageTimer > 10)) && this.effectSprites[1].x < -100) {
                        this.updateTurn();
                        if (this.side % 2 == 1) {
                            // counters2[0] stays at 1, so on odd sides the next tick resumes phase
                            // 1 with both sprites back at the right edge.
                            this.sprites[0].x = this.game.getViewCenter().x + this.game.getPlayArea().x * this.scale;
                            this.effectSprites[1].x = this.game.getViewCenter().x + this.game.getPlayArea().x * this.scale;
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
    void playMissileVolley() {
        final int spriteIndex = (this.side < 2) ? 0 : 1;
        this.drawUnitFlash();
        this.drawUnits();
        this.drawAttackAnimation(1);
        if (this.flags[0]) {
            for (int i = 0; i < 4; ++i) {
                if (this.flags[1 + i]) {
                    this.drawSegment(i, this.counters2[i], this.counters2[i + 4], this.counters2[i + 8]);
                }
            }
        }
        this.drawDamageNumbers();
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
                this.applyDecay();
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
                this.damageTimer = 0;
                this.computeDamage();
            }
            // Ends when the tracked lane (3 for sides 0 and 1, 0 for sides 2 and 3) crosses the
            // negated scaled play-area bound; odd sides also need actionCode to be 0.
            if ((this.side == 0 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[7] < -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale) || (this.side == 1 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[7] < -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale && this.actionCode == 0) || (this.side == 2 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[4] > -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale) || (this.side == 3 && this.game.getViewCenter().x + this.segmentOffsets[0][17] * this.scale + this.counters2[4] > -(this.game.getViewCenter().x + this.game.getPlayArea().x) * this.scale && this.actionCode == 0)) {
                this.updateTurn();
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
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][frame << 1] * this.scale, this.game.getViewCenter().y + this.segmentOffsets[lane][(frame << 1) + 1], this.images[2], 100, this.scale, 0);
                break;
            }
            case 5: {
                // Frame 5 uses columns 10 to 13 for four pieces.
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][10] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[1], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][11] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[3], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][12] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[5], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][13] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[2], 100, this.scale, 0);
                break;
            }
            case 7: {
                // Frame 7 uses columns 18 to 22 for five pieces.
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][18] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[1], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][19] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[3], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][20] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[4], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][21] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[7], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][22] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[2], 100, this.scale, 0);
                break;
            }
            default: {
                // Frames 6 and 8 fall here and use columns 14 to 17; entry 17 is the leading piece
                // that playMissileVolley tests against.
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][14] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[1], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][15] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[4], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][16] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[6], 100, this.scale, 0);
                ByteUtil.drawImage(this.game.getViewCenter().x + this.segmentOffsets[lane][17] * this.scale + offsetX, this.game.getViewCenter().y + this.segmentOffsets[lane][23] + offsetY, this.images[2], 100, this.scale, 0);
                break;
            }
        }
    }

    /*
     * Plays frame-by-frame attack animations between two units. Each animation method is called once
     * per frame: it draws the current state through Renderer and the shared draw helpers, then
     * advances its own counters. All animations share a few things: counters2 holds frame, step and
     * offset counters, flags holds the phase latch and per-lane or per-object enable bits, and sprites
     * and effectSprites hold unit positions that the animations move directly. side picks the direction
     * and the finishing rule. Even sides finish once the effect leaves the play area. Odd sides first
     * trigger computeDamage with actionCode 6, then also wait for damageTimer to pass 10, and after updateTurn
     * they move the units back to the right edge and set actionCode to -1.
     */

    // --- Instance Fields ---

    int[][]   offsetTable2 = {{14, 16, 18, 20, 22, 24, 25, 20, 15, 10, 5, 0},
            {-14, -16, -18, -20, -22, -24, -25, -20, -15, -10, -5, 0}, {-48, -48, -22, -22, -36, -36},
            {0, 0, -26, -26, -12, -12}};

    // =========================================================================
    // FRAME-BASED ANIMATION PLAYERS
    // =========================================================================

    /** Draws the two-lane animation and advances it by one frame.
     *  When the sequence has left the play area the turn is advanced. */
    void playDoubleAxe() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(0);
        // Each lane's weapon is drawn at its effectSprites position, using that lane's weaponShown
        // switch and weaponFrames frame.
        drawWeaponSprite(weaponShown[0], weaponFrames[0], effectSprites[0].x, effectSprites[0].y);
        drawWeaponSprite(weaponShown[1], weaponFrames[1], effectSprites[1].x, effectSprites[1].y);
        // From frame 5 on, each released lane draws a flying image. counters2[1+idx] picks the
        // image, and counters2[3+idx] and counters2[5+idx] are x and y offsets from a point 35
        // left of and 27 above the view centre.
        if (counters2[0] >= 5) {
            for (int idx = 0; idx < 2; idx++) {
                if (!weaponShown[idx]) {
                    ByteUtil.drawImage(game.getViewCenter().x - 35 + counters2[3 + idx],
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
                    weaponShown[0] = true;
                    weaponFrames[0] = 0;
                    break;
                case 1:
                    weaponFrames[0] = 1;
                    weaponShown[1] = true;
                    weaponFrames[1] = 0;
                    break;
                case 2:
                    weaponFrames[0] = 4;
                    weaponFrames[1] = 1;
                    effectSprites[0].x = game.getViewCenter().x + 9;
                    effectSprites[0].y = game.getViewCenter().y - 6;
                    break;
                case 3:
                    weaponFrames[0] = 2;
                    weaponFrames[1] = 5;
                    break;
                case 4:
                    weaponFrames[1] = 3;
                    effectSprites[1].x = game.getViewCenter().x + 62;
                    effectSprites[1].y = game.getViewCenter().y - 6;
                    break;
                case 5:
                    weaponShown[0] = false;
                    sprites[0].x += 4;
                    effectSprites[1].x += 4;
                    break;
                // Each released lane moves 30 left per frame and zigzags 20 vertically. Lane idx
                // takes y -= 20 on frames whose parity equals idx, so on frame 6 lane 0 goes down
                // by 20 and lane 1 goes up.
                default:
                    for (int idx = 0; idx < 2; idx++) {
                        if (!weaponShown[idx]) {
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
                    effectSprites[1].x += 4;
                    // Lane 1 is released at frame 7, two frames after lane 0.
                    if (counters2[0] == 7) {
                        weaponShown[1] = false;
                    }
                    break;
            }
            for (int idx = 0; idx < 2; idx++) {
                if (!weaponShown[idx]) {
                    // Released lanes cycle their image index 0, 1, 2, 3, 0.
                    counters2[1 + idx] = counters2[1 + idx] < 3 ? counters2[1 + idx] + 1 : 0;
                }
            }
            // On odd sides the hit fires once, when lane 1's flying image (x offset counters2[4])
            // passes left of sprites[1].x. Setting actionCode to 6 blocks any repeat.
            if (side % 2 == 1
                    && game.getViewCenter().x - 35 + counters2[4] < sprites[1].x
                    && actionCode == -1) {
                damageTimer = 0;
                actionCode = 6;
                computeDamage();
            }
            // The frame saturates at 100, so the default flight branch keeps running until the
            // finish test below succeeds.
            counters2[0] = counters2[0] < 100 ? counters2[0] + 1 : 100;
            // Finishing depends on lane 1's image x dropping below -getPlayArea().x. Odd sides
            // also wait until damageTimer has passed 10.
            if (game.getViewCenter().x - 35 + counters2[4] < -game.getPlayArea().x
                    && (side % 2 == 0 || side % 2 == 1 && damageTimer > 10)) {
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
                    ByteUtil.drawImage(sprites[0].x - 10, game.getViewCenter().y - 5,
                            images[counters2[1]], 100, 1, 3);
                    break;
                case 1:
                    // Stage 1 draws a head image, images[10] to images[12], only for sub-frames 0
                    // to 2, shifted by counters2[2].
                    if (counters2[1] < 3) {
                        ByteUtil.drawImage(sprites[0].x + counters2[2], game.getViewCenter().y - 5,
                                images[10 + counters2[1]], 100, 1, 3);
                    }
                    // A trail is tiled leftwards from the sprite, with counters2[3] repeats.
                    // Sub-frames 0 and 1 use a 49-wide end piece and 23-wide pieces of images[9],
                    // sub-frame 2 uses a 15-wide and 35-wide piece of images[7], and sub-frame 3
                    // uses whole images[8] at 64 spacing. Later sub-frames draw no trail.
                    switch (counters2[1]) {
                        case 0:
                        case 1:
                            ByteUtil.drawRegion(sprites[0].x - 36, game.getViewCenter().y - 5,
                                    49, 18, images[9], 72, 0, 100, 1, 3);
                            for (int idx = 0; idx < counters2[3]; idx++) {
                                ByteUtil.drawRegion(sprites[0].x - 71 - idx * 23, game.getViewCenter().y - 5,
                                        23, 18, images[9], 49, 0, 100, 1, 3);
                            }
                            break;
                        case 2:
                            ByteUtil.drawRegion(sprites[0].x - 19, game.getViewCenter().y - 5,
                                    15, 17, images[7], 37, 0, 100, 1, 3);
                            for (int idx = 0; idx < counters2[3]; idx++) {
                                ByteUtil.drawRegion(sprites[0].x - 43 - idx * 35, game.getViewCenter().y - 5,
                                        35, 17, images[7], 2, 0, 100, 1, 3);
                            }
                            break;
                        case 3:
                            for (int idx = 0; idx < counters2[3]; idx++) {
                                ByteUtil.drawImage(sprites[0].x - 44 - idx * 64, game.getViewCenter().y - 5,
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
                        damageTimer = 0;
                        computeDamage();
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
                    // other animations, this end does not wait for damageTimer.
                    counters2[1] = counters2[1] < 10 ? counters2[1] + 1 : 10;
                    if (counters2[1] == 10) {
                        updateTurn();
                        if (side % 2 == 1) {
                            // Odd sides move both units back to the right edge of the play area.
                            sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                            effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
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
    void playBigMissiles() {
        // Path offsets (x, y pairs) per lane, used when animationId == 21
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
                    flags[1] = true;
                    flags[0] = true;
                    counters2[0] = 0;
                    // Even sides start the lanes' sprites at x offsets 0 and 20*scale. Odd sides
                    // start both at (playArea.x + 100)*scale.
                    if (side % 2 == 0) {
                        counters2[2] = 0;
                        counters2[3] = 20 * scale;
                    } else {
                        counters2[2] = counters2[3] = (game.getPlayArea().x + 100) * scale;
                    }
                    // Starting heights: 0 and 8 when animationId is 21, otherwise -16 and -13.
                    if (animationId == 21) {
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
                            if (animationId == 21) {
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
                damageTimer = 0;
                actionCode = 6;
                computeDamage();
            }
            // Sides 0 and 1 finish on lane 1's row offset, and sides 2 and 3 on lane 0's, with the
            // odd sides also needing damageTimer past 10.
            if ((side == 0 && counters2[9] < -game.getPlayArea().x * scale)
                    || (side == 1 && counters2[9] < -game.getPlayArea().x * scale && damageTimer > 10)
                    || (side == 2 && counters2[8] > -game.getPlayArea().x * scale)
                    || (side == 3 && counters2[8] > -game.getPlayArea().x * scale && damageTimer > 10)) {
                updateTurn();
                if (side % 2 == 1) {
                    sprites[spriteIdx].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    // Both path steps become
                    // 4, and counters2[9], [8], [3] and [2] all take (playArea.x + 100)*scale, for
                    // example 340 with play area x 240 and scale 1. The rows then keep sliding
                    // from the right edge.
                    counters2[7] = 4;
                    counters2[6] = 4;
                    counters2[9] = (game.getPlayArea().x + 100) * scale;
                    counters2[8] = counters2[9];
                    counters2[3] = counters2[8];
                    counters2[2] = counters2[3];
                    actionCode = -1;
                }
            }
        }
    }

    /** Draw one sprite frame at the given screen offset. */
    void drawSprite(int frame, int dx, int dy) {
        // Sprite frames 0 to 4 draw images 5, 3, 2, 1 and 0, each with its own x and y nudge. Any
        // other frame, including the saturated 5, draws nothing.
        switch (frame) {
            case 0:
                ByteUtil.drawImage(dx + game.getViewCenter().x + 23 * scale,
                            dy + game.getViewCenter().y + 2, images[5], 100, scale, 3);
                return;
            case 1:
                ByteUtil.drawImage(dx + game.getViewCenter().x + 17 * scale,
                            dy + game.getViewCenter().y + 4, images[3], 100, scale, 3);
                return;
            case 2:
                ByteUtil.drawImage(dx + game.getViewCenter().x + 16 * scale,
                            dy + game.getViewCenter().y + 4, images[2], 100, scale, 3);
                return;
            case 3:
                ByteUtil.drawImage(dx + game.getViewCenter().x + 20 * scale,
                            dy + game.getViewCenter().y + 4, images[1], 100, scale, 3);
                return;
            case 4:
                ByteUtil.drawImage(dx + game.getViewCenter().x + 22 * scale,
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
            ByteUtil.drawImage(x + game.getViewCenter().x + 40 * scale,
                        game.getViewCenter().y + y, images[9], 100, scale, 3);
            ByteUtil.drawImage(x + game.getViewCenter().x + 60 * scale,
                        game.getViewCenter().y + y, images[11], 100, scale, 3);
            ByteUtil.drawImage(x + game.getViewCenter().x + 80 * scale,
                        game.getViewCenter().y + y, images[13], 100, scale, 3);
        } else {
            ByteUtil.drawImage(x + game.getViewCenter().x + 50 * scale,
                        game.getViewCenter().y + y, images[10], 100, scale, 3);
            ByteUtil.drawImage(x + game.getViewCenter().x + 75 * scale,
                        game.getViewCenter().y + y, images[12], 100, scale, 3);
        }
        ByteUtil.drawImage(x + game.getViewCenter().x + 30 * scale,
                    game.getViewCenter().y + y, images[7 + (variant & 1)], 100, scale, 3);
        ByteUtil.drawImage(game.getViewCenter().x + x,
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
            ByteUtil.drawImage(effectSprites[0].x, effectSprites[0].y, images[2], 100, 1, 3);
            ByteUtil.drawImage(effectSprites[0].x, effectSprites[0].y, images[counters2[1]], 100, 1, 3);
            drawUnits();
            ByteUtil.drawImage(effectSprites[1].x, effectSprites[1].y, images[2], 100, 1, 3);
            ByteUtil.drawImage(effectSprites[1].x, effectSprites[1].y, images[counters2[1]], 100, 1, 3);
        } else {
            drawUnits();
        }

        // Until flags[0] is set elsewhere, each frame only calls updateWeaponState(2).
        if (!flags[0]) {
            updateWeaponState(2);
            return;
        }

        // Steps with no case below only toggle the image and advance. Step 0 clears both weaponShown
        // entries.
        switch (counters2[0]) {
            case 0: {
                weaponShown[1] = false;
                weaponShown[0] = false;
                break;
            }
            // Over steps 6 to 10, effectSprites[1] moves 286 right and ends 16 lower. Over steps 12
            // to 16, effectSprites[0] moves 279 right and ends 20 higher. sprites[1] steps 10 left
            // at steps 6 and 12.
            case 6:
                effectSprites[1].x += 38;
                effectSprites[1].y += 24;
                sprites[1].x -= 10;
                effectSprites[0].x -= 10;
                break;
            case 7:
                effectSprites[1].x += 56;
                effectSprites[1].y += 22;
                break;
            case 8:
                effectSprites[1].x += 64;
                effectSprites[1].y -= 5;
                break;
            case 9:
                effectSprites[1].x += 64;
                effectSprites[1].y -= 15;
                break;
            case 10:
                effectSprites[1].x += 64;
                effectSprites[1].y -= 10;
                break;
            case 12:
                effectSprites[0].x += 28;
                effectSprites[0].y -= 14;
                sprites[1].x -= 10;
                break;
            case 13:
                effectSprites[0].x += 56;
                effectSprites[0].y -= 30;
                break;
            case 14:
                effectSprites[0].x += 65;
                effectSprites[0].y += 8;
                break;
            case 15:
                effectSprites[0].x += 65;
                effectSprites[0].y += 8;
                break;
            case 16:
                effectSprites[0].x += 65;
                effectSprites[0].y += 8;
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
    void playWindstorm() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);

        // Frames 0 to 6 draw images 1, 2, 3, 4, 3, 2, 1, centred by half the arrow width. From
        // frame 7 on, images[0] is drawn shifted 40 further left per frame.
        if (flags[0]) {
            if (counters2[0] == 0 || counters2[0] == 6) {
                ByteUtil.drawImage(sprites[0].x - unitImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[1], 100, 1, 3);
            } else if (counters2[0] == 1 || counters2[0] == 5) {
                ByteUtil.drawImage(sprites[0].x - unitImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[2], 100, 1, 3);
            } else if (counters2[0] == 2 || counters2[0] == 4) {
                ByteUtil.drawImage(sprites[0].x - unitImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[3], 100, 1, 3);
            } else if (counters2[0] == 3) {
                ByteUtil.drawImage(sprites[0].x - unitImages[0].getWidth() / 2, game.getViewCenter().y,
                        images[4], 100, 1, 3);
            } else {
                ByteUtil.drawImage(sprites[0].x - unitImages[0].getWidth() / 2 - counters2[1] * 40,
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
            if (side % 2 == 1 && !game.battleScreen.isMissed() && actionCode > 0) {
                sprites[1].x -= 5 * scale;
            }
            // Only side 1 fires the hit, once, when the moving image passes left of sprites[1].
            if (side == 1
                    && sprites[0].x - unitImages[0].getWidth() / 2 - counters2[1] * 40 < sprites[1].x
                    && actionCode == -1) {
                damageTimer = 0;
                actionCode = 6;
                computeDamage();
            }
            counters2[0]++;
            // Finishing depends on the moving image passing left of -getPlayArea().x. Odd sides
            // also wait for damageTimer to pass 10.
            if ((side % 2 == 0
                    && sprites[0].x - unitImages[0].getWidth() / 2 - counters2[1] * 40 < -game.getPlayArea().x)
                    || (side % 2 == 1
                    && sprites[0].x - unitImages[0].getWidth() / 2 - counters2[1] * 40 < -game.getPlayArea().x
                    && damageTimer > 10)) {
                updateTurn();
                if (side % 2 == 1) {
                    sprites[0].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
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
    void playMachineGun() {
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
                    ByteUtil.drawImage(sprites[spriteIdx].x - 40 * scale,
                                game.getViewCenter().y + 10, images[6], 100, scale, 3);
                } else if (counters2[0] % 4 == 1) {
                    ByteUtil.drawImage(sprites[spriteIdx].x - 45 * scale,
                                game.getViewCenter().y + 5, images[6], 100, scale, 3);
                } else if (counters2[0] % 4 == 2) {
                    ByteUtil.drawImage(sprites[spriteIdx].x - 50 * scale,
                                game.getViewCenter().y + 10, images[6], 100, scale, 3);
                } else {
                    ByteUtil.drawImage(sprites[spriteIdx].x - 45 * scale,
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
                    ByteUtil.drawImage(sprites[spriteIdx].x + (-55 - counters2[idx + 1] * 50) * scale,
                                obstacleY, images[0], 100, scale, 3);
                }
            }
            // Three-frame effect shown when each object is launched
            for (int idx = 0; idx < 3; idx++) {
                // Each launch shows three frames: images 1, 2 and 3, stepping 5*scale right and 5
                // up each time.
                if (flags[idx + 4] && counters2[idx + 4] < 3) {
                    if (counters2[idx + 4] == 0) {
                        ByteUtil.drawImage(sprites[spriteIdx].x - 25 * scale,
                                    obstacleY - 10, images[1], 100, scale, 3);
                    } else if (counters2[idx + 4] == 1) {
                        ByteUtil.drawImage(sprites[spriteIdx].x - 20 * scale,
                                    obstacleY - 15, images[2], 60, scale, 3);
                    } else {
                        ByteUtil.drawImage(sprites[spriteIdx].x - 15 * scale,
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
            // During frames 0 to 5 the unit and effectSprites[1] shake back and forth. Three moves
            // each way leave both back where they started.
            if (counters2[0] < 6) {
                if (counters2[0] % 2 == 0) {
                    sprites[spriteIdx].x += 2 * scale;
                    effectSprites[1].x += 4;
                } else {
                    sprites[spriteIdx].x -= 2 * scale;
                    effectSprites[1].x -= 4;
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
                // sender is not running. computeDamage fires once, for object 0, while damageTimer is still
                // -1.
                if (side == 1
                        && sprites[0].x - 55 - counters2[idx + 1] * 50 <= sprites[1].x
                        && flags[idx + 1]) {
                    if (!game.battleScreen.isMissed()) {
                        flags[idx + 1] = false;
                    }
                    actionCode = 6;
                    if (idx == 0 && damageTimer == -1) {
                        computeDamage();
                        damageTimer = 0;
                    }
                } else if (side == 3
                        && sprites[1].x + (-55 - counters2[idx + 1] * 50) * scale >= sprites[0].x
                        && flags[idx + 1]) {
                    if (!game.battleScreen.isMissed()) {
                        flags[idx + 1] = false;
                    }
                    actionCode = 6;
                    if (idx == 0 && damageTimer == -1) {
                        computeDamage();
                        damageTimer = 0;
                    }
                }
            }
            counters2[0]++;
            // Finishing depends on the last object, counters2[3]. Odd sides also wait for damageTimer
            // to pass 10.
            if ((side == 0
                    && sprites[0].x - 55 - counters2[3] * 50 < -game.getPlayArea().x)
                    || (side == 1
                    && sprites[0].x - 55 - counters2[3] * 50 <= sprites[1].x
                    && damageTimer > 10)
                    || (side == 2
                    && sprites[1].x + (-55 - counters2[3] * 50) * scale > -game.getPlayArea().x * scale)
                    || (side == 3
                    && sprites[1].x + (-55 - counters2[3] * 50) * scale >= sprites[0].x
                    && damageTimer > 10)) {
                updateTurn();
                if (side % 2 == 1) {
                    // Odd sides reset damageTimer to -1 so that the next pass can fire computeDamage again.
                    sprites[spriteIdx].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                    actionCode = -1;
                    damageTimer = -1;
                }
            }
        } else if (side % 2 == 0) {
            updateWeaponState(1);
        } else {
            flags[0] = !paused;
        }
    }

    /*
     * Plays attack animations one frame per call. Each render method draws the shared scene layers,
     * overlays its own effect frames chosen by counters2, draws damage numbers on top, then advances
     * counters and sprite positions. While flags[0] is clear a method only waits, either calling
     * updateWeaponState or copying !paused into flags[0]. Even side values end the run as soon as the
     * effect passes the play area. Odd values first trigger computeDamage and then also wait for
     * damageTimer to exceed 10. On exit each method calls updateTurn and, for odd sides, parks the moving
     * sprite out of view.
     */

    int[] animParam = new int[3];

    int index;

    int amount;

    /**
     * Draws a charge, then a row of repeated segments running left from sprites[idx], with segment
     * width depending on the frame.
     */
    void renderLevel() {
        int idx = 0;
        if (side < 2) idx = 0; else idx = 1;

        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(1);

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
                // Frames 6 to 8 push the mover and effectSprites[1] right by 2*scale each.
                sprites[idx].x += 2*scale;
                effectSprites[1].x += 2*scale;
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
                actionCode = 6; damageTimer = 0;
                computeDamage();
            }

            ++counters2[0];
            // Even sides leave when the counter passes 12; odd sides keep counting, drawing no
            // segments, until damageTimer exceeds 10.
            if ((side%2 == 0) || (side%2 == 1 && damageTimer > 10)) {
                if (counters2[0] > 12) {
                    updateTurn();
                    if (side%2 == 1) {
                        sprites[idx].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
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
        drawAttackAnimation(0);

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

            if (counters2[0] == 1) weaponShown[1] = false;

            if (side == 3 && sprites[1].x + b[11].x + (counters2[0]-12)*50 >= sprites[0].x && actionCode == -1) {
                actionCode = 6; damageTimer = 0;
                computeDamage();
            }

            ++counters2[0];
            if ((side == 2) || (side == 3 && damageTimer > 10)) {
                // The run ends once the head is more than 100 px past the play width.
                if (sprites[1].x + b[11].x + (counters2[0]-12)*50 > game.getPlayArea().x + 100) {
                    updateTurn();
                    if (side%2 == 1) {
                        sprites[1].x = -100;
                        // Resetting the frame to 12 makes the head offset term zero.
                        counters2[0] = 12;
                        actionCode = -1;
                    }
                    // Returning skips the effectSprites[1] pinning below for this frame.
                    return;
                }
            }
        } else {
            updateWeaponState(1);
        }

        if (side == 2 || side == 3) {
            effectSprites[1].x = sprites[1].x - 21;
            effectSprites[1].y = sprites[1].y + 3;
        }
    }

    /**
     * Two projectiles flicker in place for six frames, then fly right while weaving in mirror
     * image.
     */
    void renderPair() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(0);

        if (flags[0]) {
            if (counters2[0] < 6) {
                if (counters2[0]%2 == 0) ByteUtil.drawImage(effectSprites[0].x, effectSprites[0].y, images[0], 100, scale, 3);
                else ByteUtil.drawImage(effectSprites[0].x, effectSprites[0].y, images[1], 100, scale, 3);

                // drawUnits runs again between the two, so the first is layered beneath what it
                // paints and the second above.
                drawUnits();

                if (counters2[0]%2 == 0) ByteUtil.drawImage(effectSprites[1].x, effectSprites[1].y, images[0], 100, scale, 3);
                else ByteUtil.drawImage(effectSprites[1].x, effectSprites[1].y, images[1], 100, scale, 3);
            } else if (counters2[0]%6 < 3) {
                // From frame 6 both move 20 px per frame past frame 5; over each 6-frame cycle
                // effectSprites[0] sits at y offsets -10, -20, -30, +20, +10, 0 and effectSprites[1]
                // at the negated values.
                if (counters2[0]%2 == 0) ByteUtil.drawImage(effectSprites[0].x + (counters2[0]-5)*20, effectSprites[0].y - (counters2[0]%6 + 1)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(effectSprites[0].x + (counters2[0]-5)*20, effectSprites[0].y - (counters2[0]%6 + 1)*10, images[1], 100, scale, 3);
                if (counters2[0]%2 == 0) ByteUtil.drawImage(effectSprites[1].x + (counters2[0]-5)*20, effectSprites[1].y + (counters2[0]%6 + 1)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(effectSprites[1].x + (counters2[0]-5)*20, effectSprites[1].y + (counters2[0]%6 + 1)*10, images[1], 100, scale, 3);
            } else {
                if (counters2[0]%2 == 0) ByteUtil.drawImage(effectSprites[0].x + (counters2[0]-5)*20, effectSprites[0].y + (5 - counters2[0]%6)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(effectSprites[0].x + (counters2[0]-5)*20, effectSprites[0].y + (5 - counters2[0]%6)*10, images[1], 100, scale, 3);
                if (counters2[0]%2 == 0) ByteUtil.drawImage(effectSprites[1].x + (counters2[0]-5)*20, effectSprites[1].y - (5 - counters2[0]%6)*10, images[0], 100, scale, 3);
                else ByteUtil.drawImage(effectSprites[1].x + (counters2[0]-5)*20, effectSprites[1].y - (5 - counters2[0]%6)*10, images[1], 100, scale, 3);
            }
        }

        drawDamageNumbers();

        if (flags[0]) {
            // Advanced before the checks, so side 2 decays when it becomes 1, and the positions
            // tested are one frame ahead of those drawn.
            ++counters2[0];

            if (side == 2 && counters2[0] == 1) applyDecay();
            if (side == 3 && effectSprites[1].x + (counters2[0]-5)*20 > sprites[0].x && actionCode == -1) {
                actionCode = 6; damageTimer = 0;
                computeDamage();
            }
            if ((side == 2) || (side == 3 && damageTimer > 10)) {
                if (effectSprites[1].x + (counters2[0]-5)*20 > game.getPlayArea().x + 100) {
                    updateTurn();
                    if (side%2 == 1) {
                        sprites[1].x = -100;
                        // Odd sides park sprites[1] at -100, set counters2[1] to -1 and clear the
                        // pending action, so the next pass posts it again.
                        counters2[1] = -1;
                        actionCode = -1;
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
            effectSprites[0].x = sprites[1].x + 9;
            effectSprites[0].y = sprites[1].y + 1;
            effectSprites[1].x = sprites[1].x - 10;
            effectSprites[1].y = sprites[1].y + 5;
        }
    }

    /**
     * Bobs sprites[1] and, after frame 6, slides it 50 px right per frame while the overlay loops;
     * all draws use scale 1.
     */
    void renderTicker() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(0);

        if (flags[0]) {
            if (counters2[0]%2 == 0) {
                ByteUtil.drawImage(effectSprites[1].x + 20, effectSprites[1].y + 1, images[1], 100, 1, 3);
                ByteUtil.drawImage(effectSprites[1].x - 2, effectSprites[1].y + 7, images[0], 100, 1, 3);
            } else {
                ByteUtil.drawImage(effectSprites[1].x + 20, effectSprites[1].y + 1, images[2], 100, 1, 3);
            }

            // Frames 1 and 2 use images[3] and images[4], frames 3 to 6 images[5] to images[8],
            // later frames images[counter-2].
            if (counters2[0] == 1) ByteUtil.drawImage(effectSprites[1].x + 20, effectSprites[1].y + 1, images[3], 100, 1, 3);
            else if (counters2[0] == 2) ByteUtil.drawImage(effectSprites[1].x + 20, effectSprites[1].y + 1, images[4], 100, 1, 3);
            else if (2 < counters2[0] && counters2[0] <= 6) ByteUtil.drawImage(effectSprites[1].x + 20, effectSprites[1].y + 1, images[counters2[0]+2], 100, 1, 3);
            else if (counters2[0] > 6) ByteUtil.drawImage(effectSprites[1].x + 20, effectSprites[1].y + 1, images[counters2[0]-2], 100, 1, 3);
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
                actionCode = 6; damageTimer = 0;
                computeDamage();
            }

            ++counters2[0];
            if ((side == 2) || (side == 3 && damageTimer > 10)) {
                if (sprites[1].x > game.getPlayArea().x + 100) {
                    updateTurn();
                    if (side == 3) {
                        sprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
                        effectSprites[1].x = game.getViewCenter().x + game.getPlayArea().x * scale;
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
            // Sides 2 and 3 keep effectSprites[1] 13 px right and 9 px below sprites[1].
            effectSprites[1].x = sprites[1].x + 13;
            effectSprites[1].y = sprites[1].y + 9;
        }
    }

    /**
     * Fires three projectiles along one row, each advancing 50 px per frame and trailing the one
     * before by 4 frames.
     */
    void renderTriple() {
        drawUnitFlash();
        drawUnits();
        drawAttackAnimation(0);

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
                // holds on at most one frame each; only the third zeroes damageTimer and calls
                // computeDamage.
                if (side == 3 && sprites[1].x + (counters2[i]-1)*50 > sprites[0].x && sprites[1].x + (counters2[i]-2)*50 < sprites[0].x) {
                    actionCode = 6;
                    if (i == 2) {
                        damageTimer = 0;
                        computeDamage();
                    }
                }

                // A later counter moves only when it is 5 below the preceding counter's
                // just-advanced value. From 0, 0, 0, counters2[1] starts on frame 5 and
                // counters2[2] on frame 9, then they stay 4 frames, 200 px, apart.
                if (i == 0 || (i > 0 && counters2[i] == counters2[i-1] - 5)) ++counters2[i];
            }

            if ((side == 2) || (side == 3 && damageTimer > 10)) {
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

    /*
     * Plays one two-sided combat exchange between the unit at game.battleScreen index 0, read through
     * game.battleUnitManager, and the unit at index 1, read through game.pathfinder. updateTurn steps side
     * from 0 to 4: it rolls hit and critical before each blow, swaps the sprite positions, and hands
     * control back to the game's previous state when the exchange ends. computeDamage turns attacker
     * and target stats into a figure kept in damage and subtracts it from the target, and applyDecay
     * subtracts a stats amount from the attacker's value 1. The draw methods render the two status
     * panels, the countdown-driven attack frames and the damage digits, all reading the shared side,
     * damage, damageTimer, actionCode and scale. The load methods must run before any drawing, because the
     * draw calls read the images they fill.
     */

	/**
	 * Slots 3 and 4 of visualImages hold the two popup images; slots 0 to 2 come from the numbered
	 * "visual/ui/" loop.
	 */
	private static final short I_POPUP_VS_ENEMY			= 3;
	private static final short I_POPUP_VS_PLAYER	   	= 4;
	private static final short MAX_NUM_VISUAL_INDEX		= 5;
    /**
     * Used directly as an image index: slot 2 is the icon strip drawn beside the bars, and slot 1
     * (this value minus one) is the right-hand panel background.
     */
    private static final short MAX_NUM_BATTLE_INDEX		= 2;

    /**
     * Rows for layer 2, filled by loadFrames with any type other than 0 or 1.
     */
	int[][] layer2Rows = new int[100][6];
	
	Image 		frameImage,
						imageDmg, imageDmg_cloud, imageDmg_defend, imageDmg_critical, imageDmgEff;
	
    /**
     * Starts of the arrow windows: entry 0 for layer 0, entry 1 for layer 2, each set to the
     * previous cursor value.
     */
	int[]		windowStarts = new int[2];
    /**
     * Exclusive ends of the arrow windows; cursors[0] also selects the band shapes in drawTail,
     * drawPart, drawMiddle and dispatchGoto.
     */
	int[]		cursors = new int[2];

	/**
	 * Key code 42 marks the current blow as a miss, which makes computeDamage return early and
	 * drawDamageNumbers show the miss cloud instead of digits.
	 */
	void handleKey(int key){
		switch (key) {
			case 42:
				game.battleScreen.setMissed(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Called when a side finishes. If the blow on side 1 or 3 left its target's value 0 at or
	 * below zero, the method only sets animationId to 41 and leaves side unchanged. Otherwise it
	 * advances side, resets the per-side counters and flags, and either sets up the next blow or
	 * ends the exchange, depending on the previous game state (6 or 7) and on isReversed.
	 */
	void updateTurn(){
		// set xong tren size nay, chuyen sang turn khac
		// kiem tra xem con character de thi hianh ko
		if( (side==1 && game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 0) <= 0)
			|| (side==3 && game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 0) <= 0)){
			animationId = 41;
		}else{
			paused=true;
			active=false;
			// chuyen turn
			side++;

			// In state 7 the counter wraps from 4 back to 0, so both the 0-then-2 and the 2-then-0
			// orders can occur, as chosen by isReversed.
			if(game.getPreviousState()==7 && side == 4 ) side=0;

			for(int i=0;i<20;i++) 	counters2[i]=0;
			for(int i=0;i<15;i++) 	counters3[i]=0;
			for(int i=0;i<9;i++) 	flags[i] = false;

			for(int i=0;i<5;i++) 	hitFlags[i] = false;
			for(int i=0;i<2;i++) 	weaponShown[i] = false;

			// Setting actionCode and damageTimer to -1 stops the attack frames and damage digits of the
			// finished side from being drawn on the new one.
			actionCode =-1;
			damageTimer = -1;

			// These three cases are the moment a follow-up blow can start. Defending, skipping, or
			// a landed blow on side 0 by a type 13 unit at index 1 ends the exchange right away;
			// any other case sets up the next blow.
			if( ( game.getPreviousState() == 6 && side == 2 )
				||( game.getPreviousState() == 7 && side == 0 && !game.battleScreen.isCounter() )
				||( game.getPreviousState() == 7 && side == 2 && game.battleScreen.isCounter() ) ){

				if(game.battleScreen.isDefending()|| game.battleScreen.isEvading()
					||( game.battleScreen.isMissed()==false && side==0 && game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType==13 )){
					clear();
					// The state is first set back to the previous one and may then be changed
					// again: to 13 when event 20 is ready, or to 5 when the event id is in the
					// listed set and a bonus is ready.
					game.changeState(game.getPreviousState());

					if( game.unitManager.getStage() == 20 && game.endingScreen.isStageLost() == true ){
						game.changeState(13) ;
					}else
					if( game.unitManager.getStage() == 5
						|| game.unitManager.getStage() == 11
						|| game.unitManager.getStage() == 15
						|| game.unitManager.getStage() == 26
						|| game.unitManager.getStage() == 27
						|| game.unitManager.getStage() == 37
						|| game.unitManager.getStage() == 41
						|| game.unitManager.getStage() == 44
						|| game.unitManager.getStage() == 45
						|| game.unitManager.getStage() == 46
						|| game.unitManager.getStage() == 49
						|| game.unitManager.getStage() == 52
					){
						if(game.endingScreen.isStageCleared()){
							game.changeState(5);
						}

					}

				}else{
					// Images of the last blow are cleared and reloaded after the sprites swap
					// sides, so the new attacker's images are drawn for the new orientation.
					clearImages();
					clearWeaponImages();
					selectAnimation();

					// sprites[0] goes right of centre by the width of unitImages[0], and sprites[1]
					// goes left of centre by the width of unitImages[1].
					sprites[0].x = game.getViewCenter().x + unitImages[0].getWidth();
					sprites[0].y = game.getViewCenter().y;

					sprites[1].x = game.getViewCenter().x - unitImages[1].getWidth();
					sprites[1].y = game.getViewCenter().y;

					// Flipping scale mirrors every scale-multiplied offset in drawAttackAnimation,
					// so the next blow faces the other way.
					if(scale == 1){
						scale = -1;
					}else{
						scale = 1;
					}

					loadImages();
					layoutWeapon();

					// Both results are cleared before rolling, so a miss or critical from the
					// previous blow never carries over.
					game.battleScreen.setMissed(false);
					game.battleScreen.setCritical(false);

					// A roll at or above the hit rate is a miss. On side 2 the rate is index 1's
					// hit rate as given; otherwise it is index 0's rate plus 10. A critical
					// happens when the roll is below the attacker's value 6 plus column 7 of its
					// stats row. For example, value 6 of 5 and a column of 10 gives a critical on
					// rolls 0 to 14.
					if(side == 2){
						// hit roll
						if(ByteUtil.random(100) >= ( game.battleScreen.getHitRate(1)))
							game.battleScreen.setMissed(true);

						// critical roll
						if(ByteUtil.random(100) < ( game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 6)
						+ game.battleView.weaponTable[game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType][game.battleScreen.getAttackIndex(1)][7]))
							game.battleScreen.setCritical(true);
					}
					else{
						// hit roll
						if(ByteUtil.random(100) >= ( game.battleScreen.getHitRate(0) + 10))
							game.battleScreen.setMissed(true);

						// critical roll
						if(ByteUtil.random(100) < ( game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 6)
						+ game.battleView.weaponTable[game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType][game.battleScreen.getAttackIndex(0)][7]))
							game.battleScreen.setCritical(true);
					}

				}

			}else if (( game.getPreviousState() == 6 && side == 4 )
				||( game.getPreviousState() == 7 && side == 2 && game.battleScreen.isCounter() == false )
				||( game.getPreviousState() == 7 && side == 0 && game.battleScreen.isCounter() == true ) ){

				// These cases mark the last blow of the exchange, so it ends the same way as the
				// early end above, with the same event checks.
				clear();
				game.changeState(game.getPreviousState());

				if( game.unitManager.getStage() == 20 && game.endingScreen.isStageLost() == true ){
					game.changeState(13) ;
				}else
				if( game.unitManager.getStage() == 5
					|| game.unitManager.getStage() == 11
					|| game.unitManager.getStage() == 15
					|| game.unitManager.getStage() == 26
					|| game.unitManager.getStage() == 27
					|| game.unitManager.getStage() == 37
					|| game.unitManager.getStage() == 41
					|| game.unitManager.getStage() == 44
					|| game.unitManager.getStage() == 45
					|| game.unitManager.getStage() == 46
					|| game.unitManager.getStage() == 49
					|| game.unitManager.getStage() == 52
					){
					if(game.endingScreen.isStageCleared()){
						game.changeState(5);
					}

				}
			}

		}

	}

	/**
	 * Each numbered UI path is written to game.lastZone before that image is loaded.
	 */
	void loadUiImages() {

		for(int i=0;i<3;i++){
			game.lastZone= ("visual/ui/"+i);
			visualImages[i]=ByteUtil.loadImage(game.lastZone);
		}

		visualImages[I_POPUP_VS_ENEMY]=ByteUtil.loadImage("popup/vs/enemy");
		visualImages[I_POPUP_VS_PLAYER]=ByteUtil.loadImage("popup/vs/player");
		
	}

	/**
	 * Only visualImages is cleared here; the effect images have their own release method.
	 */
	void releaseImages() {

		for(int i=0;i<MAX_NUM_VISUAL_INDEX;i++){
			visualImages[i] = null;
		}
	}
	
	/**
	 * Draws two status panels, one for the index 1 unit on the left and one for the index 0 unit
	 * on the right. Each panel has a bar 45 wide for value 1 and a bar 75 wide for value 0, each
	 * with current/max numbers. On play areas narrower than 240, defH moves the left panel down by
	 * the area height minus 39: a height of 320 puts it at y 281.
	 */
	void drawStatusPanels() {

		int defH=0;
		int deltaY = 6;
		if(game.getPlayArea().x<240) {
			defH = -39+game.getPlayArea().y;
		}

		int flashPeriod = 2;
		// On side 1 the left panel shakes down 2 pixels with a white flash on every odd damageTimer
		// frame of a landed hit (damageTimer % 2 == 1), and side 3 does the same for the right panel.
		if( side == 1 && damageTimer > 0 && damageTimer % flashPeriod == flashPeriod-1 && game.battleScreen.isMissed()==false ) {
			ByteUtil.drawImage(0, 0+2+defH, visualImages[0], 70, 1, 0, true, 50, 255, 255, 255);
		}else{
			ByteUtil.drawImage(0, 0+defH, visualImages[0], 70, 1, 0, false, 0, 0, 0, 0);
		}
		ByteUtil.drawImage(73,9+defH,  visualImages[I_POPUP_VS_ENEMY], 100, 1, 0);

		ByteUtil.fillRect(1,12+defH+deltaY,47,5, 100,  74, 74, 0);
		ByteUtil.fillRect(2,13+defH+deltaY,47-2, 3,  100,  0, 34, 0);

		int w;
		// The bar width is current*45/max with integer division, so 30 of 60 gives 22. A max of
		// zero or less draws a full bar rather than dividing by zero.
		if ( game.pathfinder.getBaseStat(game.battleScreen.getSelectedIndex(1), 1) > 0) {
			w = (game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 1) * 45) / game.pathfinder.getBaseStat(game.battleScreen.getSelectedIndex(1), 1);
		} else {
			w = 45;
		}
		ByteUtil.fillRect(2,13+defH+deltaY,w,3,100,  109, 183, 0);
		// Source x 24 in the icon strip picks the icon for the value 1 bar; source x 0, used
		// below, picks the icon for the value 0 bar.
		ByteUtil.drawRegion(1, 5+defH, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 24, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2, 29, 5+defH+3, game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 1), false, 3);
		game.menuRenderer.drawSymbol(3, 44, 5+defH+3);
		game.menuRenderer.drawNumber(2, 44+4, 5+defH+3, game.pathfinder.getBaseStat(game.battleScreen.getSelectedIndex(1), 1), false, 3);
		ByteUtil.fillRect(1,26+defH+ (deltaY*2),77,5,100,  146, 0, 3);
		ByteUtil.fillRect(2,27+defH+ (deltaY*2),77-2,3,  100,  73, 1, 3);
		if ( game.pathfinder.getBaseStat(game.battleScreen.getSelectedIndex(1), 0) > 0) {
			w = (game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 0) * 75) / game.pathfinder.getBaseStat(game.battleScreen.getSelectedIndex(1), 0);
		} else {
			w = 75;
		}
		ByteUtil.fillRect(2,27+defH+ (deltaY*2),w,3,100,  254, 0, 0);
		ByteUtil.drawRegion(1, 19+defH+ deltaY, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 0, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2, 19, 19+defH + 9, game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 0), false, 6);
		game.menuRenderer.drawSymbol(3, 49, 19+defH + 9);
		game.menuRenderer.drawNumber(2, 49+4, 19+defH + 9, game.pathfinder.getBaseStat(game.battleScreen.getSelectedIndex(1), 0), false, 6);

		flashPeriod = 2;
		if( side == 3 && damageTimer > 0 && damageTimer % flashPeriod == flashPeriod-1 && game.battleScreen.isMissed()==false ) {
			ByteUtil.drawImage(game.getPlayArea().x, 2, visualImages[MAX_NUM_BATTLE_INDEX-1], 70, 1, 24, true, 50, 255, 255, 255);
		}else{
			ByteUtil.drawImage(game.getPlayArea().x, 0, visualImages[MAX_NUM_BATTLE_INDEX-1], 70, 1, 24, false, 0, 0, 0, 0);
		}
		// The right panel mirrors the left one, with every x measured back from the play-area
		// width.
		ByteUtil.drawImage(game.getPlayArea().x -55-12, 9, 
				visualImages[I_POPUP_VS_PLAYER],
				100, 1, 24);

		ByteUtil.fillRect(game.getPlayArea().x -48, 18,47,5,100,  74, 74, 0);
		ByteUtil.fillRect(game.getPlayArea().x -47, 18+1,47-2,3, 100,  0, 34, 0);

		int w2;
		if ( game.battleUnitManager.getBaseStat(game.battleScreen.getSelectedIndex(0), 1) > 0) {
			w2 = (game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 1) * 45) / game.battleUnitManager.getBaseStat(game.battleScreen.getSelectedIndex(0), 1);
		} else {
			w2 = 45;
		}
		ByteUtil.fillRect(game.getPlayArea().x -47, 18+1,w2,3,100,  109, 183, 0);
		ByteUtil.drawRegion(game.getPlayArea().x -48 -14, 5, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 24, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2,  game.getPlayArea().x -48+12, 5+3, game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 1), false, 3);
		game.menuRenderer.drawSymbol(3, game.getPlayArea().x -48+27, 5+3);
		game.menuRenderer.drawNumber(2, game.getPlayArea().x -48+27+4, 5+3, game.battleUnitManager.getBaseStat(game.battleScreen.getSelectedIndex(0), 1), false, 3);
		ByteUtil.fillRect(game.getPlayArea().x -78, 26+ (deltaY*2),77,5,100,  146, 0, 3);
		ByteUtil.fillRect(game.getPlayArea().x -77, 27+ (deltaY*2),77-2,3,100,  73, 1, 3);
		if ( game.battleUnitManager.getBaseStat(game.battleScreen.getSelectedIndex(0), 0) > 0) {
			w2 = (game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 0) * 75) / game.battleUnitManager.getBaseStat(game.battleScreen.getSelectedIndex(0), 0);
		} else {
			w2 = 75;
		}
		ByteUtil.fillRect(game.getPlayArea().x -77, 27+ (deltaY*2),w2,3, 100,  254, 0, 0);
		ByteUtil.drawRegion(game.getPlayArea().x -78 -4, 19+ deltaY, 24, 13, visualImages[MAX_NUM_BATTLE_INDEX], 0, 0, 100, 1, 0);
		game.menuRenderer.drawNumber(2, game.getPlayArea().x -78+12, 19+9, game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 0), false, 6);
		game.menuRenderer.drawSymbol(3, game.getPlayArea().x -78+42, 19+9);
		game.menuRenderer.drawNumber(2, game.getPlayArea().x -78+42+4, 19+9, game.battleUnitManager.getBaseStat(game.battleScreen.getSelectedIndex(0), 0), false, 6);

	}
	
	/**
	 * Does nothing on a miss. On side 1 the attacker is index 0 and the target index 1; on any
	 * other side the roles swap. The only writes to unit values happen on sides 1 and 3.
	 */
	void computeDamage(){

		// vars holds: 0 base attack from stats column 0, 1 attacker's value 2 as a percent, 2 item
		// attack percent, 3 target's value 3 as a percent, 4 item defence percent, 5 defend bonus.
		int[] vars = new int[6];

		if(game.battleScreen.isMissed())return;

		for(int i=0;i<6;i++){
			vars[i]=0;
		}

		if ( side == 1 ){
			vars[0]=game.battleView.weaponTable[game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType][game.battleScreen.getAttackIndex(0)][0] ;
			vars[1]=game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 2);
			// An item adds its value 4 only when its value 3 matches the role: 1 for the
			// attacker's item and 2 for the target's.
			if( game.unitManager.getTerrainValue(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).pos, 3) == 1 ){
				vars[2]=game.unitManager.getTerrainValue(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).pos, 4);
			}
			vars[3]=game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 3);

			if( game.unitManager.getTerrainValue(game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).pos, 3) == 2 ){
				vars[4]=game.unitManager.getTerrainValue(game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).pos, 4);
			}
		}else{
			if( game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 13 ){
				// A type 13 unit at index 1 attacking uses half of the target's max value 0 as its
				// base, instead of a stats row.
				vars[0]=game.battleUnitManager.getBaseStat(game.battleScreen.getSelectedIndex(0), 0) / 2;
			}else{
				vars[0]=game.battleView.weaponTable[game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType][game.battleScreen.getAttackIndex(1)][0];
			}
			vars[1]=game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 2);

			if(game.unitManager.getTerrainValue(game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).pos, 3) == 1){
				vars[2]=game.unitManager.getTerrainValue(game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).pos, 4);
			}
			vars[3]=game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 3);
			if( game.unitManager.getTerrainValue(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).pos, 3) == 2 ){
				vars[4]=game.unitManager.getTerrainValue(game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).pos, 4);
			}
		}
		vars[5]=game.battleScreen.isDefending() == true ? 30 : 0;

		// Integer math, bonus first and reduction second. Base 100 with percents 20+10 gives 130;
		// a reduction of 25+0+30 gives 130-7150/100 = 130-71 = 59; a critical then gives 59+17 =
		// 76.
		damage = vars[0]+ vars[0] * (vars[1]+vars[2]) / 100;
		damage = damage - damage * (vars[3]+vars[4]+vars[5]) / 100;

		if(game.battleScreen.isCritical()==true){
			damage = damage + damage * 30 / 100;
		}
		// fixed damage when the result is not positive
		if(damage<=0) damage = 50;

		if(side == 1){
			game.pathfinder.setStat(game.battleScreen.getSelectedIndex(1), 0, game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 0)-damage);
		}else if(side == 3){
			game.battleUnitManager.setStat(game.battleScreen.getSelectedIndex(0), 0, game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 0)-damage);
			// After index 0 is hit on side 3, a type 13 unit at index 1 has its value 0 set to
			// zero. wasAlive records whether that value was above zero just before.
			if( game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType == 13 ){
				game.pathfinder.wasAlive = false;
				if( game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 0) > 0 )game.pathfinder.wasAlive=true;
				game.pathfinder.setStat(game.battleScreen.getSelectedIndex(1), 0, 0);
			}
		}

	}

    /**
     * On side 0 index 0 loses stats column 2 from its value 1, and on side 2 index 1 does; other
     * sides leave both values unchanged.
     */
    void applyDecay() {

        if( side == 0 ){
            game.battleUnitManager.setStat(game.battleScreen.getSelectedIndex(0), 1,
					game.battleUnitManager.getCurrentStat(game.battleScreen.getSelectedIndex(0), 1)- game.battleView.weaponTable[game.battleUnitManager.getUnit(game.battleScreen.getSelectedIndex(0)).unitType][game.battleScreen.getAttackIndex(0)][2]);
        }else if( side == 2 ){
            game.pathfinder.setStat(game.battleScreen.getSelectedIndex(1), 1,
					game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 1)-game.battleView.weaponTable[game.pathfinder.getUnit(game.battleScreen.getSelectedIndex(1)).unitType][game.battleScreen.getAttackIndex(1)][2]);
        }
    }

	/**
	 * Effect image loads, needed before drawDamageNumbers and the three effect drawers run.
	 */
	void loadEffectImages() {

		imageDmg = ByteUtil.loadImage("visual/eff/num");
		imageDmg_cloud = ByteUtil.loadImage("visual/eff/miss");
		imageDmg_defend = ByteUtil.loadImage("visual/eff/defend");
		imageDmg_critical= ByteUtil.loadImage("visual/eff/critical");
		imageDmgEff= ByteUtil.loadImage("visual/eff/dmgeff");

	}
	
	void releaseEffectImages() {
		imageDmg = null;
		imageDmg_cloud = null;
		imageDmg_defend = null;
		imageDmg_critical=null;
		imageDmgEff=null;
	}
	
	// draw so damage
	void drawDamageNumbers() {

		// Each call draws one frame and then advances damageTimer, so damageTimer is both the reveal counter
		// for the digits and the frame number passed to the effect drawers.
		int digits;
		int divisor;
		int temp, temp2;

		GridPos position = new GridPos();

		// A negative damageTimer, as left by updateTurn, hides the display until it is set to zero or
		// above.
		if( damageTimer < 0 ) return;
		// The number appears 10 pixels inward from the struck sprite and 40 pixels above the view
		// centre.
		if(side == 1){
			position.x = sprites[1].x+10;
		}else{
			position.x = sprites[0].x-10;
		}
		position.y = game.getViewCenter().y - 40;

		//cloud
		if(game.battleScreen.isMissed()){
			// On a miss only the cloud is drawn, and no digits.
			drawMissEffect(position.x, position.y,damageTimer);
		}else{
			//critical
			if(game.battleScreen.isCritical()){
				drawCriticalEffect(position.x, position.y,damageTimer);
			}

			//defend
			if(game.battleScreen.isDefending()){
				drawDefendEffect(position.x, position.y,damageTimer);
			}

			// count the digits of the damage
			digits = 0;
			// The do-while counts 0 as one digit, so a damage of 0 still prints "0".
			temp = damage;
			do{
				digits++;
				temp/=10;
			}while(temp>0);

			// divisor becomes 10^(digits-1), which picks the leading digit first: for 76, divisor
			// 10 gives 76/10%10 = 7.
			temp2 = 0;
			divisor = 1;

			for(int i=0;i<digits-1;i++){
				divisor *= 10;
			}

			// digits appear one per frame
			if(damageTimer < digits){
				// While damageTimer is below the digit count, only the first damageTimer digits show. For
				// 76, frame 0 shows nothing, frame 1 shows "7", and from frame 2 on the last digit
				// comes from damage%10 = 6.
				for(int i=0;i<damageTimer;i++){
					if(divisor > 0){
						// Each glyph is 17 wide and taken from source x digit*17. Starting at x
						// minus digits*8 roughly centres the row, which is 17*digits wide.
						ByteUtil.drawRegion(position.x-digits*8 + i*17, position.y, 17, 13,  imageDmg, damage/divisor%10*17, 0, 100, 1, 3);
					}
					divisor /= 10;
				}
			}
			else
				for(int i=0;i<digits;i++){

					if(i < digits-1){
						if(divisor > 0){
							ByteUtil.drawRegion(position.x-digits*8 + i*17, position.y, 17, 13,  imageDmg, damage/divisor%10*17, 0, 100, 1, 3);
						}
						divisor /= 10;
					}else{
						ByteUtil.drawRegion(position.x-digits*8 + i*17, position.y, 17, 13,  imageDmg, damage%10*17, 0, 100, 1, 3);
					}
				}
		}
		damageTimer++;
	}

	/**
	 * Frames 0 to 2 reveal 11, 14 and 21 pixels of the cloud from its left edge, frame 3 flashes
	 * it white, and later frames draw it whole.
	 */
	void drawMissEffect(int x, int y, int frame){
        if(frame ==0){
			ByteUtil.drawRegion(x, y, 11, 9, imageDmg_cloud, 0, 0, 100, 1, 3);
        }else if(frame ==1){
			ByteUtil.drawRegion(x, y, 14, 9, imageDmg_cloud, 0, 0, 100, 1, 3);
        }else if(frame ==2){
			ByteUtil.drawRegion(x, y, 21, 9, imageDmg_cloud, 0, 0, 100, 1, 3);
        }else if(frame ==3){
			ByteUtil.drawImage(x, y, imageDmg_cloud, 100, 1, 3,true, 50, 255, 255, 255);
		}else{
			ByteUtil.drawImage(x, y, imageDmg_cloud, 100, 1, 3);
		}
	}

    void drawCriticalEffect(int x, int y, int frame){
		// The critical label, 30 pixels above the number, flashes on frames 0, 2 and 4 and then
		// stays steady.
		if(frame < 5 && frame % 2 == 0){
			ByteUtil.drawImage(x, y-30, imageDmg_critical, 100, 1, 3,true, 50, 255, 255, 255);
		}else{
			ByteUtil.drawImage(x, y-30, imageDmg_critical, 100, 1, 3);
		}
	}

    void drawDefendEffect(int x, int y, int frame){

		// The defend label sits 18 pixels above the number and widens over frames 0 to 4 (8, 15,
		// 22, 29, 37 pixels) before it is drawn whole.
		int deltaY = -18;
        if(frame ==0){
			ByteUtil.drawRegion(x, y+deltaY, 8, 9, imageDmg_defend, 0, 0, 100, 1, 3);
        }else if(frame ==1){
			ByteUtil.drawRegion(x, y+deltaY, 15, 9, imageDmg_defend, 0, 0, 100, 1, 3);
        }else if(frame ==2){
			ByteUtil.drawRegion(x, y+deltaY, 22, 9, imageDmg_defend, 0, 0, 100, 1, 3);
		}else if(frame ==3){
			ByteUtil.drawRegion(x, y+deltaY, 29, 9, imageDmg_defend, 0, 0, 100, 1, 3);
		}else if(frame ==4){
			ByteUtil.drawRegion(x, y+deltaY, 37, 9, imageDmg_defend, 0, 0, 100, 1, 3);
        }else{
			ByteUtil.drawImage(x, y+deltaY, imageDmg_defend, 100, 1, 3);
		}
	}

    /**
     * Draws only on the damage sides (1 and 3) while actionCode counts down above zero and the
     * blow hit. index picks the struck sprite: 1 on side 1, 0 on side 3.
     */
    void drawAttackAnimation(int kind) {

		int temp;
		int index;
		if((side == 1 || side == 3)&& actionCode > 0 && game.battleScreen.isMissed()==false){

			if(side == 1) index = 1;
			else	index = 0;

			// At actionCode 6 game.handleResize(1,50) is called. A critical on side 1 then whites
			// out the screen at 6, and at 5 blacks it out and draws imageDmgEff over the struck
			// sprite.
			if(actionCode == 6){
				game.handleResize(1,50);
			}

			// flash the background on a critical hit
			if(side == 1 ){

				if(game.battleScreen.isCritical()){

					if(actionCode ==(6) ){
						ByteUtil.fillRect(0, 0, game.getPlayArea().x, game.getPlayArea().y, 100, 255, 255, 255);
					}else if(actionCode ==5){
						ByteUtil.fillRect(0, 0, game.getPlayArea().x, game.getPlayArea().y, 100, 0, 0, 0);
						ByteUtil.drawImage(sprites[index].x, game.getViewCenter().y, this.imageDmgEff, 100, 1, 3);
					}
				}
			}

			switch(kind){
			case 0:
				// actionCode counts down, so values above 3 are the early frames. Starting at 6,
				// frames 6 to 4 draw anim 0, 1 and 4, and frames 3 to 1 draw anim 2, 3 and 5; on
				// side 3 the pair is shifted 45 pixels left.
				if(actionCode > 3){
					ByteUtil.drawImage(sprites[index].x + scale*15, sprites[index].y - 15, damageImages[0], 100, scale, 3);
					ByteUtil.drawImage(sprites[index].x + scale*15, sprites[index].y + 15, damageImages[1], 100, scale, 3);
					ByteUtil.drawImage(sprites[index].x, sprites[index].y, damageImages[4], 100, scale, 3);
				}else{
					if(side == 1){
						ByteUtil.drawImage(sprites[index].x, sprites[index].y - 30, damageImages[2], 100, scale, 6);
						ByteUtil.drawImage(sprites[index].x, sprites[index].y + 30, damageImages[3], 100, scale, 6);
					}else{
						ByteUtil.drawImage(sprites[index].x - 45, sprites[index].y - 30, damageImages[2], 100, scale, 6);
						ByteUtil.drawImage(sprites[index].x - 45, sprites[index].y + 30, damageImages[3], 100, scale, 6);
					}
					ByteUtil.drawImage(sprites[index].x, sprites[index].y, damageImages[5], 100, scale, 3);
				}
				break;
			case 1:
				// From 6 the sequence is 6 (mod 2: two pieces), 5 and 4 (the final piece), 3
				// (first piece), 2 (two pieces) and 1 (a pair placed further down).
				temp = actionCode %4;

				if(temp == 3){
					ByteUtil.drawImage(sprites[index].x - scale*15,
																	sprites[index].y, damageImages[0], 100, 1, 3);
				}else if(temp == 2){
					ByteUtil.drawImage(sprites[index].x - scale*15,
																	sprites[index].y, damageImages[1], 100, 1, 3);
					ByteUtil.drawImage(sprites[index].x + scale*7,
																	sprites[index].y - 14, damageImages[0], 100, 1, 3);
				}else if(actionCode == 1){
					ByteUtil.drawImage(sprites[index].x + scale*7,
																	sprites[index].y - 14, damageImages[1], 100, 1, 3);
					ByteUtil.drawImage(sprites[index].x - scale*7,
																	sprites[index].y + 13, damageImages[0], 100, 1, 3);
				}else{
					ByteUtil.drawImage(sprites[index].x - scale*7,
																	sprites[index].y + 13, damageImages[1], 100, 1, 3);
				}
				break;
			case 2:
				// Frames above 3 show a 16x31 region of anim 0, and later frames a 12x23 region of
				// anim 1.
				if(actionCode > 3){
					ByteUtil.drawRegion(sprites[index].x, sprites[index].y, 16, 31, damageImages[0], 0, 0, 100, 1, 3);
				}else{
					ByteUtil.drawRegion(sprites[index].x, sprites[index].y, 12, 23, damageImages[1], 0, 0, 100, 1, 3);
				}

				break;
			default:
				break;
			}
		}

		// The countdown runs on every call, even on miss or even-side frames when nothing is
		// drawn, so the frame count does not depend on whether the blow is visible.
		if(actionCode > 0)
			actionCode--;
    }

    void onEnter() {

    }

    void onLeave() {

    }

	/**
	 * Layer 0 is always drawn. Layer 1 and the animationId step run only while active, so after
	 * updateTurn clears active only layer 0 shows until something reactivates it.
	 */
	void drawFrame(){

		drawLayer(0);

		if( this.active == true ) {
			drawLayer(1);

			switch (this.animationId) {
			case 1:
				drawTail();
				break;
			case 4:
				drawPart(1);
				break;
			case 24:
			case 8:
				drawMiddle();
				break;
			case 9:
			case 10:
				dispatchGoto();
				break;
			case 23:
			case 14:
				checkDone();
				break;
			}
		}
	}

    /*
     * Plays back frame scripts read from "visualpos/" resource files and draws stacked colour bands on
     * the game's play area. loadFrames parses a text file into rows of six ints, copies them into
     * layer0Rows, layer1Rows or layer2Rows, and records the last row index in offsets. Each drawLayer call draws
     * the rows between a start and an end cursor, then advanceFrame moves that window forward by the
     * step stored in layer1Rows, so layer1Rows paces all three layers. When the default window passes its last
     * row, playback either replays (animationId 5, up to twice) or finishes and calls updateTurn. drawTail,
     * drawPart and drawMiddle choose band shapes from cursors[0] and draw them through drawBands.
     */

    /**
     * Exclusive end of the layer1Rows window drawn by the default layer; reset to 0 when it passes
     * offsets[layer].
     */
    int pos;
    /**
     * Rows for type 1; its column 0 step values pace every layer, not only the default one.
     */
    int[][] layer1Rows = new int[100][6];
    /**
     * Inclusive start of the default layer's window; takes the old pos before pos moves.
     */
    int base;

    void checkDone() {
        if (cursors[0] - 1 == 0) {
            return;
        }
    }

    /**
     * Draws one layer's current window and then advances it, so each call is one frame. Layers 0
     * and 2 draw windowStarts[0] / [1] up to cursors[0] / [1]; any other value draws layer1Rows rows from
     * base to pos using images. Rows whose column 1 is 1 are skipped, and a direction outside 0 to
     * 2 draws nothing. Direction 1 passes -1 where the others pass 1, so directions 0 and 2 draw
     * alike.
     */
    void drawLayer(int layer) {
        if (layer == 0) {
            for (int row = windowStarts[0]; row < cursors[0]; row++) {
                if (layer0Rows[row][1] != 1) {
                    switch (layer0Rows[row][2]) {
                        case 0:
                            ByteUtil.drawImage(layer0Rows[row][4], layer0Rows[row][5],
                                    unitImages[0], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                        case 1:
                            ByteUtil.drawImage(layer0Rows[row][4], layer0Rows[row][5],
                                    unitImages[0], 100, 1 * -1, 0, false, 0, 0, 0, 0);
                            break;
                        case 2:
                            ByteUtil.drawImage(layer0Rows[row][4], layer0Rows[row][5],
                                    unitImages[0], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                    }
                }
            }
        } else if (layer == 2) {
            for (int row = windowStarts[1]; row < cursors[1]; row++) {
                if (layer2Rows[row][1] != 1) {
                    switch (layer2Rows[row][2]) {
                        case 0:
                            ByteUtil.drawImage(layer2Rows[row][4], layer2Rows[row][5],
                                    unitImages[1], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                        case 1:
                            ByteUtil.drawImage(layer2Rows[row][4], layer2Rows[row][5],
                                    unitImages[1], 100, 1 * -1, 0, false, 0, 0, 0, 0);
                            break;
                        case 2:
                            ByteUtil.drawImage(layer2Rows[row][4], layer2Rows[row][5],
                                    unitImages[1], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                    }
                }
            }
        } else {
            for (int row = base; row < pos; row++) {
                if (layer1Rows[row][1] != 1) {
                    switch (layer1Rows[row][2]) {
                        case 0:
                            ByteUtil.drawImage(layer1Rows[row][4], layer1Rows[row][5],
                                    images[layer1Rows[row][3]], 100, 1, 0);
                            break;
                        case 1:
                            ByteUtil.drawImage(layer1Rows[row][4], layer1Rows[row][5],
                                    images[layer1Rows[row][3]], 100, 1 * -1, 0);
                            break;
                        case 2:
                            ByteUtil.drawImage(layer1Rows[row][4], layer1Rows[row][5],
                                    images[layer1Rows[row][3]], 100, 1, 0);
                            break;
                    }
                }
            }
        }
        // Advancing after drawing means the first call after a reset draws an empty window, since
        // base equals pos.
        advanceFrame(layer);
    }

    /**
     * Moves a layer's window forward by column 0 of layer1Rows at the current end. Example: with pos 0
     * and layer1Rows[0][0] 3, base becomes 0 and pos 3, so the next call draws rows 0 to 2, then base
     * becomes 3 and pos 3 plus layer1Rows[3][0].
     */
    void advanceFrame(int layer) {
        if (layer == 0) {
            if (animating) {
                // The old end becomes the new start, so consecutive frames never overlap.
                windowStarts[0] = cursors[0];
                // Past the last parsed row the cursor is reseeded from layer1Rows's first step and the
                // arrow animation stops.
                if (cursors[0] > offsets[0]) {
                    cursors[0] = layer1Rows[0][0];
                    windowStarts[0] = 0;
                    animating = false;

                } else {
                    // A step of 0 would leave the cursor in place and repeat the same empty
                    // window.
                    cursors[0] += layer1Rows[cursors[0]][0];
                }
            }
        } else if (layer == 2) {
            if (animating) {
                windowStarts[1] = cursors[1];
                if (cursors[1] > offsets[2]) {
                    cursors[1] = layer1Rows[0][0];
                    windowStarts[1] = 0;
                    animating = false;

                } else {
                    cursors[1] += layer1Rows[cursors[1]][0];
                }
            }
        } else {
            if (active) {
                base = pos;
                pos += layer1Rows[pos][0];
            }
        }

        // Runs for every layer but tests pos, so only the default window decides when a pass ends;
        // offsets[layer] picks which table's length applies.
        if (pos > offsets[layer]) {
            pos = 0;
            base = 0;
            active = false;
            // At animationId 5 the pass replays twice more: loopCount 0 and 1 restart, 2 falls through
            // to finish.
            if (animationId == 5 && loopCount < 2) {
                animating = true;
                cursors[0] = layer0Rows[0][0];
                active = true;
                loopCount++;
            } else {
                if (side == 0) {
                    animating = false;
                    if (animationId == 30) {
                        // pos is left at 8, so the next pass at animationId 30 starts from row 8 rather
                        // than 0.
                        pos = 8;
                    }
                }

                loopCount = 0;
                // Runs once per finished playback, after loopCount is cleared.
                updateTurn();
            }
        }
    }

    // Parses a position file into rows of {step, hidden, direction, image, x, y}.
    void loadFrames(String animationFilePath, int type) {
        // Scratch space for up to 512 parsed lines before copying into a 100-row table.
        int[][] tableMap = new int[512][6];
        // How far past thisByte the scan has looked; the digits just before that offset form the
        // current field.
        int fieldLength = 0;
        // Set by a 'w' marker: the next comma-terminated number becomes the x column.
        int widthMode = 0;
        // Set by 'h': the number that ends the line becomes the y column.
        int heightMode = 0;
        int invertAxis = 0;
        // Set by '-'; negates every digit of the next x or y value, then cleared.
        int flipNegative = 0;
        // Index of the row being filled; incremented at each line end, so it is also the row
        // count.
        int rowCount = 0;
        int thisByte = 0;
        int dataAvailableBytes = 0;
        byte[] data = null;
        // The resource path is stored on game before reading.
        game.lastZone = "visualpos/" + animationFilePath;
        try {
            InputStream stream = getClass().getResourceAsStream(game.lastZone);
            // available() is taken as the whole resource length; the parse loop is bounded by it,
            // and the copy by the number of parsed rows.
            dataAvailableBytes = stream.available();

            data = new byte[dataAvailableBytes];
            stream.read(data, 0, dataAvailableBytes);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        do {
            // Separators at the scan position carry no value and are stepped over.
            if (data[thisByte] == ',' || data[thisByte] == '\n') {
                thisByte++;
            } else {
                // A byte that is not a marker begins or continues a number; markers are handled in
                // the else branch below.
                if (data[thisByte] != 'w' && data[thisByte] != 'h' && data[thisByte] != '-' && data[thisByte] != '+' && data[thisByte] != ',' && data[thisByte] != ':' && data[thisByte] != '|' && data[thisByte] != ';') {
                    if (data[thisByte + fieldLength] == '|') {
                        // The single digit before '|' is the step count (column 0); subtracting 48
                        // turns an ASCII digit into its value, so '3' gives 3.
                        tableMap[rowCount][0] = data[thisByte + fieldLength - 1] - 48;
                        thisByte += fieldLength;
                        fieldLength = 0;
                    }
                    if (data[thisByte + fieldLength] == ':') {
                        // The digit before ':' is the hidden flag (column 1); a value of 1 makes
                        // drawLayer skip the row.
                        tableMap[rowCount][1] = data[thisByte + fieldLength - 1] - 48;
                        thisByte += fieldLength;
                        fieldLength = 0;
                    }
                    if (data[thisByte + fieldLength] == ';') {
                        // The digit before ';' is the direction (column 2) read by drawLayer's
                        // switch.
                        tableMap[rowCount][2] = data[thisByte + fieldLength - 1] - 48;
                        thisByte += fieldLength;
                        fieldLength = 0;
                    }
                    if ((data[thisByte + fieldLength] == ',')) {

                        // Outside w and h mode the digit before a comma is the image index (column
                        // 3).
                        if ((heightMode == 0) && (widthMode == 0)) {
                            tableMap[rowCount][3] = data[thisByte + fieldLength - 1] - 48;
                        }
                        if (widthMode != 0) {

                            // x is built from up to three digits and shifted by the view centre.
                            // Example: after 'w' and '-', digits 1 2 0 give -(100 + 20 + 0) =
                            // -120, plus originX.
                            if (fieldLength == 3) {
                                tableMap[rowCount][4] = (data[thisByte + fieldLength - 3] - 48) * ((flipNegative != 0) ? -1 : 1) * 100;
                                tableMap[rowCount][4] += (data[thisByte + fieldLength - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[rowCount][4] += (data[thisByte + fieldLength - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[rowCount][4] += game.getViewCenter().x;
                            } else if (fieldLength == 2) {
                                tableMap[rowCount][4] = (data[thisByte + fieldLength - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[rowCount][4] += (data[thisByte + fieldLength - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[rowCount][4] += game.getViewCenter().x;
                            } else {
                                tableMap[rowCount][4] = (data[thisByte + fieldLength - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[rowCount][4] += game.getViewCenter().x;
                            }

                            // Clearing both flags here keeps the sign and the w mode from carrying
                            // into the next field.
                            widthMode = 0;
                            flipNegative = 0;
                        }
                        thisByte += fieldLength;
                        fieldLength = 0;
                    }
                    // Looks one byte further than the separator tests, so the line is closed while
                    // the scan is still on its last digit.
                    if (data[thisByte + fieldLength + 1] == '\n') {
                        if (heightMode != 0) {

                            // y follows the same digit scheme as x but is offset by originY; for
                            // example digits 0 4 5 with no sign give 45 plus originY.
                            if (fieldLength == 3) {
                                tableMap[rowCount][5] = (data[thisByte + fieldLength - 3] - 48) * ((flipNegative != 0) ? -1 : 1) * 100;
                                tableMap[rowCount][5] += (data[thisByte + fieldLength - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[rowCount][5] += (data[thisByte + fieldLength - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[rowCount][5] += game.getViewCenter().y;
                            } else if (fieldLength == 2) {
                                tableMap[rowCount][5] = (data[thisByte + fieldLength - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[rowCount][5] += (data[thisByte + fieldLength - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[rowCount][5] += game.getViewCenter().y;
                            } else {
                                tableMap[rowCount][5] = game.getViewCenter().y + (data[thisByte + fieldLength - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                            }

                            heightMode = 0;
                            flipNegative = 0;
                        }
                        thisByte += fieldLength;
                        fieldLength = 0;
                        // The extra step lands on the newline, which the next pass skips, and the
                        // row counter moves on.
                        thisByte += 1;
                        rowCount++;
                    }
                    fieldLength += 1;
                } else {
                    if (data[thisByte] == 'w') { // width
                        widthMode = 1;
                    }
                    if (data[thisByte] == 'h') { // height
                        heightMode = 1;
                    }
                    if (data[thisByte] == '-') { // negative sign
                        flipNegative = 1;
                    }

                    // Markers are one byte long; the scan moves past them without changing
                    // fieldLength.
                    thisByte += 1;
                }
            }
        } while (thisByte < dataAvailableBytes);
        // type chooses the target: 0 for layer0Rows, 1 for layer1Rows, anything else for layer2Rows.
        if (type == 0) {
            System.arraycopy(tableMap, 0, layer0Rows, 0, rowCount);
        } else if (type == 1) {
            System.arraycopy(tableMap, 0, layer1Rows, 0, rowCount);
        } else {
            System.arraycopy(tableMap, 0, layer2Rows, 0, rowCount);
        }
        // Stores the index of the last completed row, so n newline-terminated lines give n - 1.
        offsets[type] = rowCount - 1;
    }

    /**
     * Picks a band shape from cursors[0] minus 1 and always uses the mo 1 ramps; unlisted values
     * draw nothing. Example: cursors[0] 6 gives 5, so version 3 is drawn at originY minus 23.
     */
    void drawTail() {
        switch (cursors[0] - 1) {
            case 3:
            case 9:
                drawBands(game.getViewCenter().y, 1, 1);
                break;
            case 6:
            case 4:
            case 8:
                drawBands(game.getViewCenter().y - 8, 2, 1);
                break;
            case 7:
            case 5:
                drawBands(game.getViewCenter().y - 23, 3, 1);
                break;
            case 1:
            case 10:
            case 2:
                drawBands(game.getViewCenter().y - 3, 0, 1);
                break;
        }
    }

    /**
     * Draws version 0 bands with the caller's ramp choice: cursors[0] 2 to 4 place them at originY
     * minus 3, and 5 or 6 at originY plus 3.
     */
    void drawPart(int rampChoice) {
        switch (cursors[0] - 1) {
            case 3:
                drawBands(game.getViewCenter().y - 3, 0, rampChoice);
                break;
            case 2:
            case 1:
                drawBands(game.getViewCenter().y - 3, 0, rampChoice);
                break;
            case 4:
                drawBands(game.getViewCenter().y + 3, 0, rampChoice);
                break;
            case 5:
                drawBands(game.getViewCenter().y + 3, 0, rampChoice);
                break;
        }
    }

    /**
     * Uses the mo 0 ramps; cursors[0] 4 and 5 draw two shapes, 2, 3, 6 and 7 draw one, and other
     * values draw nothing.
     */
    void drawMiddle() {
        switch (cursors[0] - 1) {
            case 1:
                drawBands(game.getViewCenter().y - 13, 0, 0);

                break;

            case 2:

                drawBands(game.getViewCenter().y + 14, 0, 0);

                break;

            case 3:
                drawBands(game.getViewCenter().y + 5, 0, 0);

                drawBands(game.getViewCenter().y + 18, 0, 0);

                break;

            case 4:
                drawBands(game.getViewCenter().y + 9, 0, 0);
                drawBands(game.getViewCenter().y + 24, 1, 0);

                break;
            case 5:
                drawBands(game.getViewCenter().y + 13, 0, 0);
                break;
            case 6:
                drawBands(game.getViewCenter().y + 19, 1, 0);

                break;
        }
    }

    /**
     * Maps cursors[0] minus 1 to a gotoStep argument: 2, 4 and 6 give 0; 1, 3, 5 and 7 give 1; 8
     * gives 2; other values make no call.
     */
    void dispatchGoto() {
        switch (cursors[0] - 1) {
            case 4:
            case 2:
            case 6:
                gotoStep(0);
                break;
            case 5:
            case 1:
            case 3:
            case 7:
                gotoStep(1);
                break;
            case 8:
                gotoStep(2);
                break;
        }
    }

    void gotoStep(int targetCursor) {
    }

    // Draws stacked colour bands; each row of colorRamps holds an RGB triple.
    void drawBands(int dY, int versionType, int mo) {
        // mo selects the ramp pair: versions 0, 2 and 3 read colorRamps[mo*2] and version 1 reads
        // colorRamps[mo*2+1], so mo 1 with version 1 reads entry 3. colorRamps therefore needs at
        // least mo*2+2 entries, and versions 0, 2 and 3 need six triples in their entry.
        switch (versionType) {
            case 0: {
                int ramp = mo * 2;
                ByteUtil.fillRect(0, dY, game.getPlayArea().x, 18, 100, colorRamps[ramp][0][0], colorRamps[ramp][0][1], colorRamps[ramp][0][2]);
                ByteUtil.fillRect(0, dY + 1, game.getPlayArea().x, 16, 100, colorRamps[ramp][1][0], colorRamps[ramp][1][1], colorRamps[ramp][1][2]);
                ByteUtil.fillRect(0, dY + 2, game.getPlayArea().x, 14, 100, colorRamps[ramp][2][0], colorRamps[ramp][2][1], colorRamps[ramp][2][2]);
                // From here the offsets skip dY+3, dY+5 and dY+7 while the fourth argument falls
                // by 4 instead of 2.
                ByteUtil.fillRect(0, dY + 4, game.getPlayArea().x, 10, 100, colorRamps[ramp][3][0], colorRamps[ramp][3][1], colorRamps[ramp][3][2]);
                ByteUtil.fillRect(0, dY + 6, game.getPlayArea().x, 6, 100, colorRamps[ramp][4][0], colorRamps[ramp][4][1], colorRamps[ramp][4][2]);
                ByteUtil.fillRect(0, dY + 8, game.getPlayArea().x, 2, 100, colorRamps[ramp][5][0], colorRamps[ramp][5][1], colorRamps[ramp][5][2]);

                break;
            }
            case 1: {
                // Version 1 draws only three bands from the second ramp of the pair.
                int ramp = mo * 2 + 1;
                ByteUtil.fillRect(0, dY, game.getPlayArea().x, 6, 100, colorRamps[ramp][0][0], colorRamps[ramp][0][1], colorRamps[ramp][0][2]);
                ByteUtil.fillRect(0, dY + 1, game.getPlayArea().x, 4, 100, colorRamps[ramp][1][0], colorRamps[ramp][1][1], colorRamps[ramp][1][2]);
                ByteUtil.fillRect(0, dY + 2, game.getPlayArea().x, 2, 100, colorRamps[ramp][2][0], colorRamps[ramp][2][1], colorRamps[ramp][2][2]);
                break;
            }

            case 2: {
                int ramp = mo * 2;
                // Versions 2 and 3 open with a fixed-colour band before the six ramp bands.
                ByteUtil.fillRect(0, dY, game.getPlayArea().x, 32, 100, 255, 36, 0);
                ByteUtil.fillRect(0, dY + 1, game.getPlayArea().x, 30, 100, colorRamps[ramp][0][0], colorRamps[ramp][0][1], colorRamps[ramp][0][2]);
                ByteUtil.fillRect(0, dY + 2, game.getPlayArea().x, 28, 100, colorRamps[ramp][1][0], colorRamps[ramp][1][1], colorRamps[ramp][1][2]);
                ByteUtil.fillRect(0, dY + 4, game.getPlayArea().x, 24, 100, colorRamps[ramp][2][0], colorRamps[ramp][2][1], colorRamps[ramp][2][2]);
                ByteUtil.fillRect(0, dY + 6, game.getPlayArea().x, 20, 100, colorRamps[ramp][3][0], colorRamps[ramp][3][1], colorRamps[ramp][3][2]);
                ByteUtil.fillRect(0, dY + 9, game.getPlayArea().x, 14, 100, colorRamps[ramp][4][0], colorRamps[ramp][4][1], colorRamps[ramp][4][2]);
                ByteUtil.fillRect(0, dY + 13, game.getPlayArea().x, 6, 100, colorRamps[ramp][5][0], colorRamps[ramp][5][1], colorRamps[ramp][5][2]);
                break;
            }
            case 3: {
                int ramp = mo * 2;
                // A larger form of version 2: the first value is 66 against 32, and the bands
                // spread out to dY+27 rather than dY+13.
                ByteUtil.fillRect(0, dY, game.getPlayArea().x, 66, 100, 255, 36, 0);
                ByteUtil.fillRect(0, dY + 1, game.getPlayArea().x, 64, 100, colorRamps[ramp][0][0], colorRamps[ramp][0][1], colorRamps[ramp][0][2]);
                ByteUtil.fillRect(0, dY + 4, game.getPlayArea().x, 58, 100, colorRamps[ramp][1][0], colorRamps[ramp][1][1], colorRamps[ramp][1][2]);
                ByteUtil.fillRect(0, dY + 8, game.getPlayArea().x, 50, 100, colorRamps[ramp][2][0], colorRamps[ramp][2][1], colorRamps[ramp][2][2]);
                ByteUtil.fillRect(0, dY + 12, game.getPlayArea().x, 42, 100, colorRamps[ramp][3][0], colorRamps[ramp][3][1], colorRamps[ramp][3][2]);
                ByteUtil.fillRect(0, dY + 19, game.getPlayArea().x, 28, 100, colorRamps[ramp][4][0], colorRamps[ramp][4][1], colorRamps[ramp][4][2]);
                ByteUtil.fillRect(0, dY + 27, game.getPlayArea().x, 12, 100, colorRamps[ramp][5][0], colorRamps[ramp][5][1], colorRamps[ramp][5][2]);
                break;
            }

        }
    }
}
