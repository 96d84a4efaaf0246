import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.Test;

/**
 * The screens around the battles, driven from the MIDlet's start: deployment, the stage-clear and
 * game-over checks and where they lead, the world map, the shop and the ending.
 */
public class ScreensTest {
	/**
	 * A new game from the main menu, confirmed until the deployment (state 4) of stage 1. After
	 * the first test the game goes back to the main menu through its own "main menu?" prompt.
	 */
	private static GameCanvas newGame() {
		GameCanvas c = GameHarness.mainMenu();
		assertEquals(2, c.getState());
		confirmUntil(() -> c.getState() == 4);
		return c;
	}

	/** Presses fire until the condition holds. */
	private static void confirmUntil(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !get(condition); i++) {
			GameHarness.key(-5);
			GameHarness.frames(5);
		}
		assertTrue(get(condition));
	}

	private static boolean get(BooleanSupplier condition) {
		final boolean[] value = {false};
		GameHarness.run(() -> value[0] = condition.getAsBoolean());
		return value[0];
	}

	/** From the deployment, every hero placed and every talk confirmed, to the player's turn. */
	private static void toBattle(GameCanvas c) {
		confirmUntil(() -> c.getState() == 6);
	}

	/** Every enemy of the roster at 0 HP: the game's own death path removes them. */
	private static void killEnemies(GameCanvas c) {
		GameHarness.run(() -> {
			for (int i = 0; i < c.pathfinder.getUnitCount(); i++) {
				c.pathfinder.setStat(i, 0, 0);
			}
		});
	}

	/** Hero `type` at 0 HP, through the roster; its revive prompt is declined. */
	private static void killHero(GameCanvas c, int type) {
		GameHarness.run(() -> {
			for (int i = 0; i < c.battleUnitManager.getUnitCount(); i++) {
				if (c.battleUnitManager.getUnit(i).unitType == type) {
					c.battleUnitManager.setStat(i, 0, 0);
				}
			}
		});
		assertTrue(GameHarness.until(() -> c.getState() == 10 && c.battleScreen.getState() == 18, 40));
		GameHarness.declineRevive();
	}

	/** A new game with stage 1 won, on the world map. */
	private static GameCanvas worldMap() {
		GameCanvas c = newGame();
		toBattle(c);
		killEnemies(c);
		assertTrue(GameHarness.until(() -> c.getState() == 5, 40));
		confirmUntil(() -> c.getState() == 12);
		return c;
	}

	/** On the world map, the marked stage taken: the view centred on it ('*'), fire, yes. */
	private static void takeMarkedStage(GameCanvas c) {
		GameHarness.key('*');
		GameHarness.key(-5);
		assertEquals(19, c.battleScreen.getState());
		GameHarness.frames(3);
		GameHarness.key(-5);
	}

	@Test
	public void deploymentPlacesTheStageHeroesOnItsStartCellsAndAsksForTheSortie() {
		GameCanvas c = newGame();
		int[][] cells = c.unitManager.getStartCells();
		assertEquals(0, c.battleUnitManager.getUnitCount());
		for (int i = 0; i < 4; i++) {
			GameHarness.key(-5);
		}
		assertEquals(10, c.getState());
		assertEquals(1, c.battleScreen.getState());
		int[] heroes = {3, 9, 4, 7};
		assertEquals(4, c.battleUnitManager.getUnitCount());
		for (int i = 0; i < 4; i++) {
			UnitState u = c.battleUnitManager.getUnit(i);
			assertEquals(heroes[i], u.unitType);
			assertEquals(cells[i][0], u.pos.x);
			assertEquals(cells[i][1], u.pos.y);
			assertEquals(heroes[i] + 50, c.unitManager.getUnitIdAt(u.pos));
		}
		// "No": the heroes leave the map and are placed again.
		GameHarness.frames(10);
		GameHarness.key(-4);
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.getState() == 4, 20));
		assertEquals(4, c.battleMenu.getCount());
		assertEquals(0, c.battleUnitManager.getUnitCount());
		for (int i = 0; i < 4; i++) {
			GameHarness.key(-5);
		}
		// "Yes": the sortie goes to the talk. Two guests (types below 12) ahead of an enemy in the
		// enemy roster join the heroes.
		GameHarness.run(() -> {
			c.pathfinder.getUnit(0).unitType = 5;
			c.pathfinder.getUnit(1).unitType = 6;
			c.pathfinder.setUnitCount(3);
			c.pathfinder.getUnit(2).unitType = 12;
		});
		GameHarness.frames(10);
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.getState() == 5, 20));
		assertEquals(6, c.battleUnitManager.getUnitCount());
		assertEquals(5, c.battleUnitManager.getUnit(4).unitType);
		assertEquals(6, c.battleUnitManager.getUnit(5).unitType);
		assertEquals(1, c.pathfinder.getUnitCount());
		assertEquals(12, c.pathfinder.getUnit(0).unitType);
	}

	@Test
	public void stageOneIsClearedWhenEveryEnemyIsDownAndLostWhenHeroThreeFalls() {
		GameCanvas c = newGame();
		toBattle(c);
		GameHarness.run(() -> {
			EndingScreen checks = c.endingScreen;
			assertFalse(checks.isStageCleared());
			assertFalse(checks.isStageLost());
			// Enemies leave the roster as they die (type -1): cleared once both are gone.
			c.pathfinder.getUnit(0).unitType = -1;
			assertFalse(checks.isStageCleared());
			c.pathfinder.getUnit(1).unitType = -1;
			assertTrue(checks.isStageCleared());
			// Stage 1 is lost only with hero 3 down, or at turn 30.
			c.battleUnitManager.setStat(1, 0, 0);
			assertEquals(9, c.battleUnitManager.getUnit(1).unitType);
			assertFalse(checks.isStageLost());
			c.unitManager.setTurn(30);
			assertTrue(checks.isStageLost());
			c.unitManager.setTurn(1);
			c.battleUnitManager.setStat(0, 0, 0);
			assertEquals(3, c.battleUnitManager.getUnit(0).unitType);
			assertTrue(checks.isStageLost());
		});
	}

	@Test
	public void winningLeadsThroughTheResultToTheWorldMapWhereTheNextStageStarts() {
		GameCanvas c = newGame();
		toBattle(c);
		killEnemies(c);
		assertTrue(GameHarness.until(() -> c.getState() == 5, 40));
		confirmUntil(() -> c.getState() == 10 && c.battleScreen.getState() == 16);
		confirmUntil(() -> c.getState() == 12);
		assertTrue(c.battleUnitManager.getFunds() > 0);
		assertEquals(1, c.mapScreen.selectedSlot);
		takeMarkedStage(c);
		assertEquals(3, c.getState());
		assertEquals(1, c.storyScene.state);
		assertEquals(2, c.unitManager.getStage());
		assertEquals(1, c.mapScreen.currentSlot);
		// Lost there, the retry goes back to the world map with stage 2 marked again.
		toBattle(c);
		killHero(c, 9);
		assertTrue(GameHarness.until(() -> c.getState() == 13, 40));
		GameHarness.frames(15);
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.getState() == 12, 10));
		assertEquals(1, c.unitManager.getStage());
		assertEquals(1, c.mapScreen.selectedSlot);
	}

	@Test
	public void gameOverInStageOneRetriesTheChapterOrGoesToTheMainMenu() {
		GameCanvas c = newGame();
		toBattle(c);
		killHero(c, 3);
		assertTrue(GameHarness.until(() -> c.getState() == 13, 40));
		GameHarness.frames(15);
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.getState() == 3, 10));
		assertEquals(1, c.storyScene.state);
		assertEquals(1, c.unitManager.getStage());
		confirmUntil(() -> c.getState() == 4);
		toBattle(c);
		killHero(c, 3);
		assertTrue(GameHarness.until(() -> c.getState() == 13, 40));
		GameHarness.frames(15);
		GameHarness.key(-4);
		GameHarness.key(-5);
		assertTrue(GameHarness.until(() -> c.getState() == 2, 10));
	}

	@Test
	public void theShopBuysAndEquipsASkillWithTheMoneyWonAndTheHeroTakesItIntoBattle() {
		GameCanvas c = worldMap();
		int gold = c.battleUnitManager.getFunds();
		// '#' centres the view on the equipment station; fire opens its menu, fire the shop.
		GameHarness.key('#');
		GameHarness.key(-5);
		GameHarness.key(-5);
		assertEquals(11, c.getState());
		// Tab 2 lists what the station sells; skill 6 (move +1) is bought.
		GameHarness.key(-4);
		GameHarness.key(-4);
		GameHarness.key(-5);
		int k = 0;
		while (c.shopMenu.listIds[k] != 80 + 6) {
			k++;
		}
		for (int i = 0; i < k / 8; i++) {
			GameHarness.key(-2);
		}
		for (int i = 0; i < k % 8; i++) {
			GameHarness.key(-4);
		}
		GameHarness.key(-5);
		GameHarness.key(-5);
		assertEquals(gold - 10000, c.battleUnitManager.getFunds());
		assertEquals(1, c.shopMenu.inventoryCount);
		// Tab 1 equips it on hero 3, the first hero.
		for (int i = 0; i <= k / 8; i++) {
			GameHarness.key(-1);
		}
		GameHarness.key(-3);
		assertEquals(1, c.shopMenu.tabIndex);
		GameHarness.key(-5);
		for (int i = 0; i < 5; i++) {
			GameHarness.key(-2);
		}
		GameHarness.key(-5);
		GameHarness.key(-5);
		assertEquals(0, c.shopMenu.equipSlots[3][5]);
		// With 25 skills on hand, down on the third row scrolls the skill list.
		GameHarness.run(() -> {
			for (int i = 1; i < 25; i++) {
				c.shopMenu.inventory[i] = 80 + 6;
			}
			c.shopMenu.inventoryCount = 25;
		});
		for (int i = 0; i < 3; i++) {
			GameHarness.key(-2);
		}
		assertEquals(1, c.shopMenu.scrollOffset);
		GameHarness.run(() -> c.shopMenu.inventoryCount = 1);
		// Out of the shop (no save), into stage 2: hero 3 moves one cell further.
		GameHarness.key(-7);
		GameHarness.key(-7);
		GameHarness.key(-7);
		GameHarness.key(-4);
		GameHarness.frames(3);
		GameHarness.key(-5);
		assertEquals(12, c.getState());
		takeMarkedStage(c);
		toBattle(c);
		assertEquals(3, c.battleUnitManager.getUnit(0).unitType);
		assertEquals(c.battleView.getStats(3)[4] + 1, c.battleUnitManager.getBaseStat(0, 4));
	}

	@Test
	public void clearingTheLastStageShowsTheEndingAndThenTheMainMenu() {
		GameCanvas c = worldMap();
		// The world map as it stands after stage 22, as a loaded save restores it.
		GameHarness.run(() -> {
			c.unitManager.setStage(22);
			c.mapScreen.computeUnlocked();
		});
		takeMarkedStage(c);
		assertEquals(23, c.unitManager.getStage());
		confirmUntil(() -> c.getState() == 4);
		toBattle(c);
		killEnemies(c);
		assertTrue(GameHarness.until(() -> c.getState() == 5, 40));
		confirmUntil(() -> c.getState() == 14);
		assertTrue(GameHarness.until(() -> c.getState() == 2, 2000));
	}
}
