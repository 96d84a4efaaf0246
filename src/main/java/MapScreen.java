/*
 * Runs the world-map screen: 53 stage slots placed from a packed table, a map image moved by a
 * scroll offset, and a free cursor that keys move, jump or use to pick the next stage.
 * computeUnlocked turns the unit manager's stage and the branch flags into the unlocked array and
 * selectedSlot. loadMap must run before render or the centering keys, since they read mapIcons
 * sizes; unloadMap drops those images again. render recomputes hoveredIndex on every frame, and
 * handleAction, handleKey and selectSlot act on that value, so they see what was under the cursor
 * at the last drawn frame.
 */
import javax.microedition.lcdui.Image;

public class MapScreen {
	GameCanvas game;
	/**
	 * One Slot per triple of slotLayout, 53 in all, indexed the same way as unlocked.
	 */
	Slot[] slots;
	
	// x, y and icon index of each map slot
	int[] slotLayout = {
		309,154,13,
		402,137,12,
		390,180,9,
		481,213,9,
		418,213,9,
		491,343,9,
		491,343,9,
		284,293,19,
		251,285,9,
		304,265,9,
		349,208,9,
		162,326,9,
		83,301,18,
		128,224,17,
		274,184,9,
		74,171,16,
		309,154,13,
		309,154,13,
		402,137,12,
		509,327,20,
		499,373,9,
		74,171,16,
		117,141,9,
		109,63,8,
		130,95,8,
		128,43,1,
		197,22,2,
		202,93,9,
		74,171,16,
		74,171,16,
		223,170,13,
		319,128,9,
		402,137,12,
		509,327,20,
		265,126,7,
		319,128,9,
		328,54,9,
		421,89,5,
		391,59,6,
		263,99,9,
		197,22,2,
		269,49,9,
		295,40,9,
		197,22,2,
		408,17,3,
		470,30,4,
		486,133,9,
		471,78,11,
		471,78,11,
		471,78,11,
		471,78,11,
		470,30,4,
		328,54,9
	};
	
	/**
	 * Cursor position in screen pixels; every move clamps each axis to the range from 10 to the
	 * play-area size minus 25.
	 */
	GridPos cursor;
	/**
	 * Map offset in pixels, kept from the play-area size minus 600 (x) or minus 400 (y) up to 0,
	 * so the map is handled as 600 by 400 pixels.
	 */
	GridPos scroll;
	/**
	 * Highest hero index for the wrap done by keys 7 and 9 in handleKey.
	 */
	int lastHero;
	Image[] mapIcons;
	Image[] cornerImages;
	
	/**
	 * Cycles 0 to 9, advanced once per render.
	 */
	int tickCount;
	/**
	 * -1 when nothing is under the cursor, 0 to 52 for a slot, or 53 + 2*i for navigation marker
	 * i, as render assigns it.
	 */
	int hoveredIndex;
	
	/**
	 * Cycles 0 to 5 and indexes render's bounce table; frames 0 to 2 and 3 to 5 also pick one of
	 * the two idle marker icons.
	 */
	int animFrame;
	/**
	 * Cycles 0 to 4 and picks the 10-pixel-wide column of cornerImages[0] drawn over a hovered
	 * slot.
	 */
	int blinkFrame;
	
	/**
	 * Slot the player may enter next, set to count - 1 by computeUnlocked; for the pairs 3/4 and
	 * 13/14 the slot just below it can also be entered.
	 */
	int selectedSlot;
	/**
	 * Slot the view centers on in loadMap; computeUnlocked sets it to the stage minus 1.
	 */
	int currentSlot;
	/**
	 * Slots that carry the five navigation markers; marker i hit-tests and draws relative to
	 * slots[navSlots[i]].
	 */
	int[] navSlots = {1, 19, 21, 26, 34};
	boolean[] unlocked;
	
	/**
	 * Marker last jumped to by key 35; it persists, so each press starts from the next marker.
	 */
	int navIndex;
	/**
	 * Row picked in the two-row menu, always 0 or 1 after up and down wrap it.
	 */
	int selectedOption;
	
	/**
	 * Stays false until a marker is picked in handleAction; until then render draws the selection
	 * mark on marker 0 when selectedSlot is 1.
	 */
	boolean visited;
	boolean[] flags;
	/**
	 * Index 0 records that slot 3 was taken instead of 4 and index 1 that slot 13 was taken
	 * instead of 14; selectSlot writes them and computeUnlocked hides the other path.
	 */
	boolean[] confirmed;
	
	int loopIndex;
	boolean pendingRedraw;
	/** Set while a popup is up over the map: scrolling stops and fire closes the popup. */
	boolean dialogOpen;
	/** Set once the game has been saved from the map's save prompt. */
	boolean saved;

	/**
	 * All arrays take 53 entries to match the 159 numbers of slotLayout; the branch arrays take 3,
	 * so setFlag, isConfirmed and setConfirmed need an index from 0 to 2.
	 */
	public MapScreen(GameCanvas g) {
		lastHero = 0;
		unlocked = new boolean[53];
		flags = new boolean[3];
		confirmed = new boolean[3];
		mapIcons = new Image[24];
		cornerImages = new Image[2];
		cursor = new GridPos();
		scroll = new GridPos();
		slots = new Slot[53];
		
		game = g;
		
		// Slot i reads the triple starting at 3*i; slot 1, for example, gets x 402, y 137 and icon
		// 12.
		for (int i = 0; i < 53; i++) {
			slots[i] = new Slot();
			slots[i].position.x = slotLayout[3 * i];
			slots[i].position.y = slotLayout[3 * i + 1];
			slots[i].imageIndex = slotLayout[3 * i + 2];
		}
	}
	

    void setFlag(int i, boolean val) {
        flags[i] = val;
    }

    boolean isConfirmed(int i) {
        return confirmed[i];
    }

    void setConfirmed(int i, boolean val) {
        confirmed[i] = val;
    }

    void setCurrentSlot(int slot) {
        currentSlot = slot;
    }

    /**
     * Forgets the world-map progress a save keeps, so a game that starts over begins with the
     * story and with no branch taken.
     */
    void reset() {
        currentSlot = 0;
        visited = false;
        for (int i = 0; i < 3; i++) {
            flags[i] = false;
            confirmed[i] = false;
        }
    }


	/**
	 * Rebuilds unlocked and selectedSlot from the stage and resets the animation counters, so it
	 * must run before the map is shown. Worked case: stage 3 gives count 4, which becomes 5, so
	 * slots 0 to 4 open and selectedSlot is 4 with slot 3 also offered.
	 */
	void computeUnlocked() {
		selectedOption = 0;
		animFrame = 0;
		blinkFrame = 0;
		
		for (int i = 0; i < 53; i++) {
            unlocked[i] = false;
        }
		
		// Stage 4 after slot 3 was taken adds 2 more: count 5 becomes 7, and stages 16 and 17 add
		// 1.
		int count = game.unitManager.getStage() + 1;
		if(game.unitManager.getStage() == 4 && isConfirmed(0))
			count = count + 2;
		else if(16 <= game.unitManager.getStage() && game.unitManager.getStage() <= 17)
			count ++;
		
		// Raising 4 to 5 opens slots 3 and 4 together, so selectedSlot lands on 4, the upper slot
		// of the first pair selectSlot treats as a branch.
		if(count == 4)
			count ++;
		// The same step for the second pair: count 14 becomes 15, opening 13 and 14 with
		// selectedSlot 14; counts 15 to 17 are shifted up by one as well.
		if(14 <= count && count <= 17)
			count ++;
		
		for (int i = 0; i < count; i++) {
			unlocked[i] = true;
		}
		
        // Slot 19 opens once count passes 6, whatever the branch.
        if (count > 6)
            unlocked[19] = true;
		// Slot 6 is held closed at count 7 until flags[1] is set; selectedSlot is moved to 19
		// below in the same case.
		if(count == 7 && !flags[1])
			unlocked[6] = false;
		// Past the first pair only the path taken stays open: taking slot 3 hides 4 and 5,
		// otherwise slot 3 is hidden.
		if (count > 5) {
			if(!confirmed[0]) {
				unlocked[3] = false;
			} else {
				unlocked[4] = false;
				unlocked[5] = false;
			}
		}
		// Past the second pair the same holds: taking slot 13 hides 14 and 16, otherwise 13, 15
		// and 17 are hidden.
		if(count > 15) {
			if(!confirmed[1]) {
				unlocked[13] = false;
				unlocked[15] = false;
				unlocked[17] = false;
			} else {
				unlocked[14] = false;
				unlocked[16] = false;
			}
		}
		// loadMap indexes slots with this, so it needs a stage of at least 1 when the state is not
		// 11.
		this.currentSlot = game.unitManager.getStage() - 1;
		this.selectedSlot = count - 1;
		if(selectedSlot == 6 && !flags[1])
			selectedSlot = 19;
		game.mapScreen.dialogOpen = false;
		// drawHeader takes line hoveredIndex of this text when a slot is hovered.
		game.currentText = game.hudPanel.loadText("zoneall");
	}

	/**
	 * Loads the images that render and the centering code need, then places scroll and cursor on
	 * currentSlot.
	 */
	void loadMap() {
		game.endingScreen.showMessage(3);
		
		// Icons load from wm/0 to wm/23; lastZone keeps the last path.
		for (int i = 0; i < 24; i++) {
			game.lastZone = "wm/" + i;
			mapIcons[i] = ByteUtil.loadImage(game.lastZone);
		}
		
		cornerImages[0] = ByteUtil.loadImage("map/cur/top");
		cornerImages[1] = ByteUtil.loadImage("wm/wicon");

		// In state 11 scroll and cursor keep their earlier values. Otherwise the view centers on
		// the icon: with a view center x of 120, slot x 309 and a 40-wide icon, scroll.x = 120 -
		// 329 = -209, inside the limit -360 for a 240-wide area.
		if (game.getState() != 11) {
			scroll.x = game.getViewCenter().x - (slots[currentSlot].position.x + (mapIcons[slots[currentSlot].imageIndex].getWidth() / 2));
			if (scroll.x > 0)
				scroll.x = 0;
			if (scroll.x < game.getPlayArea().x - 600)
				scroll.x = game.getPlayArea().x - 600;
			
			scroll.y = game.getViewCenter().y - (slots[currentSlot].position.y + (mapIcons[slots[currentSlot].imageIndex].getHeight() / 2));
			if (scroll.y > 0)
				scroll.y = 0;
			if (scroll.y < game.getPlayArea().y - 400)
				scroll.y = game.getPlayArea().y - 400;
			
			// After clamping, the cursor sits on the icon center: 309 + 20 - 209 = 120 in the case
			// above, or off center where the clamp stopped the scroll.
			cursor.x = slots[currentSlot].position.x + (mapIcons[slots[currentSlot].imageIndex].getWidth() / 2) + scroll.x;
			cursor.y = slots[currentSlot].position.y + (mapIcons[slots[currentSlot].imageIndex].getHeight() / 2) + scroll.y;
		}
		
		game.shopMenu.iconImage = ByteUtil.loadImage("shop2");
		game.menuRenderer.update();
		game.endingScreen.hide();
	}

	/**
	 * Drops the images loadMap loaded; the menu renderer stays shown when the previous state was
	 * 6.
	 */
	void unloadMap() {
		for (int i = 0; i < 24; i++) {
			mapIcons[i] = null;
		}
		cornerImages[0] = null;
		cornerImages[1] = null;
		game.shopMenu.iconImage = null;
		if (game.getPreviousState() != 6) {
			game.menuRenderer.hide();
		}
	}

	/**
	 * Called while a key is held; after more than 5 repeats it moves 10 pixels per call. Each
	 * direction scrolls the map while the map can move, and moves the cursor once it is at a
	 * limit. The codes are those handleAction takes for each direction, plus the digit keys 1, 3,
	 * 7 and 9, so a diagonal runs two blocks.
	 */
	void scrollByKeys() {
		if (game.isKeyHeld()) {
			if (!game.mapScreen.dialogOpen) {
				game.setKeyRepeat(game.getKeyRepeat() + 1);
				if (game.getKeyRepeat() > 5) {
					//上
					if (game.getLastKey() == 50 || game.getLastKey() == -1 || game.getLastKey() == 49 || game.getLastKey() == 51) {
						// At the bottom limit a cursor below the view center walks up to it before
						// the map scrolls again; at scroll 0 only the cursor moves.
						if (scroll.y != 0 && (scroll.y != game.getPlayArea().y - 400 || cursor.y <= game.getViewCenter().y)) {
							scroll.y = scroll.y + 10;
							if (scroll.y > 0)
								scroll.y = 0;
						}
						else {
							cursor.y = cursor.y - 10;
							if (cursor.y < 10)
								cursor.y = 10;
						}
					}
					//下
					if (game.getLastKey() == 56 || game.getLastKey() == -2 || game.getLastKey() == 55 || game.getLastKey() == 57) {
						// The cursor moves down while the map is at the top and the cursor is
						// above center, or when the map is at its bottom limit; otherwise the map
						// scrolls.
						if ((scroll.y == 0 && cursor.y < game.getViewCenter().y) || scroll.y == game.getPlayArea().y - 400) {
							cursor.y = cursor.y + 10;
							if (cursor.y > game.getPlayArea().y - 25)
								cursor.y = game.getPlayArea().y - 25;
						}
						else {
							scroll.y = scroll.y - 10;
							if (scroll.y < game.getPlayArea().y - 400)
								scroll.y = game.getPlayArea().y - 400;
						}
					}
					//左
					if (game.getLastKey() == 52 || game.getLastKey() == -3 || game.getLastKey() == 49 || game.getLastKey() == 55) {
						if (scroll.x != 0 && (scroll.x != game.getPlayArea().x - 600 || cursor.x <= game.getViewCenter().x)) {
							scroll.x = scroll.x + 10;
							if (scroll.x > 0)
								scroll.x = 0;
						}
						else {
							cursor.x = cursor.x - 10;
							if (cursor.x < 10)
								cursor.x = 10;
						}
					}
					//右
					if (game.getLastKey() == 54 || game.getLastKey() == -4 || game.getLastKey() == 51 || game.getLastKey() == 57) {
						if ((scroll.x == 0 && cursor.x < game.getViewCenter().x) || scroll.x == game.getPlayArea().x - 600) {
							cursor.x = cursor.x + 10;
							if (cursor.x > game.getPlayArea().x - 25)
								cursor.x = game.getPlayArea().x - 25;
						}
						else {
							scroll.x = scroll.x - 10;
							if (scroll.x < game.getPlayArea().x - 600)
								scroll.x = game.getPlayArea().x - 600;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a framed panel centered on cx: four 20-by-26 corners from uiImage, the right pair
	 * passed -1 where the left pair passes 1, with the lower corners placed at y + h - 26.
	 */
	void drawPanel(int cx, int y, int w, int h) {
		ByteUtil.drawRegion(cx - w / 2, y, 20, 26, game.shopMenu.uiImage, 176, 0, 60, 1, 0);
		ByteUtil.drawRegion(cx + w / 2,  y, 20, 26, game.shopMenu.uiImage, 176, 0, 60, -1, 24);
		ByteUtil.drawRegion(cx - w / 2, y + 26 + h - 52, 20, 26, game.shopMenu.uiImage, 176, 26, 60, 1, 0);
		ByteUtil.drawRegion(cx + w / 2,  y + 26 + h - 52, 20, 26, game.shopMenu.uiImage, 176, 26, 60, -1, 24);
		// The bar rows at fixed offsets 1 to 6 and 46 to 50 fit the height of 52 that drawHeader
		// passes.
		ByteUtil.fillRect(cx - w / 2 + 20, y + 1, w - 40, 3, 60, 104, 104, 112);
		ByteUtil.fillRect(cx - w / 2 + 20,  y + 48, w - 40, 3, 60, 104, 104, 112);
		ByteUtil.fillRect(cx - w / 2 + 20, y + 4, w - 40, 2, 60, 216, 216, 208);
		ByteUtil.fillRect(cx - w / 2 + 20,  y + 46, w - 40, 2, 60, 216, 216, 208);
		ByteUtil.fillRect(cx - w / 2 + 10, y + 6, w - 20, h - 12, 60, 32, 40, 80);
	}

	/**
	 * Shows the header panel for the hovered item, then the bottom bar with gold. Slots take a
	 * 200-wide panel with their line of currentText; markers take a 140-wide panel with one of two
	 * fixed strings chosen by parity.
	 */
	void drawHeader() {
		if (hoveredIndex != -1) {
			int width = 140;
			if (hoveredIndex >= 53 && hoveredIndex % 2 == 1)
				width = 140;
			else if (hoveredIndex >= 53 && hoveredIndex % 2 == 0)
				width = 140;
			else if (hoveredIndex != -1)
				width = 200;
			
			// In state 10 the header panel and its text are left out.
			if (game.state != 10) {
				drawPanel(game.getViewCenter().x, 0, width, 52);
				if (hoveredIndex >= 53 && hoveredIndex % 2 == 1)
					game.hudPanel.drawText(game.getViewCenter().x, 26, "装备所", 3, 255, 255, 255, false, 0, 0, 0);
				else if (hoveredIndex >= 53 && hoveredIndex % 2 == 0)
					game.hudPanel.drawText(game.getViewCenter().x, 26, "无限地图", 3, 255, 255, 255, false, 0, 0, 0);
				else if (hoveredIndex != -1)
					game.hudPanel.drawText(game.getViewCenter().x, 26, game.currentText, 20, 170, hoveredIndex, 1, 3, 255, 255, 255, false, 0, 0, 0, 1);
			}
		}
		ByteUtil.drawImage(0, game.getPlayArea().y, game.menuRenderer.images[0], 100, 1, 36);
		ByteUtil.drawImage(8 - 1, game.getPlayArea().y - 1, mapIcons[22], 100, 1, 36, false, 0, 0, 0, 0);
		// drawGold draws 17 pixels higher under this shift, and the shift is undone at once
		// because the graphics object is shared by the drawing calls that follow.
		ByteUtil.graphics.translate(0, -17);
		game.shopMenu.drawGold();
		ByteUtil.graphics.translate(0, 17);
		ByteUtil.drawRegion(game.getPlayArea().x, game.getPlayArea().y - 16, 2, 16, game.menuRenderer.images[0], 0, 0, 100, -1, 40);
		ByteUtil.drawRegion(game.getPlayArea().x - 2, game.getPlayArea().y - 16, 56 + 7, 16, game.menuRenderer.images[0], 13, 0, 100, -1, 40);
		ByteUtil.drawImage(game.getPlayArea().x - 10, game.getPlayArea().y - 17, mapIcons[23], 100, 1, 40, false, 0, 0, 0, 0);
	}

	/**
	 * Order matters: hoveredIndex is found before anything is drawn, so the highlight matches the
	 * same frame. The cursor's hit box is 6 by 6 at its offset (5, 3).
	 */
	void render() {
		// Brightness passed for a hovered item, indexed by animFrame.
		int[] bounce = {0, 30, 60, 90, 60, 30};
		
		ByteUtil.drawSprite(scroll.x, scroll.y, mapIcons[0], 100, 1, 0);
		hoveredIndex = -1;
		// Markers are tested first, so a marker wins over a slot beneath it; its 29-by-25 box sits
		// at the slot position offset by (-16, -3).
		for (int i = 0; i < 5; i++) {
			if (unlocked[navSlots[i]]) {
				if (ByteUtil.intersects(cursor.x + 5, cursor.y + 3, 6, 6, slots[navSlots[i]].position.x - 30 + 14 + scroll.x, slots[navSlots[i]].position.y - 15 + 12 + scroll.y, 29, 25)) {
					hoveredIndex = 53 + i * 2;
					break;
				}
			}
		}
		if (hoveredIndex == -1) {
			// Scanning from 52 down means the highest-numbered unlocked slot wins where icons
			// overlap.
			for (int i = 52; i >= 0; i--) {
				if (unlocked[i]) {
					if (ByteUtil.intersects(cursor.x + 5, cursor.y + 3, 6, 6, slots[i].position.x + (mapIcons[slots[i].imageIndex].getWidth() / 2) + scroll.x, slots[i].position.y + (mapIcons[slots[i].imageIndex].getHeight() / 2) + scroll.y, mapIcons[slots[i].imageIndex].getWidth(), mapIcons[slots[i].imageIndex].getHeight())) {
						hoveredIndex = i;
						break;
					}
				}
			}
		}
		for (int i = 0; i < 53; i++) {
			if (unlocked[i]) {
				int flip = 1;
				// Slot 30 alone is drawn with -1 in the flip argument.
				if (i == 30)
					flip = -1;
				if (i == hoveredIndex) {
					ByteUtil.drawImage(slots[i].position.x + (mapIcons[slots[i].imageIndex].getWidth() / 2) + scroll.x, slots[i].position.y + (mapIcons[slots[i].imageIndex].getHeight() / 2) + scroll.y, mapIcons[slots[i].imageIndex], 100, flip, 3, true, bounce[animFrame], 255, 255, 255);
					ByteUtil.drawRegion(slots[i].position.x + (mapIcons[slots[i].imageIndex].getWidth() / 2) + scroll.x, slots[i].position.y + scroll.y, 10, 11, cornerImages[0], blinkFrame * 10, 0, 100, 1, 33);
				}
				else {
					ByteUtil.drawImage(slots[i].position.x + (mapIcons[slots[i].imageIndex].getWidth() / 2) + scroll.x, slots[i].position.y + (mapIcons[slots[i].imageIndex].getHeight() / 2) + scroll.y, mapIcons[slots[i].imageIndex], 100, flip, 3, false, 0, 0, 0, 0);
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			if (unlocked[navSlots[i]]) {
				if (53 + i * 2 == hoveredIndex)
					ByteUtil.drawImage(slots[navSlots[i]].position.x - 30 + 14 + scroll.x, slots[navSlots[i]].position.y - 15 + 12 + scroll.y, mapIcons[14], 100, 1, 3, true, bounce[animFrame], 255, 255, 255);
				else {
					// Idle markers switch from icon 14 to icon 15 for frames 3 to 5.
					if (animFrame < 3)
						ByteUtil.drawImage(slots[navSlots[i]].position.x - 30 + 14 + scroll.x, slots[navSlots[i]].position.y - 15 + 12 + scroll.y, mapIcons[14], 100, 1, 3, false, 0, 0, 0, 0);
					else
						ByteUtil.drawImage(slots[navSlots[i]].position.x - 30 + 14 + scroll.x, slots[navSlots[i]].position.y - 15 + 12 + scroll.y, mapIcons[15], 100, 1, 3, false, 0, 0, 0, 0);
				}
			}
		}
		// Until a marker has been used, selectedSlot 1 draws the mark at marker 0's offset instead
		// of the slot's own position.
		if (selectedSlot == 1 && !visited) {
			ByteUtil.drawImage(slots[navSlots[0]].position.x - 30 + scroll.x, slots[navSlots[0]].position.y - 15 + scroll.y, mapIcons[10], 100, 1, 3, false, 0, 0, 0, 0);
		}
		else
			ByteUtil.drawImage(slots[selectedSlot].position.x + scroll.x, slots[selectedSlot].position.y + scroll.y, mapIcons[10], 100, 1, 3, false, 0, 0, 0, 0);
		// For a branch pair the lower slot is marked too, 3 pixels left and 4 up.
		if (selectedSlot == 4 || selectedSlot == 14)
			ByteUtil.drawImage(slots[selectedSlot - 1].position.x - 3 + scroll.x, slots[selectedSlot - 1].position.y - 4 + scroll.y, mapIcons[10], 100, 1, 3, false, 0, 0, 0, 0);
		ByteUtil.drawSprite(cursor.x, cursor.y, cornerImages[1], 100, 1, 0);
		// The header is skipped in state 5; the dialog draws last so it sits on top.
		if (game.getState() != 5)
			drawHeader();
		if (game.mapScreen.dialogOpen)
			game.battleScreen.render();
		// The counters advance once per frame, so animation speed follows the frame rate.
		animFrame = animFrame < 5 ? animFrame + 1 : 0;
		blinkFrame = blinkFrame < 4 ? blinkFrame + 1 : 0;
		tickCount = tickCount < 9 ? tickCount + 1 : 0;
	}
	
	/**
	 * Drives the two-row menu while the battle screen is not in state 7, and the hero choice while
	 * it is.
	 */
	void handleKey(int key) {
		if (game.battleScreen.getState() != 7) {
			switch (key) {
			case '5':
			case -5:
				// Row 0 opens state 11 with the shop filtered by marker number: hoveredIndex 57
				// gives (57 - 53) / 2 = 2.
				if (selectedOption == 0) {
					game.changeState(11);
					game.shopMenu.setFilter((hoveredIndex - 53) / 2);
					game.subState = 0;
				}
				else if (selectedOption == 1) {
					this.lastHero = 0;
					game.battleScreen.changeState(7);
					// lastHero is set after the state change to 7 and is read as the highest index
					// of the hero wrap below.
					this.lastHero = game.shopMenu.heroCount - 1;
				}
				break;
			case '2':
			case -1:
				// Up and down wrap between rows 0 and 1.
				selectedOption--;
				if (selectedOption < 0)
					selectedOption = 1;
				break;
			case '8':
			case -2:
				selectedOption++;
				if (selectedOption > 1)
					selectedOption = 0;
				break;
			case -7:
				game.subState = 0;
				break;
			default:
				break;
			}
		}
		else {
			switch (key) {
			// Keys 7 and 9 wrap shopMenu.selectedHero through the range 0 to lastHero.
			case '7':
				game.shopMenu.selectedHero--;
				if (game.shopMenu.selectedHero < 0)
					game.shopMenu.selectedHero = this.lastHero;
				break;
			case '9':
				game.shopMenu.selectedHero++;
				if (game.shopMenu.selectedHero > this.lastHero)
					game.shopMenu.selectedHero = 0;
				break;
			// Confirming a hero resets the battle state, passes selectedHero to the battle unit
			// manager and applies it before the game switches to state 9.
			case '5':
			case -5:
				game.battleScreen.changeState(0);
				game.battleUnitManager.setSelectedIndex(game.shopMenu.selectedHero);
				game.battleScreen.applyState();
				game.textScreen.textBox.text = game.textScreen.getText(1);
				game.changeState(9);
				game.subState = 0;
				break;
			// Back leaves the hero choice and sets subState 1.
			case -7:
				game.shopMenu.onHide();
				game.battleScreen.changeState(0);
				game.subState = 1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws the two-row menu with the picked row in a highlight color, or, in battle state 7, a
	 * dark overlay under the battle screen.
	 */
	void drawMenu() {
		if (game.battleScreen.getState() != 7) {
			// The panel is 170 wide, centered on the view.
			game.menuScreen.drawPanel(game.getViewCenter().x - (10 * 17) / 2, game.getViewCenter().y - 40, 10 * 17, 100);
			if (selectedOption == 0) {
				game.hudPanel.drawText(game.getViewCenter().x, game.getPlayArea().y / 2 - 20, "机甲改装", 3, 240, 240, 120, true, 0, 0, 0);
				game.hudPanel.drawText(game.getViewCenter().x, game.getPlayArea().y / 2, "竞技场", 3, 255, 255, 255, false, 0, 0, 0);
			}
			else if (selectedOption == 1) {
				game.hudPanel.drawText(game.getViewCenter().x, game.getPlayArea().y / 2 - 20, "机甲改装", 3, 255, 255, 255, false, 0, 0, 0);
				game.hudPanel.drawText(game.getViewCenter().x, game.getPlayArea().y / 2, "竞技场", 3, 240, 240, 120, true, 0, 0, 0);
			}
			game.hudPanel.drawText(game.getViewCenter().x, game.getPlayArea().y / 2 + 47, "确认", 3, 255, 255, 255, true, 0, 0, 0);
		}
		else {
			ByteUtil.fillRect(0, 0, game.getPlayArea().x, game.getPlayArea().y, 80, 0, 0, 0);
			game.battleScreen.render();
		}
	}
	

	/**
	 * Enters the slot hovered at the last frame and does nothing for any other slot. currentSlot
	 * takes the old stage before the stage changes.
	 */
	void selectSlot() {
		if (hoveredIndex == selectedSlot) {
			this.currentSlot = game.unitManager.getStage();
			// Entering selectedSlot itself sets the stage one past it and clears the branch flag.
			// Worked case: selectedSlot 4 gives stage 5 and count 6 next time, which hides slot 3.
			game.unitManager.setStage(selectedSlot + 1);
			if(selectedSlot == 4)
				this.confirmed[0] = false;
			if(selectedSlot == 14)
				this.confirmed[1] = false;
			game.storyScene.setState(1);
			game.changeState(3);
		}
		else if(selectedSlot == 4 && hoveredIndex == selectedSlot - 1) {
			this.currentSlot = game.unitManager.getStage();
			game.unitManager.setStage(selectedSlot);
			this.confirmed[0] = true;
			game.storyScene.setState(1);
			game.changeState(3);
		}
		else if(selectedSlot == 14 && hoveredIndex == selectedSlot - 1) {
			this.currentSlot = game.unitManager.getStage();
			game.unitManager.setStage(selectedSlot);
			this.confirmed[1] = true;
			game.storyScene.setState(1);
			game.changeState(3);
		}
	}

	/**
	 * Map keys: open dialogs, pick slots or markers, and move, jump or center the view.
	 */
	void handleAction(int key) {
		switch (key) {
		// This key opens state 10 with battle state 4.
		case -6:
			game.changeState(10);
			game.battleScreen.changeState(4);
			break;
		case -5:
		case '5':
			if (game.mapScreen.dialogOpen) {
				game.mapScreen.dialogOpen = false;
				game.battleScreen.changeState(0);
			}
			else {
				// Fire closes an open dialog first; otherwise only selectedSlot, or the lower slot
				// of a branch pair, opens state 10 with battle state 19.
				if (hoveredIndex == selectedSlot) {
					// Slot 19 goes to state 5 instead while flags[1] is unset.
					if(selectedSlot == 19 && !flags[1]) {
						game.changeState(5);
						break;
					}
					game.changeState(10);
					game.battleScreen.changeState(19);
				}
				else if(selectedSlot == 4 && hoveredIndex == selectedSlot - 1) {
					game.changeState(10);
					game.battleScreen.changeState(19);
				}
				else if(selectedSlot == 14 && hoveredIndex == selectedSlot - 1) {
					game.changeState(10);
					game.battleScreen.changeState(19);
				}
				else {
					// Markers at an even offset from 53 set visited and subState 1; the first
					// marker, hoveredIndex 53, qualifies.
					if (hoveredIndex >= 53 && (hoveredIndex - 53) % 2 == 0) {
						if (!visited)
							visited = true;
						game.subState = 1;
					}
				}
			}
			break;
		case '6':
		case -4:
			if (!game.mapScreen.dialogOpen) {
				// Same rule as in scrollByKeys: the cursor moves while the map cannot move that
				// way, and the map scrolls otherwise.
				if ((scroll.x == 0 && cursor.x < game.getViewCenter().x) || scroll.x == game.getPlayArea().x - 600) {
					cursor.x = cursor.x + 10;
					if (cursor.x > game.getPlayArea().x - 25)
						cursor.x = game.getPlayArea().x - 25;
				}
				else {
					scroll.x = scroll.x - 10;
					if (scroll.x < game.getPlayArea().x - 600)
						scroll.x = game.getPlayArea().x - 600;
				}
			}
			break;
		case '4':
		case -3:
			if (!game.mapScreen.dialogOpen) {
				// Here the cursor moves left whenever the map is at scroll 0, or at its right
				// limit with the cursor right of center.
				if (scroll.x == 0 || (scroll.x == game.getPlayArea().x - 600 && cursor.x > game.getViewCenter().x)) {
					cursor.x = cursor.x - 10;
					if (cursor.x < 10)
						cursor.x = 10;
				}
				else {
					scroll.x = scroll.x + 10;
					if (scroll.x > 0)
						scroll.x = 0;
				}
			}
			break;
		case '8':
		case -2:
			if (!game.mapScreen.dialogOpen) {
				if ((scroll.y == 0 && cursor.y < game.getViewCenter().y) || scroll.y == game.getPlayArea().y - 400) {
					cursor.y = cursor.y + 10;
					if (cursor.y > game.getPlayArea().y - 25)
						cursor.y = game.getPlayArea().y - 25;
				}
				else {
					scroll.y = scroll.y - 10;
					if (scroll.y < game.getPlayArea().y - 400)
						scroll.y = game.getPlayArea().y - 400;
				}
			}
			break;
		case '2':
		case -1:
			if (!game.mapScreen.dialogOpen) {
				// As for left: at scroll 0, or at the bottom limit with the cursor below center,
				// the cursor moves up.
				if (scroll.y == 0 || (scroll.y == game.getPlayArea().y - 400 && cursor.y > game.getViewCenter().y)) {
					cursor.y = cursor.y - 10;
					if (cursor.y < 10)
						cursor.y = 10;
				}
				else {
					scroll.y = scroll.y + 10;
					if (scroll.y > 0)
						scroll.y = 0;
				}
			}
			break;
		case 35:
			// jump the view to the next unlocked navigation slot
			loopIndex = 0;
			// Tries at most five markers starting after navIndex; if none is unlocked, five steps
			// bring navIndex back to where it began.
			for (; loopIndex < 5; loopIndex++) {
				navIndex++;
				if (navIndex >= 5)
					navIndex = 0;
				if (unlocked[navSlots[navIndex]]) {
					// The marker is put at the view center; where the clamp stops the scroll, the
					// leftover moves the cursor. With center x 120 and slot 26 at x 128: scroll.x
					// = 120 - 112 = 8, so the cursor goes to 112 and the scroll to 0.
					cursor.x = game.getViewCenter().x;
					cursor.y = game.getViewCenter().y;
					scroll.x = game.getViewCenter().x - (slots[navSlots[navIndex]].position.x - 16);
					if (scroll.x > 0) {
						cursor.x = cursor.x - (game.getViewCenter().x - (slots[navSlots[navIndex]].position.x - 16));
						if (cursor.x < 10)
							cursor.x = 10;
						scroll.x = 0;
					}
					else if (scroll.x < game.getPlayArea().x - 600) {
						// Past the far limit the overshoot is added to the cursor instead, then
						// clamped to the play area minus 25.
						cursor.x = cursor.x + (game.getPlayArea().x - 600 - (game.getViewCenter().x - (slots[navSlots[navIndex]].position.x - 16)));
						if (cursor.x > game.getPlayArea().x - 25)
							cursor.x = game.getPlayArea().x - 25;
						scroll.x = game.getPlayArea().x - 600;
					}
					scroll.y = game.getViewCenter().y - (slots[navSlots[navIndex]].position.y - 3);
					if (scroll.y > 0) {
						cursor.y = cursor.y - (game.getViewCenter().y - (slots[navSlots[navIndex]].position.y - 3));
						if (cursor.y < 10)
							cursor.y = 10;
						scroll.y = 0;
					}
					if (scroll.y < game.getPlayArea().y - 400) {
						cursor.y = cursor.y + (game.getPlayArea().y - 400 - (game.getViewCenter().y - (slots[navSlots[navIndex]].position.y - 3)));
						if (cursor.y > game.getPlayArea().y - 25)
							cursor.y = game.getPlayArea().y - 25;
						scroll.y = game.getPlayArea().y - 400;
					}
					return;
				}
			}
			break;
		case 42:
			// center the view on the selected slot
			if (!game.mapScreen.dialogOpen) {
		       // With a branch pair and the cursor on the lower slot, that slot is centered
		       // instead of selectedSlot.
		       int slot = selectedSlot;
			   if((selectedSlot == 4 || selectedSlot == 14) && hoveredIndex == selectedSlot - 1)
				   slot = selectedSlot - 1;
               cursor.x = game.getViewCenter().x;
				cursor.y = game.getViewCenter().y;
				scroll.x = game.getViewCenter().x - (slots[slot].position.x) - (mapIcons[slots[slot].imageIndex].getWidth() / 2);
				if (scroll.x > 0) {
					cursor.x = cursor.x - (game.getViewCenter().x - (slots[slot].position.x) - (mapIcons[slots[slot].imageIndex].getWidth() / 2));
					if (cursor.x < 10)
						cursor.x = 10;
					scroll.x = 0;
				}
				else if (scroll.x < game.getPlayArea().x - 600) {
					cursor.x = cursor.x + (game.getPlayArea().x - 600 - (game.getViewCenter().x - (slots[slot].position.x) - (mapIcons[slots[slot].imageIndex].getWidth() / 2)));
					if (cursor.x > game.getPlayArea().x - 25)
						cursor.x = game.getPlayArea().x - 25;
					scroll.x = game.getPlayArea().x - 600;
				}
				scroll.y = game.getViewCenter().y - (slots[slot].position.y) - (mapIcons[slots[slot].imageIndex].getHeight() / 2);
				if (scroll.y > 0) {
					cursor.y = cursor.y - (game.getViewCenter().y - (slots[slot].position.y) - (mapIcons[slots[slot].imageIndex].getHeight() / 2));
					if (cursor.y < 10)
						cursor.y = 10;
					scroll.y = 0;
				}
				if (scroll.y < game.getPlayArea().y - 400) {
					cursor.y = cursor.y + (game.getPlayArea().y - 400 - (game.getViewCenter().y - (slots[slot].position.y) - (mapIcons[slots[slot].imageIndex].getHeight() / 2)));
					if (cursor.y > game.getPlayArea().y - 25)
						cursor.y = game.getPlayArea().y - 25;
					scroll.y = game.getPlayArea().y - 400;
				}
			}
			break;
		// Diagonals run two single moves, each checking dialogOpen on its own.
		case '1':
			handleAction('2');
			handleAction('4');
			break;
		case '3':
			handleAction('2');
			handleAction('6');
			break;
		case '7':
			handleAction('8');
			handleAction('4');
			break;
		case '9':
			handleAction('8');
			handleAction('6');
			break;
		default:
			break;
		}
	}

	/**
	 * A map slot: position in map pixels, before scroll is added, and imageIndex into mapIcons.
	 */
	class Slot {
		GridPos position = new GridPos();
		int imageIndex;

		public Slot() {
		}
	}

}
