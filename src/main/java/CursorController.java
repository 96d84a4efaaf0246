/**
 * The paid-revive purchase behind popup 18. step 0 shows the prompt; confirm() buys a revive
 * capsule through the carrier's billing, and only a paid purchase revives the unit. The shop
 * sets mode, delay and count; while mode is above 0 the shop's tabs and heroes stay put.
 */
public class CursorController {
	GameCanvas game;
	int step;
	int mode;
	int delay;
	int count;

	public CursorController(GameCanvas game) {
		this.game = game;
	}

	void clear() {
		this.step = 0;
		this.mode = 0;
		this.count = 0;
	}

	void cancel() {
		this.mode = 0;
		this.step = 0;
	}

	/**
	 * The revive (finishUnitAction, which also closes the popup) runs only when billing answers
	 * paid. Unpaid leaves the prompt up, where the player can still decline.
	 */
	void confirm() {
		if (Billing.purchase()) {
			this.game.battleUnitManager.finishUnitAction();
		}
	}
}
