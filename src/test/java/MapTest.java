import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stage map, in the player's phase of stage 1 reached by a new game. Each test
 * puts back what it moves, so the tests run in any order on the one game.
 */
public class MapTest {
	static GameCanvas game;

	@BeforeClass
	public static void enterStageOne() {
		game = GameHarness.newGameToBattle();
	}

	@Test
	public void newGameLoadsStageOneFromItsFileAndShowsItsTerrainUnitsAndCursor() {
		int[] values = new int[6];
		int[][] units = new int[6][];
		GridPos area = game.getPlayArea();
		int[] screen = new int[area.x * area.y];
		GameHarness.run(() -> {
			UnitManager map = game.unitManager;
			values[0] = game.getState();
			values[1] = map.getStage();
			values[2] = map.getTurn();
			values[3] = game.pathfinder.getUnitCount();
			values[4] = game.battleUnitManager.getUnitCount();
			// /stage/1.txt: wood at (6, 4), hill at (12, 3), base at (12, 8), open ground at (4, 9).
			values[5] = map.getTerrain(new GridPos(6, 4)) * 1000 + map.getTerrain(new GridPos(12, 3)) * 100
					+ map.getTerrain(new GridPos(12, 8)) * 10 + map.getTerrain(new GridPos(4, 9));
			for (int i = 0; i < 2; i++) {
				UnitState u = game.pathfinder.getUnit(i);
				units[i] = new int[] {u.unitType, u.pos.x, u.pos.y, u.stats[0], map.getUnitIdAt(u.pos)};
			}
			for (int i = 0; i < 4; i++) {
				UnitState u = game.battleUnitManager.getUnit(i);
				units[2 + i] = new int[] {u.pos.x, u.pos.y, map.getUnitIdAt(u.pos) - 50 - u.unitType};
			}
			Image image = Image.createImage(area.x, area.y);
			game.paint(image.getGraphics());
			image.getRGB(screen, 0, area.x, 0, 0, area.x, area.y);
		});
		// State 6 of stage 1, turn 1, two enemies, four heroes, and the file's terrain classes.
		assertArrayEquals(new int[] {6, 1, 1, 2, 4, 1234}, values);
		// The enemies of the file, at full HP, their cells taken (50 + type).
		assertArrayEquals(new int[] {12, 11, 5, 1600, 62}, units[0]);
		assertArrayEquals(new int[] {12, 12, 7, 1600, 62}, units[1]);
		// The four heroes of stage 1 stand on the file's first four start cells, their cells taken.
		int[][] starts = {{4, 6}, {5, 6}, {6, 6}, {4, 7}};
		for (int i = 0; i < 4; i++) {
			assertArrayEquals(new int[] {starts[i][0], starts[i][1], 0}, units[2 + i]);
		}
		GridPos offset = game.unitManager.getOffset();
		GridPos cursor = game.unitManager.getCursor();
		int[] wood = game.unitManager.colours[1];
		assertEquals(wood[0] << 16 | wood[1] << 8 | wood[2], screen[(4 * 20 + 10 + offset.y) * area.x + 6 * 20 + 10 + offset.x] & 0xFFFFFF);
		// The cursor's frame: white or yellow as it blinks, on the left edge of its cell.
		assertEquals(0xFFFF00, screen[(cursor.y * 20 + 10 + offset.y) * area.x + cursor.x * 20 + offset.x] & 0xFFFF00);
	}

	@Test
	public void risingAndLandingEnemiesDrawTheBoosterPieceOfTheirLevelAsHeroesDo() {
		List<String> pieces = new ArrayList<>();
		List<String> drawn = new ArrayList<>();
		GameHarness.run(() -> {
			BattleView view = game.battleView;
			game.battleView = new BattleView(game) {
				@Override
				void drawCell(int x, int y, int strip, int cellIndex) {
					pieces.add(x + "," + y + ":" + cellIndex);
				}
			};
			for (int kind : new int[] {1, 3}) {
				for (UnitState u : new UnitState[] {game.battleUnitManager.getUnit(0), game.pathfinder.getUnit(0)}) {
					int state = u.state;
					int timer = u.timer;
					u.state = kind;
					u.timer = 4;
					pieces.clear();
					view.drawBoard();
					String cell = (10 + u.pos.x * 20 + game.unitManager.getOffset().x) + "," + (20 + u.pos.y * 20 + game.unitManager.getOffset().y) + ":";
					pieces.removeIf(piece -> !piece.startsWith(cell));
					drawn.add(kind + ":" + String.join(" ", pieces).replace(cell, ""));
					u.state = state;
					u.timer = timer;
				}
			}
			game.battleView = view;
		});
		// Kind 1 rises and kind 3 lands: at level 4 hero and enemy both draw pieces 5 and 3.
		assertEquals(List.of("1:5", "1:5", "3:3", "3:3"), drawn);
	}

	@Test
	public void arrowKeysMoveTheCursorAndTheCameraKeepsItInTheMiddleThird() {
		GridPos cursor = game.unitManager.getCursor();
		GridPos offset = game.unitManager.getOffset();
		GridPos startCursor = new GridPos(cursor.x, cursor.y);
		GridPos startOffset = new GridPos(offset.x, offset.y);
		GridPos area = game.getPlayArea();
		try {
			// Eight steps right, then up past the map's top row (2), where the cursor stops.
			int[] keys = {-4, -4, -4, -4, -4, -4, -4, -4, -1, -1, -1, -1, -1, -1, -1};
			for (int i = 0; i < keys.length; i++) {
				GameHarness.key(keys[i]);
				int x = cursor.x * 20 + 10 + offset.x;
				int y = cursor.y * 20 + 10 + offset.y;
				assertTrue("step " + i + " x " + x, x >= area.x / 3 && x <= area.x / 3 * 2);
				assertTrue("step " + i + " y " + y, y >= area.y / 3 && y <= area.y / 3 * 2);
			}
			assertEquals(startCursor.x + 8, cursor.x);
			assertEquals(2, cursor.y);
			assertTrue(offset.x < startOffset.x && offset.y > startOffset.y);
		} finally {
			GameHarness.run(() -> {
				game.unitManager.setCursor(startCursor);
				game.unitManager.setCameraOffset(startOffset.x, startOffset.y);
			});
		}
	}

	@Test
	public void terrainUnderTheUnitsChangesTheBattleFigures() {
		UnitState hero = game.battleUnitManager.getUnit(0);
		UnitState enemy = game.pathfinder.getUnit(0);
		int[] heroStats = hero.stats.clone();
		int[] enemyStats = enemy.stats.clone();
		GridPos heroCell = new GridPos(hero.pos.x, hero.pos.y);
		GridPos enemyCell = new GridPos(enemy.pos.x, enemy.pos.y);
		int previous = game.previousState;
		try {
			// Hero 3's first weapon against enemy 12: preview 105 - 55 = 50, blow 800.
			assertArrayEquals(new int[] {50, 800}, figures(4, 6, 11, 5));
			// Open ground (kind 3, 10%) under the hero raises the preview; a hill (kind 2, 20%)
			// under the enemy is defence against the blow.
			assertArrayEquals(new int[] {55, 640}, figures(4, 9, 12, 3));
			// A base (kind 1, 10%) under the hero is attack; wood (kind 4, 20%) under the enemy
			// lowers the preview.
			assertArrayEquals(new int[] {40, 880}, figures(12, 8, 6, 4));
		} finally {
			GameHarness.run(() -> {
				System.arraycopy(heroStats, 0, hero.stats, 0, 10);
				System.arraycopy(enemyStats, 0, enemy.stats, 0, 10);
				hero.pos.x = heroCell.x;
				hero.pos.y = heroCell.y;
				enemy.pos.x = enemyCell.x;
				enemy.pos.y = enemyCell.y;
				game.previousState = previous;
			});
		}
	}

	@Test
	public void everyStageLoadsItsMapAndFillsTheEnemyRoster() {
		try {
			for (int n = 1; n <= 23; n++) {
				final int stage = n;
				int[][][] read = new int[2][][];
				GameHarness.run(() -> {
					game.unitManager.setStage(stage);
					game.unitManager.begin();
					game.pathfinder.resetAll();
					game.pathfinder.loadStageUnits();
					read[0] = new int[game.pathfinder.getUnitCount()][];
					for (int i = 0; i < read[0].length; i++) {
						UnitState u = game.pathfinder.getUnit(i);
						read[0][i] = new int[] {u.unitType, u.pos.x, u.pos.y, game.unitManager.getUnitIdAt(u.pos) - 50};
					}
					read[1] = game.unitManager.getStartCells();
				});
				// Units and start cells lie in the play area (2..31), one to a cell, and each
				// unit's cell carries its type.
				Set<Integer> cells = new HashSet<>();
				int enemies = 0;
				for (int[] u : read[0]) {
					enemies += u[0] >= 12 ? 1 : 0;
					assertEquals("stage " + n, u[0], u[3]);
					assertTrue("stage " + n, inPlay(u[1]) && inPlay(u[2]) && cells.add(u[1] * 34 + u[2]));
				}
				assertTrue("stage " + n, enemies > 0 && read[1].length > 0);
				for (int[] s : read[1]) {
					assertTrue("stage " + n, inPlay(s[0]) && inPlay(s[1]) && cells.add(s[0] * 34 + s[1]));
				}
			}
		} finally {
			// Back to stage 1 as a loaded game has it: the map, its enemies, then the cells of
			// both rosters.
			GameHarness.run(() -> {
				game.unitManager.setStage(1);
				game.unitManager.begin();
				game.pathfinder.resetAll();
				game.pathfinder.loadStageUnits();
				game.unitManager.finish();
			});
		}
	}

	/**
	 * Hero 0 on (hx, hy) attacks enemy 0 on (ex, ey) with its first weapon: the figure the battle
	 * preview shows (BattleScreen) and the damage the blow deals (CombatEffects), with the stats
	 * the rolls and the defence read fixed.
	 */
	private static int[] figures(int hx, int hy, int ex, int ey) {
		int[] out = new int[2];
		GameHarness.run(() -> {
			UnitState hero = game.battleUnitManager.getUnit(0);
			UnitState enemy = game.pathfinder.getUnit(0);
			hero.pos.x = hx;
			hero.pos.y = hy;
			enemy.pos.x = ex;
			enemy.pos.y = ey;
			hero.stats[2] = 0;
			hero.stats[8] = 0;
			enemy.stats[3] = 0;
			enemy.stats[9] = 55;
			BattleScreen battle = game.battleScreen;
			game.battleUnitManager.setSelectedIndex(0);
			game.battleUnitManager.targetIndex = 0;
			battle.attackIndices[0] = 0;
			battle.defending = false;
			battle.evading = false;
			battle.computePreview();
			out[0] = battle.hitRates[0];
			battle.defending = false;
			battle.missed = false;
			battle.critical = false;
			game.previousState = 6;
			game.combatEffects.computeDamage();
			out[1] = game.combatEffects.damage;
		});
		return out;
	}

	private static boolean inPlay(int v) {
		return v >= 2 && v <= 31;
	}
}
