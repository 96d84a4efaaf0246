import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle overlay (BattleScreen, GameCanvas state 10) in stage 1, reached by a new
 * game: heroes 0..3 (types 3, 9, 4, 7) at (4,6) (5,6) (6,6) (4,7), enemies 0 and 1 (type 12) at
 * (11,5) and (12,7), all on plain ground. After each test both rosters, the turn and the map's
 * unit cells are put back as the battle began, and the rolls are random again.
 */
public class BattleOverlayTest {
	static GameCanvas game;
	static int[][] start;

	@BeforeClass
	public static void enterStageOne() {
		game = GameHarness.newGameToBattle();
		start = units();
	}

	@After
	public void putTheBattleBack() {
		ByteUtil.rand = new Random();
		GameHarness.run(() -> {
			UnitState[] all = roster();
			for (int i = 0; i < all.length; i++) {
				all[i].unitType = start[i][0];
				all[i].pos.x = start[i][1];
				all[i].pos.y = start[i][2];
				all[i].acted = false;
				all[i].moved = false;
				all[i].state = 0;
				System.arraycopy(start[i], 3, all[i].stats, 0, 10);
			}
			game.unitManager.setTurn(1);
			game.changeState(6);
			game.battleUnitManager.setMode(0);
			game.unitManager.begin();
			game.unitManager.finish();
		});
	}

	@Test
	public void attackGoesFromTheCommandMenuThroughWeaponListAndPreviewToTheAnimation() {
		rolls(0);
		cursor(6, 6);
		keys(-5);
		assertOverlay(3);
		// Entry 1, attack: the weapon list; its row 1 is weapon slot 0.
		keys(-2, -5);
		assertOverlay(6);
		keys(-2, -5);
		assertEquals(6, game.getState());
		assertEquals(0, game.battleScreen.getAttackIndex(0));
		// The cursor onto enemy 0, five cells right and one up: the preview of hero 2 against it.
		keys(-4, -4, -4, -4, -4, -1, -5);
		assertOverlay(5);
		assertArrayEquals(new int[] {2, 0}, game.battleScreen.selectedIndices);
		// Power 120 against defence 12 shows 100 at most.
		assertEquals(100, game.battleScreen.getHitRate(0));
		keys(-5);
		assertEquals(8, game.getState());
		assertTrue(game.battleUnitManager.getUnit(2).acted);
	}

	@Test
	public void moveThenStandbyEndsTheUnitsAction() {
		cursor(5, 6);
		keys(-5, -5);
		assertEquals(1, game.battleUnitManager.getMode());
		keys(-1, -5);
		// Moved: the menu opens again without entry 0, the cursor on attack.
		assertOverlay(3);
		assertEquals(1, game.battleScreen.getSelection());
		UnitState hero = game.battleUnitManager.getUnit(1);
		assertArrayEquals(new int[] {5, 5}, new int[] {hero.pos.x, hero.pos.y});
		keys(-2, -5);
		assertEquals(6, game.getState());
		assertTrue(hero.acted);
		assertEquals(7000, hero.stats[0]);
	}

	@Test
	public void repairWeaponRestoresAnAllyByItsPowerInPercentOfMaxHp() {
		GameHarness.run(() -> game.battleUnitManager.getUnit(0).stats[0] = 1000);
		cursor(4, 7);
		// Hero 3's weapon slot 0 is the repair kit (kind 36, power 30, range 1); hero 0 stands
		// just above.
		keys(-5, -2, -5, -2, -5, -1, -5);
		GameHarness.until(() -> game.getState() == 6, 100);
		assertEquals(1000 + 5500 * 30 / 100, game.battleUnitManager.getUnit(0).stats[0]);
		assertTrue(game.battleUnitManager.getUnit(3).acted);
	}

	@Test
	public void fieldMenuOpensOptionsHelpAndBriefingAndBackReturnsToTheirEntries() {
		cursor(8, 8);
		keys(-5);
		assertOverlay(4);
		keys(-2, -2, -2, -2, -5);
		assertOverlay(10);
		keys(-7);
		assertOverlay(4);
		assertEquals(4, game.battleScreen.getSelection());
		keys(-2, -5);
		assertOverlay(11);
		keys(-7);
		assertEquals(5, game.battleScreen.getSelection());
		keys(-1, -1, -5);
		assertOverlay(2);
		keys(-5);
		assertOverlay(4);
		assertEquals(3, game.battleScreen.getSelection());
	}

	@Test
	public void savedBattleComesBackAfterEndTurnBackToTitleAndContinue() {
		rolls(0);
		GameHarness.run(() -> game.battleUnitManager.getUnit(1).stats[0] = 4321);
		cursor(8, 8);
		// Field menu entry 2: save, then the "saved" note.
		keys(-5, -2, -2, -5);
		assertOverlay(12);
		keys(-5);
		assertEquals(6, game.getState());
		int[][] saved = units();
		// Entry 0: end turn. The enemy phase runs; the player's reply previews are confirmed.
		keys(-5, -5);
		assertOverlay(15);
		keys(-5);
		assertEquals(2, game.unitManager.getTurn());
		for (int i = 0; i < 100 && !(game.getState() == 6 && game.getPreviousState() != 6); i++) {
			keys(-5);
			GameHarness.frames(10);
		}
		assertEquals(6, game.getState());
		assertFalse(java.util.Arrays.deepEquals(saved, units()));
		// Entry 6: back to the title ('1' confirms), then continue, the main menu's first choice
		// when a save exists.
		cursor(8, 8);
		keys(-5, -1, -5);
		assertOverlay(13);
		keys(49);
		assertEquals(2, game.getState());
		keys(-5);
		GameHarness.until(() -> game.getState() == 6, 50);
		assertEquals(6, game.getState());
		assertEquals(1, game.unitManager.getTurn());
		assertArrayEquals(saved, units());
	}

	@Test
	public void stageClearShowsTheResultFigures() {
		rolls(0);
		// Both enemies at 1 HP, enemy 1 beside hero 2 and enemy 0 beside hero 1.
		GameHarness.run(() -> {
			game.pathfinder.getUnit(0).stats[0] = 1;
			game.pathfinder.getUnit(1).stats[0] = 1;
			game.pathfinder.getUnit(1).pos.x = 7;
			game.pathfinder.getUnit(1).pos.y = 6;
			game.pathfinder.getUnit(0).pos.x = 5;
			game.pathfinder.getUnit(0).pos.y = 5;
			game.unitManager.begin();
			game.unitManager.finish();
		});
		int funds = game.battleUnitManager.getFunds();
		cursor(6, 6);
		keys(-5, -2, -5, -2, -5, -4, -5, -5);
		// The map takes keys again once the fallen enemy is gone.
		GameHarness.until(() -> game.pathfinder.getUnit(1).unitType == -1, 100);
		cursor(5, 6);
		keys(-5, -2, -5, -2, -5, -1, -5, -5);
		// The last enemy falls: the talk, then the mission-clear slide and the result.
		for (int i = 0; i < 100 && game.battleScreen.getState() != 16; i++) {
			keys(-5);
		}
		assertOverlay(16);
		BattleScreen result = game.battleScreen;
		// Turn 1 of stage 1, side mission met, nothing lost: grade 0, 4000 + 9 turns under 10
		// times 1000, bonus 5000; the funds gain score and bonus on top of the bounty.
		assertEquals(0, result.resultLevel);
		assertEquals(0, result.lostCount);
		assertEquals(13000, result.turnScore);
		assertEquals(5000, result.missionBonus);
		assertEquals(game.battleUnitManager.getBounty() + 18000, result.totalReward);
		assertEquals(funds + game.battleUnitManager.getBounty() + 18000, game.battleUnitManager.getFunds());
		assertEquals(2, game.pathfinder.getUnitCount() - game.pathfinder.countAlive());
	}

	@Test
	public void previewFigureIsPowerPlusAttackLessDefenceCutByEvadingAndKeptWithin0To100() {
		assertEquals(70, figure(0, 50, 1600, 200));
		// At a quarter of its HP or less the enemy evades: 15% off.
		assertEquals(60, figure(0, 50, 400, 200));
		assertTrue(game.battleScreen.isEvading());
		// Above a quarter with no weapon it can pay for, it defends; the figure stays.
		assertEquals(70, figure(0, 50, 401, 0));
		assertTrue(game.battleScreen.isDefending() && !game.battleScreen.isEvading());
		assertEquals(100, figure(30, 0, 1600, 200));
		assertEquals(0, figure(0, 200, 1600, 200));
	}

	@Test
	public void hitAndCriticalRollsCompareWithThePreviewFigureAndTheCriticalValue() {
		// Hero 2's weapon slot 0: figure 70, critical value 0 + 15. A roll at or above the figure misses.
		rolls(69, 14);
		assertEquals(70, figure(0, 50, 1600, 200));
		assertFalse(game.battleScreen.isMissed());
		assertTrue(game.battleScreen.isCritical());
		rolls(70, 15);
		figure(0, 50, 1600, 200);
		assertTrue(game.battleScreen.isMissed());
		assertFalse(game.battleScreen.isCritical());
		// Without a weapon the figure is 0: always a miss, and no critical roll at all.
		rolls(0, 0);
		GameHarness.run(() -> {
			game.battleScreen.attackIndices[0] = -1;
			game.battleScreen.computePreview();
		});
		assertTrue(game.battleScreen.isMissed());
		assertFalse(game.battleScreen.isCritical());
	}

	@Test
	public void fallenHeroIsOfferedTheUnpaidReviveThenLeavesAndPlayGoesOn() {
		UnitState hero = game.battleUnitManager.getUnit(1);
		GameHarness.place(hero, 10, 5);
		GameHarness.run(() -> {
			hero.stats[0] = 100;
			game.pathfinder.getUnit(0).stats[8] = 100;
		});
		// Hero 1 attacks enemy 0 beside it; the enemy's reply brings the hero to 0 HP.
		cursor(10, 5);
		keys(-5, -2, -5, -2, -5, -4, -5, -5);
		assertTrue(GameHarness.until(() -> game.getState() == 10, 600));
		assertOverlay(18);
		// "Yes" is not paid for: the hero stays down and the prompt up.
		keys(-5);
		assertOverlay(18);
		assertArrayEquals(new int[] {0, 4, 9}, new int[] {hero.stats[0], hero.state, hero.unitType});
		// "No": the hero leaves the map and the next hero's turn goes on.
		GameHarness.declineRevive();
		assertEquals(6, game.getState());
		assertEquals(-1, hero.unitType);
		assertFalse(game.battleUnitManager.getUnit(game.battleUnitManager.getSelectedIndex()).acted);
	}

	@Test
	public void mechFightAsTheTurnsLastActionOpensTheEndTurnPrompt() {
		UnitState hero = game.battleUnitManager.getUnit(0);
		GameHarness.place(hero, 10, 5);
		GameHarness.run(() -> {
			// As after an enemy phase: no weapon chosen; heroes 1..3 have stood by.
			game.battleScreen.setAttackIndex(0, -1);
			for (int i = 1; i < 4; i++) {
				game.battleUnitManager.getUnit(i).acted = true;
			}
		});
		// Attack, row 0 of the weapon list (the mech fight), enemy 0 on the right.
		cursor(10, 5);
		keys(-5, -2, -5, -5, -4, -5);
		assertTrue(GameHarness.until(() -> game.getState() == 9, 100));
		for (int i = 0; i < 5 && game.getState() == 9; i++) {
			keys(-5);
		}
		assertOverlay(15);
	}

	/** Hero 2 (weapon slot 0: power 120) aims at enemy 0 on the map: the preview's figure. */
	private static int figure(int attack, int defence, int hp, int en) {
		int[] out = new int[1];
		GameHarness.run(() -> {
			UnitState enemy = game.pathfinder.getUnit(0);
			game.battleUnitManager.getUnit(2).stats[8] = attack;
			enemy.stats[9] = defence;
			enemy.stats[0] = hp;
			enemy.stats[1] = en;
			game.battleUnitManager.setSelectedIndex(2);
			game.battleUnitManager.targetIndex = 0;
			BattleScreen battle = game.battleScreen;
			battle.attackIndices[0] = 0;
			battle.defending = false;
			battle.evading = false;
			battle.computePreview();
			out[0] = battle.getHitRate(0);
		});
		return out[0];
	}

	/** From now on ByteUtil.random gives these values in turn, then the last one. */
	private static void rolls(int... values) {
		ByteUtil.rand = new Random() {
			int next;

			@Override
			public int nextInt(int n) {
				return values[Math.min(next++, values.length - 1)];
			}
		};
	}

	private static void cursor(int x, int y) {
		GameHarness.run(() -> game.unitManager.setCursor(new GridPos(x, y)));
	}

	/** Each key, then three frames: state 10 takes fire only three frames after the last. */
	private static void keys(int... codes) {
		for (int code : codes) {
			GameHarness.key(code);
			GameHarness.frames(3);
		}
	}

	private static void assertOverlay(int popup) {
		assertEquals(10, game.getState());
		assertEquals(popup, game.battleScreen.getState());
	}

	private static UnitState[] roster() {
		int heroes = game.battleUnitManager.getUnitCount();
		UnitState[] all = new UnitState[heroes + game.pathfinder.getUnitCount()];
		for (int i = 0; i < all.length; i++) {
			all[i] = i < heroes ? game.battleUnitManager.getUnit(i) : game.pathfinder.getUnit(i - heroes);
		}
		return all;
	}

	/** Per unit of both rosters: type, cell, the ten stats, acted. */
	private static int[][] units() {
		int[][][] out = new int[1][][];
		GameHarness.run(() -> {
			UnitState[] all = roster();
			out[0] = new int[all.length][14];
			for (int i = 0; i < all.length; i++) {
				out[0][i][0] = all[i].unitType;
				out[0][i][1] = all[i].pos.x;
				out[0][i][2] = all[i].pos.y;
				System.arraycopy(all[i].stats, 0, out[0][i], 3, 10);
				out[0][i][13] = all[i].acted ? 1 : 0;
			}
		});
		return out[0];
	}
}
