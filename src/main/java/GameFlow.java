/**
 * Keeps the current game state number and drives per-state work on the canvas's shopMenu and
 * battleScreen. setState stores the value and then calls applyState, which always runs the same
 * three shopMenu calls before the step for states 1 to 5, such as loading or releasing mission
 * images. updateState picks one battleScreen drawing for the stored state, and any other value
 * does nothing.
 */
public class GameFlow {
	GameCanvas game;		// game canvas reference
	int state;		// current game state
	
	public GameFlow(GameCanvas game1) {
		game = game1;
	}

	int getState() {
		return state;		// return current game state
	}

	void setState(int newState) {
		state = newState;
		applyState();		// update game state
	}

	void applyState() {
		game.shopMenu.onShow();
		game.shopMenu.resetState();
		game.shopMenu.handleKey(3);
		switch (state) {
		case 1:
			game.battleScreen.loadMissionImages();
			break;
		case 2:
			game.battleScreen.releaseMissionImages();
			game.battleScreen.changeState(3);
			break;
		case 3:
			game.battleScreen.changeState(6);
			break;
		case 4:
			game.battleScreen.changeState(5);
			break;
		case 5:
			game.battleScreen.changeState(4);
			break;
		}
	}

	// per-state drawing
	void updateState() {
		switch (state) {
		case 1:
			game.battleScreen.drawMissionBriefing();
			break;
		case 2:
			game.battleScreen.drawFieldMenu();
			break;
		case 3:
			game.battleScreen.drawWeaponList();
			break;
		case 4:
			game.battleScreen.drawBattleScreen();
			break;
		case 5:
			// In state 5 the field menu is drawn only while the canvas has no fade step.
			if (game.getFadeStep() == 0) {
				game.battleScreen.drawFieldMenu();
			}
			break;
		}
	}
}
