/**
 * The stage-1 tutorial of state 16. Its pages are the lines of the talk TradeMenu.play loads
 * and pages through; this draws the page counter over the map.
 */
public class ItemMenu {
	GameCanvas game;

	public ItemMenu(GameCanvas game) {
		this.game = game;
	}

	/**
	 * The tutorial page on show: its number, from 0.
	 */
	int getPage() {
		return this.game.tradeMenu.line;
	}

	void drawPageCounter() {
		if (this.game.tradeMenu.line < this.game.tradeMenu.lines.length) {
			ByteUtil.fillRect(0, 0, this.game.getPlayArea().x, 20, 60, 0, 0, 0);
			this.game.hudPanel.drawText(this.game.getViewCenter().x, 10, "操作说明 " + (this.game.tradeMenu.line + 1) + "/" + this.game.tradeMenu.lines.length, 3, 255, 255, 255, true, 0, 0, 0);
		}
	}
}
