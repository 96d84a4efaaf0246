/**
 * State 4, the deployment before a battle. The stage's heroes are placed one by one, in roster
 * order, on the stage's start cells (unitManager.getStartCells(), rows {x, y}); once the last one
 * stands, the sortie prompt (battleScreen state 1) asks to go. Row 0 of the roster holds the
 * heroes of the sortie; row 1 holds, from column 1, the party heroes that stay behind, and in
 * column 0 the size of the sortie.
 */
public class BattleMenu {
	GameCanvas game;
	/** Hero ids in the order they join the party, and the stage each one joins at. */
	int[] heroOrder = {3, 9, 4, 7, 0, 1, 2, 11, 6, 5, 8};
	int[] joinStage = {1, 1, 1, 1, 6, 9, 9, 11, 14, 18, 18};
	int[][] rows = new int[2][13];
	int[][] cells;
	/** The roster entry placed next, the start cell under the cursor, and 0 while placing. */
	int selected;
	int cell;
	int status;

	public BattleMenu(GameCanvas game) {
		this.game = game;
	}

	/**
	 * Empties the roster for a new stage.
	 */
	void reset() {
		for (int i = 0; i < 13; i++) {
			this.rows[0][i] = -1;
			this.rows[1][i] = -1;
		}
	}

	/**
	 * Builds the roster of the current stage: the heroes that have joined, as many as there are
	 * start cells in the sortie and the rest behind. From stage 28 on, hero 3 goes out as hero 10.
	 */
	void refresh() {
		this.cells = this.game.unitManager.getStartCells();
		int stage = this.game.unitManager.getStage();
		int n = 0;
		int behind = 0;
		for (int i = 0; i < this.heroOrder.length; i++) {
			if (this.joinStage[i] <= stage) {
				int hero = this.heroOrder[i];
				if (hero == 3 && stage > 27) {
					hero = 10;
				}
				if (n < this.cells.length) {
					this.rows[0][n++] = hero;
				} else {
					this.rows[1][++behind] = hero;
				}
			}
		}
		this.rows[1][0] = n;
	}

	/**
	 * The roster of the current stage, also for a game being loaded, where nothing was placed.
	 */
	void prepare() {
		reset();
		refresh();
	}

	int getUnitCount() {
		return this.rows[1][0];
	}

	int[] getRow(int row) {
		return this.rows[row];
	}

	void show() {
		this.status = 0;
	}

	/**
	 * Forgets the placements: every entry to state 4 has just emptied the player's units.
	 */
	void clear() {
		this.selected = 0;
	}

	void layout() {
		moveTo(0);
	}

	void setSelected(int selected) {
		this.selected = selected;
	}

	int getStatus() {
		return this.status;
	}

	/**
	 * Heroes still to place.
	 */
	int getCount() {
		return getUnitCount() - this.selected;
	}

	void start() {
		this.status = 1;
	}

	/**
	 * Phase 1 is placing (status 0), after a cancelled sortie; phase 0 ends it.
	 */
	void setPhase(int phase) {
		this.status = 1 - phase;
	}

	/**
	 * Runs each frame before the map is drawn: marks the start cells.
	 */
	void markStartCells() {
		for (int i = 0; i < this.cells.length; i++) {
			this.game.unitManager.setTileFlag(this.cells[i][0], this.cells[i][1], 0);
		}
	}

	/**
	 * Runs each frame over the units: names the hero placed next and how many are left.
	 */
	void drawHeader() {
		ByteUtil.fillRect(0, 0, this.game.getPlayArea().x, 20, 60, 0, 0, 0);
		this.game.hudPanel.drawText(this.game.getViewCenter().x, 10, "出击: " + this.game.battleView.getName(this.rows[0][this.selected]) + "  剩余 " + getCount(), 3, 255, 255, 255, true, 0, 0, 0);
		this.game.battleScreen.drawOk(this.game.getViewCenter().x, this.game.getPlayArea().y - 30);
	}

	/**
	 * Arrows step the cursor through the start cells; fire places the next hero on a free one.
	 * After the last hero the sortie prompt opens.
	 */
	void handleKey(int key) {
		switch (key) {
			case -1:
			case -3:
			case '2':
			case '4':
				moveTo(this.cell + this.cells.length - 1);
				break;
			case -2:
			case -4:
			case '8':
			case '6':
				moveTo(this.cell + 1);
				break;
			case -5:
			case '5':
				if (this.game.unitManager.getUnitIdAt(this.game.unitManager.getCursor()) < 50) {
					int hero = this.rows[0][this.selected];
					this.game.battleUnitManager.addUnit(hero);
					this.game.unitManager.setTileValue(this.game.unitManager.getCursor(), hero + 50);
					this.game.battleView.setDirty(1);
					this.selected++;
					if (getCount() == 0) {
						this.game.changeState(10);
						this.game.battleScreen.changeState(1);
					} else {
						moveTo(this.cell + 1);
					}
				}
				break;
		}
	}

	/**
	 * Puts the map cursor on start cell i (wrapping) and centres the view on it.
	 */
	void moveTo(int i) {
		this.cell = i % this.cells.length;
		this.game.unitManager.setCursor(this.cells[this.cell][0], this.cells[this.cell][1]);
		this.game.unitManager.setCameraOffset(-this.cells[this.cell][0] * 20 + (this.game.getPlayArea().x >> 1), -this.cells[this.cell][1] * 20 + (this.game.getPlayArea().y >> 1));
	}
}
