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
import javax.microedition.lcdui.Image;

// Loads the background layers for each stage mode, draws and scrolls those layers,
// and manages the cloud image.
public class AnimationPlayer {

    /**
     * Supplies the play area; its height is the bottom edge that every y argument here is measured
     * up from, and its width is the right bound for some drifting layers.
     */
    GameCanvas game;
    /**
     * Slots 0 to 8. Which slots a mode fills, and which image lands in each, varies by mode, and
     * drawBackground must read exactly the slots the matching load case wrote.
     */
    Image[] layers = new Image[9];
    /**
     * Source image for scrollSprite's drawRegion calls; it is set by loadCloud and cleared by
     * unloadCloud.
     */
    Image cloudImage;
    /**
     * Selects the case in loadBackground, switchBackground and drawBackground. Only values 0 to 17
     * have cases; any other value loads nothing and draws nothing, not even the fill colour.
     */
    int mode;
    Image[] extraImages = new Image[4];
    GridPos[] gridPositions = new GridPos[2];
    int timer;
    int stepCounter;
    int animIndex;
    /**
     * A value of 1 moves every position toward larger x; any other value moves it toward smaller
     * x.
     */
    int scrollDirection;
    Image overlayImage;
    Image effectImage;
    /**
     * These counts set how many side-by-side copies drawTiles and scrollLayer paint, so count
     * times tileWidth is the width a layer covers. This code only reads them.
     */
    int nearTileCount;
    int midTileCount;
    int farTileCount;
    int detailTileCount;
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
    int[] layerOffsets = new int[7];
    /**
     * Multiplies each layer's own speed argument into a per-frame step; 0 keeps layers from
     * advancing.
     */
    int scrollSpeed;

    /**
     * Calls unloadImages first, then fills the slots for the current mode. Cases fill different
     * numbers of slots (mode 8 writes only 0, 3 and 4), and this method does not write the slots a
     * case skips.
     */
    void loadBackground() {
        unloadImages();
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
        applyMode(stage);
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
     * drawScene, then the scrolling layers. Their speed arguments rise from 1 up to 6 toward the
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
            drawTiles(layers[4], farTileCount, 0, 127, 20);
            // drawScene runs after the fixed strip and before the scrolling layers, so anything it
            // paints is covered by the layers drawn after it.
            drawScene();
            // Slot 3 uses speed 1. With scrollSpeed 2, its step is 2, so offsets[3] cycles 0, 2,
            // ... 58 and then back to 0 over 30 frames.
            scrollLayer(layers[3], nearTileCount, layerOffsets, 3, 103, 60, 1);
            scrollFrames(80, 54, 2);
            scrollLayer(layers[2], midTileCount, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], nearTileCount, layerOffsets, 1, 22, 60, 5);
            // Slot 0 is drawn last, at height 0, so it covers everything along the bottom edge and
            // moves fastest, at speed 6.
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 60, 6);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            ByteUtil.fillScreen(0, 113, 231);
            drawTiles(layers[4], farTileCount, 0, 125, 20);
            drawScene();
            scrollLayer(layers[3], nearTileCount, layerOffsets, 3, 117, 60, 1);
            // Slot 6 moves as one image on offset index 5, drifting between x -40 and the play
            // area width.
            scrollAndDrawLayer(layers[6], layerOffsets, 5, 120, 36, -40, game.getPlayArea().width, 2);
            // From here on the slot and offset numbers differ: slot 5 stores its position in
            // offsets[4].
            scrollLayer(layers[5], detailTileCount, layerOffsets, 4, 54, 36, 3);
            scrollLayer(layers[2], midTileCount, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], nearTileCount, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 60, 6);
            break;
        case 6:
        case 11:
            ByteUtil.fillScreen(0, 113, 231);
            // In this case slot 3 is the fixed strip and slot 4 scrolls, the reverse of the other
            // modes. This matches load cases 6 and 11, which put back_5 in slot 3.
            drawTiles(layers[3], farTileCount, 0, 123, 20);
            drawScene();
            scrollFrames(60, 97, 1);
            scrollLayer(layers[4], detailTileCount, layerOffsets, 3, 54, 80, 2);
            scrollLayer(layers[2], midTileCount, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], nearTileCount, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 60, 6);
            break;
        case 7:
        case 10:
            ByteUtil.fillScreen(0, 113, 231);
            drawTiles(layers[4], farTileCount, 0, 125, 20);
            drawScene();
            scrollLayer(layers[3], nearTileCount, layerOffsets, 3, 114, 60, 1);
            // Modes 7 and 10 share this case but draw slot 5 differently: mode 7 at height 75 with
            // 80-pixel tiles, mode 10 at height 123 with 160-pixel tiles.
            if (this.mode == 7) {
                scrollLayer(layers[5], detailTileCount, layerOffsets, 5, 75, 80, 2);
            } else {
                scrollLayer(layers[5], detailTileCount, layerOffsets, 5, 123, 160, 2);
            }

            scrollLayer(layers[6], detailTileCount, layerOffsets, 4, 54, 84, 3);
            scrollLayer(layers[2], midTileCount, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], nearTileCount, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 60, 6);
            break;
        case 8:
            ByteUtil.fillScreen(0, 113, 231);
            drawTiles(layers[4], farTileCount, 0, 101, 20);
            drawScene();
            // Mode 8 draws only two moving layers: slot 3 drifts as one image on offset index 4 at
            // speed 1, and slot 0 tiles every 20 pixels at speed 2.
            scrollAndDrawLayer(layers[3], layerOffsets, 4, 95, 36, -40, game.getPlayArea().width, 1);
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 20, 2);
            break;
        case 9:
        case 12:
            // This case uses a different fill colour, and drawScene is not called.
            ByteUtil.fillScreen(211, 79, 12);
            drawTiles(layers[4], farTileCount, 0, 125, 20);
            // Speed 0 means this image never drifts. Because minX and maxX are both 70, any wrap
            // lands it at x 70: in reverse, an offset of 0 fails the test against 70 and is set to
            // 70, where it then stays.
            scrollAndDrawLayer(layers[7], layerOffsets, 6, 167, 36, 70, 70, 0);
            scrollLayer(layers[3], nearTileCount, layerOffsets, 3, 114, 60, 1);
            scrollLayer(layers[5], detailTileCount, layerOffsets, 5, 75, 80, 2);
            scrollLayer(layers[6], detailTileCount, layerOffsets, 4, 54, 84, 3);
            scrollLayer(layers[2], midTileCount, layerOffsets, 2, 42, 56, 4);
            scrollLayer(layers[1], nearTileCount, layerOffsets, 1, 22, 60, 5);
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 60, 6);
            break;
        case 15:
            // Black fill, with no fixed strip and no drawScene. Slots 4 and 3 both use
            // farTileCount with 20-pixel tiles at speed 2, and the front three layers share speed
            // 4.
            ByteUtil.fillScreen(0, 0, 0);
            scrollLayer(layers[4], farTileCount, layerOffsets, 4, 144, 20, 2);
            scrollLayer(layers[3], farTileCount, layerOffsets, 3, 76, 20, 2);
            scrollLayer(layers[2], nearTileCount, layerOffsets, 2, 45, 60, 4);
            scrollLayer(layers[1], nearTileCount, layerOffsets, 1, 23, 60, 4);
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 60, 4);
            break;
        case 16:
        case 17:
            // Draws exactly as case 15 does; the two modes differ only in the images the load
            // cases put in the slots.
            ByteUtil.fillScreen(0, 0, 0);
            scrollLayer(layers[4], farTileCount, layerOffsets, 4, 144, 20, 2);
            scrollLayer(layers[3], farTileCount, layerOffsets, 3, 76, 20, 2);
            scrollLayer(layers[2], nearTileCount, layerOffsets, 2, 45, 60, 4);
            scrollLayer(layers[1], nearTileCount, layerOffsets, 1, 23, 60, 4);
            scrollLayer(layers[0], nearTileCount, layerOffsets, 0, 0, 60, 4);
        }
    }

    // Moves a repeating layer by speed * scrollSpeed, wrapping after one tile width, then draws its tiles.
    void scrollLayer(Image image, int count, int[] offsets, int index, int y, int tileWidth, int speed) {
        // With tileWidth 60, speed 6 and scrollSpeed 2, the step is 12. In direction 1 the offsets
        // run 0, 12, 24, 36, 48 and then 0, a five-frame cycle covering exactly one tile, so the
        // jump back to 0 shows the same picture.
        if (scrollDirection == 1) {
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
            ByteUtil.drawImage(j * tileWidth + offsets[index], game.getPlayArea().height - (y + 0), image, 100, 1, 40);
        }
    }

    /**
     * Draws count copies at x 0, tileWidth, 2 * tileWidth and so on, at a fixed height. It keeps
     * no state, so the strip never moves, and a count of 0 draws nothing.
     */
    void drawTiles(Image image, int count, int offset, int y, int tileWidth) {
        for(int j = 0; j < count; ++j) {
            ByteUtil.drawImage(j * tileWidth, game.getPlayArea().height - y , image, 100, 1, 36);
        }
    }

    // Moves a single image between minX and maxX; when it passes one end it restarts at the other.
    void scrollAndDrawLayer(Image image, int[] offsets, int index, int y, int anchor, int minX, int maxX, int speed) {
        // The bound test comes before the move, so the image can pass maxX by up to one step. With
        // maxX 240 and a step of 4, an image at 238 moves to 242, is drawn there, and jumps to
        // minX on the next frame.
        if (scrollDirection == 1) {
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
        ByteUtil.drawImage(offsets[index], game.getPlayArea().height - y, image, 100, 1, anchor);
    }

    // Moves a region of the cloud image; x is kept at spritePositions[index], y at spritePositions[index + 20].
    void scrollSprite(int regionX, int regionY, int regionWidth, int regionHeight, int index, int anchor, int minX, int maxX, int speed) {
        // Uses the same wrap rule as scrollAndDrawLayer, but only the x entry moves; the height
        // entry at index + 20 is read here and never written.
        if (scrollDirection == 1) {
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
        ByteUtil.drawRegion(spritePositions[index], game.getPlayArea().height - spritePositions[index + 20], regionX, regionY, cloudImage, regionWidth, regionHeight, 100, 1, anchor);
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
}
