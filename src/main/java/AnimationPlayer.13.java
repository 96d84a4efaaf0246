/*
 * Plays back frame scripts read from "visualpos/" resource files and draws stacked colour bands on
 * the game's play area. loadFrames parses a text file into rows of six ints, copies them into
 * history2, table1 or table, and records the last row index in offsets. Each drawLayer call draws
 * the rows between a start and an end cursor, then advanceFrame moves that window forward by the
 * step stored in table1, so table1 paces all three layers. When the default window passes its last
 * row, playback either replays (level2 5, up to twice) or finishes and calls updateTurn. drawTail,
 * drawPart and drawMiddle choose band shapes from cursors[0] and draw them through drawGlyphs.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class AnimationPlayer {
    /**
     * Supplies the view centre and play area used for positions and bands, and receives the path
     * of the last loaded resource.
     */
    GameCanvas game;
    /**
     * Compared with 5 and 30 in advanceFrame to choose between a replay and a restart row.
     */
    int level2;
    boolean animating;
    boolean[] cursorSet = new boolean[2];
    /**
     * Exclusive end of the table1 window drawn by the default layer; reset to 0 when it passes
     * offsets[layer].
     */
    int pos;
    /**
     * While true the default layer moves pos forward each frame; cleared when a pass runs off the
     * end.
     */
    boolean active;
    /**
     * Rows for layer 2, filled by loadFrames with any type other than 0 or 1.
     */
    int[][] table = new int[100][6];
    /**
     * Rows for type 1; its column 0 step values pace every layer, not only the default one.
     */
    int[][] table1 = new int[100][6];
    /**
     * Rows for type 0, drawn by layer 0; its first step value reseeds cursors[0] on a replay.
     */
    int[][] history2 = new int[100][6];
    /**
     * Indexed by column 3 of a table1 row, so that column must stay below 34.
     */
    Image[] images = new Image[34];
    /**
     * Last parsed row index for each type; advancing past it ends that pass.
     */
    int[] offsets = new int[3];
    /**
     * Inclusive start of the default layer's window; takes the old pos before pos moves.
     */
    int base;
    /**
     * Starts of the arrow windows: entry 0 for layer 0, entry 1 for layer 2, each set to the
     * previous cursor value.
     */
    int[] hitCounts = new int[2];
    /**
     * Only when 0 does the end of playback also clear animating and apply the level 30 restart
     * row.
     */
    int side;
    /**
     * Exclusive ends of the arrow windows; cursors[0] also selects the band shapes in drawTail,
     * drawPart, drawMiddle and dispatchGoto.
     */
    int[] cursors = new int[2];
    /**
     * Entry 0 is drawn for history2 rows, entry 1 for table rows.
     */
    Image[] arrowImages = new Image[2];
    int[] counters2 = new int[20];
    int timer;
    int baseX;
    int phase;
    int[] delays = {87, 162, 248, 220, 50, 184, 106, 200, 133, 110, 132, 240, 68, 184, 140, 90, 210, 156, 20, 180, 138,
            152, 194, 152, 166, 145, 187, 174, 279, 205, 215, 229, 253, 184, 279, 164, 170, 256, 123, 123};


    /**
     * Counts replays at level2 5; cleared whenever playback finishes.
     */
    int loopCount;

    void checkDone() {
        if (cursors[0] - 1 == 0) {
            return;
        }
    }

    /**
     * Draws one layer's current window and then advances it, so each call is one frame. Layers 0
     * and 2 both draw over hitCounts[0] up to cursors[0]; any other value draws table1 rows from
     * base to pos using images. Rows whose column 1 is 1 are skipped, and a direction outside 0 to
     * 2 draws nothing. Direction 1 passes -1 where the others pass 1, so directions 0 and 2 draw
     * alike.
     */
    void drawLayer(int layer) {
        if (layer == 0) {
            for (int row = hitCounts[0]; row < cursors[0]; row++) {
                if (history2[row][1] != 1) {
                    switch (history2[row][2]) {
                        case 0:
                            Painter.drawImageEx(history2[row][4], history2[row][5],
                                    arrowImages[0], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                        case 1:
                            Painter.drawImageEx(history2[row][4], history2[row][5],
                                    arrowImages[0], 100, 1 * -1, 0, false, 0, 0, 0, 0);
                            break;
                        case 2:
                            Painter.drawImageEx(history2[row][4], history2[row][5],
                                    arrowImages[0], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                    }
                }
            }
        } else if (layer == 2) {
            for (int row = hitCounts[0]; row < cursors[0]; row++) {
                if (table[row][1] != 1) {
                    switch (table[row][2]) {
                        case 0:
                            Painter.drawImageEx(table[row][4], table[row][5],
                                    arrowImages[1], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                        case 1:
                            Painter.drawImageEx(table[row][4], table[row][5],
                                    arrowImages[1], 100, 1 * -1, 0, false, 0, 0, 0, 0);
                            break;
                        case 2:
                            Painter.drawImageEx(table[row][4], table[row][5],
                                    arrowImages[1], 100, 1, 0, false, 0, 0, 0, 0);
                            break;
                    }
                }
            }
        } else {
            for (int row = base; row < pos; row++) {
                if (table1[row][1] != 1) {
                    switch (table1[row][2]) {
                        case 0:
                            Painter.drawImage(table1[row][4], table1[row][5],
                                    images[table1[row][3]], 100, 1, 0);
                            break;
                        case 1:
                            Painter.drawImage(table1[row][4], table1[row][5],
                                    images[table1[row][3]], 100, 1 * -1, 0);
                            break;
                        case 2:
                            Painter.drawImage(table1[row][4], table1[row][5],
                                    images[table1[row][3]], 100, 1, 0);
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
     * Moves a layer's window forward by column 0 of table1 at the current end. Example: with pos 0
     * and table1[0][0] 3, base becomes 0 and pos 3, so the next call draws rows 0 to 2, then base
     * becomes 3 and pos 3 plus table1[3][0].
     */
    void advanceFrame(int layer) {
        if (layer == 0) {
            if (animating) {
                // The old end becomes the new start, so consecutive frames never overlap.
                hitCounts[0] = cursors[0];
                // Past the last parsed row the cursor is reseeded from table1's first step and the
                // arrow animation stops.
                if (cursors[0] > offsets[0]) {
                    cursors[0] = table1[0][0];
                    hitCounts[0] = 0;
                    animating = false;

                } else {
                    // A step of 0 would leave the cursor in place and repeat the same empty
                    // window.
                    cursors[0] += table1[cursors[0]][0];
                }
            }
        } else if (layer == 2) {
            if (animating) {
                hitCounts[1] = cursors[1];
                if (cursors[1] > offsets[1]) {
                    cursors[1] = table1[0][0];
                    hitCounts[1] = 0;
                    animating = false;

                } else {
                    cursors[1] += table1[cursors[1]][0];
                }
            }
        } else {
            if (active) {
                base = pos;
                pos += table1[pos][0];
            }
        }


        // Runs for every layer but tests pos, so only the default window decides when a pass ends;
        // offsets[layer] picks which table's length applies.
        if (pos > offsets[layer]) {
            pos = 0;
            base = 0;
            active = false;
            // At level2 5 the pass replays twice more: loopCount 0 and 1 restart, 2 falls through
            // to finish.
            if (level2 == 5 && loopCount < 2) {
                animating = true;
                cursors[0] = history2[0][0];
                active = true;
                loopCount++;
            } else {
                if (side == 0) {
                    animating = false;
                    if (level2 == 30) {
                        // pos is left at 8, so the next pass at level2 30 starts from row 8 rather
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
        int blockTag = 0;
        // Set by a 'w' marker: the next comma-terminated number becomes the x column.
        int eightOrSixteenBitScissorButFixAfterLoadingMode = 0;
        // Set by 'h': the number that ends the line becomes the y column.
        int heightMode = 0;
        int invertAxis = 0;
        // Set by '-'; negates every digit of the next x or y value, then cleared.
        int flipNegative = 0;
        // Index of the row being filled; incremented at each line end, so it is also the row
        // count.
        int frameToCountInfo = 0;
        int thisByte = 0;
        int dataAvailableBytes = 0;
        byte[] data = null;
        // The resource path is stored on game before reading.
        game.lastZone = "visualpos/" + animationFilePath;
        try {
            InputStream stream = getClass().getResourceAsStream(game.lastZone);
            // available() is taken as the whole resource length; the parse loop and the copy are
            // both bounded by it.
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
                    if (data[thisByte + blockTag] == '|') {
                        // The single digit before '|' is the step count (column 0); subtracting 48
                        // turns an ASCII digit into its value, so '3' gives 3.
                        tableMap[frameToCountInfo][0] = data[thisByte + blockTag - 1] - 48;
                        thisByte += blockTag;
                        blockTag = 0;
                    }
                    if (data[thisByte + blockTag] == ':') {
                        // The digit before ':' is the hidden flag (column 1); a value of 1 makes
                        // drawLayer skip the row.
                        tableMap[frameToCountInfo][1] = data[thisByte + blockTag - 1] - 48;
                        thisByte += blockTag;
                        blockTag = 0;
                    }
                    if (data[thisByte + blockTag] == ';') {
                        // The digit before ';' is the direction (column 2) read by drawLayer's
                        // switch.
                        tableMap[frameToCountInfo][2] = data[thisByte + blockTag - 1] - 48;
                        thisByte += blockTag;
                        blockTag = 0;
                    }
                    if ((data[thisByte + blockTag] == ',')) {

                        // Outside w and h mode the digit before a comma is the image index (column
                        // 3).
                        if ((heightMode == 0) && (eightOrSixteenBitScissorButFixAfterLoadingMode == 0)) {
                            tableMap[frameToCountInfo][3] = data[thisByte + blockTag - 1] - 48;
                        }
                        if (eightOrSixteenBitScissorButFixAfterLoadingMode != 0) {

                            // x is built from up to three digits and shifted by the view centre.
                            // Example: after 'w' and '-', digits 1 2 0 give -(100 + 20 + 0) =
                            // -120, plus originX.
                            if (blockTag == 3) {
                                tableMap[frameToCountInfo][4] = (data[thisByte + blockTag - 3] - 48) * ((flipNegative != 0) ? -1 : 1) * 100;
                                tableMap[frameToCountInfo][4] += (data[thisByte + blockTag - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[frameToCountInfo][4] += (data[thisByte + blockTag - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[frameToCountInfo][4] += game.getViewCenter().originX;
                            } else if (blockTag == 2) {
                                tableMap[frameToCountInfo][4] = (data[thisByte + blockTag - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[frameToCountInfo][4] += (data[thisByte + blockTag - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[frameToCountInfo][4] += game.getViewCenter().originX;
                            } else {
                                tableMap[frameToCountInfo][4] = (data[thisByte + blockTag - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[frameToCountInfo][4] += game.getViewCenter().originX;
                            }

                            // Clearing both flags here keeps the sign and the w mode from carrying
                            // into the next field.
                            eightOrSixteenBitScissorButFixAfterLoadingMode = 0;
                            flipNegative = 0;
                        }
                        thisByte += blockTag;
                        blockTag = 0;
                    }
                    // Looks one byte further than the separator tests, so the line is closed while
                    // the scan is still on its last digit.
                    if (data[thisByte + blockTag + 1] == '\n') {
                        if (heightMode != 0) {

                            // y follows the same digit scheme as x but is offset by originY; for
                            // example digits 0 4 5 with no sign give 45 plus originY.
                            if (blockTag == 3) {
                                tableMap[frameToCountInfo][5] = (data[thisByte + blockTag - 3] - 48) * ((flipNegative != 0) ? -1 : 1) * 100;
                                tableMap[frameToCountInfo][5] += (data[thisByte + blockTag - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[frameToCountInfo][5] += (data[thisByte + blockTag - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[frameToCountInfo][5] += game.getViewCenter().originY;
                            } else if (blockTag == 2) {
                                tableMap[frameToCountInfo][5] = (data[thisByte + blockTag - 2] - 48) * ((flipNegative != 0) ? -1 : 1) * 10;
                                tableMap[frameToCountInfo][5] += (data[thisByte + blockTag - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                                tableMap[frameToCountInfo][5] += game.getViewCenter().originY + (data[thisByte + blockTag - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                            } else {
                                tableMap[frameToCountInfo][5] = game.getViewCenter().originY + (data[thisByte + blockTag - 1] - 48) * ((flipNegative != 0) ? -1 : 1);
                            }

                            heightMode = 0;
                            flipNegative = 0;
                        }
                        thisByte += blockTag;
                        blockTag = 0;
                        // The extra step lands on the newline, which the next pass skips, and the
                        // row counter moves on.
                        thisByte += 1;
                        frameToCountInfo++;
                    }
                    blockTag += 1;
                } else {
                    if (data[thisByte] == 'w') { // width
                        eightOrSixteenBitScissorButFixAfterLoadingMode = 1;
                    }
                    if (data[thisByte] == 'h') { // height
                        heightMode = 1;
                    }
                    if (data[thisByte] == '-') { // negative sign
                        flipNegative = 1;
                    }

                    // Markers are one byte long; the scan moves past them without changing
                    // blockTag.
                    thisByte += 1;
                }
            }
        } while (thisByte < dataAvailableBytes);
        // type chooses the target: 0 for history2, 1 for table1, anything else for table.
        if (type == 0) {
            System.arraycopy(tableMap, 0, history2, 0, dataAvailableBytes);
        } else if (type == 1) {
            System.arraycopy(tableMap, 0, table1, 0, dataAvailableBytes);
        } else {
            System.arraycopy(tableMap, 0, table, 0, dataAvailableBytes);
        }
        // Stores the index of the last completed row, so n newline-terminated lines give n - 1.
        offsets[type] = frameToCountInfo - 1;
    }


    /**
     * Picks a band shape from cursors[0] minus 1 and always uses the mo 1 ramps; unlisted values
     * draw nothing. Example: cursors[0] 6 gives 5, so version 3 is drawn at originY minus 23.
     */
    void drawTail() {
        switch (cursors[0] - 1) {
            case 3:
            case 9:
                drawGlyphs(game.getViewCenter().originY, 1, 1);
                break;
            case 6:
            case 4:
            case 8:
                drawGlyphs(game.getViewCenter().originY - 8, 2, 1);
                break;
            case 7:
            case 5:
                drawGlyphs(game.getViewCenter().originY - 23, 3, 1);
                break;
            case 1:
            case 10:
            case 2:
                drawGlyphs(game.getViewCenter().originY - 3, 0, 1);
                break;
        }
    }

    /**
     * Draws version 0 bands with the caller's ramp choice: cursors[0] 2 to 4 place them at originY
     * minus 3, and 5 or 6 at originY plus 3.
     */
    void drawPart(int dirParam) {
        switch (cursors[0] - 1) {
            case 3:
                drawGlyphs(game.getViewCenter().originY - 3, 0, dirParam);
                break;
            case 2:
            case 1:
                drawGlyphs(game.getViewCenter().originY - 3, 0, dirParam);
                break;
            case 4:
                drawGlyphs(game.getViewCenter().originY + 3, 0, dirParam);
                break;
            case 5:
                drawGlyphs(game.getViewCenter().originY + 3, 0, dirParam);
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
                drawGlyphs(game.getViewCenter().originY - 13, 0, 0);

                break;

            case 2:

                drawGlyphs(game.getViewCenter().originY + 14, 0, 0);

                break;

            case 3:
                drawGlyphs(game.getViewCenter().originY + 5, 0, 0);

                drawGlyphs(game.getViewCenter().originY + 18, 0, 0);

                break;

            case 4:
                drawGlyphs(game.getViewCenter().originY + 9, 0, 0);
                drawGlyphs(game.getViewCenter().originY + 24, 1, 0);

                break;
            case 5:
                drawGlyphs(game.getViewCenter().originY + 13, 0, 0);
                break;
            case 6:
                drawGlyphs(game.getViewCenter().originY + 19, 1, 0);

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
    void drawGlyphs(int dY, int versionType, int mo) {
        // mo selects the ramp pair: versions 0, 2 and 3 read colorRamps[mo*2] and version 1 reads
        // colorRamps[mo*2+1], so mo 1 with version 1 reads entry 3. colorRamps therefore needs at
        // least mo*2+2 entries, and versions 0, 2 and 3 need six triples in their entry.
        switch (versionType) {
            case 0: {
                int sq = mo * 2;
                Painter.drawColorBand(0, dY, game.getPlayArea().layerImage, 18, 100, colorRamps[sq][0][0], colorRamps[sq][0][1], colorRamps[sq][0][2]);
                Painter.drawColorBand(0, dY + 1, game.getPlayArea().layerImage, 16, 100, colorRamps[sq][1][0], colorRamps[sq][1][1], colorRamps[sq][1][2]);
                Painter.drawColorBand(0, dY + 2, game.getPlayArea().layerImage, 14, 100, colorRamps[sq][2][0], colorRamps[sq][2][1], colorRamps[sq][2][2]);
                // From here the offsets skip dY+3, dY+5 and dY+7 while the fourth argument falls
                // by 4 instead of 2.
                Painter.drawColorBand(0, dY + 4, game.getPlayArea().layerImage, 10, 100, colorRamps[sq][3][0], colorRamps[sq][3][1], colorRamps[sq][3][2]);
                Painter.drawColorBand(0, dY + 6, game.getPlayArea().layerImage, 6, 100, colorRamps[sq][4][0], colorRamps[sq][4][1], colorRamps[sq][4][2]);
                Painter.drawColorBand(0, dY + 8, game.getPlayArea().layerImage, 2, 100, colorRamps[sq][5][0], colorRamps[sq][5][1], colorRamps[sq][5][2]);

                break;
            }
            case 1: {
                // Version 1 draws only three bands from the second ramp of the pair.
                int sq = mo * 2 + 1;
                Painter.drawColorBand(0, dY, game.getPlayArea().layerImage, 6, 100, colorRamps[sq][0][0], colorRamps[sq][0][1], colorRamps[sq][0][2]);
                Painter.drawColorBand(0, dY + 1, game.getPlayArea().layerImage, 4, 100, colorRamps[sq][1][0], colorRamps[sq][1][1], colorRamps[sq][1][2]);
                Painter.drawColorBand(0, dY + 2, game.getPlayArea().layerImage, 2, 100, colorRamps[sq][2][0], colorRamps[sq][2][1], colorRamps[sq][2][2]);
                break;
            }

            case 2: {
                int sq = mo * 2;
                // Versions 2 and 3 open with a fixed-colour band before the six ramp bands.
                Painter.drawColorBand(0, dY, game.getPlayArea().layerImage, 32, 100, 255, 36, 0);
                Painter.drawColorBand(0, dY + 1, game.getPlayArea().layerImage, 30, 100, colorRamps[sq][0][0], colorRamps[sq][0][1], colorRamps[sq][0][2]);
                Painter.drawColorBand(0, dY + 2, game.getPlayArea().layerImage, 28, 100, colorRamps[sq][1][0], colorRamps[sq][1][1], colorRamps[sq][1][2]);
                Painter.drawColorBand(0, dY + 4, game.getPlayArea().layerImage, 24, 100, colorRamps[sq][2][0], colorRamps[sq][2][1], colorRamps[sq][2][2]);
                Painter.drawColorBand(0, dY + 6, game.getPlayArea().layerImage, 20, 100, colorRamps[sq][3][0], colorRamps[sq][3][1], colorRamps[sq][3][2]);
                Painter.drawColorBand(0, dY + 9, game.getPlayArea().layerImage, 14, 100, colorRamps[sq][4][0], colorRamps[sq][4][1], colorRamps[sq][4][2]);
                Painter.drawColorBand(0, dY + 13, game.getPlayArea().layerImage, 6, 100, colorRamps[sq][5][0], colorRamps[sq][5][1], colorRamps[sq][5][2]);
                break;
            }
            case 3: {
                int sq = mo * 2;
                // A larger form of version 2: the first value is 66 against 32, and the bands
                // spread out to dY+27 rather than dY+13.
                Painter.drawColorBand(0, dY, game.getPlayArea().layerImage, 66, 100, 255, 36, 0);
                Painter.drawColorBand(0, dY + 1, game.getPlayArea().layerImage, 64, 100, colorRamps[sq][0][0], colorRamps[sq][0][1], colorRamps[sq][0][2]);
                Painter.drawColorBand(0, dY + 4, game.getPlayArea().layerImage, 58, 100, colorRamps[sq][1][0], colorRamps[sq][1][1], colorRamps[sq][1][2]);
                Painter.drawColorBand(0, dY + 8, game.getPlayArea().layerImage, 50, 100, colorRamps[sq][2][0], colorRamps[sq][2][1], colorRamps[sq][2][2]);
                Painter.drawColorBand(0, dY + 12, game.getPlayArea().layerImage, 42, 100, colorRamps[sq][3][0], colorRamps[sq][3][1], colorRamps[sq][3][2]);
                Painter.drawColorBand(0, dY + 19, game.getPlayArea().layerImage, 28, 100, colorRamps[sq][4][0], colorRamps[sq][4][1], colorRamps[sq][4][2]);
                Painter.drawColorBand(0, dY + 27, game.getPlayArea().layerImage, 12, 100, colorRamps[sq][5][0], colorRamps[sq][5][1], colorRamps[sq][5][2]);
                break;
            }

        }
    }

}
