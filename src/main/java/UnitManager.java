import java.util.Vector;

/**
 * The stage map (GameCanvas.unitManager): the stage number, the turn, the map cursor (in cells),
 * the camera's pixel offset and the cell layers of a 34x34 map whose play area is cells 2 to 31.
 * Cell (x, y) has its top-left corner on screen at (x * 20 + offset.x, y * 20 + offset.y).
 *
 * A stage is the UTF-8 file /stage/<n>.txt. A line of digits is a row of terrain classes, the
 * first one row 2, each starting at cell x = 2; cells no row gives are plain (0). A line
 * "u type x y" is a unit that starts on the map: an enemy, or an allied hero (type below 12)
 * listed after the enemies. A line "s x y" is a start cell for the deployment.
 */
public class UnitManager {
	GameCanvas game;
	int stage;
	int turn;
	GridPos cursor = new GridPos();
	GridPos offset = new GridPos();
	/**
	 * The terrain class of each cell, and the current layer: the class, or 50 + the unit type
	 * while a unit stands on the cell.
	 */
	int[][] terrain = new int[34][34];
	int[][] current = new int[34][34];
	/**
	 * The range mark of each cell: -1 none, 0 move, 1 attack. Cleared each frame by tick.
	 */
	int[][] flags = new int[34][34];
	/**
	 * Per terrain class: three columns no caller reads, then the bonus kind (1 attack, 2 defence,
	 * 3 hit, 4 evasion) and its percent. Classes: 0 plain, 1 wood, 2 hill, 3 base, 4 open ground.
	 */
	int[][] terrainTable = {{0, 0, 0, 0, 0}, {0, 0, 0, 4, 20}, {0, 0, 0, 2, 20}, {0, 0, 0, 1, 10}, {0, 0, 0, 3, 10}};
	int[][] colours = {{88, 128, 64}, {32, 88, 40}, {136, 112, 80}, {112, 112, 128}, {184, 168, 112}};
	/** Rows {type, x, y} and {x, y} of the stage file. */
	int[][] stageUnits = new int[0][];
	int[][] startCells = new int[0][];
	/** Toggled by the # key and saved with the game: draws the cell grid. */
	boolean gridShown;
	int counter;

	public UnitManager(GameCanvas game) {
		this.game = game;
	}

	/**
	 * The one stage number, which callers also read as the chapter.
	 */
	int getStage() {
		return this.stage;
	}

	int getChapter() {
		return this.stage;
	}

	/**
	 * Every way to a stage (new game, world map, retry, loaded game) sets its number here, so this
	 * reads the stage file: the enemy list must be there before a loaded game fills it.
	 */
	void setStage(int stage) {
		this.stage = stage;
		Vector units = new Vector();
		Vector cells = new Vector();
		this.terrain = new int[34][34];
		try {
			String[] lines = ByteUtil.readText("/stage/" + stage + ".txt").split("\n");
			int row = 2;
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i].trim();
				if (line.startsWith("u") || line.startsWith("s")) {
					String[] words = line.substring(1).trim().split(" +");
					int[] values = new int[words.length];
					for (int j = 0; j < words.length; j++) {
						values[j] = Integer.parseInt(words[j]);
					}
					(line.startsWith("u") ? units : cells).addElement(values);
				} else if (line.length() > 0) {
					for (int x = 0; x < line.length(); x++) {
						this.terrain[2 + x][row] = line.charAt(x) - '0';
					}
					row++;
				}
			}
		} catch (Exception ex) {
			System.out.println("stage " + stage + " don't exist!");
		}
		this.stageUnits = new int[units.size()][];
		units.copyInto(this.stageUnits);
		this.startCells = new int[cells.size()][];
		cells.copyInto(this.startCells);
	}

	int[][] getStageUnits() {
		return this.stageUnits;
	}

	int[][] getStartCells() {
		return this.startCells;
	}

	int getTurn() {
		return this.turn;
	}

	void setTurn(int turn) {
		this.turn = turn;
	}

	/**
	 * The live cursor: callers move it in place.
	 */
	GridPos getCursor() {
		return this.cursor;
	}

	/**
	 * Copies the cell, so the cursor never becomes a unit's own position.
	 */
	void setCursor(GridPos pos) {
		setCursor(pos.x, pos.y);
	}

	void setCursor(int x, int y) {
		this.cursor.x = x;
		this.cursor.y = y;
	}

	GridPos getOffset() {
		return this.offset;
	}

	void setCameraOffset(int x, int y) {
		this.offset.x = x;
		this.offset.y = y;
	}

	boolean isGridShown() {
		return this.gridShown;
	}

	void setGridShown(boolean gridShown) {
		this.gridShown = gridShown;
	}

	/**
	 * The terrain class of a cell, also what releases it: setTileValue(pos, getTerrain(pos)).
	 */
	int getTerrain(GridPos pos) {
		return this.terrain[pos.x][pos.y];
	}

	void setTileValue(GridPos pos, int value) {
		this.current[pos.x][pos.y] = value;
	}

	/**
	 * 50 or more while a unit stands on the cell (50 + its type).
	 */
	int getUnitIdAt(GridPos pos) {
		return this.current[pos.x][pos.y];
	}

	/**
	 * The map has no tile set: each cell is drawn in the colour of its terrain class.
	 */
	int getTileIdAt(int x, int y) {
		return this.terrain[x][y];
	}

	/**
	 * Column col of the terrain table for the cell's class; 3 is the bonus kind, 4 the percent.
	 */
	int getTerrainValue(GridPos pos, int col) {
		return this.terrainTable[this.terrain[pos.x][pos.y]][col];
	}

	/**
	 * Range cells come unclipped, so marks outside the play area are dropped.
	 */
	void setTileFlag(int x, int y, int flag) {
		if (x >= 2 && x < 32 && y >= 2 && y < 32) {
			this.flags[x][y] = flag;
		}
	}

	/**
	 * Lays the stage's terrain out as the current layer, with no unit on it yet.
	 */
	void begin() {
		for (int x = 0; x < 34; x++) {
			for (int y = 0; y < 34; y++) {
				this.current[x][y] = this.terrain[x][y];
			}
		}
		reset();
	}

	/**
	 * A game loaded in state 6 marks the cells of its living units. A new stage starts at turn 1
	 * and places its units afterwards (Pathfinder.loadStageUnits, BattleMenu): the units still in the
	 * lists are the last stage's.
	 */
	void finish() {
		if (this.game.getState() != 6) {
			this.turn = 1;
		} else {
			for (int i = 0; i < this.game.battleUnitManager.getUnitCount(); i++) {
				if (this.game.battleUnitManager.getUnit(i).unitType != -1) {
					setTileValue(this.game.battleUnitManager.getUnit(i).pos, this.game.battleUnitManager.getUnit(i).unitType + 50);
				}
			}
			for (int i = 0; i < this.game.pathfinder.getUnitCount(); i++) {
				if (this.game.pathfinder.getUnit(i).unitType != -1) {
					setTileValue(this.game.pathfinder.getUnit(i).pos, this.game.pathfinder.getUnit(i).unitType + 50);
				}
			}
		}
	}

	/**
	 * Drops the range marks; runs whenever the map is shown again or left.
	 */
	void reset() {
		for (int x = 0; x < 34; x++) {
			for (int y = 0; y < 34; y++) {
				this.flags[x][y] = -1;
			}
		}
	}

	void clearSelection() {
		reset();
	}

	/**
	 * First step of a map frame: marks the range of the unit being moved or aimed.
	 */
	void tick() {
		this.counter++;
		reset();
		if (this.game.battleUnitManager.getMode() != 0) {
			this.game.battleUnitManager.markReachableCells();
		}
	}

	/**
	 * Draws the terrain of the play area, with a grid while gridShown is set.
	 */
	void drawTerrain() {
		ByteUtil.fillRect(0, 0, this.game.getPlayArea().x, this.game.getPlayArea().y, 100, 0, 0, 0);
		for (int x = 2; x < 32; x++) {
			for (int y = 2; y < 32; y++) {
				int[] c = this.colours[this.terrain[x][y]];
				ByteUtil.fillRect(x * 20 + this.offset.x, y * 20 + this.offset.y, this.gridShown ? 19 : 20, this.gridShown ? 19 : 20, 100, c[0], c[1], c[2]);
			}
		}
	}

	/**
	 * Shades the marked cells: blue for a move, red for an attack.
	 */
	void drawRangeMarks() {
		for (int x = 2; x < 32; x++) {
			for (int y = 2; y < 32; y++) {
				if (this.flags[x][y] >= 0) {
					ByteUtil.fillRect(x * 20 + this.offset.x, y * 20 + this.offset.y, 20, 20, 40, this.flags[x][y] * 255, 64, 255 - this.flags[x][y] * 255);
				}
			}
		}
	}

	/**
	 * Draws the map cursor, a blinking frame on its cell.
	 */
	void drawCursor() {
		int x = this.cursor.x * 20 + this.offset.x;
		int y = this.cursor.y * 20 + this.offset.y;
		ByteUtil.drawRect(x, y, 19, 19, 100, 255, 255, (this.counter & 4) == 0 ? 255 : 0);
		ByteUtil.drawRect(x + 1, y + 1, 17, 17, 100, 0, 0, 0);
	}
}
