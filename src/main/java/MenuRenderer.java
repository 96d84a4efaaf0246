import javax.microedition.lcdui.Image;

/**
 * Numbers drawn from digit images, the symbols, HP label and stat icons beside them, the bar at
 * the bottom of the screen, and the map HUD. images[0] is the bar, images[1 + f] the ten digits
 * of font f side by side, then the symbols, the HP label and the ten stat icons.
 */
public class MenuRenderer {
	GameCanvas game;
	Image[] images = new Image[12];
	/** Digit width and height of each font; callers centre fonts 6 and 7 on 6 pixels a digit. */
	int[] widths = {5, 5, 5, 7, 6, 5, 6, 6};
	int[] heights = {7, 7, 7, 9, 7, 7, 8, 8};

	public MenuRenderer(GameCanvas game) {
		this.game = game;
	}

	void load() {
		this.images[0] = ByteUtil.loadImage("InterFace/bar");
		for (int i = 0; i < 8; i++) {
			this.images[1 + i] = ByteUtil.loadImage("number/" + i);
		}
		this.images[9] = ByteUtil.loadImage("number/symbol");
		this.images[10] = ByteUtil.loadImage("InterFace/hp");
		this.images[11] = ByteUtil.loadImage("InterFace/stat");
	}

	void clear() {
		for (int i = 0; i < 12; i++) {
			this.images[i] = null;
		}
	}

	/**
	 * The map HUD and the world map use only what load() keeps loaded, so getting them ready
	 * (update) and letting them go (show, hide) has nothing to do.
	 */
	void update() {
	}

	void show() {
	}

	void hide() {
	}

	/**
	 * Draws value with its top-left at (x, y), right-aligned in a field of digits places; a wider
	 * value is drawn whole.
	 */
	void drawNumber(int font, int x, int y, int value, boolean flag, int digits) {
		String s = String.valueOf(value);
		if (s.length() < digits) {
			x += (digits - s.length()) * this.widths[font];
		}
		for (int i = 0; i < s.length(); i++) {
			ByteUtil.drawRegion(x + i * this.widths[font], y, this.widths[font], this.heights[font], this.images[1 + font], (s.charAt(i) - '0') * this.widths[font], 0, 100, 1, 0);
		}
	}

	/**
	 * Kind 2 is "-", kind 3 is "/".
	 */
	void drawSymbol(int kind, int x, int y) {
		ByteUtil.drawRegion(x, y, 6, 9, this.images[9], kind * 6, 0, 100, 1, 0);
	}

	void drawHpLabel(int x, int y, int kind) {
		ByteUtil.drawRegion(x, y, 11, 7, this.images[10], kind * 11, 0, 100, 1, 0);
	}

	void drawStatIcon(int x, int y, int stat) {
		ByteUtil.drawRegion(x, y, 10, 10, this.images[11], stat * 10, 0, 100, 1, 0);
	}

	/**
	 * The map HUD: the bar at the bottom left with the turn.
	 */
	void draw() {
		ByteUtil.drawImage(0, this.game.getPlayArea().y, this.images[0], 100, 1, 36);
		this.game.hudPanel.drawText(4, this.game.getPlayArea().y - 8, "回合", 6, 255, 255, 255, false, 0, 0, 0);
		drawNumber(2, 32, this.game.getPlayArea().y - 12, this.game.unitManager.getTurn(), false, 2);
	}
}
