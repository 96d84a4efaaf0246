/*
 * Holds the state of one battle animation scene. init or setup load the images. reset clears the
 * counters and decides which side animates. prepareStage or setStage pick a background set and
 * derive scroll layout values from the view center. tickFrame or draw run once per frame, and
 * release or clear drop the images again. Almost every field is package-visible scratch state
 * shared with the per-frame methods, and every lookup goes through the GameCanvas passed in. Call
 * reset, directly or through init or begin, before each scene so the counters start at zero.
 */
import javax.microedition.lcdui.Image;

// Sets up, draws and releases the battle animation scene.
public class AnimationPlayer {
    /**
     * Source of the previous state, the unit lookups, the weapon choice, the stage number and the
     * view position used below.
     */
    GameCanvas game;
    /**
     * Only 0 or 2 is ever assigned here; selectTile treats 2 as the second participant and
     * anything else as the first.
     */
    int side;
    /**
     * Twenty entries, zeroed by reset at the start of every scene.
     */
    int[] tally;
    int[][] layoutOffsets;
    int[] counters3;
    int[][] deltaTable;
    int[][] offsetTable;
    Image[] frames;
    Image cloudImage;
    /**
     * Background set id taken from spawnLayout or passed to setStage; the layout switch handles
     * ids 0 through 17, which are exactly the ids the table holds.
     */
    int mode;
    Image sheet;
    int offset;
    /**
     * begin, setup, prepareStage and setStage all set this to true; while it is true, every frame
     * ends with scrollTrack.
     */
    boolean paused;
    Image[] sideImages;
    GridPos[] sprites;
    Image[] tileImages;
    /**
     * Count and limit come from entries 5 and 6 of the animation parameter row in selectTile, or
     * from setup, where limit is always forced to 1.
     */
    int remaining;
    int limit;
    GridPos[] enemySprites;
    int[] laneState;
    boolean[] cursorSet;
    Image[] boosterImages;
    int cycle;
    boolean active;
    Image[] armorImages;
    int pendingAction;
    /**
     * Animation id chosen by selectTile or by setup.
     */
    int level2;
    Image[] images;
    int timer;
    Image[] damageImages;
    boolean[] flags;
    boolean[] hitFlags;
    /**
     * Sign that goes with side: it is 1 with side 0 and -1 with side 2 everywhere both are
     * assigned here.
     */
    int scale;
    Image backImage;
    Image frontImage;
    Image panelImage;
    Image hudImage;
    /**
     * Starts at -1 after reset, while timer starts at 0.
     */
    int timer2;
    int actionCode;
    int loopCount;
    Image effectImage;
    /**
     * level, midOffset, farOffset and nearOffset are tile counts, each computed as the view center
     * x divided by a step and rounded up, plus a constant that depends on the mode.
     */
    int level;
    int midOffset;
    int farOffset;
    int nearOffset;
    /**
     * Forty fixed values copied into history at every stage setup, so history always starts a
     * scene from the same template and this array is only read.
     */
    int[] delays;
    int[] history;
    /**
     * Seven per-stage counters zeroed at stage setup; some modes then seed entry 4, 5 or 6.
     */
    int[] counters;
    /**
     * Both stage setups reset this to 1; setBaseX and getBaseX let other code change and read it.
     */
    int baseX;
    boolean animating;
    int accum;
    /**
     * Number of valid entries at the front of order, which has eight slots.
     */
    int count;
    int[] order;
    int[][] particles;
    int[][] debris;
    int[][] sparks;
    int[] slots;
    int[] sideValues;
    int[] sideCounts;
    int frameCount;
    int phase;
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
    int[][][] colorTable;

    public AnimationPlayer(GameCanvas game) {
        tally = new int[20];
        // Four rows of 24 fixed layout values each.
        layoutOffsets = new int[][] {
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
        frames = new Image[9];
        sideImages = new Image[2];
        sprites = new GridPos[2];
        tileImages = new Image[4];
        enemySprites = new GridPos[2];
        laneState = new int[2];
        cursorSet = new boolean[2];
        boosterImages = new Image[4];
        armorImages = new Image[4];
        images = new Image[34];
        damageImages = new Image[34];
        flags = new boolean[9];
        hitFlags = new boolean[5];
        delays = new int[] {
            87, 162, 248, 220, 50, 184, 106, 200, 133, 110,
            132, 240, 68, 184, 140, 90, 210, 156, 20, 180,
            138, 152, 194, 152, 166, 145, 187, 174, 279, 205,
            215, 229, 253, 184, 279, 164, 170, 256, 123, 123
        };
        history = new int[40];
        counters = new int[7];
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
        colorTable = (new int[][][] {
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
        enemySprites[0] = new GridPos();
        enemySprites[1] = new GridPos();
    }

    void setBaseX(int baseX) {
        this.baseX = baseX;
    }

    int getBaseX() {
        return baseX;
    }

    void setScale(int scale) {
        this.scale = scale;
    }

    void setSide(int side) {
        this.side = side;
    }

    // Picks the animation id and its parameters for the unit and weapon of the current side.
    void selectTile() {
        int type = 0;
        int number = 0;
        // States 6 and 7 swap the unit sources. In 6, side 2 takes the pathfinder unit at the map
        // renderer's target index, and the other side takes the map renderer's unit at its own
        // current index. In 7, side 2 takes the pathfinder's current unit, and the other side
        // takes the map renderer unit at the pathfinder's target index.
        if (game.getPreviousState() == 6) {
            if (side == 2) {
                type = game.pathfinder.getUnit(game.mapRenderer.getTargetIndex()).type;
                // In both states, weapon slot 1 goes with side 2 and slot 0 with the other side.
                number = game.commandSender.getWeapon(1);
            } else {
                type = game.mapRenderer.getUnit(game.mapRenderer.getCurrentIndex()).type;
                number = game.commandSender.getWeapon(0);
            }
        } else if (game.getPreviousState() == 7) {
            if (side == 2) {
                type = game.pathfinder.getUnit(game.pathfinder.getCurrentIndex()).type;
                number = game.commandSender.getWeapon(1);
            } else {
                type = game.mapRenderer.getUnit(game.pathfinder.getTargetIndex()).type;
                number = game.commandSender.getWeapon(0);
            }
        }

        // For any other previous state, type and number stay 0, so entry [0][0] of the animation
        // tables is used.
        level2 = game.tileMap.animationIds[type][number];
        remaining = game.tileMap.animationParams[type][number][5];
        limit = game.tileMap.animationParams[type][number][6];
    }

    // Resets animation counters and flags so a new battle scene can be prepared.
    void reset() {
        for (int index = 0; index < 20; index++) {
            tally[index] = 0;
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
            cursorSet[index] = false;
        }

        timer = 0;
        int start = 14;
        int found = 0;
        // Java precedence groups this as state 6, or else state 7 with the player attacking; both
        // cases give side 0 with scale 1.
        if (game.getPreviousState() == 6 || game.getPreviousState() == 7 &&
                game.commandSender.isPlayerAttacker()) {
            side = 0;
            scale = 1;
        } else if (game.getPreviousState() == 7 && !game.commandSender.isPlayerAttacker()) {
            side = 2;
            scale = -1;
        }

        // cycle and pendingAction start at zero, and timer2 at -1, for every new scene.
        cycle = 0;
        pendingAction = 0;
        timer2 = -1;
    }

    // Loads the battle animation resources.
    void init() {
        // reset runs before any loading, so counters, flags and side are already in place for the
        // steps that follow.
        reset();
        sheet = Util.loadImage("visual/eff/scrach");
        loadTiles();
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
        unloadLayers();
        clearUnitImages();
        clearWeaponImages();
        clearBoosterImages();
        clearArmorImages();
        clearImages();
        releaseImages();
        releaseEffectImages();
    }

    /**
     * Per-frame order: layers first, then the state logic, then the HUD on top, then scrollTrack
     * when paused is set.
     */
    void tickFrame() {
        drawLayers();
        runState();
        drawHud2();
        if (paused) {
            scrollTrack();
        }
    }

    /**
     * Same order as tickFrame but without the drawHud2 pass.
     */
    void draw() {
        drawLayers();
        runState();

        if (paused) {
            scrollTrack();
        }
    }

    // Starts a fixed attack sequence for the attacker (0) or the defender side.
    void begin(int attacker) {
        // reset clears everything first, and then side and scale are forced from the argument,
        // overriding what reset chose. Example: begin(0) calls setup(0, 1, 1, 9, 27), which gives
        // level2 = 1, remaining = 9 and limit = 1. Any other argument calls setup(1, 9, 9, 9, 27),
        // which gives level2 = 9 and remaining = 27.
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
     * Each call uses one id and one count. sideIndex 0 takes firstId and firstCount; any other
     * value takes secondId and secondCount. limit is 1 either way.
     */
    void setup(int sideIndex, int firstId, int secondId, int firstCount, int secondCount) {
        paused = true;
        if (sideIndex == 0) {
            level2 = firstId;
            remaining = firstCount;
            limit = 1;
        } else {
            level2 = secondId;
            remaining = secondCount;

            limit = 1;
        }

        // Loads the same groups as init, except that layers come from reloadLayers(10), unit
        // images come from loadUnitImages(24, 31), and no UI images are loaded.
        sheet = Util.loadImage("visual/eff/scrach");
        reloadLayers(10);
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
        unloadLayers();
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
        int tempRand = Util.random(spawnLayout[game.unitManager.getStage() - 1][0]) + 1;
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
            counters[i] = 0;
        }
        for(int i=0; i<40;i++) {
            history[i] = delays[i];
        }
        // Every mode rounds up when dividing the view center x. For x = 130 and step 60, 130 / 60
        // = 2, plus 2 gives 4, and the remainder 10 adds 1, giving 5. A negative x leaves a
        // remainder that is not positive, so no rounding up happens.
        switch (mode) {
            case 16:
            case 17:
                // Modes 16 and 17 seed counters[5] with 70 and leave midOffset unchanged.
                counters[5] = 70;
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
                counters[4] = game.getViewOffset().x;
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
                counters[5] = game.getViewOffset().x;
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
                counters[6] = 70;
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
        // Every set ends the same way: baseX back to 1, offset at the view center x, and paused
        // set so scrolling runs from the next frame.
        baseX = 1;
        offset = game.getViewCenter().x;
        paused = true;
    }

    // Sets up the layout values for the given background set.
    void setStage(int stageId) {
        // Same layout as prepareStage, but the set id comes from the caller instead of
        // spawnLayout. An id outside 0 to 17 reaches default, so only counters, history, baseX,
        // offset and paused change.
        mode = 0;
        mode = stageId;
        for(int i=0; i<7;i++) {
            counters[i] = 0;
        }
        for(int i=0; i<40;i++) {
            history[i] = delays[i];
        }
        // These branches mirror the ones in prepareStage; keep both in step so either entry point
        // lays out a given set the same way.
        switch (mode) {
        case 16:
        case 17:
            counters[5] = 70;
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
            counters[4] = game.getViewOffset().x;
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
            counters[5] = game.getViewOffset().x;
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
            counters[6] = 70;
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
        baseX = 1;
        offset = game.getViewCenter().x;
        paused = true;
    }
}
