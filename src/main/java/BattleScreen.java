/*
 * Runs the numbered popup layer of a turn-based battle game: the state field picks what applyState
 * loads, what render draws, what handleKey does with a key code and what revertState releases.
 * changeState ties these together by pausing the controller, releasing the old state's resources,
 * choosing a starting selection, recording lastState and then loading for the new state, so the
 * load step sees the updated state field. Most branches also read the controller's own current and
 * previous state, so one popup state, such as the battle preview or the weapon list, acts as a
 * player attack or an enemy attack depending on where the controller came from. computePreview
 * fills the shared selectedIndices, attackIndices, hitRates and roll flags that drawBattleScreen
 * shows and the getters expose. computeResult scores a finished stage into the fields that
 * drawResultScreen displays, then credits funds.
 */
import javax.microedition.lcdui.Image;

public class BattleScreen {
	/**
	 * Current popup state. applyState, revertState, render and handleKey each switch on it. render
	 * has no case for 0, 14 or 17, so those states draw nothing here.
	 */
	int state;
	/**
	 * The state that was active before the latest changeState. The shop state 7 returns to it on
	 * the back or confirm key, so it must still name the state that opened the shop.
	 */
	int lastState;
	
	/**
	 * Seven images for the sortie prompt in state 1. Slots 0 to 5 come from the numbered
	 * ending_text images and slot 6 from select1. For the left button, 0 is normal, 4 highlighted
	 * and 2 unselected; for the right button, 1 is normal, 5 highlighted and 3 unselected.
	 */
	Image[] selectIcons = new Image[7];
	/**
	 * Frame counter shared by the sortie prompt and the mission briefing. In state 1 it runs 0 to
	 * 4 while the band opens, flips between 0 and 1 while idle, and runs 0 to 10 while closing.
	 * loadMissionImages zeroes it for state 2.
	 */
	int frameCounter;
	/**
	 * In state 1, true once the player has confirmed and the closing animation runs. In state 9,
	 * true while the clear popup retracts and false while it expands. Both states set it to false
	 * when loaded.
	 */
	boolean animating;
	/**
	 * Sheet for the current popup: the mission sheet in state 2, whose header regions are cut from
	 * it, and the mission-clear image in state 9. Both revert paths null it.
	 */
	Image popupImage;
	/**
	 * Step of the mission-clear animation, from 0 to 10. Steps 0 to 2 grow the band, step 3 shows
	 * the image off centre, and steps 4 onward show it centred.
	 */
	int animStep;
	
	/**
	 * Field-menu images: slot 0 is the top bar, slots 1 to 5 are the fieldmenu 00 to 04 images,
	 * and slot 6 is the label strip. The strip's top 12 rows hold normal labels and the next 12
	 * rows hold highlighted ones.
	 */
	Image[] fieldMenuImages = new Image[7];
	/**
	 * Slide offset for the selected field-menu row, from 0 to 4. Each step moves the row 4 px
	 * right, so it settles 16 px out. Navigation keys reset it to 0 so the slide replays.
	 */
	int menuAnim;
	
	/**
	 * Twelve images for the battle preview (state 5) and the weapon list (state 6). Both states
	 * load and release the same set.
	 */
	Image[] battleImages = new Image[12];
	/**
	 * Animation phase of the preview, cycling 0, 1, 2 once per drawBattleScreen call. It moves the
	 * marker 6 px per step and sets the tint on the highlighted button.
	 */
	int attackFrame;

	/**
	 * Set true when the player picks the melee row 0 of the weapon list, and false when a weapon
	 * row is picked.
	 */
	boolean melee;
	/**
	 * Unit indexes for a preview. Slot 0 always indexes battleUnitManager and slot 1 always
	 * indexes pathfinder, whichever side attacks. computePreview fills them, and both preview
	 * screens read them.
	 */
	int[] selectedIndices = new int[2]; 
	/**
	 * Hit chances in percent. Slot 0 is for the battleUnitManager unit and slot 1 for the
	 * pathfinder unit. computePreview ends by clamping both to 0..100.
	 */
	int[] hitRates = new int[2];
	/**
	 * Chosen weapon row per side, or -1 for none. Slot 0 is for the battleUnitManager unit (rows 0
	 * to 3). Slot 1 is for the pathfinder unit, which computePreview only picks from rows 0 and 1.
	 */
	int[] attackIndices = new int[2];
	
	Image[] phaseImages = new Image[2];
	/**
	 * Counts drawPhaseTransition frames from 0. loadPhaseImages resets it, and the transition
	 * hands over once it passes 9.
	 */
	int phaseTimer;
	
	/**
	 * Set when the side that is not attacking will not reply with a weapon. It defends when its
	 * stat 0 is above a quarter of its base value and evades otherwise, or when the player picks
	 * defend or evade in the preview. Evading takes 15% off the opposing hit chance.
	 */
	boolean defending;
	boolean evading;
	/**
	 * Result of the miss roll in computePreview. setMissed lets other code overwrite it.
	 */
	boolean missed;
	/**
	 * Result of the critical roll in computePreview, which other code may overwrite through
	 * setCritical.
	 */
	boolean critical;
	/**
	 * Rolled only when the enemy attacks. When set, the miss roll uses hitRates[0] instead of
	 * hitRates[1], and the animator side becomes 0 instead of 2.
	 */
	boolean counter;
	
	/**
	 * Image drawn by drawOk. It is loaded for states 2 and 12 to 15 and by the save dialog, and
	 * released by their revert steps.
	 */
	Image okImage;
	/**
	 * Result sheet used by drawFrame, the mission briefing and the result screen.
	 * loadMissionImages and computeResult load it, and leaving states 2 or 16 nulls it.
	 */
	Image resultImage;
	
	/**
	 * True when the side mission counts as done. drawMissionClear sets it from
	 * endingScreen.canAdvance before entering the result state, and computeResult and
	 * drawResultScreen read it.
	 */
	boolean sideMissionDone;
	
	String text;
	/**
	 * Text loaded from controller.lastZone when the weapon list opens. Each weapon row passes it
	 * to drawText together with its row index.
	 */
	String attackName;
	
	/**
	 * Rank on the result screen, from 0 to 4. It selects one 81 px wide column of resultImage.
	 */
	int resultLevel;
	/**
	 * Number of battleUnitManager units whose stat 0 is at or below zero when the result is
	 * computed.
	 */
	int lostCount;
	/**
	 * lossPoints, turnScore, missionBonus and totalReward hold the result-screen figures that
	 * computeResult derives.
	 */
	int lossPoints;
	int turnScore;
	int missionBonus;
	int totalReward;
	
	boolean pendingFlag;
	int pendingCount;
	
	GameCanvas controller;
    /**
     * Cursor of the current popup. Its range depends on the state: -1 to 1 in state 1, 0 to 3 in
     * states 3 and 5, 0 to 4 or 0 to 6 in state 4, 0 to 4 in state 6, and 0 or 1 in the two-choice
     * dialogs. changeState resets it, so callers that want another entry set it afterwards.
     */
    int selection;

	public BattleScreen(GameCanvas controller) {
		// blinkTimer is declared further down the class. It drives the blinking highlight of the
		// weapon list.
		blinkTimer = 0;
		this.controller = controller;
	}
	
	int getState() {
		return state;
	}
	
	/**
	 * Unlike changeState, this runs neither revertState nor applyState, and it leaves lastState
	 * and selection untouched.
	 */
	int resetState() {
		state = 0;
		return state;
	}
	
	void changeState(int newState) {
		// The controller is switched inactive for the whole swap and back on at the end.
		// revertState must run first because it switches on the old state, and applyState must run
		// last because it switches on the new one.
		controller.setActive(false);
		revertState();

		// A unit that has already moved opens the command menu at entry 1. The navigation keys
		// keep a moved unit's cursor in 1..3, and entry 0 starts movement.
		if (newState == 3 && controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).moved) {
			selection = 1;
		} else {
			selection = 0;
		}
		
		// Stored before state changes so that the shop can return to the screen that opened it.
		lastState = state;
		state = newState;
		applyState();
		
		controller.setActive(true);
	}
	
	void loadSelection() {
		// Copies the unit manager's selected unit into slot 0 only; slot 1 keeps its previous
		// value.
		selectedIndices[0] = controller.battleUnitManager.getSelectedIndex();
	}
	
	void setSelection(int i) {
		selection = i;
	}
	
	int getSelection() {
		return selection;
	}
	
	int getAttackIndex(int index) {
		return attackIndices[index];
	}
	
	void setAttackIndex(int index, int value) {
		// Slot 1 accepts only 0 or 1, and anything else, including -1, is stored as 0. So only
		// storing -1 in slot 0 reaches the reset below, which clears both defend and evade.
		// Example: setAttackIndex(0, -1) stores -1 and clears both flags, while setAttackIndex(1,
		// 3) stores 0.
		if (index == 1 && (value < 0 || value > 1)) {
			value = 0;
		}
		
		attackIndices[index] = value;
		if (value == -1) {
			defending = false;
			evading = false;
		}
	}
	
	int getSelectedIndex(int index) {
		return selectedIndices[index];
	}
	
	void setSelectedIndex(int index, int value) {
		selectedIndices[index] = value;
	}
	
	boolean isMelee() {
		return melee;
	}
	
	boolean isDefending() {
		return defending;
	}
	
	boolean isEvading() {
		return evading;
	}
	
	boolean isMissed() {
		return missed;
	}
	
	void setMissed(boolean value) {
		missed = value;
	}
	
	boolean isCritical() {
		return critical;
	}
	
	void setCritical(boolean value) {
		critical = value;
	}
	
	boolean isCounter() {
		return counter;
	}
	
	int getHitRate(int index) {
		return hitRates[index];
	}
	
	void applyState() {
		// Loads what the new state draws with. changeState calls it after state is updated, so
		// cases can read state, as loadFieldMenuImages does.
		switch (state) {
		case 1:
			loadSortieImages();
			break;
		case 2:
			loadMissionImages();
			break;
		case 3:
		// States 3 and 4 share one image set. loadFieldMenuImages then picks the label strip by
		// state.
		case 4:
			loadFieldMenuImages();
			break;
		case 5:
			// Each entry into the preview recomputes the hit chances and rerolls missed, critical
			// and counter before the unit images and window are loaded.
			computePreview();
			controller.animator.loadUnitImagesFromSelection();
			loadBattleImages();
			break;
		case 6:
			// The text key depends on the controller. After its state 6, or while it is in state
			// 16, the selected unit's type is used. After its state 7, the type of the unit at
			// pathfinder's target index, looked up in battleUnitManager, is used. In any other
			// case lastZone keeps its earlier value.
			if (controller.getPreviousState() == 6 || controller.getState() == 16) {
				controller.lastZone = "attname" + controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).unitType;
			} else if (controller.getPreviousState() == 7) {
				controller.lastZone = "attname" + controller.battleUnitManager.getUnit(controller.pathfinder.getTargetIndex()).unitType;
			}
			
			attackName = controller.hudPanel.loadText(controller.lastZone);
			loadBattleImages();
			break;
		case 7:
			controller.shopMenu.openShop();
			break;
		case 8:
			loadPhaseImages();
			break;
		case 9:
			// The clear popup starts expanding from step 0 with animating false.
			popupImage = ByteUtil.loadImage("popup/mission/clear");
			animStep = 0;
			animating = false;
			break;
		case 10:
			controller.menuScreen.resetAll();
			controller.menuScreen.loadOptionImages();
			break;
		case 11:
			controller.menuScreen.resetAll();
			controller.menuScreen.loadHelpImages();
			// Help text goes into controller.currentText from the fixed key "test".
			controller.lastZone = "test";
			controller.currentText = controller.hudPanel.loadText(controller.lastZone);
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			// States 12 to 15 only need the ok image.
			reloadOkImage();
			break;
		case 16:
			computeResult();
			break;
        case 17:
        case 18:
            // The revive dialogs restart at step 0, the only step drawReviveDialog draws.
            controller.cursorController.step = 0;
        	break;
		}
	}
	
	void revertState() {
		// Frees what applyState loaded for the state that is still current, so it must run before
		// state changes. States 0 and 17 to 20 have no case and release nothing.
		switch (state) {
		case 1:
			releaseSortieImages();
			break;
		case 2:
			releaseMissionImages();
			break;
		case 3:
		case 4:
			releaseFieldMenuImages();
			break;
		case 5:
			// States 5 and 6 both release the animator and the shared battle image set.
			controller.animator.release();
			releaseBattleImages();
			break;
		case 6:
			controller.animator.release();
			releaseBattleImages();
			break;
		case 7:
			controller.shopMenu.onHide();
			break;
		case 8:
			releasePhaseImages();
			break;
		case 9:
			popupImage = null;
			break;
		case 10:
			controller.menuScreen.clearOptionImages();
			break;
		case 11:
			controller.menuScreen.clearHelpImages();
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			clearOkImage();
			break;
		case 16:
			resultImage = null;
			break;
		}
	}
	
	void render() {
		System.out.println("左软键菜单m_ePopupState===" + state);
		// States 0, 14 and 17 have no case and draw nothing here.
		switch (state) {
		case 1:
			drawSelectMenu();
			break;
		case 2:
			drawMissionBriefing();
			break;
		case 3:
		case 4:
			drawFieldMenu();
			break;
		case 5:
			drawBattleScreen();
			break;
		case 6:
			drawWeaponList();
			break;
		case 7:
			controller.shopMenu.paint();
			break;
		case 8:
			drawPhaseTransition();
			break;
		case 9:
			drawMissionClear();
			break;
		case 10:
			controller.menuScreen.drawOptionsScreen();
			break;
		case 11:
			controller.menuScreen.drawHelpPages();
			break;
		case 12:
			drawSaveComplete();
			break;
		case 13:
			drawReturnToMenuDialog();
			break;
		case 15:
			drawEndTurnDialog();
			break;
		case 16:
			drawResultScreen();
			break;
		case 18:
			drawReviveDialog();
			break;
		case 19:
			drawStartLevelDialog();
			break;
		case 20:
			drawSaveGameDialog();
			break;
		}
	}
	
	void loadSortieImages() {
		// The numbered file names are built in controller.lastZone, which is overwritten as a side
		// effect.
		for (int i = 0; i < 6; i++) {
			controller.lastZone = "popup/ending_text_" + i;
			selectIcons[i] = ByteUtil.loadImage(controller.lastZone);
		}
		
		selectIcons[6] = ByteUtil.loadImage("InterFace/select1");
		frameCounter = 0;
		// -1 marks the opening animation. The confirm key is ignored until drawSelectMenu turns it
		// into 0.
		selection = -1;
		animating = false;
	}
	
	void releaseSortieImages() {
		for (int i = 0; i < 7; i++) {
			selectIcons[i] = null;
		}
	}
	
	void drawSelectMenu() {
		// Draws the sortie prompt in three phases driven by frameCounter and animating. When the
		// closing phase ends, it commits or cancels the sortie.
		if (!animating) {
			// Opening: the band grows 4 px per frame around the view centre. Frames 0 to 4 give
			// heights 0, 4, 8, 12 and 16, with the top moving up 2 px per frame. After frame 4 the
			// cursor becomes 0 and the idle phase begins.
			if (selection == -1 && frameCounter < 5) {
				ByteUtil.fillRect(0, controller.getViewCenter().y - ((frameCounter * 2)), 
						controller.getPlayArea().x, (frameCounter * 4), 50, 182, 146, 255);
				frameCounter++;
				if (frameCounter >= 5) {
					selection = 0;
				}
			} else {
				// Idle: a fixed band with borders at centre ±13, the prompt and two buttons 30 px
				// apart. The selected button alternates between its normal and highlighted image
				// because frameCounter flips at the end of this branch. The other button shows its
				// unselected image.
				ByteUtil.drawLine(0, controller.getViewCenter().y - 13, controller.getPlayArea().x, controller.getViewCenter().y - 13, 50);
				ByteUtil.fillRect(0, controller.getViewCenter().y - 11, controller.getPlayArea().x, 22, 50, 182, 146, 255);
				ByteUtil.drawLine(0, controller.getViewCenter().y + 13, controller.getPlayArea().x, controller.getViewCenter().y + 13, 50);
				controller.hudPanel.drawText(controller.getViewCenter().x - 88, controller.getViewCenter().y + 8, "要出征吗?", 0, 255, 255, 255, true, 0, 0, 0);
				
				if (selection == 0) {
					if (frameCounter == 0) {
						ByteUtil.drawImage(controller.getViewCenter().x + 42, controller.getViewCenter().y, selectIcons[0], 100, 1, 3);
					} else {
						ByteUtil.drawImage(controller.getViewCenter().x + 42, controller.getViewCenter().y, selectIcons[4], 100, 1, 3);
					}
					ByteUtil.drawImage(controller.getViewCenter().x + 72, controller.getViewCenter().y, selectIcons[3], 100, 1, 3);
				} else {
					if (frameCounter == 0) {
						ByteUtil.drawImage(controller.getViewCenter().x + 72, controller.getViewCenter().y, selectIcons[1], 100, 1, 3);
					} else {
						ByteUtil.drawImage(controller.getViewCenter().x + 72, controller.getViewCenter().y, selectIcons[5], 100, 1, 3);
					}
					ByteUtil.drawImage(controller.getViewCenter().x + 42, controller.getViewCenter().y, selectIcons[2], 100, 1, 3);
				}
				
				// Coming from the opening phase, frameCounter is 5, so this first sets it to 0 and
				// then flips it between 0 and 1.
				frameCounter = frameCounter < 1 ? frameCounter + 1 : 0;
			}
		} else {
			// Closing frames 0 to 5 keep the band up and blink the chosen button on even frames.
			// Frames 6 to 9 shrink it with height 16 - (f - 5) * 4, giving 12, 8, 4 and 0, while
			// the top moves down 2 px per frame.
			if (frameCounter <= 5) {
				ByteUtil.drawLine(0, controller.getViewCenter().y - 13, controller.getPlayArea().x, controller.getViewCenter().y - 10, 50);
				ByteUtil.fillRect(0, controller.getViewCenter().y - 11, controller.getPlayArea().x, 22, 50, 182, 146, 255);
				ByteUtil.drawLine(0, controller.getViewCenter().y + 13, controller.getPlayArea().x, controller.getViewCenter().y + 9, 50);
				controller.hudPanel.drawText(controller.getViewCenter().x - 88, controller.getViewCenter().y + 9, "要出征吗?", 0, 255, 255, 255, true, 0, 0, 0);
				ByteUtil.drawImage(controller.getViewCenter().x + 42, controller.getViewCenter().y, selectIcons[0], 100, 1, 3);
				ByteUtil.drawImage(controller.getViewCenter().x + 72, controller.getViewCenter().y, selectIcons[1], 100, 1, 3);
				
				if (selection == 0) {
					ByteUtil.drawImage(controller.getViewCenter().x + 72, controller.getViewCenter().y, selectIcons[3], 100, 1, 3);
				} else {
					ByteUtil.drawImage(controller.getViewCenter().x + 42, controller.getViewCenter().y, selectIcons[2], 100, 1, 3);
				}
				
				if (selection == 0 && frameCounter % 2 == 0) {
					ByteUtil.drawImage(controller.getViewCenter().x + 42, controller.getViewCenter().y, selectIcons[4], 100, 1, 3);
				} else if (selection == 1 && frameCounter % 2 == 0) {
					ByteUtil.drawImage(controller.getViewCenter().x + 72, controller.getViewCenter().y, selectIcons[5], 100, 1, 3);
				}
			} else {
				ByteUtil.fillRect(0, 
						(controller.getViewCenter().y - 8) + ((frameCounter - 5) * 2), 
						controller.getPlayArea().x, 
						16 - ((frameCounter - 5) * 4), 50, 182, 146, 255);
			}
			
			frameCounter++;
			// The tenth closing frame acts on the choice.
			if (frameCounter >= 10) {
				// Yes: every pathfinder unit whose type is below 12 moves into battleUnitManager
				// at the same position, and the controller switches to state 5. No: each placed
				// unit's tile is restored from its terrain and its type is set to -1, and the
				// controller returns to field state 4 with battle menu phase 1.
				if (selection == 0) {
					releaseOkImage();
					controller.battleMenu.prepare();
					controller.battleMenu.start();
					
					// count is read once and decreased along with the list, so the loop stops at
					// the shrunken end.
					int count = controller.pathfinder.getUnitCount();
					for (int i = 0; i < count; i++) {
						if (controller.pathfinder.getUnit(i).unitType < 12) {
							controller.battleUnitManager.addUnit(controller.pathfinder.getUnit(i).unitType);
							// The new unit is the last one, at index getUnitCount() - 1. Its
							// position must be copied before removeUnit drops entry i.
							controller.battleUnitManager.setPosition(controller.battleUnitManager.getUnitCount() - 1, controller.pathfinder.getUnit(i).pos);
							controller.pathfinder.removeUnit(i);
							// The entries behind it moved down one, so the same index is read again.
							i--;
							count--;
						}
					}
					
					controller.battleView.setDirty(1);
					controller.changeState(5);
				} else {
					for (int i = 0; i < controller.battleUnitManager.getUnitCount(); i++) {
						controller.unitManager.setTileValue(controller.battleUnitManager.getUnit(i).pos, 
								controller.unitManager.getTerrain(controller.battleUnitManager.getUnit(i).pos));
						controller.battleUnitManager.setUnitType(i, -1);
					}
					
					controller.battleUnitManager.setSelectedIndex(0);
					controller.battleView.setDirty(1);
					controller.changeState(4);
					controller.battleMenu.setPhase(1);
				}
			}
		}
	}
	
	void loadMissionImages() {
		// resultImage is loaded here too because drawFrame cuts its corners from it.
		popupImage = ByteUtil.loadImage("popup/mission/mission");
		resultImage = ByteUtil.loadImage("popup/result");
		okImage = ByteUtil.loadImage("opening/ok");
		frameCounter = 0;
	}
	
	void releaseMissionImages() {
		popupImage = null;
		resultImage = null;
		okImage = null;
	}
	
	/**
	 * Draws a bordered panel whose top edge is at y-62. extraHeight is the extra height, split
	 * evenly above and below through halfExtra.
	 */
	void drawFrame(int x, int y) {
		// With extraHeight 4, the body fill starts at y-61 and is 46 px tall. The lower border
		// lines sit at y-15 and y-14, and the side strips are 19 px tall starting at y-47.
		int extraHeight = 4;
		int halfExtra = extraHeight / 2;
		ByteUtil.drawRegion(x - 70, y - 60 - halfExtra, 12, 15, resultImage, 410, 2, 100, 1, 0);
		ByteUtil.drawRegion(x - 70, y - 30 + halfExtra, 12, 15, resultImage, 410, 17, 100, 1, 0);
		ByteUtil.drawRegion(x + 70, y - 60 - halfExtra, 12, 15, resultImage, 410, 2, 100, -1, 24);
		ByteUtil.drawRegion(x + 70, y - 30 + halfExtra, 12, 15, resultImage, 410, 17, 100, -1, 24);
		ByteUtil.setColor(107, 95, 97);
		ByteUtil.drawLine(x - 58, y - 60 - halfExtra, x + 57, y - 60 - halfExtra, 100);
		ByteUtil.setColor(87, 82, 98);
		ByteUtil.drawLine(x - 58, y - 17 + halfExtra, x + 57, y - 17 + halfExtra, 100);
		ByteUtil.setColor(35, 42, 59);
		ByteUtil.drawLine(x - 58, y - 16 + halfExtra, x + 57, y - 16 + halfExtra, 100);
		ByteUtil.fillRect(x - 58, y - 59 - halfExtra, 116, 42 + extraHeight, 100, 22, 17, 33);
		ByteUtil.fillRect(x - 70, y - 45 - halfExtra, 2, 15 + extraHeight, 100, 74, 60, 74);
		ByteUtil.fillRect(x + 68, y - 45 - halfExtra, 2, 15 + extraHeight, 100, 74, 60, 74);
		ByteUtil.fillRect(x - 68, y - 45 - halfExtra, 10, 15 + extraHeight, 100, 22, 17, 33);
		ByteUtil.fillRect(x + 58, y - 45 - halfExtra, 10, 15 + extraHeight, 100, 22, 17, 33);
	}
	
	/**
	 * Draws the stage briefing: a panel, the stage label, three framed text boxes and three stage
	 * messages. The whole drawing is shifted up 35 px and shifted back at the end, so both
	 * translate calls must stay paired.
	 */
	void drawMissionBriefing()
    {
        int textWidth = 140;
        ByteUtil.graphics.translate(0, -35);
        controller.shopMenu.drawPanel(1, controller.getViewCenter().x - 88, controller.getViewCenter().y - 90, 214, 0);
        // The stage number is mapped for display. Stages below 4 show as is, stages 7 to 13 show
        // stage - 1, and stages above 18 show stage - 3. Stages 4, 14, 16 and 18 show 4, 13, 14
        // and 15 followed by a symbol and 1. Stages 5, 6, 15 and 17 show 4, 5, 13 and 14 followed
        // by the symbol and 2. Example: stage 16 draws 14, the symbol, then 1.
        if(controller.unitManager.getStage() < 4)
            controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 38, (controller.getViewCenter().y - 90) + 11, controller.unitManager.getStage(), false, 1);
        else
        if(7 <= controller.unitManager.getStage() && controller.unitManager.getStage() <= 9)
            controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 38, (controller.getViewCenter().y - 90) + 11, controller.unitManager.getStage() - 1, false, 1);
        else
        if(10 <= controller.unitManager.getStage() && controller.unitManager.getStage() <= 13)
            controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 33, (controller.getViewCenter().y - 90) + 11, controller.unitManager.getStage() - 1, false, 2);
        else
        if(controller.unitManager.getStage() == 4 || controller.unitManager.getStage() == 14 || controller.unitManager.getStage() == 16 || controller.unitManager.getStage() == 18)
        {
            if(controller.unitManager.getStage() == 4)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 27, (controller.getViewCenter().y - 90) + 11, 4, false, 1);
            else
            if(controller.unitManager.getStage() == 14)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 20, (controller.getViewCenter().y - 90) + 11, 13, false, 2);
            else
            if(controller.unitManager.getStage() == 16)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 20, (controller.getViewCenter().y - 90) + 11, 14, false, 2);
            else
            if(controller.unitManager.getStage() == 18)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 20, (controller.getViewCenter().y - 90) + 11, 15, false, 2);
            controller.menuRenderer.drawSymbol(2, (controller.getViewCenter().x - 88) + 35, (controller.getViewCenter().y - 90) + 11);
            controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 41, (controller.getViewCenter().y - 90) + 11, 1, false, 1);
        } else
        if(controller.unitManager.getStage() == 5 || controller.unitManager.getStage() == 6 || controller.unitManager.getStage() == 15 || controller.unitManager.getStage() == 17)
        {
            if(controller.unitManager.getStage() == 5)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 27, (controller.getViewCenter().y - 90) + 11, 4, false, 1);
            else
            if(controller.unitManager.getStage() == 6)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 27, (controller.getViewCenter().y - 90) + 11, 5, false, 1);
            else
            if(controller.unitManager.getStage() == 15)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 20, (controller.getViewCenter().y - 90) + 11, 13, false, 2);
            else
            if(controller.unitManager.getStage() == 17)
                controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 20, (controller.getViewCenter().y - 90) + 11, 14, false, 2);
            controller.menuRenderer.drawSymbol(2, (controller.getViewCenter().x - 88) + 35, (controller.getViewCenter().y - 90) + 11);
            controller.menuRenderer.drawNumber(3, (controller.getViewCenter().x - 88) + 41, (controller.getViewCenter().y - 90) + 11, 2, false, 1);
        } else
        if(controller.unitManager.getStage() > 18)
            controller.menuRenderer.drawNumber(0, (controller.getViewCenter().x - 88) + 33, (controller.getViewCenter().y - 90) + 11, controller.unitManager.getStage() - 3, false, 2);
        ByteUtil.drawRegion(controller.getViewCenter().x, (controller.getViewCenter().y - 90) + 10, 49, 13, popupImage, 98, 0, 100, 1, 17);
        // Three frames are stacked at 8, 71 and 135 px below the centre. Each gets a header cut
        // from popupImage at columns 0, 25 and 50.
        drawFrame(controller.getViewCenter().x, controller.getViewCenter().y + 8);
        drawFrame(controller.getViewCenter().x, controller.getViewCenter().y + 66 + 5);
        drawFrame(controller.getViewCenter().x, controller.getViewCenter().y + 132 + 3);
        ByteUtil.drawRegion(controller.getViewCenter().x - 60, controller.getViewCenter().y - 67, 25, 13, popupImage, 0, 0, 100, 1, 0);
        ByteUtil.drawRegion(controller.getViewCenter().x - 60, controller.getViewCenter().y - 3, 25, 13, popupImage, 25, 0, 100, 1, 0);
        ByteUtil.drawRegion(controller.getViewCenter().x - 60, controller.getViewCenter().y + 61, 48, 13, popupImage, 50, 0, 100, 1, 0);
        // Each stage owns three consecutive messages starting at (stage - 1) * 3. They are drawn
        // into the boxes in the order +0, +2, +1, so stage 2 uses messages 3, 5 and 4. The stage
        // must be at least 1, or the index becomes negative.
        controller.hudPanel.drawText(controller.getViewCenter().x - 65, controller.getViewCenter().y - 40 + 9, MessageTable.messages[(controller.unitManager.getStage() - 1) * 3], 20, textWidth, 0, 1, 0, 255, 255, 255, false, 0, 0, 0, 1);
        controller.hudPanel.drawText(controller.getViewCenter().x - 65, controller.getViewCenter().y + 20 + 11, MessageTable.messages[(controller.unitManager.getStage() - 1) * 3 + 2], 20, textWidth, 0, 1, 0, 255, 255, 255, false, 0, 0, 0, 1);
        controller.hudPanel.drawText(controller.getViewCenter().x - 65, controller.getViewCenter().y + 80 + 14, MessageTable.messages[(controller.unitManager.getStage() - 1) * 3 + 1], 20, textWidth, 0, 1, 0, 255, 255, 255, false, 0, 0, 0, 1);
        ByteUtil.graphics.translate(0, 35);
    }
	
	void loadFieldMenuImages() {
		// Loads the top bar, five fieldmenu images into slots 1 to 5, and a label strip chosen by
		// state: text_00 for the unit command menu (state 3) and text_01 for the field menu (state
		// 4). shopMenu.onShow here is paired with onHide in releaseFieldMenuImages.
		fieldMenuImages[0] = ByteUtil.loadImage("menu/fieldmenu/top");
		for (int i = 0; i < 5; i++) {
			if (i > 10) {
				controller.lastZone = "menu/fieldmenu/" + i;
			} else {
				controller.lastZone = "menu/fieldmenu/0" + i;
			}
			
			fieldMenuImages[i + 1] = ByteUtil.loadImage(controller.lastZone);
		}
		
		if (state == 3) {
			fieldMenuImages[6] = ByteUtil.loadImage("menu/fieldmenu/text_00");
		} else {
			fieldMenuImages[6] = ByteUtil.loadImage("menu/fieldmenu/text_01");
		}
		
		controller.shopMenu.onShow();
		// Zeroed so the selected row slides in on the first draw.
		menuAnim = 0;
	}
	
	void releaseFieldMenuImages() {
		for (int i = 0; i < 7; i++) {
			fieldMenuImages[i] = null;
		}
		
		controller.shopMenu.onHide();
	}
	
	void drawFieldMenu() {
		// Draws one of three menus: four unit commands in state 3, the five-entry field menu when
		// the controller came from state 12, or the seven-entry field menu otherwise. Rows are 16
		// px apart starting at y 6. The selected row is shifted by menuAnim * 4, and its label is
		// drawn again from the highlighted half of the strip.
		int[] width = new int[7];
		int[] posX = new int[7];
		
		ByteUtil.drawImage(0, 0, fieldMenuImages[0], 40, 1, 0);
		if (state == 3) {
			// In state 3 every label is 31 px wide and sits at strip column i * 31.
			for (int i = 0; i < 4; i++) {
				if (i == selection) {
					ByteUtil.drawImage(-16 + menuAnim * 4, 6 + i * 16, fieldMenuImages[1], 50, 1, 0);
					ByteUtil.drawImage(52 + menuAnim * 4, 6 + i * 16, fieldMenuImages[2], 50, 1, 0);
					ByteUtil.drawRegion(6 + menuAnim * 4, 8 + i * 16, 31, 12, fieldMenuImages[6], i * 31, 0, 100, 1, 0);
				} else {
					ByteUtil.drawImage(-16, 6 + i * 16, fieldMenuImages[1], 50, 1, 0);
					ByteUtil.drawImage(52, 6 + i * 16, fieldMenuImages[2], 50, 1, 0);
					ByteUtil.drawRegion(6, 8 + i * 16, 31, 12, fieldMenuImages[6], i * 31, 0, 100, 1, 0);
				}
			}
			// Overdraws the selected label with the highlighted rows of the strip, starting at
			// source y 12.
			ByteUtil.drawRegion(6 + menuAnim * 4, 8 + selection * 16, 31, 12, fieldMenuImages[6], selection * 31, 12, 100, 1, 0);
		} else if (controller.getPreviousState() == 12) {
			// The five-entry list reuses the seven-entry strip without entries 0 and 3. Its widths
			// and offsets match full entries 1, 2, 4, 5 and 6, so handleKey maps both lists to the
			// same actions under different numbers.
			width = new int[]{31, 32, 31, 33, 44};
			posX = new int[]{33, 64, 127, 158, 191};
			
			for (int i = 0; i < 5; i++) {
				if (i == selection) {
					ByteUtil.drawImage(-16 + menuAnim * 4, 6 + i * 16, fieldMenuImages[1], 50, 1, 0);
					ByteUtil.drawImage(52 + menuAnim * 4, 6 + i * 16, fieldMenuImages[2], 50, 1, 0);
					ByteUtil.drawRegion(6 + menuAnim * 4, 8 + i * 16, width[i], 12, fieldMenuImages[6], posX[i], 0, 100, 1, 0);
				} else {
					ByteUtil.drawImage(-16, 6 + i * 16, fieldMenuImages[1], 50, 1, 0);
					ByteUtil.drawImage(52, 6 + i * 16, fieldMenuImages[2], 50, 1, 0);
					ByteUtil.drawRegion(6, 8 + i * 16, width[i], 12, fieldMenuImages[6], posX[i], 0, 100, 1, 0);
				}
			}
			ByteUtil.drawRegion(6 + menuAnim * 4, 8 + selection * 16, width[selection], 12, fieldMenuImages[6], posX[selection], 12, 100, 1, 0);
		} else {
			// Example: selection 2 draws the 32 px region at strip x 64.
			width = new int[]{33, 31, 32, 31, 31, 33, 44};
			posX = new int[]{0, 33, 64, 96, 127, 158, 191};
			
			for (int i = 0; i < 7; i++) {
				if (i == selection) {
					ByteUtil.drawImage(-16 + menuAnim * 4, 6 + i * 16, fieldMenuImages[1], 50, 1, 0);
					ByteUtil.drawImage(52 + menuAnim * 4, 6 + i * 16, fieldMenuImages[2], 50, 1, 0);
					ByteUtil.drawRegion(6 + menuAnim * 4, 8 + i * 16, width[i], 12, fieldMenuImages[6], posX[i], 0, 100, 1, 0);
				} else {
					ByteUtil.drawImage(-16, 6 + i * 16, fieldMenuImages[1], 50, 1, 0);
					ByteUtil.drawImage(52, 6 + i * 16, fieldMenuImages[2], 50, 1, 0);
					ByteUtil.drawRegion(6, 8 + i * 16, width[i], 12, fieldMenuImages[6], posX[i], 0, 100, 1, 0);
				}
			}
			ByteUtil.drawRegion(6 + menuAnim * 4, 8 + selection * 16, width[selection], 12, fieldMenuImages[6], posX[selection], 12, 100, 1, 0);
		}
		
		// Stops at 4, leaving the selected row 16 px to the right.
		if (menuAnim < 4) {
			menuAnim++;
		}
	}
	
	/**
	 * Fills selectedIndices, attackIndices, hitRates, missed, critical, counter and the defend/evade
	 * flags for the battle preview. The result depends on the controller state. In state 6, or
	 * state 10 reached from 6, the player is attacking. In state 7, or state 10 reached from 7,
	 * the enemy is attacking. Any other state gives fixed values of 100.
	 */
	void computePreview() {
		// Picks the two units. In an enemy attack (controller in 7, or in 10 after 7), slot 0 is
		// pathfinder's target, used as a battleUnitManager index, and slot 1 is pathfinder's
		// selected unit. In a player attack they are the unit manager's selected and target units.
		// In other states both slots keep their values.
		if (controller.getState() != 7
				&& (controller.getPreviousState() != 7 || controller.getState() != 10)) {
			if (controller.getState() == 6 || controller.getPreviousState() == 6 && controller.getState() == 10) {
				selectedIndices[0] = controller.battleUnitManager.getSelectedIndex();
				selectedIndices[1] = controller.battleUnitManager.getTargetIndex();
			}
		} else {
			selectedIndices[0] = controller.pathfinder.getTargetIndex();
			selectedIndices[1] = controller.pathfinder.getSelectedIndex();
		}
		
		// Player attack. attackIndices[0] is used as already stored, for example by the
		// weapon-list key handling. Only the enemy's reply is chosen here.
		if (controller.getState() == 6 || controller.getPreviousState() == 6 
				&& controller.getState() == 10) {
			// The enemy's reply is the first of rows 0 and 1 whose range (column 1) reaches the
			// Manhattan distance and whose cost (column 2) its stat 1 can pay. Example: at
			// distance 3, with row 0 at range 1 and row 1 at range 3, cost 10 and stat 1 of 20,
			// row 1 is chosen.
			attackIndices[1] = -1;
			for (int k = 0; k < 2; k++) {
				if (controller.battleView.weaponTable[controller.pathfinder.getUnit(selectedIndices[1]).unitType][k][1] >= 
						Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.x - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.x) 
						+ Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.y - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.y) 
						&& controller.pathfinder.getCurrentStat(selectedIndices[1], 1) >= controller.battleView.weaponTable[controller.pathfinder.getUnit(selectedIndices[1]).unitType][k][2]) {
					attackIndices[1] = k;
					break;
				}
			}
			
			// With no usable weapon, or with stat 0 at or below a quarter of its base, the enemy
			// does not reply. It defends if stat 0 is above the quarter and evades otherwise.
			// Example with base 100: 60 with no weapon defends, and 20 evades even with a weapon.
			// These lines only set flags; clearing them is left to earlier code.
			if (attackIndices[1] == -1 
					|| controller.pathfinder.getCurrentStat(selectedIndices[1], 0) <= controller.pathfinder.getBaseStat(selectedIndices[1], 0) / 4) {
				if (controller.pathfinder.getCurrentStat(selectedIndices[1], 0) > controller.pathfinder.getBaseStat(selectedIndices[1], 0) / 4) {
					defending = true;
				} else {
					evading = true;
				}
			}
			if (attackIndices[0] != -1) {
				// The hit rate is weapon accuracy (column 3) plus the attacker's stat 8, minus the
				// defender's stat 9. Terrain kind 3 under the attacker raises it by the tile's
				// percentage, and kind 4 under the defender lowers it. For example, 20 on a 50%
				// boost tile becomes 30.
				hitRates[0] = controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][attackIndices[0]][3] 
						+ controller.battleUnitManager.getCurrentStat(selectedIndices[0], 8) 
						- controller.pathfinder.getCurrentStat(selectedIndices[1], 9);
				if (controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 3) == 3) {
					hitRates[0] += hitRates[0] * controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 4) / 100;
				}
				if (controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 3) == 4) {
					hitRates[0] -= hitRates[0] * controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 4) / 100;
				}
			} else {
				hitRates[0] = 0;
			}
			// The evading enemy takes 15% off the player's chance, rounded down, so 40 becomes 40
			// - 6 = 34.
			if (evading) {
				hitRates[0] -= hitRates[0] * 15 / 100;
			}
			// Negative chances are raised to 0 before the roll. Values above 100 are capped only
			// at the end, but a roll of 0..99 already never misses against them.
			if (hitRates[0] < 0) {
				hitRates[0] = 0;
			}
			// The enemy's chance uses the same formula with the roles swapped: its weapon accuracy
			// plus its stat 8, minus the player's stat 9, with the same two terrain adjustments.
			if (attackIndices[1] != -1) {
				hitRates[1] = controller.battleView.weaponTable[controller.pathfinder.getUnit(selectedIndices[1]).unitType][attackIndices[1]][3] 
						+ controller.pathfinder.getCurrentStat(selectedIndices[1], 8) 
						- controller.battleUnitManager.getCurrentStat(selectedIndices[0], 9);
				if (controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 3) == 3) {
					hitRates[1] += hitRates[1] * controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 4) / 100;
				}
				if (controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 3) == 4) {
					hitRates[1] -= hitRates[1] * controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 4) / 100;
				}
			} else {
				hitRates[1] = 0;
			}
			if (hitRates[1] < 0) {
				hitRates[1] = 0;
			}
			
			missed = false;
			// missed is set when a 0..99 roll is at or above hitRates[0], so the chance is (100 -
			// hitRates[0])%.
			if (ByteUtil.random(100) >= hitRates[0]) {
				missed = true;
			}
			critical = false;
			// A critical needs a real weapon (index 0 or above). Its chance is the attacker's stat
			// 6 plus weapon column 7; for example, 5 + 10 means a roll under 15, a 15% chance.
			if (attackIndices[0] >= 0 && ByteUtil.random(100) < 
					controller.battleUnitManager.getCurrentStat(selectedIndices[0], 6) + controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][attackIndices[0]][7]) {
				critical = true;
			}
		} else {
			// Outside both attack cases the chances are fixed at 100 and no rolls are made, so
			// missed, critical and counter keep their earlier values.
			if (controller.getState() != 7 
					&& (controller.getPreviousState() != 7 || controller.getState() != 10)) {
				hitRates[0] = 100;
				hitRates[1] = 100;
			} else {
				// Enemy attack. If the player has not picked a weapon and neither defends nor
				// evades, the first of rows 0 to 3 is chosen that meets three tests: its range
				// plus shop bonus 0 reaches the distance, its cost is within stat 1, and its
				// column 4 is not 36.
				if (attackIndices[0] == -1 && !defending && !evading) {
					for (int k = 0; k < 4; k++) {
						if (controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][k][1] 
								+ controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(selectedIndices[0]).unitType, 0) >= 
							Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.x - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.x) 
								+ Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.y - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.y) 
								&& controller.battleUnitManager.getCurrentStat(selectedIndices[0], 1) >= controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][k][2] 
								&& controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][k][4] != 36) {
							attackIndices[0] = k;
							break;
						}
					}
				}
				
				// With still no weapon, the player falls back to defend or evade by the same
				// quarter-of-base rule the enemy uses.
				if (attackIndices[0] == -1 && !defending && !evading) {
					if (controller.battleUnitManager.getCurrentStat(selectedIndices[0], 0) > controller.battleUnitManager.getBaseStat(selectedIndices[0], 0) / 4) {
						defending = true;
					} else {
						evading = true;
					}
				}
				
				// counter is rolled only for a player who has a weapon and neither defends nor
				// evades. Its chance is shop bonus 5 for the unit's type.
				counter = false;
				if (attackIndices[0] != -1 && !defending && !evading) {
					if (ByteUtil.random(100) < controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(selectedIndices[0]).unitType, 5)) {
						counter = true;
					}
				}
				
				// The player's counter chance uses the same formula as in the player-attack
				// branch.
				if (attackIndices[0] != -1) {
					hitRates[0] = controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][attackIndices[0]][3] 
							+ controller.battleUnitManager.getCurrentStat(selectedIndices[0], 8) 
							- controller.pathfinder.getCurrentStat(selectedIndices[1], 9);
					if (controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 3) == 3) {
						hitRates[0] += hitRates[0] * controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 4) / 100;
					}
					if (controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 3) == 4) {
						hitRates[0] -= hitRates[0] * controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 4) / 100;
					}
				} else {
					hitRates[0] = 0;
				}
				if (hitRates[0] < 0) {
					hitRates[0] = 0;
				}
				
				if (attackIndices[1] != -1) {
					hitRates[1] = controller.battleView.weaponTable[controller.pathfinder.getUnit(selectedIndices[1]).unitType][attackIndices[1]][3] 
							+ controller.pathfinder.getCurrentStat(selectedIndices[1], 8) 
							- controller.battleUnitManager.getCurrentStat(selectedIndices[0], 9);
					if (controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 3) == 3) {
						hitRates[1] += hitRates[1] * controller.unitManager.getTerrainValue(controller.pathfinder.getUnit(selectedIndices[1]).pos, 4) / 100;
					}
					if (controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 3) == 4) {
						hitRates[1] -= hitRates[1] * controller.unitManager.getTerrainValue(controller.battleUnitManager.getUnit(selectedIndices[0]).pos, 4) / 100;
					}
				} else {
					hitRates[1] = 0;
				}
				
				// In this branch the player is the one evading, so the cut applies to the enemy's
				// chance. This mirrors the other branch, where the evading enemy cuts the player's
				// chance.
				if (evading) {
					hitRates[1] -= hitRates[1] * 15 / 100;
				}
				if (hitRates[1] < 0) {
					hitRates[1] = 0;
				}
				
				// Without counter the roll is against the enemy's chance, hitRates[1]; with
				// counter it is against the player's, hitRates[0]. Example: with no counter and
				// hitRates[1] of 70, rolls of 70 to 99 set missed.
				missed = false;
				if (!counter && ByteUtil.random(100) >= hitRates[1]) {
					missed = true;
				} else if (counter && ByteUtil.random(100) >= hitRates[0]) {
					missed = true;
				}
				
				// The critical roll here always uses the enemy's weapon, its stat 6 plus column 7,
				// whether or not counter was set.
				critical = false;
				if (attackIndices[1] >= 0 && ByteUtil.random(100) < controller.pathfinder.getCurrentStat(selectedIndices[1], 6) 
						+ controller.battleView.weaponTable[controller.pathfinder.getUnit(selectedIndices[1]).unitType][attackIndices[1]][7]) {
					critical = true;
				}
			}
		}
		
		// Final clamp to 0..100 so both displayed percentages stay in range: 130 becomes 100 and
		// -5 becomes 0.
		for (int k = 0; k < 2; k++) {
			if (hitRates[k] < 0) {
				hitRates[k] = 0;
			}
			if (hitRates[k] > 100) {
				hitRates[k] = 100;
			}
		}
	}
	
	void loadBattleImages() {
		// Slots 0 to 2 are the window top, the repeated body strip and the bottom. Slot 3 is the
		// preview header, 7 and 8 are the weapon-list header and menu, and 4 and 5 are the option
		// buttons. Slot 6 is the marker, cut into 21 px and 9 px parts. Slots 9 and 10 label the
		// right and left sides, and slot 11 is the percent sign.
		battleImages[0] = ByteUtil.loadImage("InterFace/popup_select_win_00");
		battleImages[1] = ByteUtil.loadImage("InterFace/popup_select_win_01");
		battleImages[2] = ByteUtil.loadImage("InterFace/popup_select_win_02");
		battleImages[3] = ByteUtil.loadImage("popup/vs/countermove_text");
		battleImages[4] = ByteUtil.loadImage("popup/vs/index_00");
		battleImages[5] = ByteUtil.loadImage("popup/vs/index_01");
		battleImages[6] = ByteUtil.loadImage("popup/vs/attact_mark");
		battleImages[7] = ByteUtil.loadImage("popup/vs/weapon_select_text");
		battleImages[8] = ByteUtil.loadImage("popup/vs/weapon_select_menu");
		battleImages[9] = ByteUtil.loadImage("popup/vs/player");
		battleImages[10] = ByteUtil.loadImage("popup/vs/enemy");
		battleImages[11] = ByteUtil.loadImage("popup/vs/per");
	}
	
	void releaseBattleImages() {
		for (int i = 0; i < 12; i++) {
			battleImages[i] = null;
		}
	}
	
	/**
	 * Draws the battle preview: the window, both units' names and stat-0 bars, both hit chances,
	 * the unit icons, each side's action label and four option buttons. The graphics origin moves
	 * by -20, +2, +13, -13, -2 and +20, which cancel out, so any added translate must be undone
	 * within this call.
	 */
	void drawBattleScreen() {
		int strip;
		
		ByteUtil.graphics.translate(0, -20);
		ByteUtil.drawImage(controller.getViewCenter().x, controller.getViewCenter().y - 65, battleImages[0], 50, 1, 17);
		
		// Draws 24 strips at 6 px spacing. Afterwards strip is 24, which places the final strip.
		for (strip = 0; strip < 24; strip++) {
			ByteUtil.drawImage(controller.getViewCenter().x, controller.getViewCenter().y - 65 + 17 + (strip * 6), battleImages[1], 100, 1, 17);
		}
		// The closing strip sits 5 px above where a 25th loop strip would go.
		ByteUtil.drawImage(controller.getViewCenter().x, controller.getViewCenter().y - 65 + 17 + (strip * 6) - 5, battleImages[1], 100, 1, 17);
		ByteUtil.drawImage(controller.getViewCenter().x, controller.getViewCenter().y + 65 + 41, battleImages[2], 100, 1, 33);
		ByteUtil.drawImage(controller.getViewCenter().x - 88 + 10, controller.getViewCenter().y - 67 + 1, battleImages[3], 100, 1, 0);
		// The left half (red) is the pathfinder unit from slot 1, and the right half (blue) is the
		// battleUnitManager unit from slot 0.
		ByteUtil.fillRect(controller.getViewCenter().x - 88 + 4 - 16, controller.getViewCenter().y - 65 + 17, 200, 36, 100, 189, 242, 36);
		ByteUtil.fillRect(controller.getViewCenter().x - 88 + 5 - 16, controller.getViewCenter().y - 65 + 18, 94, 20, 100, 109, 0, 0);
		ByteUtil.fillRect(controller.getViewCenter().x + 5, controller.getViewCenter().y - 65 + 18, 94, 20, 100, 36, 36, 85);
		controller.hudPanel.drawText(controller.getViewCenter().x - 88 + 45 - 8, controller.getViewCenter().y - 65 + 36, controller.battleView.getName(controller.pathfinder.getUnit(selectedIndices[1]).unitType), 17, 255, 255, 255, false, 0, 0, 0);
		controller.hudPanel.drawText(controller.getViewCenter().x + 45 + 8, controller.getViewCenter().y - 65 + 36, controller.battleView.getName(controller.battleUnitManager.getUnit(selectedIndices[0]).unitType), 17, 255, 255, 255, false, 0, 0, 0);
		ByteUtil.fillRect(controller.getViewCenter().x - 88 - 2, controller.getViewCenter().y - 65 + 46, 77, 5, 100, 146, 0, 0);
		ByteUtil.fillRect(controller.getViewCenter().x - 88 - 1, controller.getViewCenter().y - 65 + 47, 75, 3, 100, 73, 0, 0);
		
		// The bar width is current * 75 / base. The check skips the bar when base is 0 instead of
		// dividing by zero. Example: 30 of 120 gives an 18 px bar.
		if (controller.pathfinder.getBaseStat(selectedIndices[1], 0) > 0) {
			ByteUtil.fillRect(controller.getViewCenter().x - 88 - 1, controller.getViewCenter().y - 65 + 47, controller.pathfinder.getCurrentStat(selectedIndices[1], 0) * 75 / controller.pathfinder.getBaseStat(selectedIndices[1], 0), 3, 100, 255, 0, 0);
		}
		
		controller.menuRenderer.drawHpLabel(controller.getViewCenter().x - 88 - 2, controller.getViewCenter().y - 65 + 40, 0);
		ByteUtil.fillRect(controller.getViewCenter().x + 13, controller.getViewCenter().y - 65 + 46, 77, 5, 100, 146, 0, 0);
		ByteUtil.fillRect(controller.getViewCenter().x + 14, controller.getViewCenter().y - 65 + 47, 75, 3, 100, 73, 0, 0);
		
		if (controller.battleUnitManager.getBaseStat(selectedIndices[0], 0) > 0) {
			ByteUtil.fillRect(controller.getViewCenter().x + 14, controller.getViewCenter().y - 65 + 47, controller.battleUnitManager.getCurrentStat(selectedIndices[0], 0) * 75 / controller.battleUnitManager.getBaseStat(selectedIndices[0], 0), 3, 100, 255, 0, 0);
		}
		
		controller.menuRenderer.drawHpLabel(controller.getViewCenter().x + 13, controller.getViewCenter().y - 65 + 40, 0);
		// The current and base values are drawn with a separator symbol between them, the enemy's
		// on the left and the player's on the right.
		controller.menuRenderer.drawNumber(2, (controller.getViewCenter().x - 88) + 6 + 4, (controller.getViewCenter().y - 65) + 39, controller.pathfinder.getCurrentStat(selectedIndices[1], 0), false, 6);
		controller.menuRenderer.drawSymbol(3, ((controller.getViewCenter().x - 88) + 6 + 4) + 30, (controller.getViewCenter().y - 65) + 39);
		controller.menuRenderer.drawNumber(2, (((controller.getViewCenter().x - 88) + 6 + 4) + 30) + 4, (controller.getViewCenter().y - 65) + 39, controller.pathfinder.getBaseStat(selectedIndices[1], 0), false, 6);
		
		controller.menuRenderer.drawNumber(2, 5 + controller.getViewCenter().x + 20, (controller.getViewCenter().y - 65) + 39, controller.battleUnitManager.getCurrentStat(selectedIndices[0], 0), false, 6);
		controller.menuRenderer.drawSymbol(3, controller.getViewCenter().x + 5 + 20 + 30, (controller.getViewCenter().y - 65) + 39);
		controller.menuRenderer.drawNumber(2, controller.getViewCenter().x + 5 + 20 + 30 + 4, (controller.getViewCenter().y - 65) + 39, controller.battleUnitManager.getBaseStat(selectedIndices[0], 0), false, 6);
		
		// The marker's orientation flag follows who attacks: one value after controller state 6,
		// the other after state 7. Its small part moves left 6 px per attackFrame.
		if (controller.getPreviousState() == 6) {
			ByteUtil.drawRegion(controller.getViewCenter().x, (controller.getViewCenter().y - 65) + 20, 21, 15, battleImages[6], 0, 0, 50, 1, 17);
			ByteUtil.drawRegion(((controller.getViewCenter().x + 2) - (attackFrame * 6)), (controller.getViewCenter().y - 65) + 20, 9, 15, battleImages[6], 21, 0, 100, 1, 0);
		} else if (controller.getPreviousState() == 7) {
			ByteUtil.drawRegion(controller.getViewCenter().x, (controller.getViewCenter().y - 65) + 20, 21, 15, battleImages[6], 0, 0, 50, -1, 17);
			ByteUtil.drawRegion(((controller.getViewCenter().x + 2) - (attackFrame * 6)), (controller.getViewCenter().y - 65) + 20, 9, 15, battleImages[6], 21, 0, 100, -1, 0);
		}
		ByteUtil.graphics.translate(0, 2);
		
		// The left box shows hitRates[1] and the right box shows hitRates[0], matching the sides
		// of the names above.
		ByteUtil.drawRect((controller.getViewCenter().x - 88 + 4) - 16, (((controller.getViewCenter().y - 65) + 17) + 17) + 17, 60, 20, 100, 189, 242, 36);
		controller.menuRenderer.drawNumber(3, controller.getViewCenter().x - 88 + 4 + 8, ((controller.getViewCenter().y - 65) + 17 + 17) + 24, hitRates[1], false, 2);
		ByteUtil.drawImage((controller.getViewCenter().x - 88 + 4) + 24 + 5, ((controller.getViewCenter().y - 65) + 17 + 17) + 25, battleImages[11], 100, 1, 0);
		
		ByteUtil.drawRect(((controller.getViewCenter().x - 88 + 4) + 102) + 20, (((controller.getViewCenter().y - 65) + 17) + 17) + 17, 61, 20, 100, 189, 242, 36);
		controller.menuRenderer.drawNumber(3, (((controller.getViewCenter().x - 88) + 4) + 102) + 40, ((controller.getViewCenter().y - 65) + 17 + 17) + 24, hitRates[0], false, 2);
		ByteUtil.drawImage(((controller.getViewCenter().x - 88 + 4) + 102 + 40) + 21, ((controller.getViewCenter().y - 65) + 17 + 17) + 25, battleImages[11], 100, 1, 0);
		ByteUtil.drawRect((controller.getViewCenter().x - 88 + 57) - 8, (((controller.getViewCenter().y - 65) + 17) + 17) + 17, 78, 20, 100, 189, 242, 36);
		
		ByteUtil.fillRect((controller.getViewCenter().x - 88 + 57) - 8, ((controller.getViewCenter().y - 65) + 17 + 17) + 17 + 1, 78, 19, 100, 0, 36, 0);
		ByteUtil.fillRect((controller.getViewCenter().x - 88 + 59) - 8, ((controller.getViewCenter().y - 65) + 17 + 17) + 17 + 3, 74, 15, 100, 36, 73, 0);
		
		controller.hudPanel.drawText(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 17 + 17) + 17 + 9, "命中率", 3, 73, 219, 0, false, 0, 0, 0);
		ByteUtil.drawImage((controller.getViewCenter().x + 53) + 16, (controller.getViewCenter().y - 3) + 16, battleImages[9], 100, 1, 17);
		ByteUtil.drawImage(((controller.getViewCenter().x - 53) - 16), (controller.getViewCenter().y - 3) + 16, battleImages[10], 100, 1, 17);
		ByteUtil.graphics.translate(0, 13);
		controller.animator.drawUnitIcons();
		ByteUtil.graphics.translate(0, -13);
		
		// The right side shows the attack label after controller state 6, and otherwise counter,
		// defend or evade from the flags. The left side does the same for state 7, so after state
		// 6 or 7 the flags describe the side that is not attacking.
		if (controller.getPreviousState() == 6) {
			controller.hudPanel.drawText((controller.getViewCenter().x + 53) + 16, (controller.getViewCenter().y + 50) + 32, "攻击", 3, 0, 0, 0, true, 255, 255, 255);
		} else {
			if (!defending && !evading) {
				controller.hudPanel.drawText((controller.getViewCenter().x + 53) + 16, (controller.getViewCenter().y + 50) + 32, "反击", 3, 0, 0, 0, true, 255, 255, 255);
			} else if (defending) {
				controller.hudPanel.drawText((controller.getViewCenter().x + 53) + 16, (controller.getViewCenter().y + 50) + 32, "防御", 3, 0, 0, 0, true, 255, 255, 255);
			} else if (evading) {
				controller.hudPanel.drawText((controller.getViewCenter().x + 53) + 16, (controller.getViewCenter().y + 50) + 32, "躲避", 3, 0, 0, 0, true, 255, 255, 255);
			}
		}
		if (controller.getPreviousState() == 7) {
			controller.hudPanel.drawText(((controller.getViewCenter().x - 53) - 16), (controller.getViewCenter().y + 50) + 32, "攻击", 3, 255, 255, 255, true, 0, 0, 0);
		} else {
			if (!defending && !evading) {
				controller.hudPanel.drawText(((controller.getViewCenter().x - 53) - 16), (controller.getViewCenter().y + 50) + 32, "反击", 3, 0, 0, 0, true, 255, 255, 255);
			} else if (defending) {
				controller.hudPanel.drawText(((controller.getViewCenter().x - 53) - 16), (controller.getViewCenter().y + 50) + 32, "防御", 3, 0, 0, 0, true, 255, 255, 255);
			} else if (evading) {
				controller.hudPanel.drawText(((controller.getViewCenter().x - 53) - 16), (controller.getViewCenter().y + 50) + 32, "躲避", 3, 0, 0, 0, true, 255, 255, 255);
			}
		}
		
		// Button 0, and buttons 1 to 3 at 22 px spacing, are tinted and marked only when selected
		// and attackFrame is above 0. The highlight therefore pulses with tint values 35 and 70.
		if (selection == 0 && attackFrame > 0) {
			ByteUtil.drawImage(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 59) + 14, battleImages[4], 100, 1, 17, true, attackFrame * 35, 255, 255, 255);
			ByteUtil.drawRegion(controller.getViewCenter().x - 50, (((controller.getViewCenter().y - 65) + 59) + 14), 21, 15, battleImages[6], 0, 0, 50, -1, 17);
			ByteUtil.drawRegion(((controller.getViewCenter().x + 2) - (attackFrame * 6)) - 50, (((controller.getViewCenter().y - 65) + 59) + 14), 9, 15, battleImages[6], 21, 0, 100, -1, 0);
		} else {
			ByteUtil.drawImage(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 59) + 14, battleImages[4], 100, 1, 17, false, 0, 0, 0, 0);
		}

		for (int j = 0; j < 3; j++) {
			if (selection == j + 1 && attackFrame > 0) {
				ByteUtil.drawImage(controller.getViewCenter().x, (controller.getViewCenter().y - 65) + 96 + (j * 22), battleImages[5], 100, 1, 17, true, attackFrame * 35, 255, 255, 255);
				ByteUtil.drawRegion(controller.getViewCenter().x - 40, (controller.getViewCenter().y - 65) + 96 + (j * 22), 21, 15, battleImages[6], 0, 0, 50, -1, 17);
				ByteUtil.drawRegion(((controller.getViewCenter().x + 2) - (attackFrame * 6)) - 40, (controller.getViewCenter().y - 65) + 96 + (j * 22), 9, 15, battleImages[6], 21, 0, 100, -1, 0);
			} else {
				ByteUtil.drawImage(controller.getViewCenter().x, (controller.getViewCenter().y - 65) + 96 + (j * 22), battleImages[5], 100, 1, 17, false, 0, 0, 0, 0);
			}
		}
		
		controller.hudPanel.drawText(controller.getViewCenter().x, (controller.getViewCenter().y - 65) + 69 + 14, "战斗开始", 3, 255, 255, 255, false, 0, 0, 0);
		// The counter, defend and evade labels turn red for the choice currently in effect.
		if (!defending && !evading) {
			controller.hudPanel.drawText(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 90) + 16, "反 击", 3, 255, 0, 0, false, 0, 0, 0);
		} else {
			controller.hudPanel.drawText(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 90) + 16, "反 击", 3, 255, 255, 255, false, 0, 0, 0);
		}
		
		if (defending) {
			controller.hudPanel.drawText(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 112) + 16, "防 御", 3, 255, 0, 0, false, 0, 0, 0);
		} else {
			controller.hudPanel.drawText(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 112) + 16, "防 御", 3, 255, 255, 255, false, 0, 0, 0);
		}
		
		if (evading) {
			controller.hudPanel.drawText(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 134) + 16, "躲 避", 3, 255, 0, 0, false, 0, 0, 0);
		} else {
			controller.hudPanel.drawText(controller.getViewCenter().x, ((controller.getViewCenter().y - 65) + 134) + 16, "躲 避", 3, 255, 255, 255, false, 0, 0, 0);
		}
		// These two calls undo the +2 and the -20 from above.
		ByteUtil.graphics.translate(0, -2);
		ByteUtil.graphics.translate(0, 20);
		
		// attackFrame wraps to 0 after reaching 2.
		attackFrame++;
		if (attackFrame > 2) {
			attackFrame = 0;
		}
	}
	
	/**
	 * Weapon list. Each row shows power, range, accuracy, critical and cost. A row is drawn in red
	 * when the unit cannot use that weapon.
	 */
	void drawWeaponList() {
		int strip = 0;
		
		// The window is built like the preview's, but with 19 body strips and the closing strip 4
		// px up.
		ByteUtil.drawImage(controller.getViewCenter().x, controller.getViewCenter().y - 55, battleImages[0], 70, 1, 17);
		for (strip = 0; strip < 19; strip++) {
			ByteUtil.drawImage(controller.getViewCenter().x, (controller.getViewCenter().y - 55) + 17 + (strip * 6), battleImages[1], 100, 1, 17);
		}
		
		ByteUtil.drawImage(controller.getViewCenter().x, ((controller.getViewCenter().y - 55) + 17) + (strip * 6) - 4, battleImages[1], 100, 1, 17);
		ByteUtil.drawImage(controller.getViewCenter().x, controller.getViewCenter().y + 55 + 32, battleImages[2], 100, 1, 33);
		ByteUtil.drawImage(controller.getViewCenter().x - 88 + 10, controller.getViewCenter().y - 55 + 1, battleImages[7], 100, 1, 0);
		ByteUtil.drawImage(controller.getViewCenter().x - 88 - 11, controller.getViewCenter().y - 55 + 17, battleImages[8], 100, 1, 0);
		
		// The list body is shifted down 6 px until the matching translate near the end.
		ByteUtil.graphics.translate(0, 6);
		// blinkTimer runs 0 to 3, so the highlight uses the bright colour for two frames and the
		// dim one for two. Rows are 20 px apart; selection 0 is the melee row and selections 1 to
		// 4 are weapon rows.
		blinkTimer = (blinkTimer + 1) % 4;
		if (blinkTimer < 2) {
			ByteUtil.fillRect((controller.getViewCenter().x - 88 + 5) - 16, controller.getViewCenter().y - 55 + 26 + (selection * 20), 198, 20, 100, 100, 149, 0);
		} else {
			ByteUtil.fillRect((controller.getViewCenter().x - 88 + 5) - 16, controller.getViewCenter().y - 55 + 26 + (selection * 20), 198, 20, 100, 60, 109, 0);
		}
		
		ByteUtil.drawRect((controller.getViewCenter().x - 88 + 4) - 16, controller.getViewCenter().y - 55 + 25, 199, 101, 100, 189, 242, 36);
		ByteUtil.setColor(189, 242, 36);
		// Five column dividers and four row lines form the grid for power, range, accuracy,
		// critical and cost.
		ByteUtil.drawLine((controller.getViewCenter().x - 88 + 4 + 53) + 8, (controller.getViewCenter().y - 55) + 46, (controller.getViewCenter().x - 88 + 4 + 53) + 8, controller.getViewCenter().y - 55 + 51 + 75, 100);
		ByteUtil.drawLine(((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 12, (controller.getViewCenter().y - 55) + 46, ((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 12, controller.getViewCenter().y - 55 + 51 + 75, 100);
		ByteUtil.drawLine((((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 25) + 4, (controller.getViewCenter().y - 55) + 46, (((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 25) + 4, controller.getViewCenter().y - 55 + 51 + 75, 100);
		ByteUtil.drawLine((((((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 25) + 22) + 8), (controller.getViewCenter().y - 55) + 46, ((((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 25) + 22) + 8, controller.getViewCenter().y - 55 + 51 + 75, 100);
		ByteUtil.drawLine(((((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 25) + 22) + 18 + 11, (controller.getViewCenter().y - 55) + 46, (((((controller.getViewCenter().x - 88 + 4 + 53) + 34) + 25) + 22) + 18) + 11, controller.getViewCenter().y - 55 + 51 + 75, 100);
		
		for (int i = 0; i < 4; i++) {
			ByteUtil.drawLine((controller.getViewCenter().x - 88 + 4) - 16, ((controller.getViewCenter().y - 55) + 31 + 15) + (i * 20), (controller.getViewCenter().x - 88 + 4 + 167) + 16, (controller.getViewCenter().y - 55 + 31 + 15) + (i * 20), 100);
		}

		int unitType;
		int distance;
		int value;
		
		// This branch lists counter choices during an enemy attack: the controller's previous
		// state is not 6, and neither the previous nor the current state is 16. Otherwise the list
		// serves the selected unit's own attack.
		if (controller.getPreviousState() != 6 && controller.getPreviousState() != 16 && controller.getState() != 16) {
			// The battleUnitManager unit at pathfinder's target index is the same unit
			// computePreview stores in slot 0 for an enemy attack.
			unitType = controller.battleUnitManager.getUnit(controller.pathfinder.getTargetIndex()).unitType;
			distance = Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.x - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.x) + 
					Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.y - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.y);
			
			// The melee heading is red in this branch, and the confirm key during an enemy attack
			// only accepts rows above 0.
			controller.hudPanel.drawText(controller.getViewCenter().x, (controller.getViewCenter().y - 55 + 25) + 19, "机甲格斗", 17, 255, 0, 0, false, 0, 0, 0);
			
			// A weapon row is white when it passes a range-and-cost test: its range plus shop
			// bonus 0 reaches the distance, its cost is within stat 1, and its kind is not 36.
			// Otherwise it is red. The confirm handler for an enemy attack applies the same test.
			for (int k = 0; k < 4; k++) {
				if (controller.battleView.weaponTable[unitType][k][1] + controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(selectedIndices[0]).unitType, 0) >= distance 
						&& controller.battleUnitManager.getCurrentStat(selectedIndices[0], 1) >= controller.battleView.weaponTable[unitType][k][2] 
								&& controller.battleView.weaponKinds[unitType][k] != 36) {
					controller.hudPanel.drawText(controller.getViewCenter().x - 88 - 9, (((controller.getViewCenter().y - 55) + 25) + 19) + ((k + 1) * 20), attackName, 0, controller.getPlayArea().x, k, 0, 0, 255, 255, 255, false, 0, 0, 0, 0);
				} else {
					controller.hudPanel.drawText(controller.getViewCenter().x - 88 - 9, (((controller.getViewCenter().y - 55) + 25) + 19) + ((k + 1) * 20), attackName, 0, controller.getPlayArea().x, k, 0, 0, 255, 0, 0, false, 0, 0, 0, 0);
				}
				
				// Power is column 0 raised by stat 2 percent and rounded down, so 200 with a stat
				// 2 of 15 shows 230.
				value = controller.battleView.weaponTable[unitType][k][0] + controller.battleView.weaponTable[unitType][k][0] * controller.battleUnitManager.getCurrentStat(selectedIndices[0], 2) / 100;
				controller.menuRenderer.drawNumber(4, (((controller.getViewCenter().x - 89) + 4) + 56) + 2, (controller.getViewCenter().y - 55 + 25) + 18 + ((k + 1) * 20), value, false, 5);
				// Range includes shop bonus 0, accuracy adds stat 8, critical adds stat 6 and is
				// capped at 99, and cost is column 2 unchanged.
				value = controller.battleView.weaponTable[unitType][k][1] + controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(selectedIndices[0]).unitType, 0);
				controller.menuRenderer.drawNumber(4, (((controller.getViewCenter().x - 89) + 4) + 61 + 34) + 3, (controller.getViewCenter().y - 55 + 25) + 18 + ((k + 1) * 20), value, false, 2);
				value = controller.battleView.weaponTable[unitType][k][3] + controller.battleUnitManager.getCurrentStat(selectedIndices[0], 8);
				controller.menuRenderer.drawNumber(4, ((((controller.getViewCenter().x - 89) + 4) + 61 + 34) + 22), (controller.getViewCenter().y - 55 + 25) + 18 + ((k + 1) * 20), value, false, 3);
				value = controller.battleView.weaponTable[unitType][k][7] + controller.battleUnitManager.getCurrentStat(selectedIndices[0], 6);
				if (value > 99) {
					value = 99;
				}
				
				controller.menuRenderer.drawNumber(4, ((((controller.getViewCenter().x - 89) + 4) + 61 + 34 + 25 + 22) + 3), (controller.getViewCenter().y - 55 + 25) + 18 + ((k + 1) * 20), value, false, 2);
				controller.menuRenderer.drawNumber(4, (((controller.getViewCenter().x - 89) + 4) + 61 + 34 + 25 + 22) + 23, (controller.getViewCenter().y - 55 + 25) + 18 + ((k + 1) * 20), controller.battleView.weaponTable[unitType][k][2], false, 2);
			}
		} else {
			// For the unit's own attack, a row turns red only when stat 1 cannot pay the cost;
			// range is not checked here. The key handler then computes attack cells for the chosen
			// row.
			unitType = controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).unitType;
			
			controller.hudPanel.drawText(controller.getViewCenter().x, (controller.getViewCenter().y - 55 + 25) + 19, "机甲格斗", 17, 255, 255, 255, false, 0, 0, 0);
			for (int j = 0; j < 4; j++) {
				if (controller.battleUnitManager.getCurrentStat(controller.battleUnitManager.getSelectedIndex(), 1) < controller.battleView.weaponTable[controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).unitType][j][2]) {
					controller.hudPanel.drawText(controller.getViewCenter().x - 88 - 9, (((controller.getViewCenter().y - 55) + 25) + 19) + ((j + 1) * 20), attackName, 0, controller.getPlayArea().x, j, 0, 0, 255, 0, 0, false, 0, 0, 0, 0);
				} else {
					controller.hudPanel.drawText(controller.getViewCenter().x - 88 - 9, (((controller.getViewCenter().y - 55) + 25) + 19) + ((j + 1) * 20), attackName, 0, controller.getPlayArea().x, j, 0, 0, 255, 255, 255, false, 0, 0, 0, 0);
				}
				
				value = controller.battleView.weaponTable[unitType][j][0] + controller.battleView.weaponTable[unitType][j][0] * controller.battleUnitManager.getCurrentStat(controller.battleUnitManager.getSelectedIndex(), 2) / 100;
				controller.menuRenderer.drawNumber(4, (((controller.getViewCenter().x - 89) + 4) + 56) + 2, (controller.getViewCenter().y - 55 + 25) + 18 + ((j + 1) * 20), value, false, 5);
				value = controller.battleView.weaponTable[unitType][j][1] + controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).unitType, 0);
				controller.menuRenderer.drawNumber(4, (((controller.getViewCenter().x - 89) + 4) + 61 + 34) + 3, (controller.getViewCenter().y - 55 + 25) + 18 + ((j + 1) * 20), value, false, 2);
				value = controller.battleView.weaponTable[unitType][j][3] + controller.battleUnitManager.getCurrentStat(controller.battleUnitManager.getSelectedIndex(), 8);
				controller.menuRenderer.drawNumber(4, ((((controller.getViewCenter().x - 89) + 4) + 61 + 34) + 22), (controller.getViewCenter().y - 55 + 25) + 18 + ((j + 1) * 20), value, false, 3);
				value = controller.battleView.weaponTable[unitType][j][7] + controller.battleUnitManager.getCurrentStat(controller.battleUnitManager.getSelectedIndex(), 6);
				if (value > 99) {
					value = 99;
				}
				
				controller.menuRenderer.drawNumber(4, ((((controller.getViewCenter().x - 89) + 4) + 61 + 34) + 25 + 22) + 3, (controller.getViewCenter().y - 55 + 25) + 18 + ((j + 1) * 20), value, false, 2);
				controller.menuRenderer.drawNumber(4, ((((controller.getViewCenter().x - 89) + 4) + 61 + 34) + 25 + 22) + 24, (controller.getViewCenter().y - 55 + 25) + 18 + ((j + 1) * 20), controller.battleView.weaponTable[unitType][j][2], false, 2);
			}
		}
		ByteUtil.graphics.translate(0, -6);
		
		ByteUtil.drawImage(controller.getPlayArea().x, controller.getPlayArea().y, controller.shopMenu.backImage, 100, 1, 40);
	}
	
	void loadPhaseImages() {
		phaseImages[0] = ByteUtil.loadImage("popup/phase0");
		phaseImages[1] = ByteUtil.loadImage("popup/phase1");
		phaseTimer = 0;
	}
	
	void releasePhaseImages() {
		phaseImages[0] = null;
		phaseImages[1] = null;
	}
	
	/**
	 * Slides a phase banner between white and coloured stripes. On the tenth frame it hands
	 * control to the next controller state.
	 */
	void drawPhaseTransition() {
		int x;
		
		// The banner enters from the right in thirds, with x = centre + (3 - t) * (centre + 70) /
		// 3. With a centre of 120 that gives 310, 246 and 183 for t = 0, 1 and 2, then 120 from t
		// = 3.
		if (phaseTimer < 3) {
			x = controller.getViewCenter().x + ((3 - phaseTimer) * (controller.getViewCenter().x + 70) / 3);
		} else if (3 <= phaseTimer && phaseTimer < 13) {
			x = controller.getViewCenter().x;
		} else {
			x = controller.getViewCenter().x - ((phaseTimer - 13) * (controller.getViewCenter().x + 70) / 3);
		}
		
		// After controller state 5, 7 or 16, banner 0 is shown with blue inner stripes; otherwise
		// banner 1 is shown with red ones.
		if (controller.getPreviousState() != 5 && controller.getPreviousState() != 7 
				&& controller.getPreviousState() != 16) {
			ByteUtil.drawImage(x, controller.getViewCenter().y, phaseImages[1], 100, 1, 3);
		} else {
			ByteUtil.drawImage(x, controller.getViewCenter().y, phaseImages[0], 100, 1, 3);
		}
		
		ByteUtil.setColor(255, 255, 255);
		ByteUtil.drawLine(0, controller.getViewCenter().y - 10, controller.getPlayArea().x, controller.getViewCenter().y - 10, 100);
		ByteUtil.drawLine(0, controller.getViewCenter().y - 8, controller.getPlayArea().x, controller.getViewCenter().y - 8, 100);
		ByteUtil.drawLine(0, controller.getViewCenter().y + 7, controller.getPlayArea().x, controller.getViewCenter().y + 7, 100);
		ByteUtil.drawLine(0, controller.getViewCenter().y + 9, controller.getPlayArea().x, controller.getViewCenter().y + 9, 100);
		
		if (controller.getPreviousState() != 5 && controller.getPreviousState() != 7 && controller.getPreviousState() != 16) {
			ByteUtil.setColor(146, 0, 0);
		} else {
			ByteUtil.setColor(36, 73, 170);
		}
		
		ByteUtil.drawLine(0, controller.getViewCenter().y - 9, controller.getPlayArea().x, controller.getViewCenter().y - 9, 100);
		ByteUtil.drawLine(0, controller.getViewCenter().y + 8, controller.getPlayArea().x, controller.getViewCenter().y + 8, 100);
		
		phaseTimer++;
		if (phaseTimer > 9) {
			// After state 5, 7 or 16, the cursor and the selection go to the first unit whose type
			// is not -1, and the camera centres on it before the controller enters state 6. If no
			// such unit exists, the cursor keeps its old position.
			if (controller.getPreviousState() == 5 || controller.getPreviousState() == 7 
					|| controller.getPreviousState() == 16) {
				for (int i = 0; i < controller.battleUnitManager.getUnitCount(); i++) {
					if (controller.battleUnitManager.getUnit(i).unitType != -1) {
						controller.unitManager.setCursor(controller.battleUnitManager.getUnit(i).pos);
						controller.battleUnitManager.setSelectedIndex(i);
						break;
					}
				}
				
				// The camera offset is -cursor * 20 plus half the play area on each axis. Example:
				// cursor x 8 in a 240 px wide area gives -160 + 120 = -40.
				controller.unitManager.setCameraOffset(-controller.unitManager.getCursor().x * 20 + (controller.getPlayArea().x >> 1), -controller.unitManager.getCursor().y * 20 + (controller.getPlayArea().y >> 1));
				controller.battleUnitManager.setMode(0);
				controller.changeState(6);
			} else if (controller.getPreviousState() == 6) {
				// After state 6, turn flags are reset and the pathfinder selection returns to 0
				// before the controller enters state 7.
				controller.battleUnitManager.resetTurnFlags();
				controller.pathfinder.setSelectedIndex(0);
				controller.changeState(7);
			}
		}
	}
	
	void drawMissionClear() {
        // The band grows from 3 to 9 to 21 px over steps 0 to 2 and stays at 33 px from step 3 on.
        switch (animStep) {
            case 0:
                ByteUtil.drawLine(0, controller.getViewCenter().y - 3, controller.getPlayArea().x, controller.getViewCenter().y - 3, 50);
                ByteUtil.fillRect(0, controller.getViewCenter().y - 1, controller.getPlayArea().x, 3, 50, 100, 100, 255);
                ByteUtil.drawLine(0, controller.getViewCenter().y + 3, controller.getPlayArea().x, controller.getViewCenter().y + 3, 50);
                break;
            case 1:
                ByteUtil.drawLine(0, controller.getViewCenter().y - 6, controller.getPlayArea().x, controller.getViewCenter().y - 6, 50);
                ByteUtil.fillRect(0, controller.getViewCenter().y - 4, controller.getPlayArea().x, 9, 50, 100, 100, 255);
                ByteUtil.drawLine(0, controller.getViewCenter().y + 6, controller.getPlayArea().x, controller.getViewCenter().y + 6, 50);
                break;
            case 2:
                ByteUtil.drawLine(0, controller.getViewCenter().y - 12, controller.getPlayArea().x, controller.getViewCenter().y - 12, 50);
                ByteUtil.fillRect(0, controller.getViewCenter().y - 10, controller.getPlayArea().x, 21, 50, 100, 100, 255);
                ByteUtil.drawLine(0, controller.getViewCenter().y + 12, controller.getPlayArea().x, controller.getViewCenter().y + 12, 50);
                break;
            default:
                ByteUtil.drawLine(0, controller.getViewCenter().y - 18, controller.getPlayArea().x, controller.getViewCenter().y - 18, 50);
                ByteUtil.fillRect(0, controller.getViewCenter().y - 16, controller.getPlayArea().x, 33, 50, 100, 100, 255);
                ByteUtil.drawLine(0, controller.getViewCenter().y + 18, controller.getPlayArea().x, controller.getViewCenter().y + 18, 50);
                break;
        }
        // At step 3 the image sits half the centre distance to the left while expanding and to the
        // right while retracting. From step 4 on it is centred.
        if(animStep == 3)
        {
            if(!animating)
                ByteUtil.drawImage(controller.getViewCenter().x - controller.getViewCenter().x / 2, controller.getViewCenter().y, popupImage, 100, 1, 3);
            else
                ByteUtil.drawImage(controller.getViewCenter().x + controller.getViewCenter().x / 2, controller.getViewCenter().y, popupImage, 100, 1, 3);
        } else
        if(animStep >= 4)
            ByteUtil.drawImage(controller.getViewCenter().x, controller.getViewCenter().y, popupImage, 100, 1, 3);
        // Expanding counts up and holds at 10, where the confirm key may start the retraction.
        // Retracting counts down to 0.
        if(!animating)
            animStep = animStep >= 10 ? 10 : animStep + 1;
        else
            animStep = animStep <= 0 ? 0 : animStep - 1;
        if(animating && animStep == 0)
        {
            // sideMissionDone must be set before changeState(16), because computeResult reads it when the
            // result screen is entered.
            sideMissionDone = false;
            if(controller.endingScreen.canAdvance())
                sideMissionDone = true;
            controller.changeState(10);
            // Switching the popup to 16 runs computeResult through applyState.
            changeState(16);
        }
    }
	
	void loadOkImage() {
		okImage = ByteUtil.loadImage("opening/ok");
	}
	
	void releaseOkImage() {
		okImage = null;
	}
	
	void drawOk(int x, int y) {
		ByteUtil.drawImage(x, y, okImage, 100, 1, 3);
	}
	
	void reloadOkImage() {
		// The image is loaded afresh on each entry into states 12 to 15, and clearOkImage drops it
		// when they are left.
		loadOkImage();
	}
	
	void clearOkImage() {
		releaseOkImage();
	}
	
	void drawSaveComplete() {
		controller.menuScreen.drawPanel(controller.getViewCenter().x - 70, controller.getViewCenter().y - 10, 140, 20);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y - 2, "保存完毕.", 3, 255, 255, 255, true, 0, 0, 0);
		drawOk(controller.getViewCenter().x, controller.getViewCenter().y + 20);
	}
	
	void drawConfirmDialog(String msg) {
		controller.menuScreen.drawPanel(controller.getViewCenter().x - 80, controller.getViewCenter().y - 10, 160, 30);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y + 2, msg, 3, 255, 255, 255, true, 0, 0, 0);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y + 27, "确认", 3, 255, 255, 255, true, 0, 0, 0);
	}
	
	void drawReturnToMenuDialog() {
		controller.menuScreen.drawPanel(controller.getViewCenter().x - 70, controller.getViewCenter().y - 15, 140, 30);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y - 5, "移动到主菜单?", 3, 255, 255, 255, true, 0, 0, 0);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y + 20, "1.确认 2.取消", 3, 255, 255, 255, true, 0, 0, 0);
	}
	
	void drawEndTurnDialog() {
		// With every unit acted, only the question is shown. Otherwise a taller panel also shows
		// how many units have not acted. The chosen option is white and the other grey; selection
		// 0 confirms.
		if (controller.battleUnitManager.countUnactedUnits() == 0) {
			controller.menuScreen.drawPanel(controller.getViewCenter().x - 70 - 9, controller.getViewCenter().y - 15, 158, 30);
			controller.hudPanel.drawText(controller.getViewCenter().x + 3, controller.getViewCenter().y - 3, "结束本回合操作吗？", 3, 255, 255, 255, true, 0, 0, 0);
			
			if (selection == 0) {
				controller.hudPanel.drawText(controller.getViewCenter().x - 20, controller.getViewCenter().y + 20, "确认", 3, 255, 255, 255, true, 0, 0, 0);
				controller.hudPanel.drawText(controller.getViewCenter().x + 20, controller.getViewCenter().y + 20, "取消", 3, 128, 128, 128, true, 0, 0, 0);
			} else {
				controller.hudPanel.drawText(controller.getViewCenter().x - 20, controller.getViewCenter().y + 20, "确认", 3, 128, 128, 128, true, 0, 0, 0);
				controller.hudPanel.drawText(controller.getViewCenter().x + 20, controller.getViewCenter().y + 20, "取消", 3, 255, 255, 255, true, 0, 0, 0);
			}
		} else {
			controller.menuScreen.drawPanel(controller.getViewCenter().x - 70 - 15, controller.getViewCenter().y - 25, 170, 50);
			controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y - 15, "未行动机器数: " + controller.battleUnitManager.countUnactedUnits(), 3, 255, 255, 255, true, 0, 0, 0);
			controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y + 5, "结束本回合操作吗？", 3, 255, 255, 255, true, 0, 0, 0);
			
			if (selection == 0) {
				controller.hudPanel.drawText(controller.getViewCenter().x - 20, controller.getViewCenter().y + 25, "确认", 3, 255, 255, 255, true, 0, 0, 0);
				controller.hudPanel.drawText(controller.getViewCenter().x + 20, controller.getViewCenter().y + 25, "取消", 3, 128, 128, 128, true, 0, 0, 0);
			} else {
				controller.hudPanel.drawText(controller.getViewCenter().x - 20, controller.getViewCenter().y + 25, "确认", 3, 128, 128, 128, true, 0, 0, 0);
				controller.hudPanel.drawText(controller.getViewCenter().x + 20, controller.getViewCenter().y + 25, "取消", 3, 255, 255, 255, true, 0, 0, 0);
			}
		}
	}
	
	void computeResult() {
		// Scores the finished stage when state 16 is entered. resultLevel starts from the turn
		// count and rises by one for a missed side mission and by one more if any unit was lost.
		// Example: turn 12 with the side mission done and a unit lost gives 2 + 0 + 1 = 3.
		resultImage = ByteUtil.loadImage("popup/result");
		if (controller.unitManager.getTurn() <= 10) {
			resultLevel = 0;
		} else if (controller.unitManager.getTurn() == 11) {
			resultLevel = 1;
		} else if (controller.unitManager.getTurn() == 12) {
			resultLevel = 2;
		} else if (controller.unitManager.getTurn() == 13) {
			resultLevel = 3;
		} else if (controller.unitManager.getTurn() >= 14) {
			resultLevel = 4;
		}
		
		if (!sideMissionDone) {
			resultLevel++;
		}
		
		// one step down if any unit was lost
		for (int i = 0; i < controller.battleUnitManager.getUnitCount(); i++) {
			if (controller.battleUnitManager.getCurrentStat(i, 0) <= 0) {
				resultLevel++;
				break;
			}
		}
		
		// Caps the level so it always names one of the five rank columns.
		if (resultLevel > 4) {
			resultLevel = 4;
		}
		
		lostCount = 0;
		for (int i = 0; i < controller.battleUnitManager.getUnitCount(); i++) {
			if (controller.battleUnitManager.getCurrentStat(i, 0) <= 0) {
				lostCount++;
			}
		}
		
		// Each lost unit costs 800 plus 200 per stage, so two losses on stage 5 cost 2 * 1800 =
		// 3600.
		lossPoints = lostCount * (800 + controller.unitManager.getStage() * 200);
		// stage / 5 is integer division, so the 3000 bonus steps up every five stages. Example:
		// stage 5, level 1 and turn 8 give 4000 + 3000 - 1000 + 2000 = 8000.
		turnScore = 4000 + controller.unitManager.getStage() / 5 * 3000 - resultLevel * 1000;
		if (controller.unitManager.getTurn() < 10) {
			turnScore += (10 - controller.unitManager.getTurn()) * 1000;
		}
		
		// The side-mission bonus follows the same five-stage steps, so stage 5 gives 5000 + 3000 =
		// 8000.
		if (sideMissionDone) {
			missionBonus = 5000 + controller.unitManager.getStage() / 5 * 3000;
		} else {
			missionBonus = 0;
		}
		
		// totalReward includes the bounty, but funds grow only by totalReward minus the bounty,
		// that is turnScore + missionBonus - lossPoints, which can be negative.
		totalReward = controller.battleUnitManager.getBounty() - lossPoints + turnScore + missionBonus;
		controller.battleUnitManager.setFunds(controller.battleUnitManager.getFunds() + totalReward - controller.battleUnitManager.getBounty());
	}
	
	/**
	 * Counter from 0 to 3 for the weapon-list highlight blink; the constructor sets it to 0.
	 */
	int blinkTimer;
	
	void drawResultScreen() {
		// extraWidth widens the upper panel by 10 px on each side, and lowerHalfExtra widens the
		// lower panel by 22 px on each side. The -20 translate is undone by the +20 at the end.
		int lowerMargin = 12;
		int extraWidth = 20;
		int halfExtra = extraWidth / 2;
		int lowerHalfExtra = lowerMargin + halfExtra;
		
		ByteUtil.graphics.translate(0, -20);
		
		controller.shopMenu.drawPanel(1, controller.getViewCenter().x - 88, controller.getViewCenter().y - 90, 186, extraWidth);
		ByteUtil.drawRegion(controller.getViewCenter().x, controller.getViewCenter().y - 80, 78, 17, resultImage, 422, 22, 100, 1, 17);
		ByteUtil.drawRegion((controller.getViewCenter().x - 70) - halfExtra, controller.getViewCenter().y - 50, 12, 30, resultImage, 410, 2, 100, 1, 0);
		ByteUtil.drawRegion((controller.getViewCenter().x + 70) + halfExtra, controller.getViewCenter().y - 50, 12, 30, resultImage, 410, 2, 100, -1, 24);
		
		ByteUtil.setColor(107, 95, 97);
		ByteUtil.drawLine((controller.getViewCenter().x - 58) - halfExtra, controller.getViewCenter().y - 50, (controller.getViewCenter().x + 57) + halfExtra, controller.getViewCenter().y - 50, 100);
		ByteUtil.setColor(87, 82, 98);
		ByteUtil.drawLine((controller.getViewCenter().x - 58) - halfExtra, (controller.getViewCenter().y - 22), (controller.getViewCenter().x + 57) + halfExtra, controller.getViewCenter().y - 22, 100);
		ByteUtil.setColor(35, 42, 59);
		ByteUtil.drawLine((controller.getViewCenter().x - 58) - halfExtra, (controller.getViewCenter().y - 21), (controller.getViewCenter().x + 57) + halfExtra, controller.getViewCenter().y - 21, 100);
		
		ByteUtil.fillRect((controller.getViewCenter().x - 58) - halfExtra, controller.getViewCenter().y - 49, 116 + extraWidth, 27, 100, 22, 17, 33);
		ByteUtil.drawRegion((controller.getViewCenter().x - 67) - halfExtra, controller.getViewCenter().y - 35, 60, 20, resultImage, 438, 2, 100, 1, 6);
		
		// Rank columns sit at x 0, 81, 162, 243 and 324, and a level outside 0..4 draws no rank.
		switch (resultLevel) {
		case 0:
			ByteUtil.drawRegion(controller.getViewCenter().x - 5, controller.getViewCenter().y - 37, 81, 39, resultImage, 0, 0, 100, 1, 6);
			break;
		case 1:
			ByteUtil.drawRegion(controller.getViewCenter().x - 5, controller.getViewCenter().y - 37, 81, 39, resultImage, 81, 0, 100, 1, 6);
			break;
		case 2:
			ByteUtil.drawRegion(controller.getViewCenter().x - 5, controller.getViewCenter().y - 37, 81, 39, resultImage, 162, 0, 100, 1, 6);
			break;
		case 3:
			ByteUtil.drawRegion(controller.getViewCenter().x - 5, controller.getViewCenter().y - 37, 81, 39, resultImage, 243, 0, 100, 1, 6);
			break;
		case 4:
			ByteUtil.drawRegion(controller.getViewCenter().x - 5, controller.getViewCenter().y - 37, 81, 39, resultImage, 324, 0, 100, 1, 6);
			break;
		}
		
		ByteUtil.drawRegion((controller.getViewCenter().x - (70 + lowerHalfExtra)), controller.getViewCenter().y - 10, 12, 15, resultImage, 410, 2, 100, 1, 0);
		ByteUtil.drawRegion(controller.getViewCenter().x + (70 + lowerHalfExtra), controller.getViewCenter().y - 10, 12, 15, resultImage, 410, 2, 100, -1, 24);
		ByteUtil.drawRegion(controller.getViewCenter().x - (70 + lowerHalfExtra), ((controller.getViewCenter().y + 75) + 6), 12, 15, resultImage, 410, 17, 100, 1, 0);
		ByteUtil.drawRegion(controller.getViewCenter().x + (70 + lowerHalfExtra), ((controller.getViewCenter().y + 75) + 6), 12, 15, resultImage, 410, 17, 100, -1, 24);
		
		ByteUtil.setColor(107, 95, 97);
		ByteUtil.drawLine((controller.getViewCenter().x - (58 + lowerHalfExtra)), controller.getViewCenter().y - 10, (controller.getViewCenter().x + (57 + lowerHalfExtra)), controller.getViewCenter().y - 10, 100);
		ByteUtil.setColor(87, 82, 98);
		ByteUtil.drawLine((controller.getViewCenter().x - (58 + lowerHalfExtra)), ((controller.getViewCenter().y + 88) + 6), (controller.getViewCenter().x + (57 + lowerHalfExtra)), ((controller.getViewCenter().y + 88) + 6), 100);
		ByteUtil.setColor(35, 42, 59);
		ByteUtil.drawLine((controller.getViewCenter().x - (58 + lowerHalfExtra)), ((controller.getViewCenter().y + 89) + 6), (controller.getViewCenter().x + (57 + lowerHalfExtra)), ((controller.getViewCenter().y + 89) + 6), 100);
		ByteUtil.setColor(74, 60, 74);
		ByteUtil.drawLine((controller.getViewCenter().x - (70 + lowerHalfExtra)), controller.getViewCenter().y + 5, (controller.getViewCenter().x - (70 + lowerHalfExtra)), controller.getViewCenter().y + 74, 100);
		ByteUtil.drawLine((controller.getViewCenter().x - (69 + lowerHalfExtra)), controller.getViewCenter().y + 5, (controller.getViewCenter().x - (69 + lowerHalfExtra)), ((controller.getViewCenter().y + 74) + 6), 100);
		ByteUtil.drawLine((controller.getViewCenter().x + (68 + lowerHalfExtra)), controller.getViewCenter().y + 5, (controller.getViewCenter().x + (68 + lowerHalfExtra)), ((controller.getViewCenter().y + 74) + 6), 100);
		ByteUtil.drawLine((controller.getViewCenter().x + (69 + lowerHalfExtra)), controller.getViewCenter().y + 5, (controller.getViewCenter().x + (69 + lowerHalfExtra)), ((controller.getViewCenter().y + 74) + 6), 100);
		
		ByteUtil.fillRect((controller.getViewCenter().x - (68 + lowerHalfExtra)), controller.getViewCenter().y - 9, 136 + (lowerHalfExtra * 2), 103, 100, 22, 17, 33);
		controller.hudPanel.drawText(((controller.getViewCenter().x - (66 + lowerHalfExtra)) + 2), (controller.getViewCenter().y + 6) + 4, "消灭敌人", 0, 255, 255, 255, true, 80, 150, 216);
		
		// Defeated enemies are counted as pathfinder's unit count minus its living units, shown
		// next to the bounty. The following rows pair lost units with lossPoints, the turn with
		// turnScore and the side mission with missionBonus before the total.
		controller.menuRenderer.drawNumber(3, controller.getViewCenter().x - 5, controller.getViewCenter().y - 3, controller.pathfinder.getUnitCount() - controller.pathfinder.countAlive(), false, 2);
		ByteUtil.drawRegion(((controller.getViewCenter().x + 7) + lowerHalfExtra) - 2, controller.getViewCenter().y + 2, 61, 16, controller.menuRenderer.images[0], 15, 0, 100, -1, 6);
		ByteUtil.drawRegion(((controller.getViewCenter().x + 17) + lowerHalfExtra) - 2, controller.getViewCenter().y - 1, 8, 7, controller.shopMenu.uiImage, 69, 105, 100, 1, 0);
		controller.menuRenderer.drawNumber(0, ((controller.getViewCenter().x + 25) + lowerHalfExtra - 2), controller.getViewCenter().y - 2, controller.battleUnitManager.getBounty(), false, 7);
		ByteUtil.drawRegion(controller.getViewCenter().x + 61 + lowerHalfExtra - 2, controller.getViewCenter().y + 0, 7, 5, controller.shopMenu.uiImage, 30, 116, 100, 1, 0);
		
		controller.hudPanel.drawText((controller.getViewCenter().x - (66 + lowerHalfExtra)) + 2, (controller.getViewCenter().y + 24) + 4, "我军损失", 0, 255, 255, 255, true, 80, 150, 216);
		controller.menuRenderer.drawNumber(3, controller.getViewCenter().x - 5, controller.getViewCenter().y + 14, lostCount, false, 2);
		ByteUtil.drawRegion(((controller.getViewCenter().x + 7) + lowerHalfExtra) - 2, controller.getViewCenter().y + 21, 61, 16, controller.menuRenderer.images[0], 15, 0, 100, -1, 6);
		ByteUtil.drawRegion(((controller.getViewCenter().x + 17) + lowerHalfExtra) - 2, controller.getViewCenter().y + 18, 8, 7, controller.shopMenu.uiImage, 69, 105, 100, 1, 0);
		controller.menuRenderer.drawNumber(5, ((controller.getViewCenter().x + 25) + lowerHalfExtra - 2), controller.getViewCenter().y + 17, lossPoints, false, 7);
		ByteUtil.drawRegion((controller.getViewCenter().x + 61) + lowerHalfExtra - 2, controller.getViewCenter().y + 19, 7, 5, controller.shopMenu.uiImage, 23, 116, 100, 1, 0);
		
		controller.hudPanel.drawText(((controller.getViewCenter().x - (66 + lowerHalfExtra)) + 2), (controller.getViewCenter().y + 42) + 4, "完成回合", 0, 255, 255, 255, true, 80, 150, 216);
		controller.menuRenderer.drawNumber(3, controller.getViewCenter().x - 5, controller.getViewCenter().y + 34, controller.unitManager.getTurn(), false, 2);
		ByteUtil.drawRegion(controller.getViewCenter().x + 7 + lowerHalfExtra - 2, controller.getViewCenter().y + 39, 61, 16, controller.menuRenderer.images[0], 15, 0, 100, -1, 6);
		ByteUtil.drawRegion(controller.getViewCenter().x + 17 + lowerHalfExtra - 2, controller.getViewCenter().y + 36, 8, 7, controller.shopMenu.uiImage, 69, 105, 100, 1, 0);
		controller.menuRenderer.drawNumber(0, controller.getViewCenter().x + 25 + lowerHalfExtra - 2, controller.getViewCenter().y + 35, turnScore, 
		    false, 7);
		ByteUtil.drawRegion(controller.getViewCenter().x + 61 + lowerHalfExtra - 2, controller.getViewCenter().y + 37, 7, 5, controller.shopMenu.uiImage, 
		    30, 116, 100, 1, 0);
		
		if (sideMissionDone) {
			controller.hudPanel.drawText(((controller.getViewCenter().x - (66 + lowerHalfExtra)) + 2), (controller.getViewCenter().y + 60) + 4, "支线任务", 0, 255, 255, 255, true, 80, 150, 216);
			controller.hudPanel.drawText(controller.getViewCenter().x - 12, ((controller.getViewCenter().y + 60) + 4), "成功", 0, 30, 60, 100, true, 0, 230, 250);
		} else {
			controller.hudPanel.drawText(((controller.getViewCenter().x - (66 + lowerHalfExtra)) + 2), (controller.getViewCenter().y + 60) + 4, "支线任务", 0, 255, 255, 255, true, 80, 150, 216);
			controller.hudPanel.drawText(controller.getViewCenter().x - 12, ((controller.getViewCenter().y + 60) + 4), "失败", 0, 115, 35, 35, true, 255, 0, 0);
		}
		
		ByteUtil.drawRegion(((controller.getViewCenter().x + 7) + lowerHalfExtra) - 2, controller.getViewCenter().y + 57, 61, 16, controller.menuRenderer.images[0], 15, 0, 100, -1, 6);
		ByteUtil.drawRegion(((controller.getViewCenter().x + 17) + lowerHalfExtra) - 2, controller.getViewCenter().y + 54, 8, 7, controller.shopMenu.uiImage, 69, 105, 100, 1, 0);
		controller.menuRenderer.drawNumber(0, ((controller.getViewCenter().x + 25) + lowerHalfExtra - 2), controller.getViewCenter().y + 53, missionBonus, false, 7);
		ByteUtil.drawRegion((controller.getViewCenter().x + 61) + lowerHalfExtra - 2, controller.getViewCenter().y + 55, 7, 5, controller.shopMenu.uiImage, 30, 116, 100, 1, 0);
		
		ByteUtil.setColor(104, 99, 115);
		ByteUtil.drawLine((controller.getViewCenter().x - (68 + lowerHalfExtra)), controller.getViewCenter().y + 70, (controller.getViewCenter().x + (67 + lowerHalfExtra)), controller.getViewCenter().y + 70, 100);
		ByteUtil.drawRegion(controller.getViewCenter().x - 60, controller.getViewCenter().y + 72, 42, 20, resultImage, 502, 2, 100, 1, 0);
		ByteUtil.drawRegion(controller.getViewCenter().x - 10, controller.getViewCenter().y + 78, 11, 9, controller.shopMenu.uiImage, 58, 105, 100, 1, 0);
		controller.menuRenderer.drawNumber(3, controller.getViewCenter().x, controller.getViewCenter().y + 78, totalReward, false, 8);
		
		ByteUtil.graphics.translate(0, 20);
	}
	
	void drawReviveDialog() {
		// Only step 0 draws. The three text lines are fixed strings, and selection picks which
		// pair of reply images marks the choice.
		switch (controller.cursorController.step) {
		case 0:
			controller.menuScreen.drawPanel(controller.getPlayArea().x / 2 - 85, controller.getPlayArea().y / 2 - 45, 170, 90);
			controller.hudPanel.drawText(controller.getViewCenter().x, controller.getPlayArea().y / 2 - 40, "\uc720\ub2db\uc744 \ubd80\ud65c\uc2dc\ud0a4\uaca0\uc2b5\ub2c8\uae4c?", 1, 240, 240, 120, false, 0, 0, 0);
			controller.hudPanel.drawText(controller.getViewCenter().x, controller.getPlayArea().y / 2 - 15, "\ubd80\ud65c\ucea1\uc290 \uad6c\uc785 \uc2dc 100\uc6d0\uc758", 1, 4, 234, 236, false, 0, 0, 0);
			controller.hudPanel.drawText(controller.getViewCenter().x, controller.getPlayArea().y / 2, " \uc815\ubcf4\uc774\uc6a9\ub8cc\uac00 \ubd80\uacfc\ub429\ub2c8\ub2e4.", 1, 4, 234, 236, false, 0, 0, 0);
			
			if (selection == 0) {
				ByteUtil.drawImage((controller.getViewCenter().x - 20) - 3, (controller.getViewCenter().y + 25) - 4, controller.menuScreen.replyImages[4], 100, 1, 3);
				ByteUtil.drawImage((controller.getViewCenter().x - 20) + 36, (controller.getViewCenter().y + 25) - 2, controller.menuScreen.replyImages[1], 100, 1, 3);
			} else {
				ByteUtil.drawImage((controller.getViewCenter().x - 20) - 3, (controller.getViewCenter().y + 25) - 4, controller.menuScreen.replyImages[5], 100, 1, 3);
				ByteUtil.drawImage((controller.getViewCenter().x - 20) + 36, (controller.getViewCenter().y + 25) - 2, controller.menuScreen.replyImages[0], 100, 1, 3);
			}
			
			break;
		default:
			break;
		}
	}
	
	void drawStartLevelDialog() {
		controller.menuScreen.drawFrame(controller.getViewCenter().x - 85, controller.getViewCenter().y - 50, 170, 66);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y - 30, "要开始关卡吗?", 3, 255, 255, 255, false, 0, 0, 0);
		
		// Selection 0 draws reply images 2 and 1, and any other selection draws 3 and 0.
		if (selection == 0) {
			ByteUtil.drawImage(controller.getViewCenter().x - 36, controller.getViewCenter().y - 14, controller.menuScreen.replyImages[2], 100, 1, 0);
			ByteUtil.drawImage(controller.getViewCenter().x - 3, controller.getViewCenter().y - 12, controller.menuScreen.replyImages[1], 100, 1, 0);
		} else {
			ByteUtil.drawImage(controller.getViewCenter().x - 36, controller.getViewCenter().y - 14, controller.menuScreen.replyImages[3], 100, 1, 0);
			ByteUtil.drawImage(controller.getViewCenter().x - 3, controller.getViewCenter().y - 12, controller.menuScreen.replyImages[0], 100, 1, 0);
		}
	}
	
	void drawSaveGameDialog() {
		controller.menuScreen.drawFrame(controller.getViewCenter().x - 85, controller.getViewCenter().y - 70, 170, 120);
		
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y - 52, "如果不保存游戏", 3, 255, 255, 255, false, 0, 0, 0);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y - 32, "的话物品可能会", 3, 255, 255, 255, false, 0, 0, 0);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y - 12, "消失.", 3, 255, 255, 255, false, 0, 0, 0);
		controller.hudPanel.drawText(controller.getViewCenter().x, controller.getViewCenter().y + 8, "要保存游戏吗?", 3, 255, 255, 255, false, 0, 0, 0);
		
		if (selection == 0) {
			ByteUtil.drawImage(controller.getViewCenter().x - 36, controller.getViewCenter().y + 21, controller.menuScreen.replyImages[2], 100, 1, 0);
			ByteUtil.drawImage(controller.getViewCenter().x - 3, controller.getViewCenter().y + 23, controller.menuScreen.replyImages[1], 100, 1, 0);
		} else {
			ByteUtil.drawImage(controller.getViewCenter().x - 36, controller.getViewCenter().y + 21, controller.menuScreen.replyImages[3], 100, 1, 0);
			ByteUtil.drawImage(controller.getViewCenter().x - 3, controller.getViewCenter().y + 23, controller.menuScreen.replyImages[0], 100, 1, 0);
		}
	}
	
	/**
	 * Dispatches a key code for the current state. Codes 49, 50, 52, 53, 54 and 56 are the MIDP
	 * Canvas digit keys 1, 2, 4, 5, 6 and 8. Each digit shares a branch with a negative code, so
	 * both keys act alike. Many branches call changeState and then set selection, because
	 * changeState resets it.
	 */
	void handleKey(int key) {
		switch (key) {
		// Back branch: each state returns to the screen it came from, mostly putting the cursor on
		// the entry that opened the popup.
		case -7:
			switch (state) {
			case 2:
				// From the briefing shown after the sortie (controller previously in 5), stage 1
				// goes to controller state 16 with tradeMenu.play(1), and later stages go to the
				// phase banner. Otherwise the briefing returns to field entry 3, which opened it.
				if (controller.getPreviousState() == 5) {
					if (controller.unitManager.getStage() == 1) {
						controller.changeState(16);
						controller.tradeMenu.play(1);
					} else {
						changeState(8);
					}
				} else {
					changeState(4);
					selection = 3;
				}
				break;
			case 3:
			case 4:
				// Backing out of the command menu first undoes a move the unit had made.
				if (state == 3 && controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).moved) {
					controller.battleUnitManager.undoMove();
				}
				
				controller.changeState(controller.getPreviousState());
				break;
			case 5:
				// During an enemy attack (previous state 7) back is ignored, so the preview must
				// be answered.
				if (controller.getPreviousState() == 6) {
					controller.changeState(6);
				}
				break;
			case 6:
				// For the unit's own attack, the weapon list returns to command entry 1, which
				// opened it. During an enemy attack it returns to the preview.
				if (controller.getPreviousState() == 6) {
					changeState(3);
					selection = 1;
				} else if (controller.getPreviousState() == 7) {
					changeState(5);
				}
				break;
			case 7:
				// Returns to the state that opened the shop and puts the cursor on the shop entry:
				// 0 in the five-entry field menu, 1 in the seven-entry one, and 3 in the command
				// menu.
				changeState(lastState);
				if (state == 4) {
					if (controller.getPreviousState() == 12) {
						selection = 0;
						controller.currentText = controller.hudPanel.loadText("zoneall");
					} else {
						selection = 1;
					}
				} else {
					selection = 3;
				}
				break;
			case 10:
				// Options are saved on leaving. The cursor returns to the options entry, 2 in the
				// short list or 4 in the full one.
				controller.saveStore.saveConfig();
				changeState(4);
				if (controller.getPreviousState() == 12) {
					selection = 2;
				} else {
					selection = 4;
				}
				break;
			case 11:
				// Help returns to entry 3 of the short list, which also reloads
				// controller.currentText, or to entry 5 of the full list.
				changeState(4);
				if (controller.getPreviousState() == 12) {
					selection = 3;
					controller.currentText = controller.hudPanel.loadText("zoneall");
				} else {
					selection = 5;
				}
				break;
			case 13:
				// The return-to-menu dialog goes back to entry 4 or 6 in the same way.
				changeState(4);
				if (controller.getPreviousState() == 12) {
					selection = 4;
				} else {
					selection = 6;
				}
				break;
			case 15:
				changeState(4);
				selection = 0;
				break;
			case 17:
			case 18:
				controller.cursorController.cancel();
                controller.cursorController.step = 0;
				break;
			}
			break;
		case -5:
		case 53:
			switch (state) {
			case 1:
				// Confirm starts closing only after the opening animation has set selection to 0
				// or 1, and only once.
				if (!animating && selection != -1) {
					frameCounter = 0;
					animating = true;
				}
				break;
			case 2:
				if (controller.getPreviousState() == 5) {
					if (controller.unitManager.getStage() == 1) {
						controller.changeState(16);
						controller.tradeMenu.play(1);
					} else {
						changeState(8);
					}
				} else {
					changeState(4);
					selection = 3;
				}
				break;
			case 3:
				switch (selection) {
				case 0:
					// Entry 0 starts movement: the cells are computed, mode 1 is set and the
					// controller enters state 6.
					controller.battleUnitManager.computeMovementCells();
                	controller.battleUnitManager.setMode(1);
                	controller.changeState(6);
                	break;
				case 1:
					changeState(6);
					break;
				case 2:
					// Entry 2 restores the unit. A bonus 4 of exactly 100 refills stats 0 and 1 to
					// base. Otherwise stat 0 gains base * bonus 3 / 100 and stat 1 gains base *
					// bonus 4 / 100; for example, base 200 with a bonus 3 of 25 adds 50. The unit
					// is then marked acted.
					int unit = controller.battleUnitManager.getSelectedIndex();
                    if(controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(unit).unitType, 4) == 100)
                    {
                        controller.battleUnitManager.setStat(unit, 0, controller.battleUnitManager.getBaseStat(unit, 0));
                        controller.battleUnitManager.setStat(unit, 1, controller.battleUnitManager.getBaseStat(unit, 1));
                    } else
                    {
                        controller.battleUnitManager.setStat(unit, 0, controller.battleUnitManager.getCurrentStat(unit, 0) + (controller.battleUnitManager.getBaseStat(unit, 0) * controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(unit).unitType, 3)) / 100);
                        controller.battleUnitManager.setStat(unit, 1, controller.battleUnitManager.getCurrentStat(unit, 1) + (controller.battleUnitManager.getBaseStat(unit, 1) * controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(unit).unitType, 4)) / 100);
                    }
                    controller.battleUnitManager.setActed(unit, true);
                    // The order matters: a lost stage takes precedence over a cleared one. Only if
                    // neither applies is the end-turn dialog shown (all units acted) or the next
                    // unit selected.
                    if(controller.endingScreen.isStageLost())
                        controller.changeState(13);
                    else if(controller.endingScreen.isStageCleared())
                        controller.changeState(5);
                    else if(controller.battleUnitManager.countUnactedUnits() == 0)
                    {
                        controller.battleUnitManager.setMode(0);
                        changeState(15);
                    } else
                    {
                    	controller.battleUnitManager.selectNextUnit(0);
                    	controller.battleUnitManager.setMode(0);
                    	controller.changeState(6);
                    }
                    break;
				case 3:
					changeState(7);
					break;
				}
				break;
			case 4:
				// In the five-entry list (previous state 12), entries are shop, save, options,
				// help and the return dialog. In the seven-entry list they are end turn, shop,
				// save, briefing, options, help and the return dialog.
				switch (selection) {
				case 0:
					if (controller.getPreviousState() == 12) {
						changeState(7);
					} else {
						changeState(15);
					}
					break;
				case 1:
					if (controller.getPreviousState() == 12) {
						// The save-complete popup opens only when saveGame returns true.
						if (controller.saveStore.saveGame()) {
							changeState(12);
						}
					} else {
						changeState(7);
					}
					break;
				case 2:
					if (controller.getPreviousState() == 12) {
						changeState(10);
					} else if (controller.saveStore.saveGame()) {
						changeState(12);
					}
					break;
				case 3:
					if (controller.getPreviousState() == 12) {
						changeState(11);
					} else {
						changeState(2);
						// Set after changeState because loadMissionImages zeroes frameCounter.
						frameCounter = 1;
					}
					break;
				case 4:
					if (controller.getPreviousState() == 12) {
						changeState(13);
					} else {
						changeState(10);
					}
					break;
				case 5:
					changeState(11);
					break;
				case 6:
					changeState(13);
					break;
				}
				break;
			case 5:
				// Entry 0 commits the attack. The attacking unit is marked acted, and the
				// preview's resources are released while the state stays 5. The battle animation
				// (controller state 8) follows, or controller state 15 when animations are off.
				if (selection == 0) {
					if (controller.getPreviousState() == 6) {
						controller.battleUnitManager.setActed(controller.battleUnitManager.getSelectedIndex(), true);
					} else if (controller.getPreviousState() == 7) {
						controller.pathfinder.setActed(controller.pathfinder.getSelectedIndex(), true);
					}

					revertState();

					if (controller.menuScreen.options.battleAnimationOn == 1) {
						if (controller.getPreviousState() == 6) {
							controller.animator.setSide(0);
						} else if (controller.getPreviousState() == 7) {
							// The animator side is 0 for a player attack or a rolled counter, and
							// 2 for an enemy attack without one.
							if (counter) {
								controller.animator.setSide(0);
							} else {
								controller.animator.setSide(2);
							}
						}
						
						controller.animator.init();
						controller.changeState(8);
					} else {
						controller.changeState(15);
					}
				} else if (selection == 1) {
					// Entry 1 opens the weapon list to pick a reply.
					changeState(6);
				} else if (selection == 2) {
					// Choosing defend or evade clears the weapon and recomputes, so the previewed
					// hit rates and rolls update in place.
					attackIndices[0] = -1;
					defending = true;
					evading = false;
					selection = 0;
					computePreview();
				} else if (selection == 3) {
					attackIndices[0] = -1;
					defending = false;
					evading = true;
					selection = 0;
					computePreview();
				}
				break;
			case 6:
				// Own attack: row 0 is melee and is always accepted. Rows 1 to 4 map to weapon
				// rows 0 to 3 and are ignored when stat 1 cannot pay the cost. An accepted row
				// computes attack cells, sets mode 2 and returns control to controller state 6.
				if (controller.getPreviousState() == 6) {
					if (selection == 0) {
						defending = false;
						evading = false;
						melee = true;
						controller.battleUnitManager.computeAttackCells();
						controller.battleUnitManager.setMode(2);
						controller.changeState(6);
					} else {
						if (controller.battleUnitManager.getCurrentStat(controller.battleUnitManager.getSelectedIndex(), 1) >= controller.battleView.weaponTable[controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).unitType][selection - 1][2]) {
							defending = false;
							evading = false;
							melee = false;
							attackIndices[0] = selection - 1;
							controller.battleUnitManager.computeAttackCells();
							controller.battleUnitManager.setMode(2);
							controller.changeState(6);
						}
					}
				} else if (controller.getPreviousState() == 7) {
					// Enemy attack: only a row that passes the same test that colours it white is
					// accepted. It becomes the reply, and reopening the preview recomputes the
					// chances and rolls.
					if (selection > 0 && controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][selection - 1][1] 
							+ controller.shopMenu.getBonus(controller.battleUnitManager.getUnit(selectedIndices[0]).unitType, 0) >= 
									Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.x - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.x) 
									+ Math.abs(controller.pathfinder.getUnit(selectedIndices[1]).pos.y - controller.battleUnitManager.getUnit(selectedIndices[0]).pos.y) 
									&& controller.battleUnitManager.getCurrentStat(selectedIndices[0], 1) >= controller.battleView.weaponTable[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][selection - 1][2] 
									&& controller.battleView.weaponKinds[controller.battleUnitManager.getUnit(selectedIndices[0]).unitType][selection - 1] != 36) {
						attackIndices[0] = selection - 1;
						defending = false;
						evading = false;
						changeState(5);
					}
				}
				break;
			case 7:
				changeState(lastState);
				if (state == 4) {
					if (controller.getPreviousState() == 12) {
						selection = 0;
						controller.currentText = controller.hudPanel.loadText("zoneall");
					} else {
						selection = 1;
					}
				} else {
					selection = 3;
				}
				break;
			case 9:
				// Retraction may start only once the popup has reached its last step.
				if (!animating && animStep == 10) {
					animating = true;
				}
				break;
			case 10:
				controller.menuScreen.handleOptionsKey(key);
				break;
			case 12:
				controller.changeState(controller.getPreviousState());
				break;
			case 14:
				// Confirm ends the application only after more than 3000 ms have passed since
				// controller.deadline, so earlier presses do nothing.
				if (System.currentTimeMillis() - controller.deadline > 3000L) {
					controller.server.destroyApp(true);
					controller.server.notifyDestroyed();
				}
				break;
			case 15:
				// Confirming ends the turn: the turn counter rises by one, a lost stage goes to
				// controller state 13, and otherwise the phase banner follows. Cancel returns to
				// field entry 0.
				if (selection == 0) {
					controller.unitManager.setTurn(controller.unitManager.getTurn() + 1);
					if (controller.endingScreen.isStageLost()) {
	                    controller.changeState(13);
	                } else {
	                    changeState(8);
	                }
				} else {
					changeState(4);
					selection = 0;
				}
				break;
			case 16:
				// Stage 23 goes to controller state 14. Any other stage resets the unit manager,
				// reloads the menu renderer and the map, and returns to controller state 12.
				if (controller.unitManager.getStage() == 23) {
					controller.changeState(14);
				} else {
					controller.unitManager.reset();
					controller.menuRenderer.clear();
                    controller.menuRenderer.load();
                    controller.mapScreen.computeUnlocked();
                    controller.mapScreen.loadMap();
                    controller.currentText = controller.hudPanel.loadText("zoneall");
                    controller.changeState(12);
				}
				break;
			case 17:
				// Entry 0 does nothing here. Entry 1 acts by controller state: states 2 and 11
				// close this popup with their own menu settings, and any other state resets and
				// goes to controller state 2.
				if (selection == 0) {
                }
                else
                if(controller.getState() == 2)
                {
                    changeState(0);
                    controller.menuScreen.changeState(0);
                    controller.menuScreen.selection = 4;
                } else
                if(controller.getState() == 11)
                {
                    changeState(0);
                    controller.shopMenu.tabIndex = 4;
                    controller.shopMenu.menuState = 0;
                } else
                {
                    controller.unitManager.reset();
                    controller.menuRenderer.clear();
                    controller.menuRenderer.load();
                    controller.changeState(2);
                }
				break;
			case 18:
				// Entry 0 confirms the revive through the cursor controller, and entry 1 cancels
				// it in the unit manager.
				if (selection == 0) {
					controller.cursorController.confirm();
				} else {
					controller.battleUnitManager.cancelRevive();
				}
				break;
			case 19:
				if (selection == 0) {
					controller.mapScreen.selectSlot();
				} else {
					controller.changeState(controller.getPreviousState());
				}
				break;
			case 20:
				// The game is saved only on entry 0. Either way, control returns to the
				// controller's previous state.
				if (selection == 0) {
					controller.saveStore.saveGame();
					controller.mapScreen.saved = true;
					reloadOkImage();
				}
				controller.changeState(controller.getPreviousState());
				break;
			}
			break;
		// The two horizontal key pairs behave identically: in the two-choice states they flip
		// selection between 0 and 1.
		case -4:
		case 54:
			switch (state) {
			case 1:
				if (!animating) {
					selection = (selection + 1) % 2;
				}
				break;
			case 10:
				controller.menuScreen.handleOptionsKey(key);
				break;
			case 11:
				controller.menuScreen.handleHelpPagesKey(key);
				break;
			case 15:
				selection = (selection + 1) % 2;
				break;
			case 17:
			case 18:
			case 19:
			case 20:
				if (selection == 0) {
					selection = 1;
				} else {
					selection = 0;
				}
			}
			break;
		case -3:
		case 52:
			switch (state) {
			case 1:
				if (!animating) {
					selection = (selection + 1) % 2;
				}
				break;
			case 10:
				controller.menuScreen.handleOptionsKey(key);
				break;
			case 11:
				controller.menuScreen.handleHelpPagesKey(key);
				break;
			case 15:
				selection = (selection + 1) % 2;
				break;
			case 17:
			case 18:
			case 19:
			case 20:
				if (selection == 0) {
					selection = 1;
				} else {
					selection = 0;
				}
			}
			break;
		// Moves the cursor down with wrap-around.
		case -2:
		case 56:
			switch (state) {
			// A moved unit wraps to 1 instead of 0, so the move entry is skipped.
			case 3:
				menuAnim = 0;
                selection++;
                if(!controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).moved)
                {
                    if(selection > 3)
                        selection = 0;
                } else
                if(selection > 3)
                    selection = 1;
				break;
			case 4:
				menuAnim = 0;
                selection++;
                // Wraps after entry 4 in the five-entry list and after entry 6 in the seven-entry
                // list.
                if(controller.getPreviousState() == 12)
                {
                    if(selection > 4)
                        selection = 0;
                } else
                if(selection > 6)
                    selection = 0;
				break;
			case 5:
				// The preview cursor moves only during an enemy attack. In the unit's own attack,
				// selection stays 0 and confirm always commits.
				if (controller.getPreviousState() == 7) {
					selection++;
					if (selection > 3) {
						selection = 0;
					}
				}
				break;
			case 6:
				selection++;
				if (selection > 4) {
					selection = 0;
				}
				break;
			case 10:
				controller.menuScreen.handleOptionsKey(key);
				break;
			case 11:
				controller.menuScreen.handleHelpPagesKey(key);
				break;
			}
			break;
		// Moves the cursor up, wrapping to the last entry. In states 13 and 15 it acts as cancel,
		// matching the choices numbered 1 and 2 in the return dialog.
		case -1:
		case 50:
			switch (state) {
			case 3:
				menuAnim = 0;
                selection--;
                // For a moved unit, going above entry 1 wraps to 3, so entry 0 is skipped.
                if(!controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).moved && selection < 0 || controller.battleUnitManager.getUnit(controller.battleUnitManager.getSelectedIndex()).moved && selection < 1)
                    selection = 3;
				break;
			case 4:
				menuAnim = 0;
                selection--;
                if(selection < 0)
                    if(controller.getPreviousState() == 12)
                        selection = 4;
                    else
                        selection = 6;
				break;
			case 5:
				if (controller.getPreviousState() == 7) {
					selection--;
					if (selection < 0) {
						selection = 3;
					}
				}
				break;
			case 6:
				selection--;
				if (selection < 0) {
					selection = 4;
				}
				break;
			case 10:
				controller.menuScreen.handleOptionsKey(key);
				break;
			case 11:
				controller.menuScreen.handleHelpPagesKey(key);
				break;
			case 13:
				changeState(4);
                if(controller.getPreviousState() == 12)
                    selection = 4;
                else
                    selection = 6;
				break;
			case 15:
				changeState(4);
				selection = 0;
				break;
			}
			break;
		// Digit 1 confirms the return-to-menu dialog with a full reset, and in state 15 it ends
		// the turn as confirm does.
		case 49:
			if (state == 13) {
				controller.mapScreen.reset();
				controller.unitManager.reset();
				controller.menuRenderer.clear();
				controller.menuRenderer.load();
				controller.changeState(2);
			} else if (state == 15) {
				controller.unitManager.setTurn(controller.unitManager.getTurn() + 1);
				
				if (controller.endingScreen.isStageLost()) {
					controller.changeState(13);
				} else {
					changeState(8);
				}
			}
			break;
		// Digits 7 and 9 only reach the shop key handler.
		case 55:
		case 57:
			switch (state) {
			case 7:
				controller.shopMenu.handleKey(key);
				break;
			}
			break;
		}
	}
}
