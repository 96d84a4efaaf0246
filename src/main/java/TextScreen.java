/**
 * State 9: shows textBox.text in pages through hudPanel, one more line of a page every delay
 * frames. Fire turns the page; after the last page the game returns to the state that opened
 * this screen. A caller sets textBox.text (usually to getText(n)) and then calls changeState(9).
 */
public class TextScreen {
	/** Lines on a page and the width they wrap at. */
	static final int PAGE = 6;
	static final int WIDTH = 160;
	GameCanvas game;
	/** The text on show. */
	TextBox textBox = new TextBox();
	/** Frames between two revealed lines; start() is passed it. */
	int delay = 3;
	int wait;
	/** First line of the page, lines of the page shown so far, and lines in the text. */
	int line;
	int shown;
	int count;
	/** Set while a key other than fire is held: lines come every frame. */
	boolean fast;
	/** The texts getText(n) gives: 0 the mech fight on the map, 1 the arena. */
	String[] texts = {"机甲格斗开始!\n\n双方机甲短兵相接.", "竞技场对战开始!\n\n胜者将获得荣誉."};

	static class TextBox {
		String text;
	}

	public TextScreen(GameCanvas game) {
		this.game = game;
	}

	String getText(int n) {
		return this.texts[n];
	}

	/**
	 * Called on the steps of the loading popup before the screen opens; counts the lines of the
	 * text, so nothing is wrapped while the page shows.
	 */
	void countLines(int step) {
		this.count = this.game.hudPanel.measureText(this.textBox.text, WIDTH);
	}

	/**
	 * Opens the first page, revealing a line every delay frames.
	 */
	void start(int delay) {
		this.line = 0;
		this.shown = 1;
		this.wait = delay;
		this.fast = false;
	}

	void drawText() {
		ByteUtil.fillRect(0, 0, this.game.getPlayArea().x, this.game.getPlayArea().y, 100, 0, 0, 0);
		this.game.menuScreen.drawFrame(this.game.getViewCenter().x - 88, this.game.getViewCenter().y - 80, 176, 160);
		this.game.hudPanel.drawText(this.game.getViewCenter().x - 80, this.game.getViewCenter().y - 60, this.textBox.text, 20, WIDTH, this.line, this.shown, 0, 255, 255, 255, false, 0, 0, 0, 0);
		if (this.shown < PAGE && (this.fast || --this.wait <= 0)) {
			this.shown++;
			this.wait = this.delay;
		}
	}

	/**
	 * Fire shows the rest of the page, or turns it once it is all shown; other keys speed the
	 * page up until they are released.
	 */
	void handleKey(int keyCode) {
		if (keyCode != -5 && keyCode != '5') {
			this.fast = true;
		} else if (this.shown < PAGE) {
			this.shown = PAGE;
		} else {
			this.line += PAGE;
			this.shown = 1;
			if (this.line >= this.count) {
				this.game.changeState(this.game.getPreviousState());
			}
		}
	}

	void releaseKey(int keyCode) {
		this.fast = false;
	}
}
