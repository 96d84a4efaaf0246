/**
 * The story talk of states 5 and 16, in a box over the map or the world map. A talk is a text
 * whose lines are shown one at a time: fire shows the next, '#' skips the rest. setMode tells
 * where the talk is held (2 the world map) and refresh loads the one for the current stage;
 * play loads the tutorial of state 16. When a talk ends it hands over: the talk after the sortie
 * to the mission briefing, the talk after a stage clear to the mission-clear popup, a world-map
 * talk back to the world map, the tutorial to the player's first turn.
 */
public class TradeMenu {
	GameCanvas game;
	int mode;
	/** The lines of the talk on show, and the one shown now. */
	String[] lines = new String[0];
	int line;
	/** Pilot names of the heroes, from the text "name", one a line. */
	String[] names;

	public TradeMenu(GameCanvas game) {
		this.game = game;
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Loads "map<stage>" on the world map, "talk<stage>" when the game comes from the
	 * deployment (state 4), and "win<stage>" after a stage clear.
	 */
	void refresh() {
		String name = "win";
		if (this.mode == 2) {
			name = "map";
		} else if (this.game.getPreviousState() == 4) {
			name = "talk";
		}
		load(name + this.game.unitManager.getStage());
	}

	/**
	 * Loads the tutorial n ("tutorial<n>") for state 16.
	 */
	void play(int n) {
		load("tutorial" + n);
	}

	void load(String name) {
		this.lines = split(this.game.hudPanel.loadText(name));
		this.line = 0;
	}

	/**
	 * The non-empty lines of a text.
	 */
	static String[] split(String text) {
		java.util.Vector found = new java.util.Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String piece = text.substring(start, end).trim();
			if (piece.length() > 0) {
				found.addElement(piece);
			}
			start = end + 1;
		}
		String[] result = new String[found.size()];
		found.copyInto(result);
		return result;
	}

	/**
	 * Draws the line on show, wrapped in a box at the bottom of the screen; once the talk is
	 * over, hands over instead.
	 */
	void draw() {
		if (this.line >= this.lines.length) {
			finish();
			return;
		}
		int y = this.game.getPlayArea().y - 86;
		this.game.menuScreen.drawPanel(14, y, this.game.getPlayArea().x - 28, 44);
		this.game.hudPanel.drawText(18, y - 4, this.lines[this.line], 18, this.game.getPlayArea().x - 36, 0, 3, 0, 255, 255, 255, false, 0, 0, 0, 0);
	}

	void handleKey(int key) {
		if (key == -5 || key == '5') {
			this.line++;
		} else if (key == '#') {
			this.line = this.lines.length;
		}
	}

	void finish() {
		if (this.game.getState() == 16) {
			this.game.changeState(10);
			this.game.battleScreen.changeState(8);
		} else if (this.mode == 2) {
			// The talk at slot 19 opens the way on (computeUnlocked reads flags[1]).
			if (this.game.mapScreen.selectedSlot == 19) {
				this.game.mapScreen.setFlag(1, true);
			}
			this.game.changeState(12);
		} else if (this.game.getPreviousState() == 4) {
			this.game.changeState(10);
			this.game.battleScreen.changeState(2);
		} else {
			this.game.changeState(10);
			this.game.battleScreen.changeState(9);
		}
	}

	String getPilotName(int hero) {
		if (this.names == null) {
			this.names = split(this.game.hudPanel.loadText("name"));
		}
		return this.names[hero];
	}
}
