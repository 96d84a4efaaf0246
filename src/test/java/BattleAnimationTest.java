import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/**
 * The battle animation (state 8): an attack on the map plays the animation of each
 * side's unit and weapon, the blows land on the HP the rolls allow, and the game goes back to the
 * map state it came from, or on to stage clear or game over. Each test starts a new game of stage
 * 1 (hero 0 of type 3, enemy 0 of type 12) and puts hero 0 beside enemy 0. The stats the rolls
 * read are fixed so every outcome is forced.
 */
public class BattleAnimationTest {
	static GameCanvas game;
	UnitState hero;
	UnitState enemy;

	@Before
	public void newGameBesideTheEnemy() {
		game = GameHarness.start();
		if (game.getState() == 0) {
			GameHarness.toMainMenu();
		} else {
			GameHarness.run(() -> game.changeState(2));
		}
		for (int i = 0; i < 200 && game.getState() != 6; i++) {
			GameHarness.key(-5);
			GameHarness.frames(20);
		}
		hero = game.battleUnitManager.getUnit(0);
		enemy = game.pathfinder.getUnit(0);
		GameHarness.place(hero, enemy.pos.x - 1, enemy.pos.y);
		GameHarness.run(() -> game.unitManager.setCursor(new GridPos(hero.pos.x, hero.pos.y)));
		assertEquals(Arrays.asList(6, 3, 12, 5500, 1600), Arrays.asList(game.getState(), hero.unitType, enemy.unitType, hero.stats[0], enemy.stats[0]));
	}

	@Test
	public void playerAttackPlaysBothWeaponsAnimationsAndReturnsToThePlayerPhase() {
		GameHarness.run(() -> {
			// The hero's blow lands (hit figure 100) as a critical; the enemy's reply misses
			// (hit figure 0).
			hero.stats[8] = 100;
			hero.stats[6] = 100;
			enemy.stats[8] = -1000;
		});
		attackFromTheMap();
		// Hero 3's first weapon is animation 35, enemy 12's reply weapon animation 6.
		assertEquals(Arrays.asList("0:35", "1:35", "2:6", "3:6"), exchange());
		// 800 power with no percents, critical +30%: 1040 off 1600. The miss leaves the hero
		// whole; the shot cost the hero 10 EN.
		assertEquals(Arrays.asList(6, 560, 5500, 140), Arrays.asList(game.getState(), enemy.stats[0], hero.stats[0], hero.stats[1]));
	}

	@Test
	public void enemyAttackInTheEnemyPhaseStrikesFirstAndReturnsToTheEnemyPhase() {
		GameHarness.run(() -> {
			// Both blows land, neither is a critical.
			enemy.stats[8] = 100;
			enemy.stats[6] = -100;
			hero.stats[8] = 100;
			hero.stats[6] = -100;
			hero.stats[3] = 0;
		});
		enemyAttack();
		assertEquals(Arrays.asList("2:6", "3:6", "0:35", "1:35"), exchange());
		// Enemy 12's 700 on the hero, the hero's automatic reply of 800 on the enemy.
		assertEquals(Arrays.asList(7, 4800, 800), Arrays.asList(game.getState(), hero.stats[0], enemy.stats[0]));
	}

	@Test
	public void destroyingTheLastEnemyClearsTheStage() {
		UnitState other = game.pathfinder.getUnit(1);
		GameHarness.run(() -> {
			game.unitManager.setTileValue(other.pos, game.unitManager.getTerrain(other.pos));
			other.unitType = -1;
			hero.stats[8] = 100;
			enemy.stats[0] = 500;
		});
		attackFromTheMap();
		// The destroyed enemy's explosion (41) replaces its reply.
		assertEquals(Arrays.asList("0:35", "1:35", "1:41"), exchange());
		assertEquals(Arrays.asList(6, 0), Arrays.asList(game.getState(), enemy.stats[0]));
		GameHarness.until(() -> game.getState() != 6, 100);
		assertEquals(Arrays.asList(5, -1), Arrays.asList(game.getState(), enemy.unitType));
	}

	@Test
	public void destroyingTheLeaderIsGameOver() {
		GameHarness.run(() -> {
			hero.stats[0] = 100;
			enemy.stats[8] = 100;
		});
		enemyAttack();
		assertEquals(Arrays.asList("2:6", "3:6", "3:41"), exchange());
		assertEquals(Arrays.asList(7, 0), Arrays.asList(game.getState(), hero.stats[0]));
		// The revive prompt first; "no" lets the death go on to the lose check.
		GameHarness.until(() -> game.getState() != 7, 100);
		assertEquals(Arrays.asList(10, 18), Arrays.asList(game.getState(), game.battleScreen.getState()));
		GameHarness.declineRevive();
		GameHarness.until(() -> game.getState() != 7, 100);
		assertEquals(13, game.getState());
	}

	@Test
	public void blowDamageFollowsPercentsTerrainDefenceCriticalAndMiss() {
		int[] dealt = new int[8];
		GameHarness.run(() -> {
			BattleScreen battle = game.battleScreen;
			battle.selectedIndices[0] = 0;
			battle.selectedIndices[1] = 0;
			battle.attackIndices[0] = 0;
			battle.attackIndices[1] = 0;
			hero.stats[2] = 20;
			enemy.stats[3] = 25;
			game.animator.side = 1;
			dealt[0] = blow(enemy, false, false, false);
			// A base under the hero, a hill under the enemy.
			hero.pos.x = 12;
			hero.pos.y = 8;
			enemy.pos.x = 12;
			enemy.pos.y = 3;
			dealt[1] = blow(enemy, false, false, false);
			dealt[2] = blow(enemy, false, true, true);
			dealt[3] = blow(enemy, true, true, true);
			enemy.stats[3] = 100;
			dealt[4] = blow(enemy, false, false, false);
			// Side 3: the enemy strikes the hero, on plain ground.
			hero.pos.x = 10;
			hero.pos.y = 5;
			game.animator.side = 3;
			dealt[5] = blow(hero, false, false, false);
			enemy.unitType = 13;
			enemy.stats[2] = 0;
			dealt[6] = blow(hero, false, false, false);
			dealt[7] = enemy.stats[0];
		});
		// 800 + 20% = 960, less 25% = 720. The base adds 10% attack, the hill 20% defence:
		// 1040 less 45% = 572. Defending adds 30% defence (260), a critical then 30% (338); a miss
		// deals nothing, and a blow cut to nothing still deals 50. Enemy 12 strikes the hero's 15%
		// defence with 700 (595); a type 13 enemy strikes with half the hero's full HP (2750 less
		// 15%) and is spent by it.
		assertEquals(Arrays.asList(720, 572, 338, 0, 50, 595, 2338, 0), Arrays.stream(dealt).boxed().toList());
	}

	/** HP the animation's blow takes off the target at full HP, with miss, defend and critical. */
	private static int blow(UnitState target, boolean miss, boolean defending, boolean critical) {
		BattleScreen battle = game.battleScreen;
		battle.missed = miss;
		battle.defending = defending;
		battle.critical = critical;
		target.stats[0] = target.baseStats[0];
		game.animator.computeDamage();
		return target.baseStats[0] - target.stats[0];
	}

	/** Hero 0: command menu, attack, its first weapon, the enemy's cell, then the preview's start. */
	private static void attackFromTheMap() {
		for (int key : new int[] {-5, -2, -5, -2, -5, -4, -5, -5}) {
			GameHarness.key(key);
			GameHarness.frames(3);
		}
	}

	/** Ends the turn from the field menu; enemy 0 attacks hero 0, whose preview is confirmed. */
	private static void enemyAttack() {
		for (int key : new int[] {-6, -5, -5}) {
			GameHarness.key(key);
			GameHarness.frames(3);
		}
		GameHarness.until(() -> game.getState() == 10 && game.battleScreen.state == 5, 300);
		assertEquals(7, game.getPreviousState());
		GameHarness.frames(3);
		GameHarness.key(-5);
	}

	/** Plays state 8 to its end; the "side:animation" pairs it showed, in order. */
	private static List<String> exchange() {
		List<String> shown = new ArrayList<>();
		assertEquals(8, game.getState());
		GameHarness.until(() -> {
			String now = game.animator.side + ":" + game.animator.animationId;
			if (game.getState() == 8 && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
				shown.add(now);
			}
			return game.getState() != 8;
		}, 600);
		return shown;
	}
}
