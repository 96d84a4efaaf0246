import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The unit rosters in the running game (stage 1 of a new game): the player's units
 * (BattleUnitManager, game.battleUnitManager) and the enemies (Pathfinder, game.pathfinder).
 */
public class UnitsTest {
	static GameCanvas game;
	/** Both rosters as the first player phase found them, to start every test from. */
	static int[][] players;
	static int[][] enemies;
	/** The cells under them then, less 50: where a unit stands, its type. */
	static int[][] cells;

	@BeforeClass
	public static void newGame() {
		game = GameHarness.newGameToBattle();
		GameHarness.run(() -> {
			players = rows(game.battleUnitManager.units, game.battleUnitManager.getUnitCount());
			enemies = rows(game.pathfinder.units, game.pathfinder.getUnitCount());
			cells = new int[][] {markers(players), markers(enemies)};
		});
	}

	static int[] markers(int[][] units) {
		int[] m = new int[units.length];
		for (int i = 0; i < units.length; i++) {
			m[i] = game.unitManager.getUnitIdAt(new GridPos(units[i][1], units[i][2])) - 50;
		}
		return m;
	}

	/** One unit as its save record holds it: type, x, y, timer, facing, state, stats, flags. */
	static int[] row(UnitState u) {
		int[] r = new int[28];
		r[0] = u.unitType;
		r[1] = u.pos.x;
		r[2] = u.pos.y;
		r[3] = u.timer;
		r[4] = u.facing;
		r[5] = u.state;
		System.arraycopy(u.baseStats, 0, r, 6, 10);
		System.arraycopy(u.stats, 0, r, 16, 10);
		r[26] = u.moved ? 1 : 0;
		r[27] = u.acted ? 1 : 0;
		return r;
	}

	static int[][] rows(UnitState[] units, int count) {
		int[][] r = new int[count][];
		for (int i = 0; i < count; i++) {
			r[i] = row(units[i]);
		}
		return r;
	}

	static void setRow(UnitState u, int[] r) {
		u.unitType = r[0];
		u.pos.x = r[1];
		u.pos.y = r[2];
		u.timer = r[3];
		u.facing = r[4];
		u.state = r[5];
		System.arraycopy(r, 6, u.baseStats, 0, 10);
		System.arraycopy(r, 16, u.stats, 0, 10);
		u.moved = r[26] == 1;
		u.acted = r[27] == 1;
	}

	/** Back to the first player phase: both rosters as they started, turn 1, cursor on unit 0. */
	@Before
	public void firstPlayerPhase() {
		GameHarness.run(() -> {
			if (game.getState() != 6) {
				game.changeState(6);
			}
			game.battleUnitManager.hasError = false;
			game.battleUnitManager.setMode(0);
			game.battleUnitManager.setSelectedIndex(0);
			game.pathfinder.setSelectedIndex(0);
			game.pathfinder.setMode(0);
			game.unitManager.setTurn(1);
			game.unitManager.begin();
			game.battleUnitManager.setUnitCount(players.length);
			game.pathfinder.setUnitCount(enemies.length);
			for (int i = 0; i < players.length; i++) {
				setRow(game.battleUnitManager.getUnit(i), players[i]);
				game.unitManager.setTileValue(game.battleUnitManager.getUnit(i).pos, players[i][0] + 50);
			}
			for (int i = 0; i < enemies.length; i++) {
				setRow(game.pathfinder.getUnit(i), enemies[i]);
				game.unitManager.setTileValue(game.pathfinder.getUnit(i).pos, enemies[i][0] + 50);
			}
			game.unitManager.setCursor(game.battleUnitManager.getUnit(0).pos);
		});
	}

	/** Reads a value on the event thread, between frames. */
	static <T> T get(Supplier<T> value) {
		final List<T> box = new ArrayList<>();
		GameHarness.run(() -> box.add(value.get()));
		return box.get(0);
	}

	/** Confirm; state 10 takes it only after more than two frames. */
	static void ok() {
		GameHarness.frames(3);
		GameHarness.key(-5);
	}

	static void keys(int code, int times) {
		for (int i = 0; i < times; i++) {
			GameHarness.key(code);
		}
	}

	static int cellAt(int x, int y) {
		return get(() -> game.unitManager.getUnitIdAt(new GridPos(x, y)));
	}

	static int[] pos(UnitState u) {
		return new int[] {u.pos.x, u.pos.y};
	}

	/** Distance from the enemy to the nearest live player unit. */
	static int reach(UnitState enemy) {
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < game.battleUnitManager.getUnitCount(); i++) {
			UnitState p = game.battleUnitManager.getUnit(i);
			if (p.unitType != -1) {
				best = Math.min(best, Math.abs(enemy.pos.x - p.pos.x) + Math.abs(enemy.pos.y - p.pos.y));
			}
		}
		return best;
	}

	@Test
	public void playerSelectsAUnitMovesItAndAttacks() {
		// The stage started with both sides on the map: the enemies of the stage file and the
		// deployed units, each on a cell marked with its type.
		assertEquals(4, players.length);
		assertArrayEquals(new int[][] {{12, 11, 5}, {12, 12, 7}}, new int[][] {Arrays.copyOf(enemies[0], 3), Arrays.copyOf(enemies[1], 3)});
		assertArrayEquals(new int[] {players[0][0], players[1][0], players[2][0], players[3][0]}, cells[0]);
		assertArrayEquals(new int[] {12, 12}, cells[1]);
		UnitState unit = game.battleUnitManager.getUnit(0);
		ok();
		assertEquals(3, (int) get(() -> game.battleScreen.getState()));
		ok();
		keys(-4, 4);
		ok();
		assertArrayEquals(new int[] {8, 6}, get(() -> pos(unit)));
		assertEquals(53, cellAt(8, 6));
		assertTrue(cellAt(4, 6) < 50);
		// Attack with weapon 1 (range 5, 10 EN) the enemy at (11, 5): the battle preview, then the fight.
		ok();
		GameHarness.key(-2);
		ok();
		keys(-4, 3);
		GameHarness.key(-1);
		ok();
		assertEquals(5, (int) get(() -> game.battleScreen.getState()));
		assertEquals(0, (int) get(() -> game.battleUnitManager.getTargetIndex()));
		ok();
		assertTrue(GameHarness.until(() -> game.getState() == 8, 20));
		assertTrue(GameHarness.until(() -> game.getState() == 6, 2000));
		assertTrue(unit.acted);
		assertEquals(150 - 10, unit.stats[1]);
	}

	@Test
	public void aMoveStaysWithinTheUnitsRangeAndOffOtherUnits() {
		// Unit 2 at (6, 6), range 4.
		UnitState unit = game.battleUnitManager.getUnit(2);
		int range = unit.stats[4];
		keys(-4, 2);
		ok();
		ok();
		assertEquals(2, (int) get(() -> game.battleUnitManager.getSelectedIndex()));
		// Move mode: the cells within the unit's range, each once.
		List<List<Integer>> cells = get(() -> {
			List<List<Integer>> in = new ArrayList<>();
			for (GridPos c : game.battleUnitManager.reachableCells) {
				if (c.x != -1) {
					in.add(Arrays.asList(c.x, c.y));
				}
			}
			return in;
		});
		for (List<Integer> c : cells) {
			assertTrue(Math.abs(c.get(0) - 6) + Math.abs(c.get(1) - 6) <= range);
		}
		assertEquals(2 * range * (range + 1) + 1, new HashSet<>(cells).size());
		assertEquals(new HashSet<>(cells).size(), cells.size());
		// One cell too far, then another unit's cell: refused with a message, the unit stays.
		keys(-4, range + 1);
		ok();
		assertEquals("超出移动范围!", get(() -> game.battleUnitManager.hasError ? game.battleUnitManager.errorMessage : null));
		assertArrayEquals(new int[] {6, 6}, get(() -> pos(unit)));
		ok();
		keys(-3, range + 2);
		assertEquals(59, cellAt(5, 6));
		ok();
		assertTrue(get(() -> game.battleUnitManager.hasError));
		assertArrayEquals(new int[] {6, 6}, get(() -> pos(unit)));
		ok();
		GameHarness.key(-2);
		ok();
		assertArrayEquals(new int[] {5, 7}, get(() -> pos(unit)));
	}

	@Test
	public void everyEnemyActsThenTheNextTurnIsThePlayers() {
		// Enemy 1 far away from every player unit: it can only close in.
		UnitState near = game.pathfinder.getUnit(0);
		UnitState far = game.pathfinder.getUnit(1);
		GameHarness.place(far, 28, 28);
		int nearFrom = get(() -> reach(near));
		int farFrom = get(() -> reach(far));
		// End the turn: field menu, "end turn", confirm.
		GameHarness.key(-6);
		ok();
		ok();
		assertTrue(GameHarness.until(() -> game.getState() == 7, 100));
		List<Integer> attackers = new ArrayList<>();
		List<Integer> reachAtAttack = new ArrayList<>();
		for (int i = 0; i < 3000 && get(() -> game.getState()) != 6; i++) {
			if (get(() -> game.getState() == 10 && game.getPreviousState() == 7 && game.battleScreen.getState() == 5)) {
				attackers.add(get(() -> game.pathfinder.getSelectedIndex()));
				reachAtAttack.add(get(() -> reach(game.pathfinder.getUnit(game.pathfinder.getSelectedIndex()))));
				ok();
			}
			GameHarness.frames(1);
		}
		assertEquals(6, (int) get(() -> game.getState()));
		assertEquals(2, (int) get(() -> game.unitManager.getTurn()));
		// Enemy 0 walked up to the nearest player unit and attacked it from within its weapon's range.
		assertEquals(Arrays.asList(0), attackers);
		assertTrue(reachAtAttack.get(0) < nearFrom);
		assertTrue(reachAtAttack.get(0) <= game.battleView.weaponTable[near.unitType][0][1]);
		// Enemy 1 walked its full move toward them and did not attack.
		assertEquals(farFrom - far.stats[4], (int) get(() -> reach(far)));
		assertEquals(far.unitType + 50, cellAt(far.pos.x, far.pos.y));
		assertFalse(get(() -> far.acted || near.acted));
	}

	@Test
	public void bothRostersComeBackFromTheSave() {
		Object[] trip = get(() -> {
			// A wounded unit, one that has moved, one facing the other way, an enemy that has acted
			// on low EN, and a destroyed enemy.
			game.battleUnitManager.setStat(0, 0, 1234);
			game.battleUnitManager.getUnit(1).moved = true;
			game.battleUnitManager.getUnit(2).facing = -1;
			game.pathfinder.setStat(0, 1, 77);
			game.pathfinder.getUnit(0).acted = true;
			game.pathfinder.getUnit(1).pos.x = 20;
			game.pathfinder.setStat(1, 0, 0);
			game.pathfinder.getUnit(1).unitType = -1;
			game.pathfinder.setSelectedIndex(1);
			int[][] players = rows(game.battleUnitManager.units, game.battleUnitManager.getUnitCount());
			int[][] enemies = rows(game.pathfinder.units, game.pathfinder.getUnitCount());
			boolean saved = game.saveStore.saveGame();
			game.battleUnitManager.resetAll();
			game.pathfinder.resetAll();
			boolean loaded = game.saveStore.loadGame();
			return new Object[] {players, enemies, saved && loaded, rows(game.battleUnitManager.units, game.battleUnitManager.getUnitCount()),
					rows(game.pathfinder.units, game.pathfinder.getUnitCount()), game.pathfinder.getSelectedIndex()};
		});
		assertTrue((Boolean) trip[2]);
		assertArrayEquals((int[][]) trip[0], (int[][]) trip[3]);
		assertArrayEquals((int[][]) trip[1], (int[][]) trip[4]);
		assertEquals(1, trip[5]);
	}
}
