/*
 * Runs three parts of the battle flow for the GameCanvas it is given: a tip popup with a looping
 * loading animation, an animated ending screen with a two-way choice, and per-stage checks for
 * winning, an extra stage condition and losing. showMessage stops the music, puts the text in
 * game.currentText and sets visible; drawMessage paints that text each frame, and hide clears
 * visible and may restart looping music. The ending needs loadGameoverImages first. drawEnding
 * then moves step up by one per call to 14, and handleKey flips optionToggled or sets closing at
 * step 14. Once closing is set, drawEnding counts step down to 11, releases the images and
 * switches game state. isStageCleared, canAdvance and isStageLost each branch on
 * unitManager.getStage() and read battleUnitManager, pathfinder, battleScreen and the turn count;
 * isStageCleared also retires units found on the goal cells in targetCells.
 */
import javax.microedition.lcdui.Image;

public class EndingScreen {
    GameCanvas game;
    /**
     * Animation frames for the tip popup. loadLoadingImages fills only the even slots 0, 2, 4, 6
     * and 8, and drawMessage reads only those slots.
     */
    Image[] loadingImages = new Image[9];
    /**
     * Set by showMessage and cleared by hide. drawMessage draws nothing while it is false.
     */
    boolean visible;
    /**
     * Passed to drawText together with game.currentText when the tip body is drawn.
     */
    byte firstLine;
    /**
     * Slots 0 to 10 hold gameover/0 to gameover/10, and slots 11 to 16 hold popup/ending_text_0 to
     * popup/ending_text_5. The total of 17 matches the array length.
     */
    Image[] gameoverImages = new Image[17];
    /**
     * Ending animation counter. It rises from 0 to 14 while the ending opens and falls while it
     * closes. drawEnding picks its images from it, and handleKey only acts when it equals 14.
     */
    byte step;
    /**
     * false selects the first ending option and true the second. drawEnding reads it at step 11 to
     * choose the next game state, and at step 14 to place the highlight.
     */
    boolean optionToggled;
    /**
     * Set by handleKey on confirm. While it is true, drawEnding counts step down instead of up.
     */
    boolean closing;
    // Goal cells per stage, stored as x, y pairs
    public byte[][] targetCells = {
        {3, 2, 4, 2, 5, 2, -1},
        {30, 3, 31, 3, 30, 4, 31, 4, -1},
        {12, 2, 13, 2, 14, 2, -1},
        {16, 2, 17, 2, 18, 2, 19, 2, -1},
        {3, 3, 4, 3, 30, 3, 29, 3, 3, 29, 4, 29, 29, 29, 30, 29, -1},
        {3, 3, 4, 3, 16, 3, 17, 3, 29, 3, 30, 3, 3, 17, 4, 17, 29, 17, 30, 17, 3, 29, 4, 29, 16, 29, 17, 29, 29, 29, 30, 29},
        {16, 2, 17, 2, 16, 3, 17, 3, -1},
        {31, 7, 31, 8, -1}
    };

    /**
     * Loads no images. loadLoadingImages must run before drawMessage, and loadGameoverImages
     * before drawEnding, because both draw methods index the image arrays directly.
     */
    public EndingScreen(GameCanvas game) {
        this.game = game;
    }

    /**
     * Stops all sound before the tip is shown. It then puts the chosen text into game.currentText,
     * which drawMessage reads.
     */
    void showMessage(int type) {
        game.midiPlayer.stop();
        System.out.println("StopSound==1");
        String message;
        if (type == 1) {
            // The three random bands start at label 0, 13 and 18, and their widths 13, 5 and 9 add
            // up so that each band starts where the previous one ends: 0+13=13, 13+5=18, 18+9=27.
            // Label 27 is where the fixed block used by type 4 begins.
            message = MessageTable.labels[ByteUtil.random(13)];
        } else if (type == 2) {
            message = MessageTable.labels[ByteUtil.random(5) + 13];
        } else if (type == 3) {
            message = MessageTable.labels[ByteUtil.random(9) + 18];
        } else if (type == 4) {
            // Joins the seven labels 27 to 33 into one string. Each label, including the last, is
            // followed by a newline.
            message = new StringBuffer()
                    .append(MessageTable.labels[27]).append("\n")
                    .append(MessageTable.labels[28]).append("\n")
                    .append(MessageTable.labels[29]).append("\n")
                    .append(MessageTable.labels[30]).append("\n")
                    .append(MessageTable.labels[31]).append("\n")
                    .append(MessageTable.labels[32]).append("\n")
                    .append(MessageTable.labels[33]).append("\n")
                    .toString();
        } else {
            // Any other type leaves currentText null while the popup is still made visible.
            message = null;
        }
        // drawMessage reads the text from game.currentText, not from this class. visible is set
        // after the text is stored, so the next drawMessage call already has the new text.
        game.currentText = message;
        visible = true;
    }

    /**
     * Asks for the music that showMessage stopped to restart, when it is on and looping, as
     * GameCanvas.resumeGame does.
     */
    void hide() {
        visible = false;
        // The restart is requested only when the player has a volume above 0 and is looping. In
        // any other case the music stopped by showMessage stays stopped.
        if (game.midiPlayer.volume > 0 && game.midiPlayer.looping) {
            game.midiPlayer.setFadeTarget(0);
        }
    }

    boolean isVisible() {
        return visible;
    }

    void loadLoadingImages() {
        // b takes the values 0, 2, 4, 6 and 8, so five images load, from loading/0 to loading/8,
        // and the odd slots stay null. Each path is also written to game.lastZone, which holds
        // "loading/8" after the loop.
        for (byte b = 0; b < 9; b += 2) {
            game.lastZone = new StringBuffer().append("loading/").append(b).toString();
            loadingImages[b] = ByteUtil.loadImage(game.lastZone);
        }
    }

    /**
     * Paints the tip popup over a black screen: a header label, a 176 by 130 box, the body text
     * from game.currentText, and an animation frame chosen from frame. frame must be 0 or more,
     * because Java's % keeps the sign of a negative value and would give a negative array index.
     */
    public void drawMessage(int frame) {
        if (!visible) return;
        ByteUtil.setColor(0, 0, 0);
        ByteUtil.fillScreen(0, 0, 0);
        game.hudPanel.drawText(game.getViewCenter().x - 84, game.getViewCenter().y - 60, "\u5c0f\u63d0\u793a:", 6, 255, 255, 255, false, 0, 0, 0);
        // The box starts 88 pixels left of the view centre and is 176 wide, so it is centred
        // horizontally (-88 + 176/2 = 0).
        ByteUtil.drawRect(game.getViewCenter().x - 88, game.getViewCenter().y - 50, 176, 130, 100, 255, 255, 255);
        game.hudPanel.drawText(game.getViewCenter().x - 80, game.getViewCenter().y - 33, game.currentText, 20, 160, firstLine, 6, 6, 255, 255, 255, false, 0, 0, 0, 1);
        // frame % 4 * 2 cycles through slots 0, 2, 4 and 6. For example, frame 6 gives 6 % 4 = 2,
        // which selects slot 4.
        ByteUtil.drawImage(game.getViewCenter().x, game.getPlayArea().y, loadingImages[frame % 4 * 2], 100, 1, 33);
        // Slot 8 is drawn on the first two frames of every group of four, such as frames 0, 1, 4
        // and 5, so it blinks on and off.
        if (frame % 4 <= 1) {
            ByteUtil.drawImage(game.getPlayArea().x, game.getPlayArea().y, loadingImages[8], 100, 1, 40);
        }
    }

    /**
     * Loads every ending image, then resets the ending state. Each ending therefore starts at step
     * 0 with the first option selected and not closing.
     */
    void loadGameoverImages() {
        for (byte b = 0; b < 11; b++) {
            game.lastZone = new StringBuffer().append("gameover/").append(b).toString();
            gameoverImages[b] = ByteUtil.loadImage(game.lastZone);
        }
        for (byte b = 0; b < 6; b++) {
            game.lastZone = new StringBuffer().append("popup/ending_text_").append(b).toString();
            gameoverImages[b + 11] = ByteUtil.loadImage(game.lastZone);
        }
        // These resets make drawEnding replay the opening steps from the start, even when a
        // previous ending stopped partway through its countdown.
        step = 0;
        optionToggled = false;
        closing = false;
    }

    /**
     * Empties all 17 slots. drawEnding calls this when its closing countdown reaches step 11, so
     * loadGameoverImages has to run again before the next ending is drawn.
     */
    void releaseGameoverImages() {
        for (byte b = 0; b < 17; b++) {
            gameoverImages[b] = null;
        }
    }

    /**
     * Called once per frame. It draws base image 0, draws the overlay for the current step, and
     * then moves step on. Because step changes after the drawing, the first call shows step 0.
     */
    void drawEnding() {
        ByteUtil.setColor(0, 0, 0);
        ByteUtil.fillScreen(0, 0, 0);
        ByteUtil.drawImage(game.getViewCenter().x, game.getViewCenter().y, gameoverImages[0], 100, 1, 3);
        // Opening steps 1 to 10 draw overlay images 1, 2, then 3 six times, then 2 and 1, so the
        // sequence rises and falls back. Step 11 draws only the base image.
        if (step == 1 || step == 10) {
            ByteUtil.drawImage(game.getViewCenter().x, game.getViewCenter().y, gameoverImages[1], 100, 1, 3);
        } else if (step == 2 || step == 9) {
            ByteUtil.drawImage(game.getViewCenter().x, game.getViewCenter().y, gameoverImages[2], 100, 1, 3);
        } else if (step >= 3 && step <= 8) {
            ByteUtil.drawImage(game.getViewCenter().x, game.getViewCenter().y, gameoverImages[3], 100, 1, 3);
        } else if (step == 12) {
            // Steps 12, 13 and 14 each draw a row of three images at x offsets -70, +10 and +40.
            // Step 12 uses images 4, 7 and 8, step 13 uses 5, 9 and 10, and step 14 uses 6, 11 and
            // 12. Images 11 and 12 are ending_text_0 and ending_text_1.
            ByteUtil.drawImage(game.getViewCenter().x - 70, game.getViewCenter().y, gameoverImages[4], 100, 1, 6);
            ByteUtil.drawImage(game.getViewCenter().x + 10, game.getViewCenter().y, gameoverImages[7], 100, 1, 6);
            ByteUtil.drawImage(game.getViewCenter().x + 40, game.getViewCenter().y, gameoverImages[8], 100, 1, 6);
        } else if (step == 13) {
            ByteUtil.drawImage(game.getViewCenter().x - 70, game.getViewCenter().y, gameoverImages[5], 100, 1, 6);
            ByteUtil.drawImage(game.getViewCenter().x + 10, game.getViewCenter().y, gameoverImages[9], 100, 1, 6);
            ByteUtil.drawImage(game.getViewCenter().x + 40, game.getViewCenter().y, gameoverImages[10], 100, 1, 6);
        } else if (step == 14) {
            ByteUtil.drawImage(game.getViewCenter().x - 70, game.getViewCenter().y, gameoverImages[6], 100, 1, 6);
            ByteUtil.drawImage(game.getViewCenter().x + 10, game.getViewCenter().y, gameoverImages[11], 100, 1, 6);
            ByteUtil.drawImage(game.getViewCenter().x + 40, game.getViewCenter().y, gameoverImages[12], 100, 1, 6);
            // The highlight is drawn at the same x as the option it marks. Image 15 goes at +10
            // over image 11 for the first option, and image 16 goes at +40 over image 12 for the
            // second.
            if (!optionToggled) {
                ByteUtil.drawImage(game.getViewCenter().x + 10, game.getViewCenter().y, gameoverImages[15], 100, 1, 6);
            } else {
                ByteUtil.drawImage(game.getViewCenter().x + 40, game.getViewCenter().y, gameoverImages[16], 100, 1, 6);
            }
        }
        // While the ending is opening, step stops at 14. It stays there until handleKey sets
        // closing.
        if (!closing) {
            if (step < 14) {
                step++;
            } else {
                step = 14;
            }
        } else {
            // After a confirm at step 14, three more calls follow: they draw step 14, 13 and 12,
            // and bring step down to 13, 12 and 11. The third call also releases the images and
            // changes state.
            step--;
            // The release and state change happen in the same call that brings step down to 11, so
            // step 11 is never drawn while closing.
            if (step == 11) {
                releaseGameoverImages();
                // With the first option, stage 0 goes to state 3 through storyScene mode 1,
                // and any other stage reloads the current stage and goes to state 12. With the
                // second option, the game goes to state 2.
                if (!optionToggled) {
                    if (game.mapScreen.currentSlot == 0) {
                        game.storyScene.setState(1);
                        game.changeState(3);
                    } else {
                        game.unitManager.setStage(game.mapScreen.currentSlot);
                        game.changeState(12);
                    }
                } else {
                    game.changeState(2);
                }
            }
        }
    }

    /**
     * Reports whether the current stage's win condition holds. Stages without a case, such as 0 or
     * 54, return false. Goal-cell stages change game state while they check: units standing on a
     * goal cell are given type -1, and their tile is set back to its terrain.
     */
    boolean isStageCleared() {
        boolean result = false;
        switch (game.unitManager.getStage()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 12:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 47:
            case 48:
            case 50:
            case 51:
            case 53:
                // These stages are cleared once pathfinder.countAlive() reports 0.
                if (game.pathfinder.countAlive() == 0) {
                    result = true;
                }
                break;
            // Pass 1 retires every unit that stands on a row-0 goal cell, which are (3,2), (4,2)
            // and (5,2). Pass 2 requires every unit to be alive and to have kind -1. The check
            // relies on the unit's kind being -1 after setUnitType(b, -1), so pass 1 must run
            // first.
            case 5:
                // result starts true, so if there are no battle units both loops are skipped and
                // the stage counts as cleared.
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    for (byte cell = 0; cell < 3; cell++) {
                        if (game.battleUnitManager.getUnit(b).pos.x == targetCells[0][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[0][cell * 2 + 1]) {
                            // Each match selects index 0, sets the unit's type to -1, and writes
                            // the terrain from getTerrain back to the unit's tile. The inner break
                            // ends the cell search for that unit after its first match.
                            game.battleUnitManager.setSelectedIndex(0);
                            game.battleUnitManager.setUnitType(b, -1);
                            game.unitManager.setTileValue(game.battleUnitManager.getUnit(b).pos, game.unitManager.getTerrain(game.battleUnitManager.getUnit(b).pos));
                            break;
                        }
                    }
                }
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0 || game.battleUnitManager.getUnit(b).unitType != -1) {
                        result = false;
                        break;
                    }
                }
                break;
            case 7:
                result = false;
                // Both conditions refer to entry 0. The selected index for slot 1 must be 0, and
                // then the stat read is pathfinder entry 0, stat 0; any value of 0 or less clears
                // the stage.
                if (game.battleScreen.getSelectedIndex(1) == 0 && game.pathfinder.getCurrentStat(game.battleScreen.getSelectedIndex(1), 0) <= 0) {
                    result = true;
                }
                break;
            case 10:
                if (game.pathfinder.countAlive() == 0) {
                    result = true;
                }
                break;
            case 11:
            case 41:
                result = false;
                // Clear only when the cost at (0, 0) is in the range 1 to 500. A value of 0 or
                // less counts as a loss in isStageLost, not as a win.
                if (0 < game.pathfinder.getCurrentStat(0, 0) && game.pathfinder.getCurrentStat(0, 0) <= 500) {
                    result = true;
                }
                break;
            case 13:
                if (game.pathfinder.countAlive() == 0) {
                    result = true;
                }
                break;
            case 15:
                // Same two passes as stage 5, using targetCells row 1 and its four pairs: (30,3),
                // (31,3), (30,4) and (31,4). Pass 2 has no break, but it only ever sets result to
                // false, so the outcome is the same.
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    for (byte cell = 0; cell < 4; cell++) {
                        if (game.battleUnitManager.getUnit(b).pos.x == targetCells[1][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[1][cell * 2 + 1]) {
                            game.battleUnitManager.setSelectedIndex(0);
                            game.battleUnitManager.setUnitType(b, -1);
                            game.unitManager.setTileValue(game.battleUnitManager.getUnit(b).pos, game.unitManager.getTerrain(game.battleUnitManager.getUnit(b).pos));
                            break;
                        }
                    }
                }
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0 || game.battleUnitManager.getUnit(b).unitType != -1) {
                        result = false;
                    }
                }
                break;
            case 23:
                if (game.pathfinder.countAlive() == 0) {
                    result = true;
                }
                break;
            case 26:
                // Stage 26 uses row 2 and its three pairs: (12,2), (13,2) and (14,2).
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    for (byte cell = 0; cell < 3; cell++) {
                        if (game.battleUnitManager.getUnit(b).pos.x == targetCells[2][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[2][cell * 2 + 1]) {
                            game.battleUnitManager.setSelectedIndex(0);
                            game.battleUnitManager.setUnitType(b, -1);
                            game.unitManager.setTileValue(game.battleUnitManager.getUnit(b).pos, game.unitManager.getTerrain(game.battleUnitManager.getUnit(b).pos));
                            break;
                        }
                    }
                }
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0 || game.battleUnitManager.getUnit(b).unitType != -1) {
                        result = false;
                    }
                }
                break;
            case 27:
            case 44:
                // result keeps its starting value false. Only a unit of type 3 or 10 standing on a
                // row 6 cell, (16,2), (17,2), (16,3) or (17,3), clears the stage, and these units
                // are not retired. The break leaves only the cell loop, so every unit is still
                // checked.
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    for (byte cell = 0; cell < 4; cell++) {
                        if ((game.battleUnitManager.getUnit(b).unitType == 3 || game.battleUnitManager.getUnit(b).unitType == 10)
                                && game.battleUnitManager.getUnit(b).pos.x == targetCells[6][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[6][cell * 2 + 1]) {
                            result = true;
                            // Only stage 27 changes the matching unit to type 10 and calls
                            // shopMenu.copyHeroSlots(). Type 10 passes the check too, so while the
                            // unit stays on the cell, each later call matches again and repeats
                            // both steps.
                            if (game.unitManager.getStage() == 27) {
                                game.battleUnitManager.setUnitType(b, 10);
                                game.shopMenu.copyHeroSlots();
                            }
                            break;
                        }
                    }
                }
                break;
            case 37:
                // Stage 37 uses row 3 and its four pairs: (16,2), (17,2), (18,2) and (19,2).
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    for (byte cell = 0; cell < 4; cell++) {
                        if (game.battleUnitManager.getUnit(b).pos.x == targetCells[3][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[3][cell * 2 + 1]) {
                            game.battleUnitManager.setSelectedIndex(0);
                            game.battleUnitManager.setUnitType(b, -1);
                            game.unitManager.setTileValue(game.battleUnitManager.getUnit(b).pos, game.unitManager.getTerrain(game.battleUnitManager.getUnit(b).pos));
                            break;
                        }
                    }
                }
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0 || game.battleUnitManager.getUnit(b).unitType != -1) {
                        result = false;
                    }
                }
                break;
            case 45:
                // Stage 45 uses all eight pairs of row 4: (3,3), (4,3), (30,3), (29,3), (3,29),
                // (4,29), (29,29) and (30,29).
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    for (byte cell = 0; cell < 8; cell++) {
                        if (game.battleUnitManager.getUnit(b).pos.x == targetCells[4][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[4][cell * 2 + 1]) {
                            game.battleUnitManager.setSelectedIndex(0);
                            game.battleUnitManager.setUnitType(b, -1);
                            game.unitManager.setTileValue(game.battleUnitManager.getUnit(b).pos, game.unitManager.getTerrain(game.battleUnitManager.getUnit(b).pos));
                            break;
                        }
                    }
                }
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0 || game.battleUnitManager.getUnit(b).unitType != -1) {
                        result = false;
                    }
                }
                break;
            case 46:
            case 52:
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    // 16 pairs read indexes 0 to 31, which covers all 32 entries of row 5. Like
                    // every goal stage here, the loop uses a fixed pair count and never looks for
                    // a -1 entry.
                    for (byte cell = 0; cell < 16; cell++) {
                        if (game.battleUnitManager.getUnit(b).pos.x == targetCells[5][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[5][cell * 2 + 1]) {
                            game.battleUnitManager.setSelectedIndex(0);
                            game.battleUnitManager.setUnitType(b, -1);
                            game.unitManager.setTileValue(game.battleUnitManager.getUnit(b).pos, game.unitManager.getTerrain(game.battleUnitManager.getUnit(b).pos));
                            break;
                        }
                    }
                }
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0 || game.battleUnitManager.getUnit(b).unitType != -1) {
                        result = false;
                    }
                }
                break;
            case 49:
                // Stage 49 uses row 7 and its two pairs: (31,7) and (31,8).
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    for (byte cell = 0; cell < 2; cell++) {
                        if (game.battleUnitManager.getUnit(b).pos.x == targetCells[7][cell * 2]
                                && game.battleUnitManager.getUnit(b).pos.y == targetCells[7][cell * 2 + 1]) {
                            game.battleUnitManager.setSelectedIndex(0);
                            game.battleUnitManager.setUnitType(b, -1);
                            game.unitManager.setTileValue(game.battleUnitManager.getUnit(b).pos, game.unitManager.getTerrain(game.battleUnitManager.getUnit(b).pos));
                            break;
                        }
                    }
                }
                // This second pass tests only stat 0, not the unit type. result is therefore true
                // whenever every battle unit has stat 0 above 0, whether or not any unit reached a
                // goal cell.
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = false;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Evaluates a second condition for each stage, based on turn limits, unit health, enemy counts
     * or a selected index. Stages without a case return false.
     */
    boolean canAdvance() {
        boolean result = false;
        switch (game.unitManager.getStage()) {
            case 1:
                // Inclusive limit: at stage 1, turn 15 returns true and turn 16 returns false.
                if (game.unitManager.getTurn() <= 15) {
                    result = true;
                }
                break;
            case 2:
            case 6:
            case 8:
            case 9:
            case 13:
            case 14:
            case 17:
            case 18:
            case 21:
            case 23:
            case 25:
            case 28:
            case 31:
            case 33:
            case 35:
            case 38:
            case 40:
            case 47:
            case 50:
            case 51:
            case 53:
                // Returns true only if every battle unit has stat 0 above 0. With no units, it
                // also returns true.
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = false;
                        break;
                    }
                }
                break;
            case 3:
            case 12:
            case 30:
                // For these stages the result depends only on whether battleScreen's selected
                // index for slot 1 is 0.
                if (game.battleScreen.getSelectedIndex(1) == 0) {
                    result = true;
                }
                break;
            case 4:
            case 5:
            case 10:
                if (game.unitManager.getTurn() <= 10) {
                    result = true;
                }
                break;
            case 7:
            case 15:
                if (game.pathfinder.countAlive() == 0) {
                    result = true;
                }
                break;
            case 11:
            case 41:
                // Compared with isStageCleared's range of 1 to 500 for pathfinder stat (0,0): a
                // value of 80 passes both checks, while 300 passes isStageCleared but fails this
                // one.
                if (game.pathfinder.getCurrentStat(0, 0) <= 100) {
                    result = true;
                }
                break;
            case 16:
            case 20:
            case 24:
            case 29:
            case 32:
            case 34:
            case 36:
            case 37:
            case 49:
                // Both conditions must hold. For example, a turn-9 call with one enemy still alive
                // returns false.
                if (game.unitManager.getTurn() <= 10 && game.pathfinder.countAlive() == 0) {
                    result = true;
                }
                break;
            case 19:
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    // Fails if any unit of type 1 or 2 has stat 0 at or below 0. Units of other
                    // types do not count.
                    if ((game.battleUnitManager.getUnit(b).unitType == 1 && game.battleUnitManager.getCurrentStat(b, 0) <= 0)
                            || (game.battleUnitManager.getUnit(b).unitType == 2 && game.battleUnitManager.getCurrentStat(b, 0) <= 0)) {
                        result = false;
                        break;
                    }
                }
                break;
            case 22:
                result = true;
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    if (game.battleUnitManager.getUnit(b).unitType == 9 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = false;
                        break;
                    }
                }
                break;
            case 26:
                if (game.unitManager.getTurn() <= 8) {
                    result = true;
                }
                break;
            case 27:
            case 44:
                if (game.unitManager.getTurn() <= 5) {
                    result = true;
                }
                break;
            case 39:
            case 42:
            case 43:
            case 48:
                if (game.unitManager.getTurn() <= 12) {
                    result = true;
                }
                break;
            case 45:
            case 46:
            case 52:
                if (game.pathfinder.countAlive() == 0) {
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Reports whether the current stage is lost, and prints debug lines to standard output as it
     * checks. Each case tests particular unit types for stat 0 at or below 0, a turn limit, or the
     * enemy state. The turn-30 check at the end applies to every stage.
     */
    boolean isStageLost() {
        boolean result = false;
        System.out.println(new StringBuffer().append("\u5931\u8d25\u72b6\u6001pCanvas.map.GetStage()===").append(game.unitManager.getStage()).toString());
        switch (game.unitManager.getStage()) {
            case 1:
            case 3:
            case 6:
            case 9:
            case 12:
            case 18:
            case 23:
            case 24:
            case 25:
            case 27:
            case 28:
            case 31:
            case 32:
            case 35:
            case 36:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 44:
            case 47:
            case 48:
            case 50:
            case 51:
            case 53:
                System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerCnt()==").append(game.battleUnitManager.getUnitCount()).toString());
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===1====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    // The stage is lost as soon as any unit of type 3 or 10 has stat 0 at or below
                    // 0.
                    if ((game.battleUnitManager.getUnit(b).unitType == 3 || game.battleUnitManager.getUnit(b).unitType == 10) && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                }
                break;
            case 2:
            case 7:
            case 14:
            case 16:
            case 22:
            case 29:
            case 30: {
                byte b = 0;
                while (b < game.battleUnitManager.getUnitCount()) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===2====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    // At stage 22, canAdvance tests the same type-9 condition, so before turn 30
                    // canAdvance and this result are always opposite.
                    if (game.battleUnitManager.getUnit(b).unitType == 9 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 4:
            case 19:
            case 33: {
                byte b = 0;
                while (b < game.battleUnitManager.getUnitCount()) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===3====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if (game.battleUnitManager.getUnit(b).unitType == 0 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 5:
            case 15:
            case 26:
            case 37: {
                byte b = 0;
                while (b < game.battleUnitManager.getUnitCount()) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===4====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    // Any battle unit at or below 0 loses. For stage 5, this matches the
                    // unit-health test in isStageCleared's second pass.
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 8: {
                byte b = 0;
                while (b < game.battleUnitManager.getUnitCount()) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===5====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    // && binds tighter than ||, so the test reads as (type 1 and down) or (type 2
                    // and down).
                    if (game.battleUnitManager.getUnit(b).unitType == 1 && game.battleUnitManager.getCurrentStat(b, 0) <= 0
                            || game.battleUnitManager.getUnit(b).unitType == 2 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 10: {
                byte b = 0;
                while (b < game.battleUnitManager.getUnitCount()) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===6====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if (game.battleUnitManager.getUnit(b).unitType == 11 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 11:
            case 41:
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)====7===").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if ((game.battleUnitManager.getUnit(b).unitType == 3 || game.battleUnitManager.getUnit(b).unitType == 10) && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                }
                // Pathfinder stat (0,0) is checked only if no type 3 or 10 unit is down. Combined
                // with the other checks for stages 11 and 41: a value of 0 or less loses, 1 to 100
                // is cleared and passes canAdvance, 101 to 500 is cleared only, and above 500
                // neither.
                if (!result) {
                    System.out.println(new StringBuffer().append("pCanvas.g_enemy.GetEnemyStatus(0, 0)===8====").append(game.pathfinder.getCurrentStat(0, 0)).toString());
                    if (game.pathfinder.getCurrentStat(0, 0) <= 0) {
                        result = true;
                    }
                }
                break;
            case 13:
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===9====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if (game.battleUnitManager.getUnit(b).unitType == 6 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                }
                // The turn limit is checked after the loop and regardless of its result, so turn
                // 15 loses even when every type 6 unit is alive.
                if (game.unitManager.getTurn() >= 15) {
                    result = true;
                }
                break;
            case 17: {
                byte b = 0;
                while (b < game.battleUnitManager.getUnitCount()) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)===10====").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if (game.battleUnitManager.getUnit(b).unitType == 5 && game.battleUnitManager.getCurrentStat(b, 0) <= 0
                            || game.battleUnitManager.getUnit(b).unitType == 8 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 20: {
                result = false;
                byte b = 0;
                // Stage 20 scans pathfinder units, not battle units, and prints nothing. Entries
                // of type -1 are skipped; any other entry whose tile id from getTileIdAt is 629
                // loses the stage.
                while (b < game.pathfinder.getUnitCount()) {
                    if (game.pathfinder.getUnit(b).unitType != -1
                            && game.unitManager.getTileIdAt(game.pathfinder.getUnit(b).pos.x, game.pathfinder.getUnit(b).pos.y) == 629) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 21:
            case 34: {
                byte b = 0;
                while (b < game.battleUnitManager.getUnitCount()) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)=======").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if (game.battleUnitManager.getUnit(b).unitType == 7 && game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                    b++;
                }
                break;
            }
            case 45:
            case 46:
            case 52:
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)=======").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                }
                // Turn 10 or later loses here whatever the units' health.
                if (game.unitManager.getTurn() >= 10) {
                    result = true;
                }
                break;
            case 49:
                for (byte b = 0; b < game.battleUnitManager.getUnitCount(); b++) {
                    System.out.println(new StringBuffer().append("pCanvas.g_player.GetPlayerStatus(i, 0)=======").append(game.battleUnitManager.getCurrentStat(b, 0)).toString());
                    if (game.battleUnitManager.getCurrentStat(b, 0) <= 0) {
                        result = true;
                        break;
                    }
                }
                if (game.unitManager.getTurn() >= 15) {
                    result = true;
                }
                break;
            default:
                break;
        }
        // Runs after the switch for every stage, including stages without a case. For example,
        // stage 0 at turn 30 returns true.
        if (game.unitManager.getTurn() >= 30) {
            result = true;
        }
        return result;
    }

    /**
     * Input for the ending screen. Each key acts only when step is 14, that is, after the opening
     * has finished and before closing has lowered step.
     */
    void handleKey(int key) {
        switch (key) {
            // 53 is MIDP Canvas.KEY_NUM5. Confirming sets closing once; later presses are ignored
            // because closing is already true.
            case -5:
            case 53:
                if (step == 14 && !closing) {
                    closing = true;
                }
                break;
            // 54 and 52 are MIDP Canvas.KEY_NUM6 and KEY_NUM4. With only two options, both keys
            // simply flip the choice. A flip made after confirm but before the next drawEnding
            // call, while step is still 14, still decides the state chosen at step 11.
            case -4:
            case 54:
                if (step == 14) {
                    optionToggled = !optionToggled;
                }
                break;
            case -3:
            case 52:
                if (step == 14) {
                    optionToggled = !optionToggled;
                }
                break;
        }
    }
}
