/*
 * Draws the battle map's units and their animations, and holds per-type data tables that battle
 * code looks up by type id. Drawing a frame takes two calls in order: sortOrder builds one
 * depth-ordered list that mixes the battleUnitManager's units with the pathfinder's enemy or guest
 * units, then drawBoard walks that list and draws each unit by its state and timer, calling
 * drawEffect for state 4. The order and sideFlags arrays are the state the two calls share.
 * loadImages must run before any drawing, and unloadImages drops every image reference again.
 */
import javax.microedition.lcdui.Image;

public class BattleView {
    /**
     * Owning canvas; every unit, offset, state and selection lookup in this class goes through it,
     * so it must be set before any draw method runs.
     */
    GameCanvas game;
    /**
     * Unit sprite sheet laid out in rows of 7 cells, each 30 wide and 35 high; a spriteIndex picks
     * its cell as column spriteIndex % 7 and row spriteIndex / 7.
     */
    Image mapImage;

    /**
     * Sheet that drawCell and the even-timer blink frames in drawBoard cut their pieces from; it
     * is null until loadImages runs.
     */
    Image boosterImage;

    /**
     * Ten effect slots filled by loadEffects; drawEffect reads slots 0 to 9 directly, so the
     * length must stay at least 10.
     */
    Image[] effectImages = new Image[10];

    /**
     * Draw list built by sortOrder: each used slot holds a unit index into the list named by the
     * matching sideFlags slot, and -1 marks an empty slot. Used slots are always packed from slot
     * 0.
     */
    int[] order = new int[100];

    /**
     * Runs parallel to order: 0 means the index refers to battleUnitManager units and 1 means it refers
     * to pathfinder units. Every swap in sortOrder moves both arrays together so each pair stays
     * matched.
     */
    int[] sideFlags = new int[100];

    /**
     * One row of 10 ints per type id, read through getStats; it has 35 rows, matching nameTable.
     */
    int[][] unitStats;

    /**
     * One row of 6 ints per type id, 35 rows in all; entry k below 4 is the kind of weapon k.
     */
    int[][] weaponKinds;
    /**
     * For each of the 35 type ids, four rows of 8 ints. From type id 12 onward, only the first one
     * or two rows are non-zero and the rest are all zeros.
     */
    int[][][] weaponTable;
    /**
     * Display names indexed by type id, read through getName; it has 35 entries, the same count as
     * unitStats.
     */
    String[] nameTable;

    /**
     * 23 base amounts used by drawBoard for state 4 pathfinder units, indexed by spriteIndex - 12.
     * Only sprite indexes 12 to 34 can be looked up without going out of range.
     */
    int[] bounties;
    /**
     * Small image drawn to the right of the amount text that state 4 pathfinder units show.
     */
    Image arrowImage;
    /**
     * The sortOrder mode of the current phase (0 while deploying, 1 in battle), and non-zero while
     * the draw list is stale because a unit moved, joined or left.
     */
    int layer;
    int dirty;

    /**
     * Fills every lookup table with fixed values and keeps the canvas reference. No images are
     * loaded here, so loadImages must still be called before anything is drawn.
     */
    public BattleView(GameCanvas game) {
        // First unitStats row, built separately and placed at index 0 of the table.
        int[] firstRow = {3500, 150, 0, 5, 4, 10, 0, 10, 0, 15};
        // Rows run in type-id order from 0 to 34, which matches the nameTable order, so a row's
        // position is its type id.
        this.unitStats = new int[][]{firstRow, new int[]{8000, 150, 0, 20, 3, 10, 0, 10, 0, 5}, new int[]{10000, 180, 0, 15, 6, 10, 0, 10, 0, 5}, new int[]{5500, 150, 0, 15, 5, 10, 0, 10, 0, 10}, new int[]{4500, 100, 0, 10, 4, 10, 0, 10, 0, 10}, new int[]{4000, 120, 0, 5, 7, 10, 0, 10, 0, 20}, new int[]{4000, 120, 0, 10, 3, 10, 0, 10, 0, 15}, new int[]{13000, 180, 0, 15, 6, 10, 0, 10, 0, 5}, new int[]{4500, 120, 0, 5, 7, 10, 0, 10, 0, 20}, new int[]{7000, 100, 0, 15, 5, 10, 0, 10, 0, 5}, new int[]{8500, 300, 0, 15, 7, 10, 0, 10, 0, 10}, new int[]{12000, 100, 0, 10, 4, 10, 0, 10, 0, 5}, new int[]{1600, 200, 0, 0, 7, 0, 0, 0, 0, 12}, new int[]{1400, 200, 0, 0, 6, 0, 0, 0, 0, 12}, new int[]{1800, 200, 0, 5, 4, 0, 0, 0, 0, 0}, new int[]{6000, 250, 0, 20, 5, 0, 0, 0, 0, 20}, new int[]{2500, 250, 0, 15, 5, 0, 0, 0, 0, 10}, new int[]{3000, 250, 0, 15, 3, 0, 0, 0, 0, 12}, new int[]{1600, 200, 0, 0, 7, 0, 0, 0, 0, 12}, new int[]{8000, 300, 0, 25, 6, 0, 0, 0, 0, 14}, new int[]{1800, 200, 0, 0, 7, 0, 0, 0, 0, 12}, new int[]{2500, 250, 0, 15, 5, 0, 0, 0, 0, 10}, new int[]{6000, 300, 0, 20, 6, 0, 0, 0, 0, -8}, new int[]{2000, 200, 0, 5, 4, 0, 0, 0, 0, 0}, new int[]{10000, 300, 0, 35, 6, 0, 0, 0, 0, 21}, new int[]{4000, 200, 0, 20, 3, 0, 0, 0, 0, -4}, new int[]{3000, 250, 0, 15, 3, 0, 0, 0, 0, 12}, new int[]{2200, 200, 0, 0, 7, 0, 0, 0, 0, 20}, new int[]{1800, 200, 0, 0, 7, 0, 0, 0, 0, 20}, new int[]{6000, 300, 0, 20, 6, 0, 0, 0, 0, -18}, new int[]{3000, 250, 0, 15, 5, 0, 0, 0, 0, 10}, new int[]{10000, 300, 0, 35, 6, 0, 0, 0, 0, 25}, new int[]{4000, 200, 0, 20, 3, 0, 0, 0, 0, -8}, new int[]{10000, 300, 0, 25, 6, 0, 0, 0, 0, 19}, new int[]{2000, 200, 0, 10, 4, 0, 0, 0, 0, 0}};

        // Six ints per type id, in the same type-id order as unitStats.
        this.weaponKinds = new int[][]{{36, 6, 25, 30, 0, 1}, {28, 7, 11, 21, 0, 1}, {36, 21, 30, 14, 0, 2}, {35, 32, 3, 13, 0, 0}, {28, 5, 11, 24, 0, 0}, {6, 35, 11, 4, 0, 1}, {6, 35, 9, 16, 0, 1}, {36, 18, 23, 14, 0, 2}, {6, 18, 11, 21, 0, 1}, {33, 29, 17, 1, 0, 0}, {20, 24, 3, 10, 0, 0}, {12, 7, 19, 15, 0, 0}, {6, 0, 0, 0, 0, 1}, {11, 0, 0, 0, 0, 0}, {37, 0, 0, 0, 0, 0}, {11, 39, 0, 0, 0, 0}, {38, 0, 0, 0, 0, 0}, {9, 0, 0, 0, 0, 1}, {6, 0, 0, 0, 0, 1}, {33, 1, 0, 0, 0, 0}, {35, 0, 0, 0, 0, 1}, {40, 0, 0, 0, 0, 0}, {21, 0, 0, 0, 0, 1}, {28, 0, 0, 0, 0, 0}, {3, 1, 0, 0, 0, 0}, {7, 0, 0, 0, 0, 1}, {16, 0, 0, 0, 0, 1}, {18, 0, 0, 0, 0, 1}, {7, 0, 0, 0, 0, 1}, {14, 0, 0, 0, 0, 1}, {8, 0, 0, 0, 0, 0}, {3, 10, 0, 0, 0, 0}, {5, 0, 0, 0, 0, 1}, {11, 13, 0, 0, 0, 0}, {32, 0, 0, 0, 0, 0}};
        // Outer index is the type id. Each type gets exactly four 8-int rows, so a lookup at any
        // row from 0 to 3 stays in bounds even where that row is all zeros.
        this.weaponTable = new int[][][]{{{30, 1, 30, 100, 36, 0, 0, 0}, {400, 7, 10, 110, 6, 7, 1, 15}, {700, 6, 20, 105, 25, 0, 0, 10}, {1500, 6, 50, 95, 30, 0, 0, 5}}, {{900, 8, 10, 100, 28, 11, 1, 15}, {1700, 7, 20, 95, 7, 8, 1, 10}, {2100, 8, 30, 90, 11, 0, 0, 15}, {2500, 8, 50, 90, 21, 0, 0, 5}}, {{30, 1, 30, 100, 36, 0, 0, 0}, {1200, 6, 10, 110, 21, 0, 0, 15}, {1500, 4, 20, 105, 30, 0, 0, 10}, {1900, 5, 50, 100, 14, 0, 0, 5}}, {{800, 5, 10, 105, 35, 4, 1, 10}, {1100, 4, 20, 95, 32, 10, 1, 10}, {1500, 2, 30, 90, 3, 5, 1, 15}, {1800, 3, 50, 95, 13, 0, 0, 5}}, {{600, 7, 10, 120, 28, 11, 1, 15}, {900, 6, 20, 125, 5, 3, 1, 10}, {1200, 5, 30, 115, 11, 0, 0, 15}, {1500, 7, 50, 110, 24, 13, 2, 5}}, {{400, 5, 10, 110, 6, 0, 0, 15}, {1000, 6, 20, 105, 35, 0, 0, 10}, {1200, 4, 30, 100, 11, 0, 0, 15}, {1400, 6, 40, 100, 32, 0, 0, 10}}, {{900, 7, 10, 120, 6, 7, 1, 15}, {1100, 6, 20, 115, 35, 4, 1, 15}, {1400, 5, 30, 110, 9, 12, 1, 10}, {1700, 7, 50, 120, 16, 0, 0, 10}}, {{30, 1, 30, 100, 36, 0, 0, 0}, {900, 6, 10, 110, 18, 0, 0, 15}, {1100, 4, 30, 105, 23, 10, 1, 10}, {1500, 5, 50, 100, 14, 0, 0, 5}}, {{400, 5, 10, 110, 6, 0, 0, 15}, {700, 6, 20, 105, 18, 0, 0, 10}, {900, 4, 30, 100, 11, 0, 0, 15}, {1200, 6, 40, 110, 21, 0, 0, 5}}, {{1100, 2, 10, 85, 33, 14, 1, 15}, {1400, 1, 20, 80, 29, 9, 1, 5}, {1800, 1, 30, 85, 17, 14, 1, 10}, {2200, 3, 50, 95, 1, 9, 1, 5}}, {{1200, 5, 10, 105, 20, 4, 1, 10}, {1700, 6, 20, 95, 24, 13, 2, 10}, {2000, 2, 30, 90, 3, 5, 1, 15}, {2500, 4, 50, 95, 10, 0, 0, 5}}, {{1200, 2, 10, 100, 12, 5, 1, 15}, {1700, 1, 10, 90, 7, 8, 1, 10}, {2000, 2, 20, 85, 19, 1, 2, 10}, {2500, 1, 50, 110, 15, 0, 0, 15}}, {{700, 7, 10, 100, 6, 0, 0, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1, 1, 0, 120, 11, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{500, 3, 10, 100, 37, 22, 1, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1400, 1, 0, 100, 11, 0, 0, 30}, {1700, 5, 20, 90, 39, 21, 1, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{800, 4, 20, 90, 38, 15, 2, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1700, 4, 10, 95, 9, 0, 0, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{600, 7, 10, 100, 6, 0, 0, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1300, 2, 0, 90, 33, 28, 1, 30}, {1800, 6, 10, 85, 1, 20, 1, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{900, 6, 10, 90, 35, 0, 0, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1200, 5, 20, 90, 40, 0, 0, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1200, 6, 10, 75, 21, 0, 0, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{800, 3, 10, 100, 28, 23, 1, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1400, 2, 0, 90, 3, 17, 1, 30}, {2200, 7, 20, 85, 1, 20, 1, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1400, 8, 10, 75, 7, 19, 1, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1700, 4, 10, 95, 16, 0, 0, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1000, 6, 10, 80, 18, 0, 0, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{600, 7, 10, 85, 7, 0, 0, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1200, 6, 20, 75, 14, 22, 1, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1200, 5, 20, 80, 8, 16, 2, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1800, 2, 10, 90, 3, 17, 1, 30}, {2400, 8, 20, 85, 10, 21, 1, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1400, 8, 20, 85, 5, 0, 0, 30}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{1400, 2, 10, 90, 11, 0, 0, 30}, {2200, 7, 20, 85, 13, 0, 0, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}, {{800, 4, 10, 80, 32, 24, 1, 20}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}}};

        // Names as escaped Unicode literals; index i belongs to type id i.
        this.nameTable = new String[]{"\u7433\u5e15\u65af", "\u8d85\u7ea7\u5766\u514b", "\u66d9\u5149\u5973\u795e", "\u9a91\u58eb\u9886\u4e3b", "\u521b\u4e16\u7eaa", "\u6d41\u661f", "\u5149\u88c1", "\u6df1\u6e0a\u4e4b\u8230", "\u5f3a\u88ad\u8005", "\u98ce\u66b4\u5c04\u624b", "\u7ec8\u7ed3\u5c04\u624b", "\u9738\u5929\u738b", "\u4e27\u72ee", "\u7206\u5f39\u4f7f\u8005", "\u76d6\u683c", "\u6df7\u6c8c\u76d6\u683c", "\u76d6\u683c\u5927\u5e1d", "\u9633\u5149\u51ef\u6492", "\u97f3\u9738", "\u6b7b\u4ea1\u5c04\u624b", "\u7fbd\u7ffc\u5c04\u624b", "Z\u5927\u5e1d", "\u96f7\u57fa", "\u5e1d\u738b", "\u5e1d\u738b\u5c04\u624b", "\u7194\u5ca9\u5766\u514b", "\u6551\u8d4e\u8005", "\u94f6\u8272\u5929\u7a7a", "\u94f6\u8272\u7f6a\u6076", "\u94f6\u8272\u6839\u6e90", "\u6551\u8d4e\u7f6a\u4eba", "\u5170\u514b\u65af\u738b", "\u51b3\u6597\u5766\u514b", "\u9a6c\u8d6b\u521b\u4e16\u7eaa", "\u6551\u4e16\u4e3b"};
        // The 23 entries line up with type ids 12 to 34, because drawBoard subtracts 12 from the
        // sprite index before reading this table.
        this.bounties = new int[]{1500, 2500, 1000, 6000, 2000, 2500, 1500, 6000, 2000, 2000, 4000, 1000, 7000, 2500, 2500, 2000, 1500, 3500, 2000, 8000, 2500, 6000, 1000};
        // The canvas is stored last, but nothing above reads it, so the order of these steps does
        // not matter.
        this.game = game;
    }

    /**
     * Returns the table row itself rather than a copy, so writing into the result changes the
     * shared stats for that type for every later caller.
     */
    int[] getStats(int typeId) {
        return this.unitStats[typeId];
    }

    /**
     * Plain array lookup: a typeId outside 0 to 34 throws ArrayIndexOutOfBoundsException.
     */
    String getName(int typeId) {
        return this.nameTable[typeId];
    }

    /**
     * Loads all four image groups; the effect images come from loadEffects. drawBoard, drawCell,
     * drawUnit and drawEffect all assume this has already run.
     */
    void loadImages() {
        this.mapImage = ByteUtil.loadImage("mapunit");
        this.boosterImage = ByteUtil.loadImage("effect/booster");
        loadEffects();
        this.arrowImage = ByteUtil.loadImage("InterFace/arrow");
    }

    /**
     * Drops every image reference so the memory can be reclaimed. Any draw call made after this
     * and before the next loadImages gets null images.
     */
    void unloadImages() {
        this.mapImage = null;
        this.boosterImage = null;
        clearEffects();
        this.arrowImage = null;
    }

    /**
     * Draws one of six pieces cut from boosterImage at the given screen point. cellIndex (0 to 5)
     * picks the piece's size and source corner, and strip (0 to 2) moves the source down by
     * whole piece heights.
     */
    void drawCell(int x, int y, int strip, int cellIndex) {
        // Width and height pairs for the six pieces, read two ints at a time; for example, piece 1
        // is 26 wide and 9 high.
        int[] boosterSizes = {22, 7, 26, 9, 24, 6, 42, 20, 38, 16, 42, 13};
        // Source x and y pairs inside boosterImage for the same six pieces; for example, piece 1
        // starts at (84, 0).
        int[] boosterSrcPos = {0, 0, 84, 0, 22, 0, 0, 21, 46, 0, 46, 48};

        GridPos[] sizes = new GridPos[6];
        GridPos[] sources = new GridPos[6];

        // Packs the flat pairs into GridPos objects; piece i takes entries 2i and 2i+1 of each
        // array.
        for (int i = 0; i < 6; i++) {
            sizes[i] = new GridPos(boosterSizes[2 * i], boosterSizes[2 * i + 1]);
            sources[i] = new GridPos(boosterSrcPos[2 * i], boosterSrcPos[2 * i + 1]);
        }

        // Any value outside 0 to 2 or 0 to 5 draws nothing, because these bounds keep the array
        // reads and the sheet offset in range.
        if (strip < 0 || strip > 2 || cellIndex < 0 || cellIndex > 5) {
            return;
        }

        // The source y is the piece's base y plus its height times strip. For piece 1 at
        // strip 2 that is 0 + 9 * 2 = 18, so the third strip of that piece is drawn.
        ByteUtil.drawRegion(x, y, sizes[cellIndex].x, sizes[cellIndex].y, this.boosterImage, sources[cellIndex].x, sources[cellIndex].y + sizes[cellIndex].y * strip, 100, 1, 33);
    }

    void setLayer(int layer) {
        this.layer = layer;
        this.dirty = 1;
    }

    void setDirty(int dirty) {
        this.dirty = dirty;
    }

    /**
     * Draws the units once a frame, sorting them again first if the list is stale. drawBoard pays
     * the kill reward on each call, so this must run exactly once per frame.
     */
    void update() {
        if (this.dirty != 0) {
            sortOrder(this.layer);
            this.dirty = 0;
        }
        drawBoard();
    }

    // Collects both sides' units and bubble-sorts them by row so lower units are drawn last.
    void sortOrder(int sortMode) {
        // The loop counter is declared once and reused by all three fill loops below.
        int i;
        // Clears all 100 slots to -1 first, so slots left over from a previous sort, when more
        // units existed, cannot be drawn again.
        for (i = 0; i < 100; i++) {
            this.order[i] = -1;
        }

        // Own-side units fill slots 0 to count-1 with their own indexes and side 0.
        for (i = 0; i < this.game.battleUnitManager.getUnitCount(); i++) {
            this.order[i] = i;
            this.sideFlags[i] = 0;
        }

        // Either mode appends the pathfinder's units after the own side. They take side 1 and
        // continue from the slot after
        // the last own-side unit, so the combined total has to fit in the 100 slots.
        if (sortMode == 0) {
            for (i = 0; i < this.game.pathfinder.getUnitCount(); i++) {
                this.order[i + this.game.battleUnitManager.getUnitCount()] = i;
                this.sideFlags[i + this.game.battleUnitManager.getUnitCount()] = 1;
            }
        } else {
            for (i = 0; i < this.game.pathfinder.getUnitCount(); i++) {
                this.order[i + this.game.battleUnitManager.getUnitCount()] = i;
                this.sideFlags[i + this.game.battleUnitManager.getUnitCount()] = 1;
            }
        }

        // Bubble sort over all 100 slots: each pass carries the entry with the largest y to the
        // end of the unsorted range, so the range shrinks by one each time. A pair is only
        // compared when both slots are used, so empty -1 slots never move and stay behind the
        // packed entries.
        for (int pass = 0; pass < 99; pass++) {
            for (int slot = 1; slot < 100 - pass; slot++) {
                if (this.order[slot - 1] != -1 && this.order[slot] != -1) {
                    // The four branches below differ only in which list each side flag points to:
                    // side 0 reads battleUnitManager and side 1 reads pathfinder. A swap happens only on
                    // strictly greater y, so units in the same row keep their order.
                    if (this.sideFlags[slot - 1] == 0 && this.sideFlags[slot] == 0) {
                        if (this.game.battleUnitManager.getUnit(this.order[slot - 1]).pos.y > this.game.battleUnitManager.getUnit(this.order[slot]).pos.y) {
                            int tmpIdx = this.order[slot - 1];
                            this.order[slot - 1] = this.order[slot];
                            this.order[slot] = tmpIdx;

                            // The side flag must travel with its index, or the entry would later
                            // be looked up in the wrong list.
                            int tmpSide = this.sideFlags[slot - 1];
                            this.sideFlags[slot - 1] = this.sideFlags[slot];
                            this.sideFlags[slot] = tmpSide;
                        }
                    } else if (this.sideFlags[slot - 1] == 0 && this.sideFlags[slot] == 1) {
                        if (this.game.battleUnitManager.getUnit(this.order[slot - 1]).pos.y > this.game.pathfinder.getUnit(this.order[slot]).pos.y) {
                            int tmpIdx = this.order[slot - 1];
                            this.order[slot - 1] = this.order[slot];
                            this.order[slot] = tmpIdx;

                            int tmpSide = this.sideFlags[slot - 1];
                            this.sideFlags[slot - 1] = this.sideFlags[slot];
                            this.sideFlags[slot] = tmpSide;
                        }
                    } else if (this.sideFlags[slot - 1] == 1 && this.sideFlags[slot] == 0) {
                        if (this.game.pathfinder.getUnit(this.order[slot - 1]).pos.y > this.game.battleUnitManager.getUnit(this.order[slot]).pos.y) {
                            int tmpIdx = this.order[slot - 1];
                            this.order[slot - 1] = this.order[slot];
                            this.order[slot] = tmpIdx;

                            int tmpSide = this.sideFlags[slot - 1];
                            this.sideFlags[slot - 1] = this.sideFlags[slot];
                            this.sideFlags[slot] = tmpSide;
                        }
                    } else if (this.sideFlags[slot - 1] == 1 && this.sideFlags[slot] == 1 && this.game.pathfinder.getUnit(this.order[slot - 1]).pos.y > this.game.pathfinder.getUnit(this.order[slot]).pos.y) {
                        int tmpIdx = this.order[slot - 1];
                        this.order[slot - 1] = this.order[slot];
                        this.order[slot] = tmpIdx;

                        int tmpSide = this.sideFlags[slot - 1];
                        this.sideFlags[slot - 1] = this.sideFlags[slot];
                        this.sideFlags[slot] = tmpSide;
                    }
                }
            }
        }
    }

    /**
     * Draws every entry of the list from sortOrder in slot order, so units lower on the map are
     * painted over units above them. It has to be called after sortOrder for the current unit set.
     */
    void drawBoard() {
        // One scratch position shared by all iterations. Only the state 0 branches write to it, and
        // they read it only after writing it in that same iteration.
        GridPos tilePx = new GridPos();

        for (int slot = 0; slot < 100; slot++) {
            if (this.order[slot] != -1) {
                int unitIdx = this.order[slot];
                int side = this.sideFlags[slot];

                // Entries whose unit has spriteIndex -1 are skipped completely, so no flag, cell
                // or sprite is drawn for them.
                if (side == 0 && this.game.battleUnitManager.getUnit(unitIdx).unitType != -1) {
                    // Maps the terrain type at the unit's tile to the strip passed to
                    // battleView.drawCell: types 1, 2 and 8 give 1, type 7 gives 2, and every other
                    // type gives 0.
                    int terrainType = this.game.unitManager.getTerrain(this.game.battleUnitManager.getUnit(unitIdx).pos);
                    int strip;
                    if (terrainType == 1 || terrainType == 2 || terrainType == 8) {
                        strip = 1;
                    } else if (terrainType == 7) {
                        strip = 2;
                    } else {
                        strip = 0;
                    }

                    ByteUtil.setColor(0, 0, 0);

                    // Chooses 16 below timer 5 and 18 from timer 5 up; that value is passed to the
                    // marker drawn next.
                    int shadowWidth = this.game.battleUnitManager.getUnit(unitIdx).timer < 5 ? 16 : 18;

                    // Tile-to-screen mapping used throughout: x = 10 + col * 20 + offset.x and y =
                    // 20 + row * 20 + offset.y. For example, tile (3, 2) with a zero offset gives
                    // (70, 60), and this marker sits 3 pixels above that y.
                    ByteUtil.drawSprite(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 3 + this.game.unitManager.getOffset().y, shadowWidth, 6, 100);

                    if (this.game.battleUnitManager.getUnit(unitIdx).state == 0) {
                        tilePx.x = 10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x;
                        tilePx.y = 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y;

                        // From timer 5 up the unit sits one pixel lower; the cell drawn just below
                        // uses that shifted y.
                        if (this.game.battleUnitManager.getUnit(unitIdx).timer >= 5) {
                            tilePx.y++;
                        }

                        // Only timer values 3, 4 and 5 pass a cell index, which is timer - 3 and so
                        // always 0, 1 or 2.
                        if (this.game.battleUnitManager.getUnit(unitIdx).timer >= 3 && this.game.battleUnitManager.getUnit(unitIdx).timer <= 5) {
                            this.game.battleView.drawCell(tilePx.x, tilePx.y, strip, this.game.battleUnitManager.getUnit(unitIdx).timer - 3);
                        }

                        int weapon = this.game.battleScreen.getAttackIndex(0);
                        boolean shouldHighlight;
                        // The selection checks index battleView.weaponKinds with the selected unit's
                        // weapon slot, so they only run when a slot is chosen (-1 is none).
                        if (weapon >= 0) {
                            // In state 15, this own-side unit is highlighted in one of two cases.
                            // First, it is selection 0, and the previous state is 6 with the
                            // combat step at 11 to 13, or 7 with the step at 1 to 3. Second, it is
                            // selection 1, the previous state is 6 with the step at 1 to 3, and
                            // the selected weapon's weaponKinds entry equals 36.
                            shouldHighlight = this.game.getState() == 15 && (unitIdx == this.game.battleScreen.getSelectedIndex(0) && (this.game.getPreviousState() == 6 && 11 <= this.game.combatEffects.getStep() && this.game.combatEffects.getStep() <= 13 || this.game.getPreviousState() == 7 && 1 <= this.game.combatEffects.getStep() && this.game.combatEffects.getStep() <= 3) || unitIdx == this.game.battleScreen.getSelectedIndex(1) && this.game.getPreviousState() == 6 && 1 <= this.game.combatEffects.getStep() && this.game.combatEffects.getStep() <= 3 && this.game.battleView.weaponKinds[this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)] == 36);
                            if (shouldHighlight) {
                                // The highlighted form passes true with 80 and full white
                                // components, where the normal form passes the unit's own tint
                                // with 50 and black. The sheet cell comes from spriteIndex: for
                                // example, index 9 gives source (60, 35).
                                ByteUtil.drawRegion(tilePx.x, tilePx.y - 6, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, true, 80, 255, 255, 255);
                            } else {
                                ByteUtil.drawRegion(tilePx.x, tilePx.y - 6, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, this.game.battleUnitManager.getUnit(unitIdx).acted, 50, 0, 0, 0);
                            }
                        } else {
                            ByteUtil.drawRegion(tilePx.x, tilePx.y - 6, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, this.game.battleUnitManager.getUnit(unitIdx).acted, 50, 0, 0, 0);
                        }
                    } else if (this.game.battleUnitManager.getUnit(unitIdx).state == 1) {
                        // State 1 raises the sprite by timer pixels; the cell index here is (timer
                        // >> 1) + 3, so timer 4 gives 5.
                        this.game.battleView.drawCell(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y, strip, (this.game.battleUnitManager.getUnit(unitIdx).timer >> 1) + 3);

                        // The booster piece is drawn only on even timer values, so it blinks on and off
                        // as the timer counts up.
                        if ((this.game.battleUnitManager.getUnit(unitIdx).timer & 1) == 0) {
                            ByteUtil.drawRegion(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - this.game.battleUnitManager.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 22, 16, this.boosterImage, 84, 27, 100, 1, 33);
                        }

                        ByteUtil.drawRegion(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 - this.game.battleUnitManager.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, this.game.battleUnitManager.getUnit(unitIdx).acted, 50, 0, 0, 0);
                    } else if (this.game.battleUnitManager.getUnit(unitIdx).state == 2) {
                        // State 2 keeps a fixed extra 6-pixel lift and never changes the cell; the
                        // booster piece blinks on even timer values the same way.
                        if ((this.game.battleUnitManager.getUnit(unitIdx).timer & 1) == 0) {
                            ByteUtil.drawSprite(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 + this.game.unitManager.getOffset().y, 22, 16, this.boosterImage, 84, 27, 100, 1, 33);
                        }

                        ByteUtil.drawRegion(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, this.game.battleUnitManager.getUnit(unitIdx).acted, 50, 0, 0, 0);
                    } else if (this.game.battleUnitManager.getUnit(unitIdx).state == 3) {
                        // State 3 moves the sprite down by timer pixels, and the cell index counts
                        // down as 5 - (timer >> 1); timer 4, for example, gives 3.
                        this.game.battleView.drawCell(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y, strip, 5 - (this.game.battleUnitManager.getUnit(unitIdx).timer >> 1));

                        if ((this.game.battleUnitManager.getUnit(unitIdx).timer & 1) == 0) {
                            ByteUtil.drawRegion(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 + this.game.battleUnitManager.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 22, 16, this.boosterImage, 84, 27, 100, 1, 33);
                        }

                        ByteUtil.drawRegion(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.battleUnitManager.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, this.game.battleUnitManager.getUnit(unitIdx).acted, 50, 0, 0, 0);
                    } else if (this.game.battleUnitManager.getUnit(unitIdx).state == 4 && this.game.battleScreen.getState() != 18) {
                        // Below timer 12 the sprite alternates each tick between a white-tinted
                        // frame on even timer values and an untinted one on odd timer values, so it flashes.
                        // From timer 12 up only the effect is drawn.
                        if (this.game.battleUnitManager.getUnit(unitIdx).timer < 12) {
                            if (this.game.battleUnitManager.getUnit(unitIdx).timer % 2 == 0) {
                                ByteUtil.drawRegion(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, true, 50, 255, 255, 255);
                            } else {
                                ByteUtil.drawRegion(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.battleUnitManager.getUnit(unitIdx).unitType % 7 * 30, this.game.battleUnitManager.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.battleUnitManager.getUnit(unitIdx).facing, 33, false, 0, 0, 0, 0);
                            }
                        }

                        // The unit's timer is passed as the effect id, so every timer step selects
                        // the next frame in drawEffect.
                        drawEffect(10 + this.game.battleUnitManager.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.battleUnitManager.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, this.game.battleUnitManager.getUnit(unitIdx).timer);
                    }
                } else if (side == 1 && this.game.pathfinder.getUnit(unitIdx).unitType != -1) {
                    int terrainType = this.game.unitManager.getTerrain(this.game.pathfinder.getUnit(unitIdx).pos);
                    int strip;
                    if (terrainType == 1 || terrainType == 2 || terrainType == 8) {
                        strip = 1;
                    } else if (terrainType == 7) {
                        strip = 2;
                    } else {
                        strip = 0;
                    }

                    ByteUtil.setColor(0, 0, 0);

                    int shadowWidth = this.game.pathfinder.getUnit(unitIdx).timer < 5 ? 16 : 18;

                    ByteUtil.drawSprite(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 3 + this.game.unitManager.getOffset().y, shadowWidth, 6, 100);

                    if (this.game.pathfinder.getUnit(unitIdx).state == 0) {
                        tilePx.x = 10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x;
                        tilePx.y = 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y;

                        if (this.game.pathfinder.getUnit(unitIdx).timer >= 5) {
                            tilePx.y++;
                        }

                        if (this.game.pathfinder.getUnit(unitIdx).timer >= 3 && this.game.pathfinder.getUnit(unitIdx).timer <= 5) {
                            this.game.battleView.drawCell(tilePx.x, tilePx.y, strip, this.game.pathfinder.getUnit(unitIdx).timer - 3);
                        }

                        int weapon = this.game.battleScreen.getAttackIndex(0);
                        boolean shouldHighlight;
                        if (weapon >= 0) {
                            // Enemy and guest highlight check in state 15: the unit must be
                            // selection 1, and the selected weapon's weaponKinds entry must not be 36. The
                            // previous state must then be 6 with the combat step at 1 to 3, or 7 with
                            // the step at 11 to 13. This makes it the complement of the own-side
                            // selection-1 case, which requires 36.
                            shouldHighlight = this.game.getState() == 15 && (unitIdx == this.game.battleScreen.getSelectedIndex(1) && this.game.battleView.weaponKinds[this.game.battleUnitManager.getUnit(this.game.battleScreen.getSelectedIndex(0)).unitType][this.game.battleScreen.getAttackIndex(0)] != 36 && (this.game.getPreviousState() == 6 && 1 <= this.game.combatEffects.getStep() && this.game.combatEffects.getStep() <= 3 || this.game.getPreviousState() == 7 && 11 <= this.game.combatEffects.getStep() && this.game.combatEffects.getStep() <= 13));
                            if (shouldHighlight) {
                                ByteUtil.drawRegion(tilePx.x, tilePx.y - 6, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, true, 80, 255, 255, 255);
                            } else {
                                ByteUtil.drawRegion(tilePx.x, tilePx.y - 6, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, this.game.pathfinder.getUnit(unitIdx).acted, 50, 0, 0, 0);
                            }
                        } else {
                            ByteUtil.drawRegion(tilePx.x, tilePx.y - 6, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, this.game.pathfinder.getUnit(unitIdx).acted, 50, 0, 0, 0);
                        }
                    } else if (this.game.pathfinder.getUnit(unitIdx).state == 1) {
                        // For side 1 state 1, the cell index is (timer >> 1) + 3, as on the own
                        // side.
                        this.game.battleView.drawCell(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y, strip, (this.game.pathfinder.getUnit(unitIdx).timer >> 1) + 3);

                        if ((this.game.pathfinder.getUnit(unitIdx).timer & 1) == 0) {
                            ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - this.game.pathfinder.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 22, 16, this.boosterImage, 84, 27, 100, 1, 33);
                        }

                        ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 6 - this.game.pathfinder.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, this.game.pathfinder.getUnit(unitIdx).acted, 50, 0, 0, 0);
                    } else if (this.game.pathfinder.getUnit(unitIdx).state == 2) {
                        if ((this.game.pathfinder.getUnit(unitIdx).timer & 1) == 0) {
                            ByteUtil.drawSprite(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 6 + this.game.unitManager.getOffset().y, 22, 16, this.boosterImage, 84, 27, 100, 1, 33);
                        }

                        ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, this.game.pathfinder.getUnit(unitIdx).acted, 50, 0, 0, 0);
                    } else if (this.game.pathfinder.getUnit(unitIdx).state == 3) {
                        // For side 1 state 3, the cell index is 5 - (timer >> 1), as on the own side.
                        this.game.battleView.drawCell(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y, strip, 5 - (this.game.pathfinder.getUnit(unitIdx).timer >> 1));

                        if ((this.game.pathfinder.getUnit(unitIdx).timer & 1) == 0) {
                            // This form starts from 14, which is the same as the 20 - 6 base used
                            // for state 2, then moves down by timer.
                            ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 14 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 + this.game.pathfinder.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 22, 16, this.boosterImage, 84, 27, 100, 1, 33);
                        }

                        ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.pathfinder.getUnit(unitIdx).timer + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, this.game.pathfinder.getUnit(unitIdx).acted, 50, 0, 0, 0);
                    } else if (this.game.pathfinder.getUnit(unitIdx).state == 4) {
                        int digits = 0;

                        // Same flashing as the own-side state 4 branch: white tint on even timer values,
                        // plain on odd timer values, and nothing below 12 except the effect. This branch
                        // has no popup-18 check.
                        if (this.game.pathfinder.getUnit(unitIdx).timer < 12) {
                            if (this.game.pathfinder.getUnit(unitIdx).timer % 2 == 0) {
                                ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, true, 50, 255, 255, 255);
                            } else {
                                ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, 30, 35, this.mapImage, this.game.pathfinder.getUnit(unitIdx).unitType % 7 * 30, this.game.pathfinder.getUnit(unitIdx).unitType / 7 * 35, 100, this.game.pathfinder.getUnit(unitIdx).facing, 33, false, 0, 0, 0, 0);
                            }
                        }

                        drawEffect(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + this.game.unitManager.getOffset().x, 20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 - 6 - 6 + this.game.unitManager.getOffset().y, this.game.pathfinder.getUnit(unitIdx).timer);

                        // Scales the base cost by 3% for each stage above 1, using integer
                        // division with the steps applied left to right. For example, a cost of
                        // 1500 at stage 3 gives 1500 + 1500 * 2 * 3 / 100 = 1590. spriteIndex must
                        // be 12 to 34 for the table read.
                        int amount = this.bounties[this.game.pathfinder.getUnit(unitIdx).unitType - 12] + this.bounties[this.game.pathfinder.getUnit(unitIdx).unitType - 12] * (this.game.unitManager.getStage() - 1) * 3 / 100;
                        // Adds the percentage bonus from battleUnitManager for the first selected unit;
                        // a bonus of 10 turns 1590 into 1590 + 159 = 1749.
                        amount += amount * this.game.battleUnitManager.getCurrentStat(this.game.battleScreen.getSelectedIndex(0), 7) / 100;

                        // Count the decimal digits of the amount to centre the number.
                        int t = amount;
                        // The do-while always runs at least once, so an amount of 0 still counts
                        // as one digit.
                        do {
                            digits++;
                            t /= 10;
                        } while (t > 0);

                        // Each digit is taken as 6 pixels wide, so the text starts half its width
                        // left of the tile centre. For example, 1749 has 4 digits, so it starts 4
                        // * 6 / 2 = 12 pixels left, 20 pixels above the tile's row line.
                        this.game.menuRenderer.drawNumber(6, 10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 - digits * 6 / 2 + this.game.unitManager.getOffset().x, -20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y, amount, false, digits);
                        // The icon sits 8 pixels left of where the number starts, and the arrow on
                        // the next line sits the same half-width to the right of centre.
                        ByteUtil.drawRegion(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 - digits * 6 / 2 + this.game.unitManager.getOffset().x - 8, -20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y, 8, 7, this.game.shopMenu.uiImage, 69, 105, 100, 1, 0);
                        ByteUtil.drawImage(10 + this.game.pathfinder.getUnit(unitIdx).pos.x * 20 + digits * 6 / 2 + this.game.unitManager.getOffset().x, -20 + this.game.pathfinder.getUnit(unitIdx).pos.y * 20 + this.game.unitManager.getOffset().y, this.arrowImage, 100, 1, 0);

                        // At exactly timer 12 the amount is added to the funds and the bounty. This happens
                        // on every drawBoard call while the unit stays at timer 12, not only once.
                        if (this.game.pathfinder.getUnit(unitIdx).timer == 12) {
                            this.game.battleUnitManager.setFunds(this.game.battleUnitManager.getFunds() + amount);
                            this.game.battleUnitManager.setBounty(this.game.battleUnitManager.getBounty() + amount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one sheet cell at the given point, picking the cell from spriteIndex in the same
     * 7-column layout as drawBoard, and forwards flip, tint, tintAlpha, r, g and b to ByteUtil.
     */
    void drawUnit(int spriteIndex, GridPos tilePx, int flip, boolean tint, int tintAlpha, int r, int g, int b) {
        ByteUtil.drawSprite(tilePx.x, tilePx.y, 30, 35, this.mapImage, spriteIndex % 7 * 30, spriteIndex / 7 * 35, 100, flip, 3, tint, tintAlpha, r, g, b);
    }

    /**
     * Fills all ten slots. Slots 0 to 2 and 7 to 9 come from the die set, and slots 3 to 6 from
     * the fire images. drawEffect depends on this exact slot layout.
     */
    void loadEffects() {
        this.effectImages[0] = ByteUtil.loadImage("effect/die/0");
        this.effectImages[1] = ByteUtil.loadImage("effect/die/1");
        this.effectImages[2] = ByteUtil.loadImage("effect/die/2");

        this.effectImages[3] = ByteUtil.loadImage("visual/eff/firewall/fire_charge_4");
        this.effectImages[4] = ByteUtil.loadImage("visual/eff/firetenter/fire_crystal_2");
        this.effectImages[5] = ByteUtil.loadImage("visual/eff/firetenter/fire_crystal_1");
        this.effectImages[6] = ByteUtil.loadImage("visual/eff/firetenter/fire_crystal_0");

        this.effectImages[7] = ByteUtil.loadImage("effect/die/7");
        this.effectImages[8] = ByteUtil.loadImage("effect/die/8");
        this.effectImages[9] = ByteUtil.loadImage("effect/die/9");
    }

    /**
     * Only the references are cleared; a later loadEffects fills the same slots again.
     */
    void clearEffects() {
        for (int i = 0; i < 10; i++) {
            this.effectImages[i] = null;
        }
    }

    /**
     * Draws frame effectId of the animation driven by a state 4 unit's timer, with baseX and baseY
     * at the unit's lifted position.
     */
    void drawEffect(int baseX, int baseY, int effectId) {
        // Effect 1 also calls handleResize(1, 500) on the canvas before its image is drawn, once
        // for each call with that id.
        if (effectId == 1) {
            this.game.handleResize(1, 500);
        }

        switch (effectId) {
            // Ids 0 to 4 cycle through slots 7, 8, 9, 7 and 8 at the base point.
            case 0:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[7], 100, 1, 33);
                break;
            case 1:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[8], 100, 1, 33);
                break;
            case 2:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[9], 100, 1, 33);
                break;
            case 3:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[7], 100, 1, 33);
                break;
            case 4:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[8], 100, 1, 33);
                break;
            // Ids 5 to 10 build and then fade a group of up to three fire images at three fixed
            // offsets: (-13, +7), (+2, -6) and (+7, +11). Each id shifts slots 3 to 6 one place
            // further along those points.
            case 5:
                ByteUtil.drawImage(baseX - 13, baseY + 7, this.effectImages[3], 100, 1, 33);
                break;
            case 6:
                ByteUtil.drawImage(baseX - 13, baseY + 7, this.effectImages[4], 100, 1, 33);
                ByteUtil.drawImage(baseX + 7, baseY + 11, this.effectImages[3], 100, 1, 33);
                break;
            case 7:
                ByteUtil.drawImage(baseX - 13, baseY + 7, this.effectImages[5], 100, 1, 33);
                ByteUtil.drawImage(baseX + 2, baseY - 6, this.effectImages[3], 100, 1, 33);
                ByteUtil.drawImage(baseX + 7, baseY + 11, this.effectImages[4], 100, 1, 33);
                break;
            case 8:
                ByteUtil.drawImage(baseX - 13, baseY + 7, this.effectImages[6], 100, 1, 33);
                ByteUtil.drawImage(baseX + 2, baseY - 6, this.effectImages[4], 100, 1, 33);
                ByteUtil.drawImage(baseX + 7, baseY + 11, this.effectImages[5], 100, 1, 33);
                break;
            case 9:
                ByteUtil.drawImage(baseX + 2, baseY - 6, this.effectImages[5], 100, 1, 33);
                ByteUtil.drawImage(baseX + 7, baseY + 11, this.effectImages[6], 100, 1, 33);
                break;
            case 10:
                ByteUtil.drawImage(baseX + 2, baseY - 6, this.effectImages[6], 100, 1, 33);
                break;
            // Id 11 and any id not listed draws nothing, which leaves a one-frame gap before the
            // die images.
            case 11:
            default:
                break;
            // Ids 12 to 14 draw die slots 0, 1 and 2. Since drawBoard stops drawing the sprite
            // from timer 12, only these images remain at that point.
            case 12:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[0], 100, 1, 33);
                break;
            case 13:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[1], 100, 1, 33);
                break;
            case 14:
                ByteUtil.drawImage(baseX, baseY, this.effectImages[2], 100, 1, 33);
        }
    }
}
